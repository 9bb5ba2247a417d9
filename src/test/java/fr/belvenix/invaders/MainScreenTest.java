/*
 * Drives the signed-in main screen under Robolectric: each test signs a fresh player up through
 * the app's own sign-up flow, then reads the navigation drawer's header and menu, the fragment in
 * the content frame, and the dialogs and intents the options menu produces. Shared preferences
 * hold the session and the cached resource values that the drawer shows first and that logout
 * clears. The first test also puts a local server in front of the game server that refuses the
 * profile request, to count how often the screen asks for it.
 */
package fr.belvenix.invaders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;

import fr.belvenix.invaders.activities.Activity_Login;
import fr.belvenix.invaders.activities.MainActivity;
import fr.belvenix.invaders.fragments.FragmentBuildings;
import fr.belvenix.invaders.fragments.FragmentFleetsList;
import fr.belvenix.invaders.fragments.FragmentHomeReports;
import fr.belvenix.invaders.fragments.FragmentRanking;
import fr.belvenix.invaders.fragments.FragmentResearch;
import fr.belvenix.invaders.managers.ManagerSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import stubs.Host;

import static fr.belvenix.invaders.Screens.content;
import static fr.belvenix.invaders.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: drawer header and menu, the screens it opens, logout and the options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The drawer menu holds the resource items whose titles the tests read, and it accepts item
     * actions the way a tap on the drawer would.
     */
    private static Menu drawer(Activity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void drawerShowsStoredValuesThenTheServers() throws Exception {
        String name = Screens.newName("main");
        Screens.signUp(name);
        // Cached values are stored before launch so the first drawn header and menu can be checked
        // against them before any server reply replaces them.
        ManagerSharedPreferences.setCurrentPoints(context, "7");
        ManagerSharedPreferences.setCurrentMinerals(context, "8");
        ManagerSharedPreferences.setCurrentGas(context, "9");
        Activity main = Host.launch();
        final Menu menu = drawer(main);
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // Before the refresh returns, each field shows exactly the stored string behind its label.
        assertEquals("Player: " + name, text(header, R.id.txt_username));
        assertEquals("Points: 7", text(header, R.id.txt_points));
        assertEquals("Minerals: 8", menu.findItem(R.id.nav_mineralsInfos).getTitle().toString());
        assertEquals("Gas: 9", menu.findItem(R.id.nav_GasInfos).getTitle().toString());

        // Waits until the gas title holds the server's value; the checks after it show that the
        // refresh rewrote every field in magnitude form such as 3K, and stored that formatted
        // text, not a plain number, back into preferences.
        Host.await(() -> menu.findItem(R.id.nav_GasInfos).getTitle().toString().equals("Gas: 3K"));
        assertEquals("Minerals: 5K", menu.findItem(R.id.nav_mineralsInfos).getTitle().toString());
        assertEquals("Points: 0", text(header, R.id.txt_points));
        assertEquals("3K", ManagerSharedPreferences.getCurrentGas(context));

        // Refused refreshes: a closed screen asks for none, an open one asks again after a while.
        final String token = ManagerSharedPreferences.getToken(context);
        // Until the block ends the app's API points at a local server that answers /users/get with
        // 401 and an invalid_token code, passes other paths on to the game server, and records the
        // token of each request it refused.
        try (final Screens.Answering server = new Screens.Answering("/users/get", 401, "{\"internalCode\":\"invalid_token\"}")) {
            // This activity is set up and torn down straight away; any request it makes still
            // counts in the tally below.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            // This one stays resumed while the test waits for the server to see the stored token.
            ActivityController<MainActivity> open = Robolectric.buildActivity(MainActivity.class).setup();
            Host.await(() -> server.tokens.contains(token));
            // After that first refusal, waits at least one more second of wall-clock time.
            final long later = System.currentTimeMillis() + 1000;
            Host.await(() -> System.currentTimeMillis() > later);
            // Exactly one refused request carries the token, across both activities and that extra
            // second.
            assertEquals(1, Collections.frequency(server.tokens, token));
            open.pause().stop().destroy();
        }
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLogoutClearsTheSession() throws Exception {
        AppCompatActivity main = (AppCompatActivity) Screens.signUp(Screens.newName("drawer"));
        assertEquals(FragmentHomeReports.class, content(main).getClass());
        assertEquals(context.getString(R.string.menuHome), main.getTitle().toString());
        // The three arrays are parallel: index i pairs a drawer item with the fragment class and
        // title resource it must produce; home comes last, so the loop also checks returning to it
        // from another screen.
        int[] items = {R.id.nav_builds, R.id.nav_techno, R.id.nav_fleets, R.id.nav_ranking, R.id.nav_home};
        Class<?>[] screens = {FragmentBuildings.class, FragmentResearch.class, FragmentFleetsList.class, FragmentRanking.class, FragmentHomeReports.class};
        int[] titles = {R.string.menuBuildings, R.string.menuTechno, R.string.menuFleet, R.string.menuRanking, R.string.menuHome};
        for (int i = 0; i < items.length; i++) {
            Screens.open(main, items[i]);
            assertEquals(screens[i], content(main).getClass());
            assertEquals(context.getString(titles[i]), main.getTitle().toString());
        }

        // Logout must reset the stored token to an empty string and the expiry to 0, and move on
        // to the login activity.
        drawer(main).performIdentifierAction(R.id.nav_logout, 0);
        assertEquals("", ManagerSharedPreferences.getToken(context));
        assertEquals(0L, ManagerSharedPreferences.getExpires(context));
        assertEquals(Activity_Login.class, Host.next(main).getClass());
    }

    @Test
    public void optionsMenuOpensHelpAboutAndTheStore() throws Exception {
        Activity main = Screens.signUp(Screens.newName("options"));
        shadowOf(main).clickMenuItem(R.id.menu_help);
        assertEquals(context.getString(R.string.txt_helpPage), Screens.dialogText(R.id.aboutDescription));
        shadowOf(main).clickMenuItem(R.id.menu_about);
        // The about text is the four about strings joined by a newline, a space and a newline.
        assertEquals(context.getString(R.string.txt_aboutPage_1) + "\n \n" + context.getString(R.string.txt_aboutPage_2) + "\n \n"
                + context.getString(R.string.txt_aboutPage_3) + "\n \n" + context.getString(R.string.txt_aboutPage_4),
                Screens.dialogText(R.id.aboutDescription));

        // The rate and other-apps items start ACTION_VIEW intents with market: URIs, read here
        // from the shadow's queue of started activities.
        shadowOf(main).clickMenuItem(R.id.menu_rateme);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=fr.belvenix.invaders", rate.getDataString());
        shadowOf(main).clickMenuItem(R.id.menu_others);
        assertEquals("market://search?q=ExampleDev&c=apps", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
