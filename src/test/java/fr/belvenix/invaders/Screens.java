package fr.belvenix.invaders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fr.belvenix.invaders.activities.Activity_SignUp;
import fr.belvenix.invaders.managers.ManagerServiceHelper;
import fr.belvenix.invaders.managers.ManagerSharedPreferences;
import fr.belvenix.invaders.requests.RequestShipBuy;
import fr.belvenix.invaders.requests.RequestSignUp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;

import static org.junit.Assert.assertEquals;

/**
 * What the tests do: make players, and type, click and read on the screens.
 */
public class Screens {

    /** A player name that no other test of this run has used. */
    public static String newName(String prefix) {
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The text of a view of the dialog shown last. */
    public static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Makes a player through the app's own service and returns its token. */
    public static String player(String username) throws Exception {
        Host.serve();
        return ManagerServiceHelper.init().createUser(new RequestSignUp(username + "@example.org", username, "secret")).execute().body().getToken();
    }

    /** Stores a session on this device, as a login does. */
    public static void logIn(String username, String token) {
        Context context = RuntimeEnvironment.getApplication();
        ManagerSharedPreferences.setCurrentUsername(context, username);
        ManagerSharedPreferences.setToken(context, token);
        ManagerSharedPreferences.setExpires(context, System.currentTimeMillis() / 1000 + 3600);
    }

    /** Buys ships through the app's own service and checks that the server agreed. */
    public static void buy(String token, int shipId, int amount) throws Exception {
        RequestShipBuy request = new RequestShipBuy();
        request.setAmount(amount);
        assertEquals(200, ManagerServiceHelper.init().buyShip(token, shipId, request).execute().code());
    }

    /** The fragment shown in the main screen's content. */
    public static Fragment content(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.frameContent);
    }

    /** Opens a screen from the drawer. */
    public static void open(Activity main, int item) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Host.await(() -> true);
    }

    /** A row of a list, as its adapter draws it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    /** Clicks a button of the dialog shown last. */
    public static void clickDialog(int which) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Host.await(() -> true);
    }

    /** Opens sign-up from the login screen and fills its form; the reply is not awaited. */
    public static Activity fillSignUp(String email, String username, String password, String confirmation) throws Exception {
        Activity login = Host.launch();
        click(login, R.id.btn_signin);
        Activity signUp = Host.next(login);
        assertEquals(Activity_SignUp.class, signUp.getClass());
        type(signUp, R.id.signin_email, email);
        type(signUp, R.id.signin_username, username);
        type(signUp, R.id.signin_password, password);
        type(signUp, R.id.signin_confirmpaswword, confirmation);
        click(signUp, R.id.btn_signin);
        return signUp;
    }

    /** Signs a new player up through the app and returns the main screen it opens. */
    public static Activity signUp(String username) throws Exception {
        final Activity signUp = fillSignUp(username + "@example.org", username, "secret", "secret");
        Host.await(signUp::isFinishing);
        return Host.next(signUp);
    }
}
