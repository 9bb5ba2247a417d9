/*
 * Lists the player's buildings and lets them start a building upgrade. A load first reads locally
 * stored upgrades for the current user through dbHelper, then fetches the server list. Buildings
 * with a stored upgrade are marked as updating and given their remaining time, and each building
 * becomes a row in mBuildingList. Tapping a row that is not updating asks for confirmation, sends
 * the upgrade request, stores its completion time locally and reloads. mBuildingList is only
 * appended to by a load, so every reload path clears it first.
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
import fr.belvenix.invaders.adapters.RowBuildingAdapter;
import fr.belvenix.invaders.adapters.models.SimpleRowBuildings;
import fr.belvenix.invaders.managers.ManagerAlerts;
import fr.belvenix.invaders.managers.ManagerIconHelper;
import fr.belvenix.invaders.managers.ManagerNetwork;
import fr.belvenix.invaders.managers.ManagerNumber;
import fr.belvenix.invaders.managers.ManagerService;
import fr.belvenix.invaders.managers.ManagerServiceHelper;
import fr.belvenix.invaders.managers.ManagerSharedPreferences;
import fr.belvenix.invaders.requests.database.ManagerDatabaseHelper;
import fr.belvenix.invaders.requests.database.models.UpdateObject;
import fr.belvenix.invaders.requests.models.Building;
import fr.belvenix.invaders.requests.responses.ResponseCreatedItems;
import fr.belvenix.invaders.requests.responses.ResponseGetListBuildings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class FragmentBuildings extends Fragment {

  ListView mListBuildings;
  TextView mEmptyMessage;
  ProgressBar mProgress;
  SwipeRefreshLayout mSwipeRefresh;
  /**
   * Rows shown by the adapter, indexed the same way as list positions. getBuildings only appends,
   * so it must be cleared before any reload or rows would be duplicated.
   */
  List<SimpleRowBuildings> mBuildingList = new ArrayList<>();
  /**
   * Created in onViewCreated before the first load; its responseUpdateBuildingList is read by
   * getBuildings after the read callback runs.
   */
  ManagerDatabaseHelper dbHelper;
  AdView mAdsView;


  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                 @Nullable Bundle savedInstanceState) {
    getActivity().setTitle(R.string.menuBuildings);
    return inflater.inflate(R.layout.fragment_buildings, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mEmptyMessage = (TextView) getView().findViewById(R.id.listEmpty);
    mProgress = (ProgressBar) getView().findViewById(R.id.buildingsProgress);
    // Tints the spinner white with SRC_IN, so only its drawn pixels take the color.
    mProgress.getIndeterminateDrawable().setColorFilter(
      ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
    mSwipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefresh);

    mListBuildings = (ListView) getView().findViewById(R.id.listBuildings);
    mListBuildings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

        // Positions map straight into mBuildingList because the adapter is built from that same
        // list. A row already being upgraded shows a notice instead of the dialog.
        if(!mBuildingList.get(position).getUpdated()) {
          showConfirmUpgrade(mBuildingList.get(position).getBuildingID(), mBuildingList.get(position).getTimetoBuild());

        } else {

          ManagerAlerts.cancelConfirmUpgrade(getContext(), R.string.improve_building_title, R.string.improve_alreadyStart);
        }
      }
    });
    mListBuildings.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // With no child views, as on an empty list, the swipe state is left as it was.
        if (mListBuildings.getChildAt(0) != null) {

          // Pull-to-refresh is enabled only when the first row is fully at the top, so dragging
          // down mid-list scrolls instead of refreshing.
          mSwipeRefresh.setEnabled(mListBuildings.getFirstVisiblePosition() == 0 && mListBuildings.getChildAt(0).getTop() == 0);
        }
      }
    });
    mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {

        // A visible progress bar means a reload started from the confirm dialog is still pending.
        // A second load would append a second copy of every row, so the spinner is just stopped.
        if(mProgress.getVisibility() == View.GONE) {

          clearAndRefreshList();

        } else {

          mSwipeRefresh.setRefreshing(false);
        }
      }
    });

    mAdsView = (AdView) getView().findViewById(R.id.adView);
    // The device id from resources is registered as a test device for this ad request.
    AdRequest adReq = new AdRequest.Builder().addTestDevice(getString(R.string.ADMOB_DEVICE_TEST)).build();
    mAdsView.loadAd(adReq);

    dbHelper = new ManagerDatabaseHelper();
    getUpdatingBuildings();
  }

  public void getUpdatingBuildings() {

    // Also called from network callbacks that can arrive after the fragment is detached, when
    // getContext would not be usable.
    if(isAdded()) {

      final String username = ManagerSharedPreferences.getCurrentUsername(getContext());

      if (username == null || username.isEmpty()) {

        // Only one retry is made, after 1500 ms. If the username is still empty then, nothing is
        // loaded and the list stays as it is.
        new Handler().postDelayed(
          new Runnable() {
            public void run() {
              // The fragment may have been detached during the delay.
              if (!isAdded()) {
                return;
              }
              // The username may have been stored in the meantime
              final String delayedUsername = ManagerSharedPreferences.getCurrentUsername(getContext());
              if (delayedUsername != null && !delayedUsername.isEmpty()) {
                dbHelper.readUpdateBuildingData(delayedUsername, new Callable<Void>() {
                  @Override
                  public Void call() {
                    // CALLBACK HERE to process the data once the data has been attained
                    getBuildings();
                    return null;
                  }
                });
              }
            }
          },
          1500);

      } else {
        // getBuildings runs only from this callback, so the stored upgrades can be merged into the
        // server list.
        dbHelper.readUpdateBuildingData(username, new Callable<Void>() {
          @Override
          public Void call() {
            // CALLBACK HERE to process the data once the data has been attained
            getBuildings();
            return null;
          }
        });
      }
    }
  }

  public void getBuildings() {

    ManagerService managerService = ManagerServiceHelper.init();
    Call<ResponseGetListBuildings> call = managerService.getBuildings(ManagerSharedPreferences.getToken(getContext()));

    call.enqueue(new Callback<ResponseGetListBuildings>() {

      @Override
      public void onResponse(Call<ResponseGetListBuildings> call, Response<ResponseGetListBuildings> response) {

        // The body is read before the status check; the rest of this method uses it only when the
        // code is 200.
        ResponseGetListBuildings responseList = response.body();
        // An error status, such as an expired token, has no body and counts as a failed request.
        if (response.code() != 200) {
          onFailure(call, new HttpException(response));
          return;
        }

        // Stopped silently when detached: no rows, no spinner change.
        if(isAdded()) {

          // Each server building is matched by id against the stored upgrades. A match overwrites
          // its server build times with the remaining time.
          for (int i = 0; i < responseList.getSize(); i++) {

            Boolean isUpdating = false;
            Integer buildId = responseList.getBuildings().get(i).getBuildingId();
            for (UpdateObject object : dbHelper.responseUpdateBuildingList) {
              if (object.getBuildID() == buildId) {
                isUpdating = true;
                responseList.getBuildings().get(i).setBuilding(true);

                Long timeUpdated = System.currentTimeMillis();
                // Remaining milliseconds are the stored completion time minus now, e.g. completion
                // at now + 90000 gives 90000. The value is negative once the completion time has
                // passed, and intValue keeps only the low 32 bits.
                Long timeUpgrade = object.getTotalDate() - timeUpdated;
                responseList.getBuildings().get(i).setTimeToBuildLevel0(timeUpgrade.intValue());
                responseList.getBuildings().get(i).setTimeToBuildByLevel(timeUpgrade.intValue());

              }
            }
            Boolean isBuild = responseList.getBuildings().get(i).getBuilding();
            // A missing level counts as 0, which selects the level-0 costs and times below.
            Integer levelBuilding = responseList.getBuildings().get(i).getLevel() != null ? responseList.getBuildings().get(i).getLevel() : 0;

            Integer idResString = ManagerServiceHelper.getFormattedEffects(responseList.getBuildings().get(i).getEffect());

            int drawableID = ManagerIconHelper.getBuildingLogo(buildId);
            String level = getString(R.string.level) + " " + Integer.toString(levelBuilding);
            String name = getString(ManagerServiceHelper.getLocalizedBuildingName(buildId));
            String effect = getString(R.string.effects) + " " + getString(idResString);
            String url = responseList.getBuildings().get(i).getImageUrl();
            String gasCost;
            String mineralsCost;
            Long timeToBuild;

            // Level 0 uses the fixed level-0 costs. Higher levels multiply the per-level cost,
            // e.g. 50 gas per level at level 3 shows 150.
            if (levelBuilding == 0) {
              gasCost = getString(R.string.gasCost) + " " + ManagerNumber.magnitudeFormatNumber(responseList.getBuildings().get(i).getGasCostLevel0());
              mineralsCost = getString(R.string.mineralsCost) + " " + ManagerNumber.magnitudeFormatNumber(responseList.getBuildings().get(i).getMineralCostLevel0());

              // An updating building already holds milliseconds left. Otherwise the server value
              // is in seconds and is scaled, e.g. 60 per level at level 3 gives 60 × 3 × 1000 =
              // 180000 ms.
              timeToBuild = isUpdating ? (long) responseList.getBuildings().get(i).getTimeToBuildLevel0() : new Long((responseList.getBuildings().get(i).getTimeToBuildLevel0()) * 1000);

            } else {
              gasCost = getString(R.string.gasCost) + " " + ManagerNumber.magnitudeFormatNumber(responseList.getBuildings().get(i).getGasCostByLevel() * levelBuilding);
              mineralsCost = getString(R.string.mineralsCost) + " " + ManagerNumber.magnitudeFormatNumber(responseList.getBuildings().get(i).getMineralCostByLevel() * levelBuilding);

              timeToBuild = isUpdating ? (long) responseList.getBuildings().get(i).getTimeToBuildByLevel() : new Long((responseList.getBuildings().get(i).getTimeToBuildByLevel() * levelBuilding) * 1000);
            }
            // Rows are appended in server order, matching list positions to server indices.
            mBuildingList.add(new SimpleRowBuildings(buildId, drawableID, name, level, effect, gasCost, mineralsCost, timeToBuild, isBuild, isUpdating, url));
          }
          // Hiding the progress bar also re-enables pull-to-refresh, which checks its visibility.
          mProgress.setVisibility(View.GONE);
          mSwipeRefresh.setRefreshing(false);
          // The list is filled only after the loop, so each load rebuilds the adapter once.
          refreshList();
        }
      }

      @Override
      public void onFailure(Call<ResponseGetListBuildings> call, Throwable t) {

        if(isAdded()) {

          // Online, the spinners stop and the failure text goes in the empty view. Offline, the
          // network page opens and the progress bar is left as it was.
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
   * timeToBuild is the row's time in milliseconds. The request body is a fresh, empty
   * ResponseCreatedItems.
   */
  public void updateBuilding(final int id, final Long timeToBuild) {

    ManagerService managerService = ManagerServiceHelper.init();
    ResponseCreatedItems item = new ResponseCreatedItems();

    Call<ResponseCreatedItems> call = managerService.startBuilding(ManagerSharedPreferences.getToken(getContext()), id, item);

    call.enqueue(new Callback<ResponseCreatedItems>() {
      @Override
      public void onResponse(Call<ResponseCreatedItems> call, final Response<ResponseCreatedItems> response) {

        if(isAdded()) {

          if (response.code() == 200) {

            ResponseCreatedItems result = response.body();
            // A 200 body with no code or "ok" counts as started; any other code is ignored without
            // a message.
            if (result.getCode() == null || result.getCode().equals("ok")) {
              Toast.makeText(getContext(), getString(R.string.buildings_start), Toast.LENGTH_LONG).show();
              Long updatedBuild = System.currentTimeMillis();
              // The completion time stored here is what getBuildings later subtracts the current
              // time from to get the remaining time.
              Long completeBuild = System.currentTimeMillis() + timeToBuild;
              UpdateObject update = new UpdateObject(updatedBuild, completeBuild, ManagerSharedPreferences.getCurrentUsername(getContext()), id);
              dbHelper.createUpdateBuildingData(update);
            }
          } else if (response.code() == 401) {

            // A 401 carries the refusal reason in its error body. If reading it fails, the empty
            // string falls through to the generic message.
            String internalCode = "";
            try {

              internalCode = ManagerServiceHelper.getInternalCodeError(response.errorBody().string());

            } catch (IOException e) {
              e.printStackTrace();
            }
            // Status codes other than 200 and 401 show no message but still reload below.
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
          // Reloads after every response, since the confirm dialog emptied the list. The new row
          // is marked as updating only if the local record above was stored first.
          getUpdatingBuildings();
        }
      }

      @Override
      public void onFailure(Call<ResponseCreatedItems> call, Throwable t) {

        if(isAdded()) {

          // When offline no message is shown here; the reload below opens the network page.
          if (ManagerNetwork.isOnline(getContext())) {
            mProgress.setVisibility(View.GONE);
            Toast.makeText(getContext(), getString(R.string.request_fail), Toast.LENGTH_LONG).show();
          }
          // The list was cleared when the upgrade was confirmed, so it is loaded again.
          getUpdatingBuildings();
        }
      }
    });
  }

  /**
   * The dialog cannot be dismissed without choosing; "no" only closes it.
   */
  private void showConfirmUpgrade(final int id, final Long timeToBuild){

    AlertDialog.Builder builder= new AlertDialog.Builder(getContext());
    builder.setTitle(R.string.improve_building_title);
    builder.setMessage(R.string.improve_building_txt).setCancelable(false).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

        // The request is asynchronous, so the steps below run before any response arrives.
        updateBuilding(id, timeToBuild);
        // Showing progress also blocks pull-to-refresh until the reload in updateBuilding
        // finishes.
        mProgress.setVisibility(View.VISIBLE);

        // Emptying the list here lets the reload after the response append without duplicates.
        mBuildingList.clear();
        refreshList();

      }
    }).setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Clears rows and any earlier failure text, shows the empty list, then starts a full reload.
   */
  private void clearAndRefreshList() {

    mBuildingList.clear();
    mEmptyMessage.setText("");
    refreshList();
    getUpdatingBuildings();
  }

  private void refreshList() {

    // A new adapter is set on every call, so the view always reflects the current contents of
    // mBuildingList.
    RowBuildingAdapter mAdapter = new RowBuildingAdapter(getContext(), mBuildingList);
    mListBuildings.setAdapter(mAdapter);
  }
}
