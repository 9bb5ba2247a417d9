/*
 * Hosts the signed-in shell: a toolbar and a navigation drawer whose items swap top-level
 * fragments into frameContent, plus a drawer header and two menu items showing username, points,
 * minerals and gas. Those labels are first filled from values cached in ManagerSharedPreferences.
 * A Timer then calls getHeaderInfos 2000 ms after creation and every 30000 ms after that, and each
 * refresh writes the new formatted numbers back to the cache. The toolbar's navigation button pops
 * fragment back-stack entries when any exist and opens the drawer otherwise. Logging out resets
 * stored data and returns to Activity_Login; the options menu opens help and about dialogs or
 * store pages.
 */
package fr.belvenix.invaders.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;

import fr.belvenix.invaders.R;
import fr.belvenix.invaders.fragments.FragmentBuildings;
import fr.belvenix.invaders.fragments.FragmentFleetsList;
import fr.belvenix.invaders.fragments.FragmentHomeReports;
import fr.belvenix.invaders.fragments.FragmentRanking;
import fr.belvenix.invaders.fragments.FragmentResearch;
import fr.belvenix.invaders.managers.ManagerNumber;
import fr.belvenix.invaders.managers.ManagerServiceHelper;
import fr.belvenix.invaders.managers.ManagerSharedPreferences;
import fr.belvenix.invaders.requests.models.User;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * These labels and the two menu items below are set from the cache in onCreate and again by
     * each successful refresh.
     */
    TextView mUsername;
    TextView mPoints;
    MenuItem mMineralsInfos;
    MenuItem mGasInfos;
    private AlertDialog mNetworkAlert;
    /**
     * Used by the periodic schedule set in onCreate, the one-shot retries in getHeaderInfos and
     * the cancel in onDestroy; TimerTask.run executes on the Timer's own thread, not the UI
     * thread.
     */
    Timer timerHeaderInfos;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The back-stack listener below calls getSupportActionBar and relies on this toolbar being
        // installed as the action bar first.
        setSupportActionBar(toolbar);

        /* Couleur de la status bar */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimary));
        }

        //Toolbar Home Icon
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle draws the drawer icon and animates it as the drawer moves; syncState aligns
        // the icon with the drawer's current state.
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Replaces the toggle's click handling so the same button acts as Up while fragments are
        // stacked: with entries it pops the top one, with none it opens the drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0){
                    getSupportFragmentManager().popBackStack();
                }else{
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
        // Keeps the icon in step with that click behaviour: any back-stack entry shows the Up
        // arrow, and an empty stack brings back the toggle icon through syncState.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                } else {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    toggle.syncState();
                }
            }
        });

        // Navigation View
        NavigationView navigationView = (NavigationView)findViewById(R.id.nav_view);
        // Drawer taps are handled by onNavigationItemSelected below.
        navigationView.setNavigationItemSelectedListener(this);

        // Navigation View Header
        View headerView = navigationView.getHeaderView(0);
        // The header is index 0 among the NavigationView's header views.
        mUsername = (TextView) headerView.findViewById(R.id.txt_username);
        mPoints = (TextView) headerView.findViewById(R.id.txt_points);

        // Connect Menu Items
        Menu menuNav = navigationView.getMenu();
        // These two items display resource counts; their ids have no case in
        // displaySelectedScreen, so tapping one only pops a back-stack entry and closes the
        // drawer.
        mMineralsInfos = menuNav.findItem(R.id.nav_mineralsInfos);
        mGasInfos = menuNav.findItem(R.id.nav_GasInfos);

        // Display Home Fragment
        displaySelectedScreen(R.id.nav_home);

        // Settings username and points
        final String txt_username = getString(R.string.menuUsername) + " " +  ManagerSharedPreferences.getCurrentUsername(getApplicationContext());
        // The cached values are strings already formatted by a previous refresh, so only the label
        // is prefixed here; they stay until the first refresh succeeds.
        final String txt_points = getString(R.string.menuPoints) + " " +  ManagerSharedPreferences.getCurrentPoints(getApplicationContext());
        final String txt_minerals = getString(R.string.menuMinerals) + " " +  ManagerSharedPreferences.getCurrentMinerals(getApplicationContext());
        final String txt_gas = getString(R.string.menuGas) + " " +  ManagerSharedPreferences.getCurrentGas(getApplicationContext());
        mUsername.setText(txt_username);
        mPoints.setText(txt_points);
        mMineralsInfos.setTitle(txt_minerals);
        mGasInfos.setTitle(txt_gas);

        // Refresh Timer, cancelled when this screen is destroyed
        timerHeaderInfos = new Timer();
        // First run after 2000 ms, then fixed-delay repeats every 30000 ms; each run only enqueues
        // a request, so the Timer thread never touches widgets.
        timerHeaderInfos.schedule( new TimerTask() {
            public void run() {
                getHeaderInfos();
            }
        }, 2000, 30000);

        /* INIT Admob */
        MobileAds.initialize(this, getString(R.string.ADMOB_APP_KEY));
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the periodic task and any pending retry; a request already in flight
        // can still reply afterwards.
        timerHeaderInfos.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the menu_header items appear.
        getMenuInflater().inflate(R.menu.menu_header,menu);
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each id is tested on its own; after a matching page opens, the item is still passed to
        // the superclass and its result is returned.
        if (item.getItemId() == R.id.menu_help) showHelpPage();
        if (item.getItemId() == R.id.menu_about) showAboutPage();
        if (item.getItemId() == R.id.menu_rateme) showRatePage();
        if (item.getItemId() == R.id.menu_others) showOthersPage();

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // On Pop BackStack pour retirer les Fragment empilés
        getSupportFragmentManager().popBackStackImmediate();
        // popBackStackImmediate removes the top stacked entry synchronously before the new
        // top-level fragment replaces the content; only one entry is removed per tap.
        displaySelectedScreen(item.getItemId());
        // Returning true shows the tapped drawer item as selected.
        return true;
    }

    public void getHeaderInfos(){
        // The stored token is sent with the request; both callbacks run on the main thread, so
        // they can update widgets.
        ManagerServiceHelper.init().getUser(ManagerSharedPreferences.getToken(getApplicationContext())).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // isFinishing and isDestroyed keep a late reply from updating widgets after logout,
                // close or recreation. Any non-200 reply re-requests after 2000 ms, as the first
                // refresh, and a failure waits for the next tick.
                User user = response.body();
                if (!isFinishing() && !isDestroyed()){
                    if (response.code() == 200){
                        final String txt_username = getString(R.string.menuUsername) + " " +  user.getUsername();
                        // Points are formatted as received, while minerals and gas are first
                        // narrowed to int; the formatted strings, not raw numbers, are cached,
                        // which is why onCreate shows the cache without formatting it again.
                        final String txt_points = ManagerNumber.magnitudeFormatNumber(user.getPoints());
                        final String txt_minerals = ManagerNumber.magnitudeFormatNumber(user.getMinerals().intValue());
                        final String txt_gas = ManagerNumber.magnitudeFormatNumber(user.getGas().intValue());
                        mUsername.setText(txt_username);
                        mPoints.setText(getString(R.string.menuPoints) + " " + txt_points);
                        mMineralsInfos.setTitle(getString(R.string.menuMinerals) + " " + txt_minerals);
                        mGasInfos.setTitle(getString(R.string.menuGas) + " " + txt_gas);
                        ManagerSharedPreferences.setCurrentPoints(getApplicationContext(),txt_points);
                        ManagerSharedPreferences.setCurrentMinerals(getApplicationContext(),txt_minerals);
                        ManagerSharedPreferences.setCurrentGas(getApplicationContext(),txt_gas);
                    }else{
                        // One-shot retry on the same Timer, separate from the periodic 30000 ms
                        // task, which keeps running.
                        timerHeaderInfos.schedule(new TimerTask() {
                            public void run() {
                                getHeaderInfos();
                            }
                        }, 2000);
                    }
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {

            }
        });
    }

    /**
     * Builds a fresh fragment instance for each tap; nav_logout calls logout instead, and ids
     * without a case leave fragment null so the content is not changed.
     */
    private void displaySelectedScreen(int id){
        Fragment fragment = null;
        switch (id) {

            case R.id.nav_home:
                fragment = new FragmentHomeReports();
                break;
            case R.id.nav_builds:
                fragment = new FragmentBuildings();
                break;
            case R.id.nav_fleets:
                fragment = new FragmentFleetsList();
                break;
            case R.id.nav_ranking:
                fragment = new FragmentRanking();
                break;
            case R.id.nav_techno:
                fragment = new FragmentResearch();
                break;
            case R.id.nav_logout:
                logout();

        }
        // The transaction is not added to the back stack, so switching between top-level screens
        // never turns on the Up arrow.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frameContent,fragment);
            fragmentTransaction.commit();
        }
        // Fermer le Menu
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Runs for every id, logout included.
        drawer.closeDrawer(GravityCompat.START);
    }

    private void logout(){
        // Stored session data is reset before the login screen starts, so its startup check reads
        // the reset values.
        ManagerSharedPreferences.resetData(getApplicationContext());
        Intent intent = new Intent(this, Activity_Login.class);
        startActivity(intent);
        // finish removes this screen so Back from the login screen does not return to it.
        finish();
    }


    private void showHelpPage(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.txt_help);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because the dialog supplies the container; the help and about
        // dialogs reuse the alert_about layout and differ only in title and description text.
        View convertView = inflater.inflate(R.layout.alert_about, null);
        TextView description = (TextView) convertView.findViewById(R.id.aboutDescription);
        description.setText(getString(R.string.txt_helpPage));
        // Cancelable lets Back dismiss the dialog.
        alertDialog.setView(convertView).setCancelable(true);
        alertDialog.create().show();
    }

    private void showAboutPage(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.txt_about);

        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.alert_about, null);
        TextView description = (TextView) convertView.findViewById(R.id.aboutDescription);
        // The four about paragraphs are joined with a newline, a space and a newline between each
        // pair.
        description.setText(getString(R.string.txt_aboutPage_1) + "\n \n" + getString(R.string.txt_aboutPage_2) + "\n \n" + getString(R.string.txt_aboutPage_3) + "\n \n" + getString(R.string.txt_aboutPage_4));
        alertDialog.setView(convertView).setCancelable(true);
        alertDialog.create().show();
    }

    private void showRatePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=fr.belvenix.invaders"));
        startActivity(intent);
    }

    private void showOthersPage(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Appends a fixed search query to the market search URI.
        intent.setData(Uri.parse("market://search?q=" + "ExampleDev&c=apps"));
        startActivity(intent);
    }

}
