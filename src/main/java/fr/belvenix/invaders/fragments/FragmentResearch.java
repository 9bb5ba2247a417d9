/*
 * Shows the player's research list and lets them start upgrading one research. A load runs in two
 * steps: getUpdatingSearches reads the current user's in-progress research from the local
 * database, then getSearches fetches the list from the server. getSearches marks each row whose id
 * matches a stored entry as updating, gives it its remaining time, appends all rows to
 * mSearchesList and binds a new adapter. Tapping a row that is not updating asks for confirmation,
 * clears the list and calls startResearch, which records the start and end time in the database on
 * success and then reloads. getSearches only appends, so the swipe and start-research paths clear
 * mSearchesList before reloading, and the progress bar's visibility tells swipe refresh whether a
 * load is still running.
 */
package fr.belvenix.invaders.fragments;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import fr.belvenix.invaders.R;
import fr.belvenix.invaders.adapters.RowResearchAdapter;
import fr.belvenix.invaders.adapters.models.SimpleRowResearchs;
import fr.belvenix.invaders.managers.ManagerAlerts;
import fr.belvenix.invaders.managers.ManagerIconHelper;
import fr.belvenix.invaders.managers.ManagerNetwork;
import fr.belvenix.invaders.managers.ManagerNumber;
import fr.belvenix.invaders.managers.ManagerService;
import fr.belvenix.invaders.managers.ManagerServiceHelper;
import fr.belvenix.invaders.managers.ManagerSharedPreferences;
import fr.belvenix.invaders.requests.database.ManagerDatabaseHelper;
import fr.belvenix.invaders.requests.database.models.UpdateObject;
import fr.belvenix.invaders.requests.models.Searches;
import fr.belvenix.invaders.requests.responses.ResponseCreatedItems;
import fr.belvenix.invaders.requests.responses.ResponseGetListSearches;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class FragmentResearch extends Fragment {
    /**
     * Rows behind the adapter, in server order. getSearches appends to it, while the confirm
     * dialog and clearAndRefreshList empty it.
     */
    List<SimpleRowResearchs> mSearchesList = new ArrayList<>();
    /**
     * Created in onViewCreated before the first load; getSearches reads its
     * responseUpdateResearchList to find research already running.
     */
    ManagerDatabaseHelper dbHelper;
    /**
     * Visible while a request is running; onRefresh treats any visibility other than GONE as busy.
     */
    ProgressBar mProgress;
    ListView mListSearches;
    TextView mEmptyMessage;
    SwipeRefreshLayout mSwipeRefresh;
    AdView mAdsView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set screen title
        getActivity().setTitle(R.string.menuTechno);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_research, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onCreateView has returned, so getView() is the layout inflated there.
        mEmptyMessage = (TextView) getView().findViewById(R.id.listEmpty);
        mProgress = (ProgressBar) getView().findViewById(R.id.researchProgress);

        // Set color for progress bar
        mProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);

        // Swipe refresh
        mSwipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefresh);

        // Listviews
        mListSearches = (ListView) getView().findViewById(R.id.listResearch);
        // Update level when short click
        mListSearches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    // A row flagged updated already has research
                                                    // running, so it gets a notice instead of a second
                                                    // start. The costTime passed on is the full duration
                                                    // in milliseconds built in getSearches.
                                                    if (!(mSearchesList.get(position).getUpdated()))
                                                        showConfirmUpgrade(mSearchesList.get(position).getResearchID(), mSearchesList.get(position).getTimetoBuild());
                                                    else
                                                        ManagerAlerts.cancelConfirmUpgrade(getContext(), R.string.improve_research_title, R.string.improve_alreadyStart);
                                                }
                                            }
        );


        // Only onScroll is used, to keep pull-to-refresh from firing while the list is scrolled
        // down.
        mListSearches.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // An empty list has no child; returning leaves the swipe control in whatever state
                // it already had.
                if (mListSearches.getChildAt(0) == null) {
                    return;
                }
                // Swipe is enabled only at the very top: with the first row at position 0 but its
                // top at -12 px, the list can still scroll up, so the swipe stays disabled.
                mSwipeRefresh.setEnabled(mListSearches.getFirstVisiblePosition() == 0 && mListSearches.getChildAt(0).getTop() == 0);

            }
        });

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh only when no request is in progress
                if (mProgress.getVisibility() != View.GONE)
                    mSwipeRefresh.setRefreshing(false);
                else {
                    // Reached only when the progress bar is GONE, so a swipe cannot start a second
                    // load while one is running.
                    clearAndRefreshList();
                }
            }
        });

        mAdsView = (AdView) getView().findViewById(R.id.adView);
        // Devices matching the id stored in the string resource receive test ads instead of live
        // ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.ADMOB_DEVICE_TEST))
                .build();
        mAdsView.loadAd(adRequest);
        dbHelper = new ManagerDatabaseHelper();
        // Must follow the dbHelper assignment, because the first load reads through it.
        getUpdatingSearches();
    }

    /**
     * Starts every list load. getSearches is handed to the database helper as a callback instead
     * of being called here, and it relies on the helper's responseUpdateResearchList to mark rows
     * in progress.
     */
    public void getUpdatingSearches() {
        // A detached fragment has no context for reading preferences, so nothing happens then.
        if (isAdded()) {
            final String username = ManagerSharedPreferences.getCurrentUsername(getContext());
            if (!(username == null || username.isEmpty())) {
                dbHelper.readUpdateResearchData(username, new Callable<Void>() {
                    @Override
                    public Void call() {
                        getSearches();
                        return null;
                    }
                });
            } else {
                // With no username yet, the database read is tried again once after 1500 ms, with
                // the username stored by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // getContext() is unusable once the fragment is detached.
                        if (!isAdded()) {
                            return;
                        }
                        final String delayedUsername = ManagerSharedPreferences.getCurrentUsername(getContext());
                        if (!(delayedUsername == null || delayedUsername.isEmpty())) {
                            // If the username is still missing after the delay, nothing is read
                            // and the list stays empty with the progress bar showing.
                            dbHelper.readUpdateResearchData(delayedUsername, new Callable<Void>() {
                                @Override
                                public Void call() {
                                    getSearches();
                                    return null;
                                }
                            });
                        }
                    }
                }, 1500);
            }
        }

    }

    /**
     * Fetches the research list with the stored token. Retrofit calls onResponse or onFailure
     * later on the main thread, so the fragment may have been detached by then.
     */
    public void getSearches() {
        // Get list
        ManagerService managerService = ManagerServiceHelper.init();
        managerService.getSearches(ManagerSharedPreferences.getToken(getContext())).enqueue(new Callback<ResponseGetListSearches>() {
            @Override
            public void onResponse(Call<ResponseGetListSearches> call, Response<ResponseGetListSearches> response) {
                ResponseGetListSearches researches = response.body();
                // An error status, such as an expired token, has no body and counts as a failed
                // request.
                if (response.code() != 200) {
                    // Going through onFailure means an offline user sees the network page and
                    // others see the failure text, the same as for a transport error.
                    onFailure(call, new HttpException(response));
                    return;
                }
                // getString and the views need an attached fragment, so a late response is
                // dropped.
                if (isAdded()) {
                    for (int i = 0; i < researches.getSize(); i++) {
                        Integer researchID = researches.getSearches().get(i).getSearchId();
                        Boolean update = false;

                        // Check all builds
                        for (UpdateObject research : dbHelper.responseUpdateResearchList) {
                            // If DB research ID is equal to request research ID, it is currently updated
                            if (research.getBuildID() == researchID) {
                                // Calculate relative time for update build
                                Long currentTime = System.currentTimeMillis();
                                // Remaining time in milliseconds: an entry ending 45000 ms from
                                // now gives 45000. An entry past its end gives a negative value.
                                Long timeRemains = research.getTotalDate() - currentTime;
                                // Save relative time to new field in object for get it when request complete
                                researches.getSearches().get(i).setTimeToBuildLevel0(timeRemains.intValue());
                                // Both time fields get the same value, so the level branch below
                                // reads the remaining time whichever field it picks.
                                researches.getSearches().get(i).setTimeToBuildByLevel(timeRemains.intValue());
                                // Set updated to true for row adapter and show progress bar
                                researches.getSearches().get(i).setBuilding(true);
                                update = true;
                            }
                        }
                        // True when the server reported it or when a database entry matched above.
                        Boolean building = researches.getSearches().get(i).getBuilding();

                        // A missing level is treated as 0, which selects the level-0 costs and
                        // times below.
                        Integer level = researches.getSearches().get(i).getLevel() != null ? researches.getSearches().get(i).getLevel() : 0;

                        Integer effect = ManagerServiceHelper.getFormattedEffects(researches.getSearches().get(i).getEffect());

                        String levelTxt = getString(R.string.level) + " " + Integer.toString(level);

                        // The displayed name comes from a string resource chosen by id, not from
                        // the server.
                        String name = getString(ManagerServiceHelper.getLocalizedResearchName(researchID));

                        String effects = getString(R.string.effects) + " " + getString(effect);

                        String coutGaz, coutMinerais;
                        Long costTime;
                        if (level == 0) {
                            // At level 0 the base costs are shown unscaled.
                            coutGaz = getString(R.string.gasCost) + " " + ManagerNumber.magnitudeFormatNumber(researches.getSearches().get(i).getGasCostLevel0());
                            coutMinerais = getString(R.string.mineralsCost) + " " + ManagerNumber.magnitudeFormatNumber(researches.getSearches().get(i).getMineralCostLevel0());
                            if (update)
                                costTime = Long.valueOf(researches.getSearches().get(i).getTimeToBuildLevel0());
                            else
                                costTime = Long.valueOf(researches.getSearches().get(i).getTimeToBuildLevel0() * 1000);
                        } else {
                            // Costs grow linearly with the level: a gas cost of 100 per level at
                            // level 3 shows 300 before formatting.
                            coutGaz = getString(R.string.gasCost) + " " + ManagerNumber.magnitudeFormatNumber(researches.getSearches().get(i).getGasCostByLevel() * level);
                            coutMinerais = getString(R.string.mineralsCost) + " " + ManagerNumber.magnitudeFormatNumber(researches.getSearches().get(i).getMineralCostByLevel() * level);
                            if (update)
                                costTime = Long.valueOf(researches.getSearches().get(i).getTimeToBuildByLevel());
                            else
                                costTime = Long.valueOf(researches.getSearches().get(i).getTimeToBuildByLevel() * level * 1000);
                        }


                        // costTime stored here is what a later tap passes to startResearch for
                        // computing the end date.
                        mSearchesList.add(new SimpleRowResearchs(researchID, ManagerIconHelper.getResearchIcon(researchID), name, levelTxt, effects, coutGaz, coutMinerais, costTime, building, update, ManagerIconHelper.getResearchBackground(researchID)));
                    }

                    // Hide progress bar
                    mProgress.setVisibility(View.GONE);
                    mSwipeRefresh.setRefreshing(false);

                    // Binds the filled list; until this runs, the ListView still shows the adapter
                    // set when the list was cleared.
                    refreshList();
                }
            }

            @Override
            public void onFailure(Call<ResponseGetListSearches> call, Throwable t) {
                if (isAdded()) {
                    // If no network
                    if (!ManagerNetwork.isOnline(getContext()))
                        ManagerNetwork.showNetworkPage(getActivity());
                    else {
                        // Hide progress bar
                        mProgress.setVisibility(View.GONE);
                        // Online failures leave the list empty and show this text in place of
                        // rows.
                        mEmptyMessage.setText(getString(R.string.request_fail));
                    }
                }
            }
        });
    }

    /**
     * The only caller passes the row's research id. costTime is in milliseconds and fixes the
     * stored end date.
     */
    public void startResearch(final int researchId, final Long costTime) {
        // Sends the start request with the token and an empty body object, then reloads the list
        // whatever the outcome.
        ManagerService managerService = ManagerServiceHelper.init();
        ResponseCreatedItems researchItem = new ResponseCreatedItems();
        managerService.startResearch(ManagerSharedPreferences.getToken(getContext()), researchId, researchItem).enqueue(new Callback<ResponseCreatedItems>() {
            @Override
            public void onResponse(Call<ResponseCreatedItems> call, Response<ResponseCreatedItems> response) {
                if (isAdded()) {
                    // Only a 200 can record a start. A 200 whose code is neither null nor "ok"
                    // shows nothing but still reloads.
                    if (response.code() == 200) {
                        ResponseCreatedItems item = response.body();

                        // Start research if response is ok
                        if (item.getCode() == null || item.getCode().equals("ok")) {
                            Toast.makeText(getContext(), getString(R.string.research_start), Toast.LENGTH_LONG).show();

                            // Add to build list and start at instant T
                            Long creation = System.currentTimeMillis();
                            // With a costTime of 60000 the stored end is one minute from now.
                            // getSearches later subtracts the current time from it to get the
                            // remaining time.
                            Long endDate = System.currentTimeMillis() + costTime;
                            UpdateObject updateRow = new UpdateObject(creation, endDate, ManagerSharedPreferences.getCurrentUsername(getContext()), researchId);

                            // Add to database
                            dbHelper.createUpdateResearchData(updateRow);
                        }
                    }
                    // Error: not enough resources or already in queue
                    else if (response.code() == 401) {
                        // Stays empty if the error body cannot be read, which falls through to the
                        // generic message.
                        String internalCode = "";
                        try {
                            String errorBody = response.errorBody().string();

                            internalCode = ManagerServiceHelper.getInternalCodeError(errorBody);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        switch (internalCode) {
                            case "already_in_queue":
                                Toast.makeText(getContext(), getString(R.string.improve_alreadyStart), Toast.LENGTH_LONG).show();
                                break;
                            case "not_enough_resources":
                                Toast.makeText(getContext(), getString(R.string.improve_ressourcesFail), Toast.LENGTH_LONG).show();
                                break;
                            default:
                                Toast.makeText(getContext(), getString(R.string.internalProblem), Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                    // Runs for every response while attached, since the list was cleared when the
                    // request was sent.
                    getUpdatingSearches();
                }
            }

            @Override
            public void onFailure(Call<ResponseCreatedItems> call, Throwable t) {
                // When offline nothing is shown here; the reload below opens the network page.
                if (isAdded() && ManagerNetwork.isOnline(getContext())) {
                    // Hide progress bar
                    mProgress.setVisibility(View.GONE);
                    // Stops a swipe indicator that may still be spinning, alongside hiding the
                    // progress bar.
                    mSwipeRefresh.setRefreshing(false);
                    Toast.makeText(getContext(), getString(R.string.request_fail), Toast.LENGTH_LONG).show();
                }
                // The list was cleared when the request was sent, so it is loaded again.
                getUpdatingSearches();
            }
        });

    }

    /**
     * Shows a blocking yes/no dialog; only "yes" sends the request, and the dialog cannot be
     * dismissed by tapping outside.
     */
    private void showConfirmUpgrade(final int researchId, final Long costTime) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.improve_research_title);
        builder.setMessage(R.string.improve_research_txt)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Send research request
                        startResearch(researchId, costTime);
                        // Showing the bar marks a request as running, so a swipe during the
                        // request is refused.
                        mProgress.setVisibility(View.VISIBLE);
                        // Clearing now keeps the reload after the request from appending a second
                        // copy of every row.
                        mSearchesList.clear();
                        // Binds the empty list so the old rows disappear while the request runs.
                        refreshList();
                    }
                })
                .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Swipe path: empties the rows and any failure text, shows the empty list, then loads again.
     */
    private void clearAndRefreshList() {
        mSearchesList.clear();
        mEmptyMessage.setText("");
        refreshList();
        getUpdatingSearches();

    }

    /**
     * A fresh adapter is created on each call instead of notifying the existing one, so the
     * ListView always reflects the current contents of mSearchesList.
     */
    private void refreshList() {
        RowResearchAdapter adapter = new RowResearchAdapter(getContext(), mSearchesList);
        mListSearches.setAdapter(adapter);
    }
}
