/*
 * Runs the game screens end to end under Robolectric: reports, current attacks, building and
 * research upgrades, the fleet and its attack dialog, the ship shop and the ranking. Each test
 * first builds server state with fresh players from Screens.player, ships from Screens.buy and
 * direct attack requests. It then opens the screen under test through mainScreen.
 * Screens.Answering blocks replace the server's answer for paths holding a given part, to check
 * reversed, hand-written, paged and failed answers, and they are closed before the normal flow
 * goes on. Lists, toasts and reloads arrive asynchronously, so every check on them goes through
 * Host.await.
 */
package fr.belvenix.invaders;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import fr.belvenix.invaders.adapters.models.SimpleRow;
import fr.belvenix.invaders.adapters.models.SimpleRowBuildings;
import fr.belvenix.invaders.adapters.models.SimpleRowCurrentAttacks;
import fr.belvenix.invaders.adapters.models.SimpleRowResearchs;
import fr.belvenix.invaders.fragments.FragmentFleetsBuy;
import fr.belvenix.invaders.fragments.FragmentHomeAttacks;
import fr.belvenix.invaders.fragments.FragmentHomeReport;
import fr.belvenix.invaders.fragments.FragmentHomeReports;
import fr.belvenix.invaders.fragments.FragmentRanking;
import fr.belvenix.invaders.managers.ManagerDateTime;
import fr.belvenix.invaders.managers.ManagerIconHelper;
import fr.belvenix.invaders.managers.ManagerServiceHelper;
import fr.belvenix.invaders.managers.ManagerSharedPreferences;
import fr.belvenix.invaders.requests.RequestAttackUser;
import fr.belvenix.invaders.requests.database.ManagerDatabaseHelper;
import fr.belvenix.invaders.requests.database.models.CurrentAttacks;
import fr.belvenix.invaders.requests.models.Ship;
import fr.belvenix.invaders.requests.models.ShipAttack;
import fr.belvenix.invaders.requests.models.UserScore;
import fr.belvenix.invaders.requests.responses.ResponseGetListBuildings;
import fr.belvenix.invaders.requests.responses.ResponseGetListSearches;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.Host;

