package fr.belvenix.invaders.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import fr.belvenix.invaders.R;
import fr.belvenix.invaders.adapters.RowAdapter;
import fr.belvenix.invaders.adapters.models.SimpleRow;
import fr.belvenix.invaders.managers.ManagerIconHelper;
import fr.belvenix.invaders.managers.ManagerNetwork;
import fr.belvenix.invaders.managers.ManagerNumber;
import fr.belvenix.invaders.managers.ManagerServiceHelper;
import fr.belvenix.invaders.managers.ManagerSharedPreferences;
import fr.belvenix.invaders.requests.RequestAttackUser;
import fr.belvenix.invaders.requests.database.ManagerDatabaseHelper;
import fr.belvenix.invaders.requests.database.models.CurrentAttacks;
import fr.belvenix.invaders.requests.models.ShipAttack;
import fr.belvenix.invaders.requests.models.UserScore;
import fr.belvenix.invaders.requests.responses.ResponseAttackUser;
import fr.belvenix.invaders.requests.responses.ResponseGetListUsers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Fragment for the Ranking view
 * Display the list of Users and allows us to start or confirm our attack
 */
public class FragmentRanking extends Fragment {

    ListView mListUsers;
    TextView mEmptyMessage;
    ProgressBar mProgress;
    View footerView;
    RowAdapter mAdapter;
    List<SimpleRow> mUsersList = new ArrayList<>();
    SwipeRefreshLayout mSwipeRefresh;

    // Variables to parse the list of users
    private Integer generalPosition = 1, fromIndex = 0, maxLimit = 20;
    /**
     * loading stays true from the moment a next page is requested until that page is shown or
     * found empty. This stops the scroll listener from sending the same request on every scroll
     * event.
     */
    private Boolean isOneDisplayFooterView = false, loading = false;

    // Array to retrieve usernames from position and attack ship list
    private List<String> mUsername = new ArrayList<>(), mAttackShips = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set toolbar title
        if (!getExtraInformations()) {
            getActivity().setTitle(R.string.menuRanking);
        } else {
            getActivity().setTitle(R.string.menuChooseAttack);
        }
        return inflater.inflate(R.layout.fragment_users, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Init progressbar footerview
        LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // One footer instance is inflated and reused, so addFooterView and removeFooterView always
        // act on the same view.
        footerView = mLayoutInflater.inflate(R.layout.loading_list_view, null, false);

        // Change colors footerview progressbar
        ProgressBar mLoading = (ProgressBar) footerView.findViewById(R.id.loadingProgress);
        mLoading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);

        // Init layout items
        mEmptyMessage = (TextView) getView().findViewById(R.id.listEmpty);
        mProgress = (ProgressBar) getView().findViewById(R.id.rankingProgress);

