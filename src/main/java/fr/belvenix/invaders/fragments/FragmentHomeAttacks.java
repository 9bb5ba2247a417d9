/*
 * Lists the user's attacks still in progress, read through ManagerDatabaseHelper. After the view
 * is set up, a network check leads to getAttacks, which takes the stored username and asks the
 * helper to read the current attacks, handing it the refresh layout, the empty-text view and a
 * callback. That callback, getAttacksData, turns the helper's responseCurrentsAttacksList into
 * rows with an end date and remaining time and binds them through a new adapter. If no username is
 * stored yet, the read is tried once more after 1.5 seconds; pull-to-refresh clears the rows and
 * runs the whole sequence again.
 */
package fr.belvenix.invaders.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.belvenix.invaders.R;
import fr.belvenix.invaders.adapters.RowHomeAttackAdapter;
import fr.belvenix.invaders.adapters.models.SimpleRowCurrentAttacks;
import fr.belvenix.invaders.managers.ManagerDateTime;
import fr.belvenix.invaders.managers.ManagerIconHelper;
import fr.belvenix.invaders.managers.ManagerNetwork;
import fr.belvenix.invaders.managers.ManagerSharedPreferences;
import fr.belvenix.invaders.requests.database.ManagerDatabaseHelper;
import fr.belvenix.invaders.requests.database.models.CurrentAttacks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FragmentHomeAttacks extends Fragment {

    TextView mEmptyMessage;
    ProgressBar mProgress;
    SwipeRefreshLayout mSwipeRefresh;
    ListView mListCurrentAttacks;
    BottomNavigationView mBottomMenu;

    /**
     * Appended by getAttacksData and emptied only by clearAndRefreshList.
     */
    List<SimpleRowCurrentAttacks> mCurrentAttacksList = new ArrayList<>();
    /**
     * Created before the first load; getAttacksData reads its responseCurrentsAttacksList, so it
     * runs only as the callback given to readAttacksCurrentData.
     */
    ManagerDatabaseHelper dbHelper;

    @Override
    public void onResume() {
        super.onResume();
        // users_currentAttacks has no case in the navigation switch, so reselecting it makes no
        // transaction.
        mBottomMenu.setSelectedItemId(R.id.users_currentAttacks);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(R.string.menuHome);
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mEmptyMessage=getView().findViewById(R.id.listEmpty);

        mProgress = getView().findViewById(R.id.progressBar);
        mProgress.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getActivity(), R.color.white),
                PorterDuff.Mode.SRC_IN );

        mSwipeRefresh = getView().findViewById(R.id.swipeRefresh);
        mListCurrentAttacks = getView().findViewById(R.id.listInformations);

        mBottomMenu = getView().findViewById(R.id.bottom_navigation);

        mBottomMenu.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        Fragment newFragment = null;
                        switch (item.getItemId()) {
                            // Only the reports item opens another screen.
                            case R.id.users_reports:
                                newFragment = new FragmentHomeReports();
                                break;
                        }

                        if (newFragment != null) {
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.frameContent, newFragment);
                            transaction.commit();
                        }
                        return true;
                    }
                });

        mListCurrentAttacks.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged( AbsListView view, int scrollState){}

            @Override
            public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
                // Pull-to-refresh only when the list is scrolled to its very top
                if (mListCurrentAttacks.getChildAt(0) != null) {
                    mSwipeRefresh.setEnabled(mListCurrentAttacks.getFirstVisiblePosition() == 0 &&
                            mListCurrentAttacks.getChildAt(0).getTop() == 0);
                }
            }
        });

        mSwipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener()
                {
                    @Override
                    public void onRefresh()
                    {
                        // A visible progress bar means a load is still pending, so the gesture is
                        // declined and its spinner stopped.
                        if(mProgress.getVisibility() == View.GONE)
                            clearAndRefreshList();
                        else
                            mSwipeRefresh.setRefreshing(false);
                    }
                }
        );

        // Must be created before checkNetworkBeforeLaunch, because getAttacks passes work to it.
        dbHelper = new ManagerDatabaseHelper();
        checkNetworkBeforeLaunch();
    }

    public void getAttacks() {
        // The username lookup needs an attached context.
        if (isAdded()) {

            final String username = ManagerSharedPreferences.getCurrentUsername(getContext());

            if (username != null && !username.isEmpty()) {
                dbHelper.readAttacksCurrentData(username, mSwipeRefresh, mEmptyMessage, new Callable<Void>() {
                    @Override
                    public Void call() {
                        getAttacksData();
                        return null;
                    }
                });
            }
            else {
                // The username may not be stored yet: try again a bit later
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may be detached during the 1.5 s wait, and the prefs lookup
                        // needs its context.
                        if (!isAdded()) {
                            return;
                        }
                        final String delayedUsername = ManagerSharedPreferences.getCurrentUsername(getContext());
                        // This is the only retry: if the username is still null or empty, nothing
                        // loads and the progress bar stays visible.
                        if (delayedUsername != null && !delayedUsername.isEmpty()) {
                            dbHelper.readAttacksCurrentData(delayedUsername, mSwipeRefresh, mEmptyMessage, new Callable<Void>() {
                                @Override
                                public Void call() {
                                    getAttacksData();
                                    return null;
                                }
                            });
                        }
                    }
                }, 1500);
            }
        }
    }

    private void getAttacksData() {

        // Gives each row a background by its position: 0 for the first attack, 1 for the second,
        // and so on.
        Integer attackID = 0;

        for (CurrentAttacks val: dbHelper.responseCurrentsAttacksList) {

            Long milliseconds = System.currentTimeMillis();
            // Measured against the time each row is built; an end 10 000 ms ahead gives 10000, and
            // an end already passed gives a negative value.
            Long remainingTime = val.getTotalDate() - milliseconds;

            String informations = getString(R.string.current_ennemie) + " " + val.getUsernameEnnemie();

            String endAttack = getString(R.string.current_end_attack) + "\n" + ManagerDateTime.getDateFormatted(val.getTotalDate());

            mCurrentAttacksList.add(
                    new SimpleRowCurrentAttacks(
                             informations,
                             endAttack,
                             remainingTime,
                            ManagerIconHelper.getAttackBackground(attackID++)
                    ));
        }

        mProgress.setVisibility(View.GONE);
        mSwipeRefresh.setRefreshing(false);
        refreshList();

        // Counted after the adapter is set, so an empty result shows the empty-list text.
        if (mListCurrentAttacks.getCount() <= 0) {
            mEmptyMessage.setText(getString(R.string.current_attacks_empty_list));
        }
    }

    /**
     * Empties the rows and binds an empty adapter before reloading, since getAttacksData only
     * appends.
     */
    private void clearAndRefreshList()
    {
        mCurrentAttacksList.clear();
        mEmptyMessage.setText("");
        refreshList();

        checkNetworkBeforeLaunch();
    }

    private void checkNetworkBeforeLaunch() {
        // When offline the network page opens and no read starts, so the progress bar is left as
        // it is.
        if (ManagerNetwork.isOnline(getContext())) {
            getAttacks();
        }
        else {
            ManagerNetwork.showNetworkPage(getActivity());
        }
    }

    private void refreshList()
    {
        RowHomeAttackAdapter adapter = new RowHomeAttackAdapter(getActivity(), mCurrentAttacksList);
        mListCurrentAttacks.setAdapter(adapter);
    }
}
