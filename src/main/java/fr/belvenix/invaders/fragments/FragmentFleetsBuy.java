/*
 * Shows the ships the player can buy and lets them order a chosen quantity. Once the view exists,
 * the building list is fetched first to read the spatioport level; only then is the fleet list
 * fetched. Each ship's buyable count comes from the player's gas and minerals, and a ship is
 * listed only when that count is nonzero and the level is high enough. mFleetsList holds the
 * visible rows and mLimitationBuy holds their counts in the same order. Tapping a row opens a
 * quantity dialog, and confirming sends the purchase, clears both lists and loads the fleet list
 * again.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import fr.belvenix.invaders.R;
import fr.belvenix.invaders.adapters.RowShipBuyAdapter;
import fr.belvenix.invaders.adapters.models.SimpleRowBuyShip;
import fr.belvenix.invaders.managers.ManagerDateTime;
import fr.belvenix.invaders.managers.ManagerIconHelper;
import fr.belvenix.invaders.managers.ManagerNetwork;
import fr.belvenix.invaders.managers.ManagerNumber;
import fr.belvenix.invaders.managers.ManagerService;
import fr.belvenix.invaders.managers.ManagerServiceHelper;
import fr.belvenix.invaders.managers.ManagerSharedPreferences;
import fr.belvenix.invaders.requests.RequestShipBuy;
import fr.belvenix.invaders.requests.models.Building;
import fr.belvenix.invaders.requests.models.Ship;
import fr.belvenix.invaders.requests.responses.ResponseBuyShip;
import fr.belvenix.invaders.requests.responses.ResponseGetListBuildings;
import fr.belvenix.invaders.requests.responses.ResponseGetListShips;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class FragmentFleetsBuy extends Fragment {
    TextView mEmptyMessage;
    ProgressBar mProgress;
    SwipeRefreshLayout mSwipeRefresh;
    FloatingActionButton mAttackBtn;
    ListView mListFleets;
    BottomNavigationView mBottomMenu;
    /**
     * Rows shown by the list adapter, so a clicked position indexes this list directly.
     */
    List<SimpleRowBuyShip> mFleetsList = new ArrayList<>();
    /**
     * Stays 0 until the building response arrives, which would list only ships that need no
     * spatioport level.
     */
    Integer spatioportLevel = 0;
    /**
     * Maximum buyable count per row, kept parallel to mFleetsList so the same position reaches
     * both.
     */
    List<Integer> mLimitationBuy = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // Re-selects the buy tab when the fragment comes back; the navigation listener makes no
        // transaction for it because it handles only fleets_lists.
        mBottomMenu.setSelectedItemId(R.id.fleets_buy);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(R.string.menuFleet);

        return inflater.inflate(R.layout.fragment_fleets, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmptyMessage = (TextView) getView().findViewById(R.id.listEmpty);
        mProgress =  (ProgressBar) getView().findViewById(R.id.progressBar);
        // Tints the loading spinner white.
        mProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        mSwipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefresh);
        mAttackBtn = (FloatingActionButton) getView().findViewById(R.id.btn_fleetAttack);
        // The shared fleets layout carries an attack button that this screen hides.
        mAttackBtn.setVisibility(View.GONE);

        mListFleets = (ListView) getView().findViewById(R.id.listFleets);
        mListFleets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // The clicked position selects the row's ship id, and showConfirmBuy uses the same
                // position to read the buy limit.
                showConfirmBuy(position, mFleetsList.get(position).getShipID());
            }
        });
        mListFleets.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (mListFleets.getChildAt(0) == null)
                    return;
                // Pull-to-refresh is enabled only when the first row is at the very top, so a
                // downward swipe in mid-list scrolls instead of reloading.
                mSwipeRefresh.setEnabled(mListFleets.getFirstVisiblePosition() == 0 && mListFleets.getChildAt(0).getTop() == 0);
            }
        });

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A visible progress bar means a load is already pending, so the gesture only
                // stops the refresh spinner instead of starting a second load.
                if (mProgress.getVisibility() == View.GONE) {
                    clearAndRefreshList();
                } else
                    mSwipeRefresh.setRefreshing(false);
            }
        });

        mBottomMenu = (BottomNavigationView) getView().findViewById(R.id.bottom_navigation);
        mBottomMenu.performClick();
        mBottomMenu.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Fragment fragment = null;
                switch (item.getItemId()) {
                    case R.id.fleets_lists:
                        fragment = new FragmentFleetsList();
                        break;
                }
                if (fragment != null) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.frameContent, fragment);
                    ft.commit();
                }
                // Returning true accepts every selection, even for items that start no
                // transaction.
                return true;
            }
        });

        getSpatioportLevelAndFleets();
    }

    public void getSpatioportLevelAndFleets() {
        ManagerService service = ManagerServiceHelper.init();

        // The fleet request is started from this callback rather than in parallel, because the
        // ship filter in getFleets compares against spatioportLevel.
        service.getBuildings(ManagerSharedPreferences.getToken(getContext())).enqueue(new Callback<ResponseGetListBuildings>() {
            @Override
            public void onResponse(Call<ResponseGetListBuildings> call, Response<ResponseGetListBuildings> response) {
                ResponseGetListBuildings resp = response.body();
                // An error status, such as an expired token, has no body and counts as a failed
                // request.
                if (response.code() != 200) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                if (!isAdded())
                    return;
                // Runs once with i equal to 1, reading the building at index 1 and using 0 when
                // its level is null.
                for (int i = 1; i<= 1; i++)
                    spatioportLevel = resp.getBuildings().get(i).getLevel() != null ? resp.getBuildings().get(i).getLevel() : 0;
                getFleets();
            }

            @Override
            public void onFailure(Call<ResponseGetListBuildings> call, Throwable t) {
                if (!isAdded())
                    return;
                // Without the spatioport level the fleets are not loaded; the failure is shown as
                // for the fleets themselves.
                if (ManagerNetwork.isOnline(getContext())) {
                    mProgress.setVisibility(View.GONE);
                    mSwipeRefresh.setRefreshing(false);
                    mEmptyMessage.setText(getString(R.string.request_fail));
                }
                else
                    ManagerNetwork.showNetworkPage(getActivity());
            }
        });
    }

    public void getFleets() {
        ManagerService service = ManagerServiceHelper.init();

        // Precondition: mFleetsList and mLimitationBuy are empty when this is called, since the
        // loop below reads mLimitationBuy.get(i) expecting the entry it just added at index i.
        service.getFleetList(ManagerSharedPreferences.getToken(getContext())).enqueue(new Callback<ResponseGetListShips>() {
            @Override
            public void onResponse(Call<ResponseGetListShips> call, Response<ResponseGetListShips> response) {
                ResponseGetListShips resp = response.body();
                int limitationGas;
                int limitationMinerals;

                // An error status, such as an expired token, has no body and counts as a failed
                // request.
                if (response.code() != 200) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                if (!isAdded())
                    return;
                for (int i = 0; i < resp.getSize(); i++) {
                    // The buy limit for a resource is the player's amount divided by the unit
                    // cost, using integer division after the cast to int; a zero cost makes that
                    // resource no cap and yields the whole amount. For example, 1000 gas and 500
                    // minerals against costs of 300 and 200 give 3 and 2, and the minimum gives 2.
                    limitationGas = resp.getShips().get(i).getGasCost() != 0 ? (int)resp.getCurrentUserGas() / resp.getShips().get(i).getGasCost() : (int)resp.getCurrentUserGas();
                    limitationMinerals = resp.getShips().get(i).getMineralCost() != 0 ? (int)resp.getCurrentUserMinerals() / resp.getShips().get(i).getMineralCost() : (int)resp.getCurrentUserMinerals();
                    mLimitationBuy.add(Math.min(limitationGas, limitationMinerals));
                    Integer spatioportNeeded = resp.getShips().get(i).getSpatioportLevelNeeded();
                    // A ship is listed only if at least one unit is affordable and the current
                    // spatioport level reaches the ship's requirement.
                    if (mLimitationBuy.get(i) != 0 && spatioportLevel >= spatioportNeeded) {
                        Integer id = resp.getShips().get(i).getShipId();
                        String name = getString(ManagerServiceHelper.getLocalizedShipName(id));
                        String gasCost = getResources().getString(R.string.gasCost) + " " + ManagerNumber.magnitudeFormatNumber(resp.getShips().get(i).getGasCost());
                        String mineralCost = getResources().getString(R.string.mineralsCost) + " " +ManagerNumber.magnitudeFormatNumber(resp.getShips().get(i).getMineralCost());
                        // The build time is scaled by 1000 before formatting, so 90 becomes 90000.
                        Long timeToBuild = Integer.valueOf(resp.getShips().get(i).getTimeToBuild() * 1000).longValue();
                        String timeCost = getResources().getString(R.string.timetoBuild) + " " + ManagerDateTime.getFormattedString(timeToBuild, getContext(), ManagerDateTime.dateFormat.SHORT_DATE);
                        String life = getResources().getString(R.string.ship_life) + " " + ManagerNumber.magnitudeFormatNumber(resp.getShips().get(i).getLife());
                        String shield = getResources().getString(R.string.ship_shield) + " " + ManagerNumber.magnitudeFormatNumber(resp.getShips().get(i).getShield());
                        String speed = getResources().getString(R.string.ship_speed) + " " + ManagerNumber.magnitudeFormatNumber(resp.getShips().get(i).getSpeed());
                        String attack = getResources().getString(R.string.ship_attacks) + " " + ManagerNumber.magnitudeFormatNumber(resp.getShips().get(i).getMinAttack()) + " - " + ManagerNumber.magnitudeFormatNumber(resp.getShips().get(i).getMaxAttack());
                        // The icon and background are chosen from the ship id, and the id is
                        // stored with the row so a click can send it to the buy request.
                        mFleetsList.add(new SimpleRowBuyShip(id, ManagerIconHelper.getShipIcon(id),
                                name,
                                gasCost,
                                mineralCost,
                                timeCost,
                                life,
                                shield,
                                speed,
                                attack,
                                ManagerIconHelper.getShipBackground(id))
                        );
                    } else {
                        // An unlisted ship gives up its limit, so the limits keep following the
                        // rows.
                        mLimitationBuy.set(i, 0);
                    }
                }
                // Drops the zeroed entries of unlisted ships. For example, limits [3, 0, 2] with
                // the middle ship unlisted become [3, 2], matching the two rows.
                Iterator<Integer> iter = mLimitationBuy.iterator();
                while (iter.hasNext()) {
                    Integer value = iter.next();

                    if (value <= 0) {
                        iter.remove();
                    }
                }
                // Hides both loading indicators only after the lists are complete, which also
                // allows the next swipe refresh.
                mProgress.setVisibility(View.GONE);
                mSwipeRefresh.setRefreshing(false);
                refreshList();
                // The empty-list message is set only when no ship qualifies; otherwise the text is
                // left as it is.
                if (mListFleets.getCount() <= 0)
                    mEmptyMessage.setText(getString(R.string.ship_buy_empty_list));
            }

            @Override
            public void onFailure(Call<ResponseGetListShips> call, Throwable t) {
                if (!isAdded())
                    return;
                if (ManagerNetwork.isOnline(getContext())) {
                    mProgress.setVisibility(View.GONE);
                    mSwipeRefresh.setRefreshing(false);
                    mEmptyMessage.setText(getString(R.string.request_fail));
                }
                else
                    ManagerNetwork.showNetworkPage(getActivity());
            }
        });
    }

    /**
     * The amount is sent in the request body and the ship id as a separate argument. Every
     * response, success or error, ends by reloading the fleet list so the limits reflect the
     * resources that remain.
     */
    public void buyFleets(int id, int amount) {
        ManagerService service = ManagerServiceHelper.init();
        RequestShipBuy body = new RequestShipBuy();
        body.setAmount(amount);

        service.buyShip(ManagerSharedPreferences.getToken(getContext()), id, body).enqueue(new Callback<ResponseBuyShip>() {
            @Override
            public void onResponse(Call<ResponseBuyShip> call, Response<ResponseBuyShip> response) {
                if (!isAdded())
                    return;
                if (response.code() == 200) {
                    // A 200 reply is reported as a started build only when it carries no internal
                    // code.
                    if (response.body().getInternalCode() == null) {
                        Toast.makeText(getContext(), getString(R.string.ship_build_start), Toast.LENGTH_LONG).show();
                    }
                } else if (response.code() == 401) {
                    // If reading the error body throws, the code stays empty and falls to the
                    // default message.
                    String errorInternalCode = "";

                    try {
                        errorInternalCode = ManagerServiceHelper.getInternalCodeError(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    switch (errorInternalCode) {
                        case "not_enough_resources":
                            Toast.makeText(getContext(), getString(R.string.improve_ressourcesFail), Toast.LENGTH_LONG).show();
                            break;
                        // A missing spatioport level shows its own message followed by the generic
                        // internal-problem message.
                        case "insufficient_spaceport_level":
                            Toast.makeText(getContext(), getString(R.string.ship_spatioport_lvl_needed), Toast.LENGTH_LONG).show();
                            Toast.makeText(getContext(), getString(R.string.internalProblem), Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(getContext(), getString(R.string.internalProblem), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
                // This reload also hides the progress bar that the confirm button showed, because
                // getFleets does that once it succeeds.
                getFleets();
            }

            @Override
            public void onFailure(Call<ResponseBuyShip> call, Throwable t) {
                if (!isAdded())
                    return;
                // Offline failures show no message here; the reload below runs whether or not the
                // device is online.
                if (ManagerNetwork.isOnline(getContext())) {
                    mProgress.setVisibility(View.GONE);
                    Toast.makeText(getContext(), getString(R.string.request_fail), Toast.LENGTH_LONG).show();
                }
                // The lists were cleared when the purchase was confirmed, so they are loaded again.
                getFleets();
            }
        });
    }

    /**
     * The seek bar runs from 0 to the row's buy limit and starts at half of it with integer
     * division, so a limit of 5 starts at 2. Its listener keeps the label in step as the value
     * moves.
     */
    private void showConfirmBuy(int position, int shipID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.title_buy);

        Integer maxValue = mLimitationBuy.get(position);

        View v = getLayoutInflater().inflate(R.layout.alert_ship_buy, null);
        final SeekBar mSeek = (SeekBar)v.findViewById(R.id.seekValue);
        final TextView mNumberTxt = (TextView)v.findViewById(R.id.numberToBuy);

        mNumberTxt.setText(getString(R.string.txt_buy) + " " + ManagerNumber.magnitudeFormatNumber(maxValue/2));
        mSeek.setMax(maxValue);
        mSeek.setProgress(maxValue/2);
        // Arrow keys move the quantity one unit at a time.
        mSeek.setKeyProgressIncrement(1);
        mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String strQuantity = getContext().getString(R.string.txt_buy) + " " + ManagerNumber.magnitudeFormatNumber(progress);
                mNumberTxt.setText(strQuantity);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        builder.setView(v);
        // The dialog can be closed only with its buttons; Cancel does nothing further.
        builder.setCancelable(false)
                .setPositiveButton(R.string.btn_buy, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The request is asynchronous, so the clearing below completes before its
                        // callback runs getFleets, which needs empty lists.
                        buyFleets(shipID, mSeek.getProgress());
                        mProgress.setVisibility(View.VISIBLE);
                        mFleetsList.clear();
                        mLimitationBuy.clear();
                        // Shows the emptied list while the purchase and reload are pending.
                        refreshList();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // create the Alert dialog.
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Resets rows, limits and the empty message, then reloads only the fleets, so the spatioport
     * level from the first load is kept.
     */
    private void clearAndRefreshList() {
        mFleetsList.clear();
        mLimitationBuy.clear();
        mEmptyMessage.setText("");
        refreshList();
        getFleets();
    }

    private void refreshList() {
        // A new adapter is built over mFleetsList on each call, so the view shows that list's
        // current contents in order.
        RowShipBuyAdapter mAdapter = new RowShipBuyAdapter(getContext(), mFleetsList);

        mListFleets.setAdapter(mAdapter);
    }
}
