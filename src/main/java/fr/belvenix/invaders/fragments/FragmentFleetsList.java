/*
 * Shows the user's own ships and lets them launch an attack with part of the fleet. When the view
 * is created it asks the remote service for the fleet using the stored token, turns each owned
 * ship into a SimpleRowListShip with formatted stats, and binds the rows through a fresh
 * RowShipListAdapter. Pull-to-refresh empties mFleetsList and fetches again. The attack button
 * opens a dialog that reads the same rows, sums up the quantities to send, and passes them as
 * "shipId:count" strings to FragmentRanking.
 */
package fr.belvenix.invaders.fragments;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.belvenix.invaders.R;
import fr.belvenix.invaders.adapters.RowShipListAdapter;
import fr.belvenix.invaders.adapters.models.SimpleRowListShip;
import fr.belvenix.invaders.managers.ManagerIconHelper;
import fr.belvenix.invaders.managers.ManagerNetwork;
import fr.belvenix.invaders.managers.ManagerNumber;
import fr.belvenix.invaders.managers.ManagerServiceHelper;
import fr.belvenix.invaders.managers.ManagerSharedPreferences;
import fr.belvenix.invaders.requests.models.Ship;
import fr.belvenix.invaders.requests.responses.ResponseGetListShips;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class FragmentFleetsList extends Fragment {

    TextView mEmptyMessage;
    ProgressBar mProgress;
    SwipeRefreshLayout mSwipeRefresh;
    ListView mListFleets;
    BottomNavigationView mBottomMenu;
    FloatingActionButton mAttackBtn;

    /**
     * Rows from the last fetch, shared by the adapter and the attack dialog. getFleets only
     * appends, so calling it without clearing first would duplicate every ship.
     */
    List <SimpleRowListShip> mFleetsList = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // Selecting fleets_lists also fires the navigation listener, but its switch has no case
        // for that id, so no fragment transaction follows.
        mBottomMenu.setSelectedItemId(R.id.fleets_lists);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(R.string.menuFleet);
        return inflater.inflate(R.layout.fragment_fleets, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // getView() returns the view inflated in onCreateView, since onViewCreated always runs
        // after it.
        mEmptyMessage=getView().findViewById(R.id.listEmpty);

        mProgress = getView().findViewById(R.id.progressBar);
        // The SRC_IN filter tints the spinner drawable white, whatever its own colour.
        mProgress.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getActivity(), R.color.white),
                PorterDuff.Mode.SRC_IN );

        mSwipeRefresh = getView().findViewById(R.id.swipeRefresh);

        mAttackBtn = getView().findViewById(R.id.btn_fleetAttack);
        // Brought to the front so the button is drawn over the list.
        mAttackBtn.bringToFront();
        mAttackBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAttackDialog();
                    }
                }
        );

        mListFleets = getView().findViewById(R.id.listFleets);
        mListFleets.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged( AbsListView view, int scrollState){}

            @Override
            public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
                // Pull-to-refresh only when the list is scrolled to its very top
                if (mListFleets.getChildAt(0) != null) {
                    mSwipeRefresh.setEnabled(mListFleets.getFirstVisiblePosition() == 0 &&
                            mListFleets.getChildAt(0).getTop() == 0);
                }
            }
        });

        mSwipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener()
                {
                    @Override
                    public void onRefresh()
                    {
                        // A visible progress bar means the first load has not finished, so the
                        // gesture is declined and its spinner stopped. After an offline failure
                        // the bar stays visible, so later refreshes are declined as well.
                        if(mProgress.getVisibility() == View.GONE)
                            clearAndRefreshList();
                        else
                            mSwipeRefresh.setRefreshing(false);
                    }
                }
        );

        mBottomMenu = getView().findViewById(R.id.bottom_navigation);
        mBottomMenu.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Only fleets_buy opens another screen; other ids still return true, so
                        // the item is shown as selected.
                        Fragment newFragment = null;
                        switch (item.getItemId()) {
                            case R.id.fleets_buy:
                                newFragment = new FragmentFleetsBuy();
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

            // Stays disabled until a fetch yields at least one row.
            mAttackBtn.setEnabled(false);
            getFleets();
    }

    public void getFleets(){

        // The request runs asynchronously and its callbacks come later, when the fragment may
        // already be detached; that is why both callbacks check isAdded before using resources or
        // views.
        ManagerServiceHelper.init().getUserFleet(ManagerSharedPreferences.getToken(getContext())).enqueue(new Callback<ResponseGetListShips>() {
            @Override
            public void onResponse(Call<ResponseGetListShips> call, Response<ResponseGetListShips> response) {

                ResponseGetListShips result = response.body();
                // An error status, such as an expired token, has no body and counts as a failed
                // request.
                if (response.code() != 200) {
                    // Sends error statuses down the onFailure path, so the message or network page
                    // is chosen in one place.
                    onFailure(call, new HttpException(response));
                    return;
                }

                if (isAdded()) {

                    // Walks the ships by index up to result.getSize(), reading each from
                    // result.getShips().
                    for (int i = 0; i < result.getSize(); i++) {

                        // Ships with an amount of zero are left out, so neither the list nor the
                        // attack dialog offers them.
                        if(result.getShips().get(i).getAmount() > 0) {

                            String name = getString(ManagerServiceHelper.getLocalizedShipName(result.getShips().get(i).getShipId()));

                            // Each stat line is a localized label, one space, then the value
                            // passed through ManagerNumber.magnitudeFormatNumber; the attacks line
                            // shows minimum and maximum joined by " - ".
                            String life = getResources().getString(R.string.ship_life) + " " + ManagerNumber.magnitudeFormatNumber(result.getShips().get(i).getLife());

                            String shield = getResources().getString(R.string.ship_shield) + " " + ManagerNumber.magnitudeFormatNumber(result.getShips().get(i).getShield());

                            String attacks = getResources().getString(R.string.ship_attacks) + " " + ManagerNumber.magnitudeFormatNumber(result.getShips().get(i).getMinAttack()) + " - " + ManagerNumber.magnitudeFormatNumber(result.getShips().get(i).getMaxAttack());

                            String speed = getResources().getString(R.string.ship_speed) + " " + ManagerNumber.magnitudeFormatNumber(result.getShips().get(i).getSpeed());

                            Integer shipID = result.getShips().get(i).getShipId();
                            Integer amount = result.getShips().get(i).getAmount();

                            // The icon and the row background are both picked from the ship id.
                            mFleetsList.add(
                                    new SimpleRowListShip(
                                            shipID,
                                            ManagerIconHelper.getShipIcon(shipID),
                                            name,
                                            life,
                                            shield,
                                            attacks,
                                            speed,
                                            amount,
                                            ManagerIconHelper.getShipBackground(shipID))
                            );

                        }
                    }

                    mProgress.setVisibility(View.GONE);
                    mSwipeRefresh.setRefreshing(false);
                    refreshList();

                    // The count is read after the new adapter is set; with no rows the empty text
                    // is shown and the attack button stays disabled.
                    if (mListFleets.getCount() <= 0) {
                        mEmptyMessage.setText(getString(R.string.ship_empty_list));
                    }
                    else {
                        mAttackBtn.setEnabled(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseGetListShips> call, Throwable t) {

                if (isAdded()) {
                    // Online means the server or the response failed, so the list shows an error;
                    // offline goes to the network page and leaves the progress bar as it is.
                    if (ManagerNetwork.isOnline(getContext())) {
                        mProgress.setVisibility(View.GONE);
                        mSwipeRefresh.setRefreshing(false);
                        mEmptyMessage.setText(getString(R.string.request_fail));
                    } else {
                        ManagerNetwork.showNetworkPage(getActivity());
                    }
                }
            }
        });
    }

    /**
     * Builds the dialog from mFleetsList at click time, so it reflects any quantity chosen on the
     * rows since the fetch.
     */
    private void showAttackDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.title_attack);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.alert_ship_attack, null);
        // Holds one "shipId:count" string per ship sent; it is later stored as a string array list
        // for FragmentRanking.
        final ArrayList listInfo = new ArrayList();

        TextView numberShip = view.findViewById(R.id.numberShip);
        TextView description = view.findViewById(R.id.description);
        String summary = "";
        String quantity = null;

        // Uses the chosen quantity, or half of the fleet when none was chosen
        for(SimpleRowListShip val : mFleetsList) {
            // A chosen quantity takes priority: a chosen value of zero or less leaves the ship out
            // rather than falling back to half.
            if(val.getQuantityChosen() != null) {
                if(val.getQuantityChosen() > 0) {
                    quantity = ManagerNumber.magnitudeFormatNumber(val.getQuantityChosen());
                    summary = summary + val.getInformations() + " : " + quantity + "\n";
                    listInfo.add(val.getShipID() + ":" + val.getQuantityChosen());
                }
            }
            else {
                // Integer division: 7 ships give 3 and a single ship gives 0, so that ship is
                // skipped.
                if(val.getQuantity() / 2  > 0) {
                    quantity = ManagerNumber.magnitudeFormatNumber(val.getQuantity() / 2);
                    summary = summary + val.getInformations() + " : " + quantity + "\n";
                    listInfo.add(val.getShipID() + ":" + val.getQuantity() / 2);
                }
            }
        }

        // Not cancelable, so only a button can close the dialog.
        builder.setView(view).setCancelable(false);

        // Nothing to send: only a cancel button is offered and the ship count text is hidden.
        if(listInfo.isEmpty()) {
            description.setText(getString(R.string.ship_empty_choose));
            numberShip.setVisibility(View.GONE);
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {}
            });
        }
        else {

            description.setText(getString(R.string.txt_attack) + "\n \n" + getString(R.string.txt_attack_redirect));

            numberShip.setText(summary);
            builder.setPositiveButton(
                    R.string.btn_yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // FragmentRanking gets the "shipId:count" list under the key
                            // "shipArray".
                            Bundle bundle = new Bundle();
                            Fragment newFragment = new FragmentRanking();
                            bundle.putStringArrayList("shipArray", listInfo);
                            newFragment.setArguments(bundle);

                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.frameContent, newFragment);
                            transaction.commit();
                        }
                    })
                    .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        // "No" only closes the dialog.
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        }
        builder.create().show();

    }


    /**
     * Empties the rows and binds an empty adapter so old ships disappear while the new request
     * runs; clearing first keeps getFleets from appending duplicates.
     */
    private void clearAndRefreshList()
    {
        mFleetsList.clear();
        mEmptyMessage.setText("");
        refreshList();

        getFleets();
    }

    /**
     * A new adapter is built on every call instead of notifying the old one of changes.
     */
    private void refreshList()
    {
        RowShipListAdapter adapter = new RowShipListAdapter(getContext(), mFleetsList);
        mListFleets.setAdapter(adapter);
    }
}
