package fr.belvenix.invaders;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import fr.belvenix.invaders.activities.Activity_SignUp;

import org.robolectric.shadows.ShadowDialog;

import stubs.Host;

import static org.junit.Assert.assertEquals;

/**
 * What the tests do on the screens: type, click, read, and sign a new player up.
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