        // Change colors progressbar
        mProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);

        mSwipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefresh);
        mListUsers = (ListView) getView().findViewById(R.id.listUsers);

        // On scroll list, load more users and disable swiperefresh on top of the list
        mListUsers.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mListUsers.getChildAt(0) != null) {
                    // Pull-to-refresh is enabled only when the first row is fully at the top, so a
                    // downward swipe in mid-list scrolls instead of refreshing.
                    mSwipeRefresh.setEnabled(mListUsers.getFirstVisiblePosition() == 0 && mListUsers.getChildAt(0).getTop() == 0);
                }

                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Fires when the last item, including the footer, is on screen. lastInScreen > 1
                // keeps an empty or one-item list from asking for more.
                if ((lastInScreen > 1) && (lastInScreen == totalItemCount)) {
                    if (!loading) {
                        loading = true;

                        // Retrieve more users
                        fromIndex = fromIndex + maxLimit;
                        getUsers(false);
                    }
                }
            }
        });

        // On click on an item, we confirm the attack for the specific user
        mListUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mAttackShips is null when the fragment was opened without arguments, so in plain
                // ranking mode a tap does nothing. The list is emptied and the progress bar shown
                // while the attack request runs.
                if (mAttackShips != null) {
                    mUsersList.clear();
                    mEmptyMessage.setText("");
                    mProgress.setVisibility(View.VISIBLE);
                    removeLoadingView();
                    refreshList();
                    // Item positions match mUsername indexes because addItem appends a row and its
                    // username together. The lookup must come before mUsername is cleared.
                    confirmAttackToUser(mUsername.get(position));
                    mUsername.clear();
                }
            }
        });

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A visible progress bar means a first load or an attack is still pending, so the
                // swipe is cancelled instead of starting a second load.
                if (mProgress.getVisibility() == View.GONE) {
                    clearAndRefreshList();
                } else {
                    mSwipeRefresh.setRefreshing(false);
                }
            }
        });

        // Display list
        getUsers(true);
    }

    /**
     * Retrieve list of users
     *
     * @param isFirst Boolean
     */
    public void getUsers(final Boolean isFirst) {
        // Display the list of users
        ManagerServiceHelper.init().getUsers(ManagerSharedPreferences.getToken(getContext()), fromIndex, maxLimit).enqueue(new Callback<ResponseGetListUsers>() {
            @Override
            public void onResponse(Call<ResponseGetListUsers> call, Response<ResponseGetListUsers> userResponse) {
                ResponseGetListUsers responseGetListUsers = userResponse.body();

                // Check if the fragment is attached to an activity
                if (isAdded()) {

                    // Any status other than 200, such as an expired token, is shown as a failed
                    // request.
                    if (userResponse.code() != 200) {
                        onFailure(call, new HttpException(userResponse));
                    } else {
                        int userSize = responseGetListUsers.getUsers().size();

                        if (userSize > 0) {
                            if (!isOneDisplayFooterView) {

                                // Display the loading footer only when a full page was returned
                                if (userSize >= maxLimit) {
                                    setLoadingView();
                                    isOneDisplayFooterView = true;
                                }
                            }

                            // Each user of the page is added in order, at most once per list: a
                            // username already taken from an earlier page is skipped.
                            for (int i = 0; i < userSize; i++) {
                                if (!mUsername.contains(responseGetListUsers.getUsers().get(i).getUsername())) {
                                    // Display data and set positions
                                    addItem(responseGetListUsers, i);
                                }
                            }

                            mProgress.setVisibility(View.GONE);
                            mSwipeRefresh.setRefreshing(false);

                            // The first page gets a new adapter; later pages only notify the
                            // existing one, which also releases the loading flag.
                            if (isFirst) {
                                refreshList();
                            } else {
                                updateList();
                            }
                        } else {
                            // No more items in the list
                            mProgress.setVisibility(View.GONE);
                            mSwipeRefresh.setRefreshing(false);
                            removeLoadingView();
                            // Clearing the flag lets the footer be added again on a later load.
                            isOneDisplayFooterView = false;
                            loading = false;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseGetListUsers> call, Throwable t) {
                if (isAdded()) {
                    // A later page that failed is asked for again at the next scroll to the end.
                    if (!isFirst) {
                        fromIndex = fromIndex - maxLimit;
                        loading = false;
                    }
                    // When offline, a failed list load shows no message here. A failed attack
                    // opens the network page instead.
                    if (ManagerNetwork.isOnline(getContext())) {
                        mProgress.setVisibility(View.GONE);
                        mSwipeRefresh.setRefreshing(false);
                        mEmptyMessage.setText(getString(R.string.request_fail));
                    }
                }
            }
        });
    }

    /**
     * Confirm attack to a user
     *
     * @param EnnemyUsername String
     */
    public void confirmAttackToUser(final String EnnemyUsername) {
        // Send our attack to the server
        ManagerServiceHelper.init().attackUser(ManagerSharedPreferences.getToken(getContext()), EnnemyUsername, getShipRequest()).enqueue(new Callback<ResponseAttackUser>() {
            @Override
            public void onResponse(Call<ResponseAttackUser> call, Response<ResponseAttackUser> userResponse) {
                ResponseAttackUser responseAttackUser = userResponse.body();

                // Check if the fragment is attached to an activity
                if (isAdded()) {

                    if (userResponse.code() == 200) {
                        // Create new current attacks data
                        Long launchTime = System.currentTimeMillis();
                        ManagerDatabaseHelper managerDatabaseHelper = new ManagerDatabaseHelper();
                        // Stores the local launch time in milliseconds together with the attack
                        // time from the server, plus both usernames.
                        managerDatabaseHelper.createAttacksCurrentData(new CurrentAttacks(launchTime, responseAttackUser.getAttackTime(), ManagerSharedPreferences.getCurrentUsername(getContext()), EnnemyUsername));

                        Toast.makeText(getContext(), getString(R.string.current_attacks_success), Toast.LENGTH_LONG).show();

                        // Move to another fragment
                        FragmentHomeAttacks fragmentAttacks = new FragmentHomeAttacks();
                        FragmentTransaction transactionAttacks = getFragmentManager().beginTransaction();
                        transactionAttacks.replace(R.id.frameContent, fragmentAttacks);
                        transactionAttacks.commit();
                    } else { // 401, or any other error status
                        // A refusal for our own username means we tried to attack ourselves.
                        if (EnnemyUsername.equals(ManagerSharedPreferences.getCurrentUsername(getContext()))) {
                            Toast.makeText(getContext(), getString(R.string.current_attacks_yourself), Toast.LENGTH_LONG).show();

                            // Refresh fragment
                            clearAndRefreshList();
                        } else {
                            Toast.makeText(getContext(), getString(R.string.internalProblem), Toast.LENGTH_LONG).show();

                            // Refresh fragment
                            clearAndRefreshList();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseAttackUser> call, Throwable t) {
                if (isAdded()) {
                    if (ManagerNetwork.isOnline(getContext())) {
                        mProgress.setVisibility(View.GONE);
                        mSwipeRefresh.setRefreshing(false);
                        Toast.makeText(getContext(), getString(R.string.request_fail), Toast.LENGTH_LONG).show();
                    } else {
                        ManagerNetwork.showNetworkPage(getActivity());
                    }
                }
            }
        });
    }

    /**
     * Retrieve extra informations from activity
     *
     * @return boolean
     */
    private boolean getExtraInformations() {
        Bundle bundleFragment = getArguments();

        if (bundleFragment != null) {
            mAttackShips = bundleFragment.getStringArrayList("shipArray");
            return true;
        } else {
            mAttackShips = null;
            return false;
        }
    }

    /**
     * Retrieve list of ships for the request
     *
     * @return RequestAttackUser
     */
    private RequestAttackUser getShipRequest() {
        List<ShipAttack> mListRequestAttacks = new ArrayList<>();

        for (String shipString : mAttackShips) {
            String[] shipSplit = shipString.split(":");

            // Ship id and amount
            int shipId = Integer.parseInt(shipSplit[0]), amount = Integer.parseInt(shipSplit[1]);

            // Add new attack into the list of user information
            mListRequestAttacks.add(new ShipAttack(shipId, amount));
        }

        return new RequestAttackUser(mListRequestAttacks);
    }

    /**
     * Add item to the list of users
     *
     * @param response ResponseGetListUsers
     * @param position Integer
     */
    private void addItem(ResponseGetListUsers response, Integer position) {
        // User data
        String userUsername = response.getUsers().get(position).getUsername(), userLabelUsername = getString(R.string.menuUsername) + " " + userUsername, userLabelScore = getString(R.string.menuPoints) + " " + ManagerNumber.magnitudeFormatNumber(response.getUsers().get(position).getPoints()), userLabelRank = getString(R.string.menuPosition) + Integer.toString(generalPosition);

        // Increment rank.
        generalPosition++;

        // Add to a list of usernames for get position and attack user using just an item position
        mUsername.add(response.getUsers().get(position).getUsername());

        // Add new row of user information
        mUsersList.add(new SimpleRow(userUsername, ManagerIconHelper.getRankingLogo(generalPosition - 1), userLabelUsername, userLabelScore, userLabelRank));
    }

    /**
     * Erase all items in mUsersList and reload them
     */
    private void clearAndRefreshList() {
        // Clear all array
        mUsersList.clear();
        mUsername.clear();
        mEmptyMessage.setText("");

        // Reset pages
        generalPosition = 1;
        fromIndex = 0;
        isOneDisplayFooterView = false;
        loading = false;

        removeLoadingView();
        refreshList();
        getUsers(true);
    }

    /**
     * Update data list
     */
    private void updateList() {
        mAdapter.notifyDataSetChanged();
        loading = false;
    }

    /**
     * Refresh and display list of users
     */
    private void refreshList() {
        // Each new adapter wraps the same mUsersList instance, so later additions show up after
        // notifyDataSetChanged.
        mAdapter = new RowAdapter(getActivity(), mUsersList);
        mListUsers.setAdapter(mAdapter);
    }

    /**
     * Set loading view for list
     */
    private void setLoadingView() {
        // Not selectable, so a tap on the footer attacks no one.
        mListUsers.addFooterView(footerView, null, false);
    }

    /**
     * Remove loading view for list
     */
    private void removeLoadingView() {
        // If the footer was never added, nothing is removed.
        mListUsers.removeFooterView(footerView);
    }
}