import static fr.belvenix.invaders.Screens.buy;
import static fr.belvenix.invaders.Screens.clickDialog;
import static fr.belvenix.invaders.Screens.clickRow;
import static fr.belvenix.invaders.Screens.content;
import static fr.belvenix.invaders.Screens.newName;
import static fr.belvenix.invaders.Screens.player;
import static fr.belvenix.invaders.Screens.row;
import static fr.belvenix.invaders.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game screens, from a logged-in player onward, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {

    /**
     * Used to read the expected strings from resources and to write the stored username where a
     * test needs it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private String string(int id) {
        return context.getString(id);
    }

    /** Logs the player in on this device and opens the main screen. */
    private static Activity mainScreen(String name, String token) throws Exception {
        Screens.logIn(name, token);
        return Host.launch();
    }

    /** Waits until the list shows at least that many rows. */
    private static ListView list(final Activity main, int id, final int rows) throws Exception {
        // The view is looked up again on every poll, because the fragment holding it may not exist
        // yet or may be replaced after a reload.
        Host.await(() -> main.findViewById(id) != null && ((ListView) main.findViewById(id)).getCount() >= rows);
        return (ListView) main.findViewById(id);
    }

    /** Shows the list's last row, and its loading footer below it, until the list has no footer left. */
    private static ListView scrollToEnd(final ListView list) throws Exception {
        Host.await(() -> {
            // Selecting the last data row brings the loading footer into view and starts the next
            // page. For example, 20 rows plus one footer give a count of 21, and 21 - 1 - 1
            // selects position 19. The wait ends when the final page has arrived and the footer is
            // gone.
            list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
            return list.getFooterViewsCount() == 0;
        });
        return list;
    }

    /**
     * Opens a screen from the drawer, then from its bottom bar, while the server answers the
     * requests whose path holds the part with this status: the screen shows a failed request.
     */
    private void failedRequestShown(String name, String token, String part, int status, int... screens) throws Exception {
        // The same invalid_token body is sent whatever status is passed in, so only the status
        // varies between calls.
        try (Screens.Answering server = new Screens.Answering(part, status, "{\"internalCode\":\"invalid_token\"}")) {
            final Activity main = mainScreen(name, token);
            // screens[0] is a drawer item, and an optional screens[1] then selects a tab of that
            // screen's bottom bar.
            Screens.open(main, screens[0]);
            if (screens.length > 1) {
                ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(screens[1]);
            }
            // The screen must replace its empty-list text with the request-failure message.
            Host.await(() -> text(main, R.id.listEmpty).equals(string(R.string.request_fail)));
        }
    }

    /** Shows the list's loading footer while its next page fails, then taps the footer. */
    private void tapFooterOfFailedPage(final Activity main, ListView list, String page) throws Exception {
        try (Screens.Answering server = new Screens.Answering(page, 500, "")) {
            // With one footer present, count - 2 is the last data row, and showing it asks for the
            // next page, which fails here with 500.
            list.setSelection(list.getCount() - 2);
            Host.await(() -> text(main, R.id.listEmpty).equals(string(R.string.request_fail)));
            // The footer is the last position, and it is tapped while its page still fails.
            // Callers then check that the same screen is still shown.
            Screens.tap(list, list.getCount() - 1);
        }
    }

    private static void awaitToast(final String text) throws Exception {
        // Toasts are posted asynchronously, so the latest toast text is polled.
        Host.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void attack(String token, String target, int shipId, int amount) throws Exception {
        // The attack goes straight through the service rather than the screens, and it must be
        // answered with 200, so the reports exist before any screen opens.
        List<ShipAttack> ships = Collections.singletonList(new ShipAttack(shipId, amount));
        assertEquals(200, ManagerServiceHelper.init().attackUser(token, target, new RequestAttackUser(ships)).execute().code());
    }

    @Test
    public void reportsShowEachBattleToBothPlayersNewestFirst() throws Exception {
        String red = newName("red"), blue = newName("blue");
        String redToken = player(red), blueToken = player(blue);
        // Red owns 10 ships of id 0 and blue owns 2. Red attacks with all 10, then blue attacks
        // with 1. Red therefore has two reports: blue's later attack first, its own earlier one
        // second.
        buy(redToken, 0, 10);
        buy(blueToken, 0, 2);
        attack(redToken, blue, 0, 10);
        attack(blueToken, red, 0, 1);
        // Index 1 of red's first page is the older battle. Its raw date from the server is kept to
        // compare with the list row and the detail.
        long firstDate = ManagerServiceHelper.init().getReports(redToken, 0, 20).execute().body().getReports().get(1).getDate();

        Activity main = mainScreen(red, redToken);
        ListView reports = list(main, R.id.listInformations, 2);
        assertEquals("Type: Defence", text(row(reports, 0), R.id.typeAttack));
        assertEquals("Type: Attack", text(row(reports, 1), R.id.typeAttack));
        assertEquals(string(R.string.reports_victory), text(row(reports, 1), R.id.statusAttack));
        assertEquals(red + " against " + blue, text(row(reports, 1), R.id.fromToAttack));
        // The row formats the date exactly as the server sent it.
        assertEquals("Date: " + ManagerDateTime.getDateFormatted(firstDate), text(row(reports, 1), R.id.dateAttack));

        clickRow(reports, 1);
        Host.await(() -> content(main) instanceof FragmentHomeReport);
        // The selected report holds the server's date divided by 1000, so the list hands the
        // detail a date in seconds.
        assertEquals(firstDate / 1000, (long) FragmentHomeReport.selectedReport.getDate());
        assertEquals(string(R.string.reports_victory), text(main, R.id.statusAttack));
        // The winner took 1K of each resource. The four groups are each side's fleet before and
        // after the battle: red keeps all 10 ships, and blue is left with 1 of 2.
        assertEquals("Gas won: 1K", text(main, R.id.gasWon));
        assertEquals("Minerals won: 1K", text(main, R.id.mineralsWon));
        ExpandableListAdapter fleets = ((ExpandableListView) main.findViewById(R.id.listShipInformations)).getExpandableListAdapter();
        assertEquals(4, fleets.getGroupCount());
        String[] groups = {"Attacker fleet before the battle - " + red + " :", "Defender fleet before the battle - " + blue + " :",
                "Attacker fleet after the battle - " + red + " :", "Defender fleet after the battle - " + blue + " :"};
        String[] ships = {"Fighter : 10", "Fighter : 2", "Fighter : 10", "Fighter : 1"};
        for (int i = 0; i < 4; i++) {
            assertEquals(groups[i], fleets.getGroup(i));
            assertEquals(ships[i], fleets.getChild(i, 0));
        }
        // Back returns to the same list with exactly its two rows.
        main.onBackPressed();
        assertEquals(2, list(main, R.id.listInformations, 2).getCount());
        assertTrue(content(main) instanceof FragmentHomeReports);

        // Blue sees the same two battles from its side. Its own attack is newest and marked as a
        // defeat, and red's attack shows as a defence.
        ListView blueReports = list(mainScreen(blue, blueToken), R.id.listInformations, 2);
        assertEquals("Type: Attack", text(row(blueReports, 0), R.id.typeAttack));
        assertEquals(string(R.string.reports_defeat), text(row(blueReports, 0), R.id.statusAttack));
        assertEquals(blue + " against " + red, text(row(blueReports, 0), R.id.fromToAttack));
        assertEquals("Type: Defence", text(row(blueReports, 1), R.id.typeAttack));

        String nobody = newName("nobody");
        // A player without battles gets the empty-list text instead of rows.
        final Activity empty = mainScreen(nobody, player(nobody));
        Host.await(() -> text(empty, R.id.listEmpty).equals(string(R.string.reports_empty_list)));

        String lone = newName("lone"), loneToken = player(lone);
        // The answer is written by hand, with no after-battle fleets and a fixed date. The row
        // then reads as a defeat, and the detail has only the two before-battle groups.
        String report = "{\"size\":1,\"reports\":[{\"from\":\"" + lone + "\",\"to\":\"ghost\",\"type\":\"attacker\",\"date\":1700000000,"
                + "\"gasWon\":0,\"mineralsWon\":0,\"attackerFleet\":[{\"shipId\":0,\"amount\":3}],\"defenderFleet\":[{\"shipId\":2,\"amount\":1}]}]}";
        try (Screens.Answering server = new Screens.Answering("/reports/", 200, report)) {
            final Activity loneMain = mainScreen(lone, loneToken);
            ListView withoutAfterBattle = list(loneMain, R.id.listInformations, 1);
            assertEquals(string(R.string.reports_defeat), text(row(withoutAfterBattle, 0), R.id.statusAttack));
            clickRow(withoutAfterBattle, 0);
            Host.await(() -> content(loneMain) instanceof FragmentHomeReport);
            ExpandableListAdapter beforeOnly = ((ExpandableListView) loneMain.findViewById(R.id.listShipInformations)).getExpandableListAdapter();
            assertEquals(2, beforeOnly.getGroupCount());
            assertEquals(" : 3", beforeOnly.getChild(0, 0));
            assertEquals("Spy probe : 1", beforeOnly.getChild(1, 0));
        }

        String veteran = newName("veteran");
        String veteranToken = player(veteran);
        buy(veteranToken, 0, 1);
        // 21 reports are one more than the page size of 20. The list therefore needs a second
        // page, at the offset 20 seen in the failing path.
        for (int i = 0; i < 21; i++) {
            attack(veteranToken, nobody, 0, 1);
        }
        Activity veteranMain = mainScreen(veteran, veteranToken);
        ListView many = list(veteranMain, R.id.listInformations, 20);
        // A failing second page must leave the reports screen in place. Once the override is
        // closed, scrolling to the end loads the 21st row.
        tapFooterOfFailedPage(veteranMain, many, "/reports/20/");
        assertTrue(content(veteranMain) instanceof FragmentHomeReports);
        assertEquals(21, scrollToEnd(many).getCount());
    }

    @Test
    public void currentAttacksShowTheEnemyEndAndCountdown() throws Exception {
        String name = newName("attacker");
        Activity main = mainScreen(name, player(name));
        // The end is 90 s ahead, so the countdown reads 1 minute and some seconds. The second
        // attack ends two minutes after the first.
        long end = System.currentTimeMillis() + 90000;
        // The screen lists attacks in progress from the local database, so they are written there
        // directly instead of through the server.
        new ManagerDatabaseHelper().createAttacksCurrentData(new CurrentAttacks(System.currentTimeMillis(), end, name, "target"));
        new ManagerDatabaseHelper().createAttacksCurrentData(new CurrentAttacks(System.currentTimeMillis(), end + 120000, name, "later"));
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.users_currentAttacks);
        ListView attacks = list(main, R.id.listInformations, 2);
        assertTrue(content(main) instanceof FragmentHomeAttacks);
        View attack = row(attacks, 0);
        assertEquals("Enemy: target", text(attack, R.id.ennemieName));
        assertEquals("Ends on:\n" + ManagerDateTime.getDateFormatted(end), text(attack, R.id.endAttack));
        String countdown = text(attack, R.id.countdownText);
        // The countdown text itself is the assertion message, so a failure shows what was
        // displayed.
        assertTrue(countdown, countdown.startsWith("Time left:\n1 minutes "));
        // Advancing the paused main looper by one second runs the countdown's next tick, which
        // must change the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(countdown, text(attack, R.id.countdownText));

        // Drawn again, a row counts its attack down once; recycled for another attack, it shows
        // that attack's time.
        SimpleRowCurrentAttacks first = (SimpleRowCurrentAttacks) attacks.getAdapter().getItem(0);
        SimpleRowCurrentAttacks second = (SimpleRowCurrentAttacks) attacks.getAdapter().getItem(1);
        long left = first.getRemainingTime();
        // The view of row 0 is rebound to the same attack. After one more second, the remaining
        // time must fall by exactly 1000 ms, not 2000, so only one timer runs.
        attacks.getAdapter().getView(0, attack, attacks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(left - 1000, (long) first.getRemainingTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Half a second into a tick, the same view is rebound to the second attack. Half a second
        // later, it must show that attack's time, so the first attack's timer no longer writes
        // into the recycled view.
        attacks.getAdapter().getView(1, attack, attacks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(string(R.string.current_timeCount) + '\n' + ManagerDateTime.getFormattedString(second.getRemainingTime(), context, ManagerDateTime.dateFormat.LONG_DATE),
                text(attack, R.id.countdownText));

        String other = newName("calm");
        // A player with no attack in the database gets the empty-list text.
        final Activity calm = mainScreen(other, player(other));
        ((BottomNavigationView) calm.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.users_currentAttacks);
        Host.await(() -> text(calm, R.id.listEmpty).equals(string(R.string.current_attacks_empty_list)));
    }

    private static long timeToBuild(Object item) {
        // Reads the remaining build time from either row type. The checks below compare it in
        // milliseconds, which fall by 1000 per second of looper time.
        return item instanceof SimpleRowBuildings ? ((SimpleRowBuildings) item).getTimetoBuild() : ((SimpleRowResearchs) item).getTimetoBuild();
    }

    /**
     * Shared by buildings and research, listed by the server in reverse so that a row's position
     * is not its item's id: the first row is shown, a confirmed tap starts its upgrade, the row
     * comes back upgrading and counts down, once however often it is drawn, a second tap is
     * refused; a player without the resources is refused by the server; an error status shows a
     * failed request.
     */
    private void upgrade(int screen, int listId, String[] firstRow, int started) throws Exception {
        String name = newName("builder");
        String token = player(name);
        // The drawer item decides both the endpoint read here and the list path whose answer is
        // replaced.
        boolean buildings = screen == R.id.nav_builds;
        Object items = buildings ? ManagerServiceHelper.init().getBuildings(token).execute().body() : ManagerServiceHelper.init().getSearches(token).execute().body();
        Collections.reverse(buildings ? ((ResponseGetListBuildings) items).getBuildings() : ((ResponseGetListSearches) items).getSearches());
        String listPath = buildings ? "/buildings/list" : "/searches/list";
        // Gson turns the reversed response object back into JSON, which is served as the list
        // answer inside this block.
        try (Screens.Answering reversed = new Screens.Answering(listPath, 200, new Gson().toJson(items))) {
            Activity main = mainScreen(name, token);
            Screens.open(main, screen);
            ListView list = list(main, listId, 1);
            // The order of these views matches firstRow: name, level, effect, gas cost, mineral
            // cost and build time.
            int[] views = {R.id.informations, R.id.level, R.id.effects, R.id.gas_cost, R.id.minerals_cost, R.id.timetoBuild};
            for (int i = 0; i < views.length; i++) {
                assertEquals(firstRow[i], text(row(list, 0), views[i]));
            }
            clickRow(list, 0);
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            awaitToast(string(started));
            final ListView reloaded = list(main, listId, 1);
            // The reloaded list may first show the row as idle, so the wait ends only once its
            // first item is flagged as upgrading.
            Host.await(() -> {
                Object item = reloaded.getAdapter().getItem(0);
                return item instanceof SimpleRowBuildings ? ((SimpleRowBuildings) item).getIsUpdatingObject() : ((SimpleRowResearchs) item).getIsUpdatingObject();
            });
            View upgrading = row(reloaded, 0);
            // An upgrading row is painted red.
            assertEquals(Color.RED, ((ColorDrawable) upgrading.findViewById(R.id.backgroundColor).getBackground()).getColor());
            String time = text(upgrading, R.id.timetoBuild);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNotEquals(time, text(upgrading, R.id.timetoBuild));
            // Redrawing row 0 into its own view must not add a timer: one second later the time
            // has fallen by exactly 1000 ms.
            long left = timeToBuild(reloaded.getAdapter().getItem(0));
            reloaded.getAdapter().getView(0, upgrading, reloaded);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(left - 1000, timeToBuild(reloaded.getAdapter().getItem(0)));
            String next = text(row(reloaded, 1), R.id.timetoBuild);
            // The view is rebound to row 1, which is not upgrading. A second later it must still
            // show row 1's fixed time, so the old countdown no longer writes into it.
            reloaded.getAdapter().getView(1, upgrading, reloaded);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(next, text(upgrading, R.id.timetoBuild));
            // A second tap on the upgrading row is refused with a dialog instead of a new request.
            clickRow(reloaded, 0);
            assertEquals(string(R.string.improve_alreadyStart), Screens.dialogText(android.R.id.message));

            String poor = newName("poor");
            String poorToken = player(poor);
            // The poor player spends its resources on 140 ships of id 2. The server then refuses
            // the upgrade of the second row for lack of resources.
            buy(poorToken, 2, 140);
            Activity poorMain = mainScreen(poor, poorToken);
            Screens.open(poorMain, screen);
            clickRow(list(poorMain, listId, 2), 1);
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            awaitToast(string(R.string.improve_ressourcesFail));
        }
        // Once the reversed answer is closed, a 401 on the list path must show the failure
        // message.
        failedRequestShown(name, token, listPath, 401, screen);
    }

    @Test
    public void buildingsStartAnUpgrade() throws Exception {
        // The expected texts are those of the reversed list's first item, whose build time of 45 s
        // is shown as 45s.
        upgrade(R.id.nav_builds, R.id.listBuildings,
                new String[]{"Gas refinery", "Level 0", "Effect: Faster building", "Gas: 200", "Minerals: 150", "Time: 45s"}, R.string.buildings_start);
    }

    @Test
    public void researchStartsAnUpgrade() throws Exception {
        // 90 seconds of build time read as 1min 30s, so minutes and seconds are split.
        upgrade(R.id.nav_techno, R.id.listResearch,
                new String[]{"Engines", "Level 0", "Effect: Faster fleet", "Gas: 500", "Minerals: 500", "Time: 1min 30s"}, R.string.research_start);

        // Opened before the username is stored, the list loads once the retry finds it.
        String late = newName("late");
        // An empty username is stored with a valid token, so the research screen opens before it
        // has a name to request with.
        Activity main = mainScreen("", player(late));
        Screens.open(main, R.id.nav_techno);
        ManagerSharedPreferences.setCurrentUsername(context, late);
        // 1.5 s of looper time lets the screen's retry run after the username has been stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        list(main, R.id.listResearch, 2);
    }

    /** Opens the fleet and its attack dialog. */
    private static ListView fleetWithAttackDialog(Activity main, int rows) throws Exception {
        Screens.open(main, R.id.nav_fleets);
        ListView fleet = list(main, R.id.listFleets, rows);
        // The test waits for the button to become enabled after the fleet loads, then clicks it.
        Host.await(() -> main.findViewById(R.id.btn_fleetAttack).isEnabled());
        Screens.click(main, R.id.btn_fleetAttack);
        return fleet;
    }

    @Test
    public void fleetSendsTheChosenOrHalfQuantitiesToTheRanking() throws Exception {
        String name = newName("admiral");
        String token = player(name);
        // 10 ships of id 0 and one of id 2 give two fleet rows.
        buy(token, 0, 10);
        buy(token, 2, 1);
        Activity main = mainScreen(name, token);
        ListView fleet = fleetWithAttackDialog(main, 2);
        View fighters = row(fleet, 0);
        assertEquals("Fighter", text(fighters, R.id.informations));
        SeekBar bar = fighters.findViewById(R.id.barSelection);
        // Each bar spans from 0 to the amount owned and starts at half of it: 10 ships give a
        // maximum of 10 and a progress of 5. A lone ship gives a maximum of 1 and, as the scout
        // below shows, nothing chosen.
        assertEquals(10, bar.getMax());
        assertEquals(5, bar.getProgress());
        assertEquals("Ships to send: 5", text(fighters, R.id.numberSelection));
        assertEquals(1, ((SeekBar) row(fleet, 1).findViewById(R.id.barSelection)).getMax());
        // The dialog lists only ship types with a non-zero choice, one line each ending in a
        // newline, so the single ship of id 2 left at 0 is absent.
        assertEquals("Fighter : 5\n", Screens.dialogText(R.id.numberShip));

        // The listener is called directly as a user change, which sets the choice to 8 without
        // moving the bar itself.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 8, true);
        Screens.click(main, R.id.btn_fleetAttack);
        assertEquals("Fighter : 8\n", Screens.dialogText(R.id.numberShip));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(content(main) instanceof FragmentRanking);
        assertEquals(string(R.string.menuChooseAttack), main.getTitle().toString());
        // Confirming opens the ranking in target-choosing mode. The choice travels as
        // shipId:amount strings, so 8 ships of id 0 give 0:8.
        assertEquals(new ArrayList<>(Collections.singletonList("0:8")), content(main).getArguments().getStringArrayList("shipArray"));

        String scout = newName("scout");
        String scoutToken = player(scout);
        buy(scoutToken, 2, 1);
        fleetWithAttackDialog(mainScreen(scout, scoutToken), 1);
        assertEquals(string(R.string.ship_empty_choose), Screens.dialogText(R.id.description));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With nothing chosen, the confirm button is hidden and only cancel remains.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // A 401 on the fleet list must show the failure message.
        failedRequestShown(name, token, "/fleet/list", 401, R.id.nav_fleets);
    }

    @Test
    public void buyListsAffordableShipsOfTheSpaceportLevelAndBuysThem() throws Exception {
        String name = newName("buyer");
        String token = player(name);
        Activity main = mainScreen(name, token);
        Screens.open(main, R.id.nav_fleets);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.fleets_buy);
        ListView shop = list(main, R.id.listFleets, 2);
        assertTrue(content(main) instanceof FragmentFleetsBuy);
        // A new player's shop offers exactly these two ship types.
        assertEquals(2, shop.getCount());
        assertEquals("Fighter", text(row(shop, 0), R.id.informations));
        assertEquals("Spy probe", text(row(shop, 1), R.id.informations));

        clickRow(shop, 1);
        SeekBar bar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekValue);
        // The probe dialog's bar has a maximum of 150 and starts at half of it, 75, which is also
        // the amount shown.
        assertEquals(150, bar.getMax());
        assertEquals(75, bar.getProgress());
        assertEquals("Amount: 75", Screens.dialogText(R.id.numberToBuy));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        awaitToast(string(R.string.ship_build_start));
        // The purchase reaches the server: the fleet's first entry is 75 ships of id 2.
        Ship probes = ManagerServiceHelper.init().getUserFleet(token).execute().body().getShips().get(0);
        assertEquals(2, (int) probes.getShipId());
        assertEquals(75, (int) probes.getAmount());

        shop = list(main, R.id.listFleets, 2);
        // Buying 75 more probes directly spends what remained, so the screen's fighter purchase is
        // refused for lack of resources.
        buy(token, 2, 75);
        clickRow(shop, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        awaitToast(string(R.string.improve_ressourcesFail));

        // The spatioport level refused or lost, or the ships refused: a failed request is shown.
        failedRequestShown(name, token, "/buildings/list", 401, R.id.nav_fleets, R.id.fleets_buy);
        failedRequestShown(name, token, "/buildings/list", -1, R.id.nav_fleets, R.id.fleets_buy);
        // A 401 on the ships endpoint must also show the failure message on the shop tab.
        failedRequestShown(name, token, "/api/v1/ships", 401, R.id.nav_fleets, R.id.fleets_buy);
    }

    /** The position of a player's row in the ranking. */
    private static int rowOf(ListView ranking, String name) {
        for (int i = 0; i < ranking.getCount(); i++) {
            // Positions whose item is not a player row, such as a footer, are skipped.
            if (ranking.getAdapter().getItem(i) instanceof SimpleRow && name.equals(((SimpleRow) ranking.getAdapter().getItem(i)).getUsername())) {
                return i;
            }
        }
        throw new AssertionError(name + " is not in the ranking");
    }

    /** Every player, as the server's ranking pages them. */
    private static List<UserScore> players(String token) throws Exception {
        // Pages through the ranking 20 at a time, using the number collected so far as the offset.
        // A page shorter than 20 ends the loop, so exactly 40 players cost a third request that
        // returns an empty page.
        List<UserScore> players = new ArrayList<>(), page;
        do {
            page = ManagerServiceHelper.init().getUsers(token, players.size(), 20).execute().body().getUsers();
            players.addAll(page);
        } while (page.size() == 20);
        return players;
    }

    @Test
    public void rankingListsPlayersByPointsAndSendsAttacks() throws Exception {
        String me = newName("leader"), other = newName("second");
        String token = player(me), otherToken = player(other);
        player(newName("third"));
        // Fifty ships must rank me above other, who owns a single ship, and the third player has
        // no points at all.
        buy(token, 0, 50);
        buy(otherToken, 2, 1);
        // Players with points until a player with 0 points ends a page after one with points,
        // then players with 0 points until the last page holds a single player.
        List<UserScore> players = players(token);
        // For example, with 19 players holding points, the first player with 0 points falls at
        // position 20, the last row of the first page.
        while (players.stream().filter(player -> player.getPoints() > 0).count() % 20 != 19) {
            buy(player(newName("rich")), 2, 1);
            players = players(token);
        }
        // For example, 41 players leave a third page holding only the last one.
        while (players.size() % 20 != 1) {
            player(newName("last"));
            players = players(token);
        }
        Activity main = mainScreen(me, token);
        Screens.open(main, R.id.nav_ranking);
        ListView ranking = list(main, R.id.listUsers, 2);
        int mine = rowOf(ranking, me), theirs = rowOf(ranking, other);
        assertTrue(mine < theirs);
        View myRow = row(ranking, mine);
        // Ranks are 1-based, so row index 0 reads Rank #1 and gets the logo for rank 1.
        assertEquals("Rank #" + (mine + 1), text(myRow, R.id.position));
        assertEquals("Player: " + me, text(myRow, R.id.pseudo));
        assertEquals("Points: 750", text(myRow, R.id.text));
        assertEquals(ManagerIconHelper.getRankingLogo(mine + 1), shadowOf(((ImageView) myRow.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId());
        // The logged-in player's row is yellow, and every other row is black.
        assertEquals(Color.YELLOW, ((ColorDrawable) myRow.findViewById(R.id.backgroundColor).getBackground()).getColor());
        assertEquals(Color.BLACK, ((ColorDrawable) row(ranking, theirs).findViewById(R.id.backgroundColor).getBackground()).getColor());
        // After every page has loaded, the list's order and ranks must match the server's paging
        // one to one across the page boundaries set up above.
        scrollToEnd(ranking);
        assertEquals(players.size(), ranking.getCount());
        for (int i = 0; i < players.size(); i++) {
            assertEquals(players.get(i).getUsername(), ((SimpleRow) ranking.getAdapter().getItem(i)).getUsername());
            assertEquals("Rank #" + (i + 1), text(row(ranking, i), R.id.position));
        }

        // Confirming ships in the fleet dialog reopens the ranking in attack mode.
        fleetWithAttackDialog(main, 1);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        ranking = list(main, R.id.listUsers, 2);
        // A failing second page, with its footer tapped, must leave the ranking in place.
        tapFooterOfFailedPage(main, ranking, "/users/20/");
        assertTrue(content(main) instanceof FragmentRanking);
        // Tapping another player sends the attack, confirmed by a toast, and switches to the
        // current attacks, which list that player as the enemy.
        clickRow(ranking, rowOf(ranking, other));
        awaitToast(string(R.string.current_attacks_success));
        Host.await(() -> content(main) instanceof FragmentHomeAttacks);
        assertEquals("Enemy: " + other, text(row(list(main, R.id.listInformations, 1), 0), R.id.ennemieName));

        fleetWithAttackDialog(main, 1);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        ranking = list(main, R.id.listUsers, 2);
        // Choosing one's own row is refused with its own toast.
        clickRow(ranking, rowOf(ranking, me));
        awaitToast(string(R.string.current_attacks_yourself));

        // A 401 on the first page of users must show the failure message on the ranking screen.
        failedRequestShown(me, token, "/users/0/", 401, R.id.nav_ranking);
    }
}
