/*
 * Shows the user's battle reports as a list that grows in pages of maxLimit as the user scrolls,
 * with pull-to-refresh and a bottom menu to switch to current attacks. getReports asks the server
 * for the page at fromIndex. Its callback formats a row for each report and adds both the row and
 * the Report to two parallel lists. It then binds a new adapter on the first page, or notifies the
 * existing one for later pages. The scroll listener starts the next page, and the loading flag
 * stops it from starting a second one while a request is running. A tap looks up the Report at the
 * same position, passes it to FragmentHomeReport and resets the paging state.
 */
package fr.belvenix.invaders.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.belvenix.invaders.R;
import fr.belvenix.invaders.adapters.RowHomeReportsAdapter;
import fr.belvenix.invaders.adapters.models.SimpleRowReports;
import fr.belvenix.invaders.managers.ManagerDateTime;
import fr.belvenix.invaders.managers.ManagerIconHelper;
import fr.belvenix.invaders.managers.ManagerNetwork;
import fr.belvenix.invaders.managers.ManagerServiceHelper;
import fr.belvenix.invaders.managers.ManagerSharedPreferences;
import fr.belvenix.invaders.requests.models.Report;
import fr.belvenix.invaders.requests.responses.ResponseGetReports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class FragmentHomeReports extends Fragment {

    ListView mListReport;
    BottomNavigationView mBottomMenu;
    SwipeRefreshLayout mSwipeRefresh;
    ProgressBar mProgress;
    TextView mEmptyMessage;
    View footerView;
    /**
     * Parallel to reportArray. Both are sorted by the same date, newest first, with a stable sort,
     * so a row's position is also the index of its Report.
     */
    List<SimpleRowReports> mReportsList = new ArrayList<>();
    List<Report> reportArray = new ArrayList<>();
    RowHomeReportsAdapter mAdapter;
    /**
     * Offset of the next page to request, moved forward by maxLimit for each page.
     */
    private Integer fromIndex = 0;
    private Integer maxLimit = 20;
    /**
     * isOneDisplayFooterView keeps the loading footer from being added twice. loading is true from
     * the start of a page request until that page is shown or fails.
     */
    private Boolean isOneDisplayFooterView = false, loading = false;

    @Override
    public void onResume() {
        super.onResume();
        // mBottomMenu is bound in onViewCreated, which runs before onResume. Selecting the reports
        // item here highlights it again when the user comes back from the back stack.
        mBottomMenu.setSelectedItemId(R.id.users_reports);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(R.string.menuHome);
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent, so the same view can be added to and removed from the list
        // as a footer.
        footerView = inflater.inflate(R.layout.loading_list_view, null, false);
        ProgressBar progressFooter = (ProgressBar)footerView.findViewById(R.id.loadingProgress);
        progressFooter.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        mEmptyMessage = (TextView) getView().findViewById(R.id.listEmpty);
        mProgress = (ProgressBar) getView().findViewById(R.id.progressBar);
        mProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        mSwipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefresh);
        mListReport = (ListView) getView().findViewById(R.id.listInformations);
        mBottomMenu = (BottomNavigationView) getView().findViewById(R.id.bottom_navigation);
        mBottomMenu.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment goTo = null;
                // Only the current attacks item opens another fragment. Any other item leaves goTo
                // null, so nothing is replaced, but the item is still marked as selected because
                // true is returned.
                switch (item.getItemId()) {
                    case R.id.users_currentAttacks:
                        goTo = new FragmentHomeAttacks();
                        break;
                }
                if(goTo != null) {
                    FragmentTransaction transactionMenu = getFragmentManager().beginTransaction();
                    transactionMenu.replace(R.id.frameContent, goTo);
                    transactionMenu.commit();
                }
                return true;
            }
        });

        mListReport.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only when the first row is at the top edge. Otherwise
                // a downward swipe to scroll back up would start a refresh.
                int topRowVerticalPosition = (mListReport.getChildAt(0) == null) ? 0 : mListReport.getChildAt(0).getTop();
                if(mListReport.getChildAt(0) != null){
                    mSwipeRefresh.setEnabled((mListReport.getFirstVisiblePosition() == 0) && (topRowVerticalPosition == 0));
                }

                // Load the next page once the end of the list is reached
                int lastItem = firstVisibleItem + visibleItemCount;
                // lastItem > 1 keeps an empty list from starting a request. totalItemCount counts
                // the footer: with first 10, 10 visible and 20 in total, 10 + 10 == 20 and the
                // next page loads.
                if(lastItem > 1 && lastItem == totalItemCount && !loading) {
                    loading = true;
                    // With maxLimit 20, page requests start at 0, then 20, then 40.
                    fromIndex += maxLimit;
                    getReports(false);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        mListReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes reportArray directly. The list has no header rows to
                // shift it.
                Report selectedReport = reportArray.get(position);
                Bundle reports = new Bundle();
                Fragment fragmentReports = new FragmentHomeReport();
                reports.putParcelable("reportItem", selectedReport);
                fragmentReports.setArguments(reports);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.frameContent, fragmentReports);
                // Going back pops to this fragment, which recreates its view, so onViewCreated
                // runs again and reloads the first page.
                transaction.addToBackStack(FragmentHomeReports.class.getName());
                transaction.commit();

                // Emptied because the recreated view fetches from index 0 again. The old rows
                // would otherwise be kept and appear twice.
                clearVariables();
            }
        });

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh runs only once the first load has hidden its spinner. While that load
                // is still running, the pull is cancelled.
                if(mProgress.getVisibility() == View.GONE){
                    clearAndRefreshList();
                }else{
                    mSwipeRefresh.setRefreshing(false);
                }
            }
        });
        // The first page is loaded as soon as the view exists.
        getReports(true);
    }

    /**
     * Requests maxLimit reports starting at fromIndex. isReportsFirst selects the empty-list
     * message and a new adapter on the first page, or notifies the existing adapter and rolls back
     * on failure for later pages.
     */
    public void getReports(final Boolean isReportsFirst){
        final String currentToken = ManagerSharedPreferences.getToken(getContext());
        Call<ResponseGetReports> reports = ManagerServiceHelper.init().getReports(currentToken, fromIndex, maxLimit);

        reports.enqueue(new Callback<ResponseGetReports>() {
            @Override
            public void onResponse(Call<ResponseGetReports> call, Response<ResponseGetReports> response) {
                ResponseGetReports requestResponse = response.body();
                // The response can arrive after the fragment is detached, when getString and the
                // views can no longer be used. An error status is shown as a failed request.
                if(!isAdded()){
                    return;
                }
                if(response.code() != 200){
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The loop below trusts this count as the number of entries in getReports().
                Integer size = requestResponse.getSize();
                // An empty first page shows the empty-list message. An empty later page goes to
                // the final else branch.
                if(isReportsFirst && size <= 0){
                    mProgress.setVisibility(View.GONE);
                    mSwipeRefresh.setRefreshing(false);
                    mEmptyMessage.setText(getString(R.string.reports_empty_list));
                }else if(size > 0){
                    // A full page means more may follow. With maxLimit 20, a first page of 20 adds
                    // the footer, and a page of 7 does not.
                    if(!isOneDisplayFooterView && size >= maxLimit){
                        setLoadingView();
                        isOneDisplayFooterView = true;
                    }
                    for(int i = 0; i < requestResponse.getSize(); i++){
                        // A fleet without after-battle data counts no surviving ships.
                        Long survivingAttackShips = requestResponse.getReports().get(i).getAttackerFleetAfterBattle() != null ? requestResponse.getReports().get(i).getAttackerFleetAfterBattle().getSurvivingShips() : 0L;
                        Long survivingDefenderShips = requestResponse.getReports().get(i).getDefenderFleetAfterBattle() != null ? requestResponse.getReports().get(i).getDefenderFleetAfterBattle().getSurvivingShips() : 0L;
                        Boolean isAttackerWon = false;
                        if(survivingAttackShips > survivingDefenderShips)
                            isAttackerWon = true;
                        String from = requestResponse.getReports().get(i).getFrom();
                        String to = requestResponse.getReports().get(i).getTo();

                        String fromTo = from.equals(ManagerSharedPreferences.getCurrentUsername(getContext())) ? from + " " + getString(R.string.reports_from) + " " + to
                                : to + " " + getString(R.string.reports_from) + " " + from;

                        Long dateEnd = requestResponse.getReports().get(i).getDate();

                        // Dates given in milliseconds are converted to seconds
                        if(dateEnd.toString().length() > 10){
                            dateEnd = dateEnd / 1000;
                            // Written back, so the Report handed to FragmentHomeReport and used by
                            // the sort holds seconds as well.
                            requestResponse.getReports().get(i).setDate(dateEnd);
                        }

                        String date = getString(R.string.reports_date) + " " + ManagerDateTime.getDateFormatted(dateEnd);
                        String type = getString(R.string.reports_type) + " " + getString(ManagerServiceHelper.getFormattedReportsType(requestResponse.getReports().get(i).getType()));
                        reportArray.add(requestResponse.getReports().get(i));
                        // i counts from 0 within each page, so the background choice restarts with
                        // every page.
                        mReportsList.add(new SimpleRowReports(dateEnd, isAttackerWon, fromTo, type, date, ManagerIconHelper.getAttackBackground(i)));
                        // Both lists are sorted by the same date, newest first, which keeps a
                        // row's position equal to the index of its Report.
                        Collections.sort(reportArray, new Comparator<Report>() {
                            @Override
                            public int compare(Report o1, Report o2) {
                                return o2.getDate().compareTo(o1.getDate());
                            }
                        });
                        Collections.sort(mReportsList, new Comparator<SimpleRowReports>() {
                            @Override
                            public int compare(SimpleRowReports o1, SimpleRowReports o2) {
                                return o2.getItemDate().compareTo(o1.getItemDate());
                            }
                        });
                    }
                    mProgress.setVisibility(View.GONE);
                    mSwipeRefresh.setRefreshing(false);
                    // The first page gets a new adapter. Later pages notify the adapter already
                    // bound and clear loading.
                    if(isReportsFirst){
                        refreshList();
                    }else{
                        updateList();
                    }
                }else{
                    // No more reports: the footer is removed and the flags are reset. fromIndex
                    // keeps the offset of the empty page.
                    removeLoadingView();
                    isOneDisplayFooterView = false;
                    loading = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseGetReports> call, Throwable t) {
                if(!isAdded())
                    return;
                // A later page that failed is asked for again at the next scroll to the end.
                if(!isReportsFirst){
                    // With maxLimit 20, a failed request at 40 moves back to 20, and the next
                    // scroll to the end asks for 40 again.
                    fromIndex -= maxLimit;
                    loading = false;
                }
                // When the device is online the failure is shown as a request error. When it is
                // offline the network page is opened instead.
                if(ManagerNetwork.isOnline(getContext())){
                    mProgress.setVisibility(View.GONE);
                    mSwipeRefresh.setRefreshing(false);
                    mEmptyMessage.setText(getString(R.string.request_fail));
                }else{
                    ManagerNetwork.showNetworkPage(getActivity());
                }
            }
        });
    }

    /**
     * Resets the data and the paging state to how they are before the first load. The adapter and
     * the footer are not touched.
     */
    private void clearVariables() {
        mReportsList.clear();
        reportArray.clear();
        mEmptyMessage.setText("");
        fromIndex = 0;
        isOneDisplayFooterView = false;
        loading = false;
    }

    /**
     * Rebinding an adapter over the emptied list clears the rows on screen before the first page
     * is fetched again.
     */
    private void clearAndRefreshList(){
        clearVariables();
        removeLoadingView();
        refreshList();
        getReports(true);
    }

    private void updateList(){
        // Clearing loading here lets the next scroll to the end request the following page.
        mAdapter.notifyDataSetChanged();
        loading = false;
    }

    private void refreshList(){
        // A new adapter over the same mReportsList, which later pages keep adding to.
        mAdapter = new RowHomeReportsAdapter(getActivity(), mReportsList);
        mListReport.setAdapter(mAdapter);
    }

    private void setLoadingView() {
        // Not selectable, so a tap on the footer opens no report.
        mListReport.addFooterView(footerView, null, false);
    }

    private void removeLoadingView(){
        // ListView returns false and changes nothing when the footer is not attached, as after a
        // refresh before any full page has arrived.
        mListReport.removeFooterView(footerView);
    }
}
