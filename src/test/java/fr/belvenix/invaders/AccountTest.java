/*
 * Runs the launch, login and sign-up screens end to end under Robolectric. It checks what each
 * screen shows for empty fields, wrong credentials, server errors and missing network, and what is
 * stored on success. Accounts come from Screens.signUp, which leaves the new player logged in, so
 * tests call ManagerSharedPreferences.resetData when they need the login screen again. Server
 * failures are forced inside a Screens.Answering block for a path and status. Try-with-resources
 * closes that block, so later requests in the same test get normal answers.
 */
package fr.belvenix.invaders;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;

import fr.belvenix.invaders.activities.Activity_Login;
import fr.belvenix.invaders.activities.MainActivity;
import fr.belvenix.invaders.managers.ManagerSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

import static fr.belvenix.invaders.Screens.click;
import static fr.belvenix.invaders.Screens.text;
import static fr.belvenix.invaders.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, log in and sign up, through the screens against the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The application context serves both to read the expected strings from resources and to reach
     * the preferences the app itself reads at launch.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startOpensLoginUnlessAStoredTokenIsValid() throws Exception {
        Activity login = Host.launch();
        assertEquals(Activity_Login.class, login.getClass());
        assertTrue(login.findViewById(R.id.btn_login).isShown());

        // The expiry is one second in the past, counted in epoch seconds as the division by 1000
        // shows. An expired token must not count as a session, so the launch still ends on the
        // login screen.
        ManagerSharedPreferences.setToken(context, "old");
        ManagerSharedPreferences.setExpires(context, System.currentTimeMillis() / 1000 - 1);
        assertEquals(Activity_Login.class, Host.launch().getClass());

        // A real sign-up stores a token that has not expired, so the next launch goes straight to
        // MainActivity.
        Screens.signUp(Screens.newName("start"));
        assertEquals(MainActivity.class, Host.launch().getClass());
    }

    @Test
    public void loginChecksFieldsAndCredentialsThenStoresTheSession() throws Exception {
        String name = Screens.newName("login");
        Screens.signUp(name);
        // Sign-up leaves the player logged in, so the stored session is cleared to make the launch
        // stop at the login screen.
        ManagerSharedPreferences.resetData(context);

        final Activity login = Host.launch();
        // With both fields empty, the error appears at once and the progress bar stays GONE.
        click(login, R.id.btn_login);
        assertEquals(context.getString(R.string.error_empty), text(login, R.id.login_error));
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());

        type(login, R.id.login_username, name);
        type(login, R.id.login_password, "wrong");
        click(login, R.id.btn_login);
        // The wrong-credentials answer arrives asynchronously, so the test polls until the error
        // text matches rather than asserting right after the click.
        Host.await(() -> text(login, R.id.login_error).equals(context.getString(R.string.login_wrong)));
        // Every request whose path holds /auth/ gets a 500 inside this block. The screen must hide
        // its progress bar again and show the internal-problem message.
        try (Screens.Answering server = new Screens.Answering("/auth/", 500, "")) {
            click(login, R.id.btn_login);
            Host.await(() -> login.findViewById(R.id.progressBar).getVisibility() == View.GONE
                    && text(login, R.id.login_error).equals(context.getString(R.string.internalProblem)));
        }

        type(login, R.id.login_password, "secret");
        click(login, R.id.btn_login);
        // A successful login finishes the login activity and starts MainActivity. It must store
        // the username, a non-empty token and an expiry later than now in seconds.
        Host.await(login::isFinishing);
        assertEquals(MainActivity.class, Host.next(login).getClass());
        assertEquals(name, ManagerSharedPreferences.getCurrentUsername(context));
        assertTrue(ManagerSharedPreferences.getToken(context).length() > 0);
        assertTrue(ManagerSharedPreferences.getExpires(context) > System.currentTimeMillis() / 1000);
    }

    @Test
    public void loginOfflineShowsTheNetworkDialog() throws Exception {
        Activity login = Host.launch();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the click must bring up the network dialog while the inline
        // error stays hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(login, R.id.btn_login);
        assertEquals(context.getString(R.string.txt_startNetwork), Screens.dialogText(android.R.id.message));
        assertEquals(View.GONE, login.findViewById(R.id.login_error).getVisibility());
    }

    @Test
    public void signUpChecksFieldsConfirmationAndTakenNames() throws Exception {
        // An empty email alone is enough for the generic empty-field error.
        Activity signUp = Screens.fillSignUp("", "someone", "secret", "secret");
        assertEquals(context.getString(R.string.error_empty), text(signUp, R.id.signin_error));

        // The confirmation differs only in the case of one letter and is still refused, so the
        // passwords are compared case-sensitively.
        signUp = Screens.fillSignUp("someone@example.org", "someone", "secret", "Secret");
        assertEquals(context.getString(R.string.signin_error_confirmpassword), text(signUp, R.id.signin_error));

        String name = Screens.newName("taken");
        Screens.signUp(name);
        ManagerSharedPreferences.resetData(context);
        final Activity sameEmail = Screens.fillSignUp(name + "@example.org", Screens.newName("other"), "secret", "secret");
        Host.await(() -> text(sameEmail, R.id.signin_error).equals(context.getString(R.string.signin_registered_email)));
        final Activity sameName = Screens.fillSignUp(Screens.newName("other") + "@example.org", name, "secret", "secret");
        Host.await(() -> text(sameName, R.id.signin_error).equals(context.getString(R.string.signin_registered_username)));
        // With /auth/ failing with 500, the sign-up screen must also hide its progress bar and
        // show the internal-problem message.
        try (Screens.Answering server = new Screens.Answering("/auth/", 500, "")) {
            final Activity failed = Screens.fillSignUp(Screens.newName("down") + "@example.org", Screens.newName("down"), "secret", "secret");
            Host.await(() -> failed.findViewById(R.id.progressBar).getVisibility() == View.GONE
                    && text(failed, R.id.signin_error).equals(context.getString(R.string.internalProblem)));
        }
    }

    @Test
    public void signUpOpensTheMainScreenWithThePlayersResources() throws Exception {
        String name = Screens.newName("new");
        final Activity main = Screens.signUp(name);
        assertEquals(MainActivity.class, main.getClass());
        final Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Right after sign-up, the drawer shows 0 minerals until the resources arrive. The new
        // player then has 5K minerals and 3K gas, shown in abbreviated form.
        assertEquals("Minerals: 0", menu.findItem(R.id.nav_mineralsInfos).getTitle().toString());
        Host.await(() -> menu.findItem(R.id.nav_mineralsInfos).getTitle().toString().equals("Minerals: 5K"));
        assertEquals("Gas: 3K", menu.findItem(R.id.nav_GasInfos).getTitle().toString());
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // The drawer header shows the player's name and a starting score of 0.
        assertEquals("Player: " + name, text(header, R.id.txt_username));
        assertEquals("Points: 0", text(header, R.id.txt_points));
        // Opening the main screen after sign-up must not start any further activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
