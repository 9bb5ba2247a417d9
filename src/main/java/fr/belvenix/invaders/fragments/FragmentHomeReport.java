/*
 * Shows the details of one battle report: who fought whom, the attack type, the end date, the gas
 * and minerals won, and the fleets before and after the battle in an expandable list. The report
 * is read from the fragment arguments in onCreateView and stored in the static selectedReport.
 * onViewCreated then binds the views and calls displayReportInformation, which reads it. That
 * order is needed, because onCreateView runs before onViewCreated. The four ship lists become the
 * children of up to four groups, each keyed by its group title and handed to
 * RowHomeReportExpendableAdapter.
 */
package fr.belvenix.invaders.fragments;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.belvenix.invaders.R;
import fr.belvenix.invaders.adapters.RowHomeReportExpendableAdapter;
import fr.belvenix.invaders.managers.ManagerDateTime;
import fr.belvenix.invaders.managers.ManagerNumber;
import fr.belvenix.invaders.managers.ManagerServiceHelper;
import fr.belvenix.invaders.managers.ManagerSharedPreferences;
import fr.belvenix.invaders.requests.models.Report;
import fr.belvenix.invaders.requests.models.ReportAttackerFleet;
import fr.belvenix.invaders.requests.models.ReportDefenderFleet;
import fr.belvenix.invaders.requests.models.ReportFleetAfterBattle;
import fr.belvenix.invaders.requests.models.Ship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Il s'agit du détail d'un rapport d'attaques
 */
public class FragmentHomeReport extends Fragment {
    ProgressBar mProgress;
    /**
     * Static, so it is shared by every instance of this fragment and keeps the last report set by
     * getExtraInformations.
     */
    public static Report selectedReport;
    ExpandableListView mShipInformations;
    TextView mEmptyMessage, mReportStatus, mReportFromTo, mTypeAttack, mRessourcesStatus, mReportEndAttack, mMineralsWon, mGazWon;
    /**
     * Each list holds preformatted "name : amount" rows for one group. They are fields, so a
     * second call to displayReportInformation on the same instance appends to what they already
     * hold.
     */
    List<String> attackerListShipBegin = new ArrayList<>();
    List<String> defenderListShipBegin = new ArrayList<>();
    List<String> attackerListShipEnding = new ArrayList<>();
    List<String> defenderListShipEnding = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(R.string.menuHeaderReport);
        // Must run before onViewCreated, because displayReportInformation reads selectedReport
        // without checking it for null.
        getExtraInformations();
        return inflater.inflate(R.layout.fragment_home_report, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The icon font is applied only to the gas and minerals labels.
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/game-icons.ttf");
        mEmptyMessage = (TextView) getView().findViewById(R.id.listEmpty);
        mProgress = (ProgressBar) getView().findViewById(R.id.reportProgress);
        mProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_IN);
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup header = (ViewGroup)inflater.inflate(R.layout.row_home_report_header, mShipInformations, false);
        ViewGroup footer = (ViewGroup)inflater.inflate(R.layout.row_home_report_footer, mShipInformations, false);
        mShipInformations = (ExpandableListView) getView().findViewById(R.id.listShipInformations);
        // Passing false makes the header and footer rows not selectable, so taps on them do
        // nothing.
        mShipInformations.addHeaderView(header, null, false);
        mShipInformations.addFooterView(footer, null, false);
        mReportStatus = (TextView) getView().findViewById(R.id.statusAttack);
        mReportFromTo =  (TextView) getView().findViewById(R.id.fromToAttack);
        mTypeAttack =  (TextView) getView().findViewById(R.id.typeAttack);
        mReportEndAttack =  (TextView) getView().findViewById(R.id.dateAttack);
        mRessourcesStatus =  (TextView) getView().findViewById(R.id.ressourcesStatus);
        mRessourcesStatus.setText(R.string.titleRessources);
        mGazWon =  (TextView) getView().findViewById(R.id.gasWon);
        mGazWon.setTypeface(typeFace);
        mMineralsWon =  (TextView) getView().findViewById(R.id.mineralsWon);
        mMineralsWon.setTypeface(typeFace);
        // Runs last, because it writes into every view bound above.
        displayReportInformation();
    }

    /**
     * Fills the summary labels from selectedReport and builds the group titles and their child
     * rows, then attaches the adapter and hides the progress bar.
     */
    private void displayReportInformation(){
        // A fleet without after-battle data counts no surviving ships.
        Long survivingAttackShips = FragmentHomeReport.selectedReport.getAttackerFleetAfterBattle() != null ? FragmentHomeReport.selectedReport.getAttackerFleetAfterBattle().getSurvivingShips() : 0L;
        Long survivingDefenderShips = FragmentHomeReport.selectedReport.getDefenderFleetAfterBattle() != null ? FragmentHomeReport.selectedReport.getDefenderFleetAfterBattle().getSurvivingShips() : 0L;
        // A tie counts as a defeat: 5 surviving attackers against 5 surviving defenders shows
        // reports_defeat.
        if(survivingAttackShips > survivingDefenderShips){
            mReportStatus.setText(getString(R.string.reports_victory));
        }else{
            mReportStatus.setText(getString(R.string.reports_defeat));
        }
        String from = FragmentHomeReport.selectedReport.getFrom();
        String to = FragmentHomeReport.selectedReport.getTo();

        // The current user's name is always put first. If from is "a", to is "b" and the user is
        // "b", the text reads "b" + reports_from + "a".
        String fromToText = from.equals(ManagerSharedPreferences.getCurrentUsername(getContext())) ? from + " " + getString(R.string.reports_from) + " " + to
                : to + " " + getString(R.string.reports_from) + " " + from;

        mReportFromTo.setText(fromToText);

        // The helper maps the report type to a string resource id, which is then resolved and put
        // after the reports_type label.
        int typeAttackId = ManagerServiceHelper.getFormattedReportsType(FragmentHomeReport.selectedReport.getType());
        String typeAttackText = getString(R.string.reports_type) + " " + getString(typeAttackId);
        mTypeAttack.setText(typeAttackText);

        Long dateEnd = FragmentHomeReport.selectedReport.getDate();

        String date = getString(R.string.reports_date) + " " + ManagerDateTime.getDateFormatted(dateEnd);
        mReportEndAttack.setText(date);

        // Both totals are cut to int before the magnitude formatting.
        int gazWon = FragmentHomeReport.selectedReport.getGasWon().intValue();
        String newGazWon = getString(R.string.reports_gas) + " " + ManagerNumber.magnitudeFormatNumber(gazWon);
        mGazWon.setText(newGazWon);
        int mineralsWon = FragmentHomeReport.selectedReport.getMineralsWon().intValue();
        String newMineralsWon = getString(R.string.reports_minerals) + " " + ManagerNumber.magnitudeFormatNumber(mineralsWon);
        mMineralsWon.setText(newMineralsWon);

        List<String> groupStatus = new ArrayList<>();
        // Maps each group title to its child rows. Groups are displayed in the order of
        // groupStatus, which is attacker begin, defender begin, attacker end, defender end, and a
        // missing fleet leaves its group out.
        HashMap<String, List<String>> listHashMap = new HashMap<>();

        ReportFleetAfterBattle attackerFleetAfterBattle = FragmentHomeReport.selectedReport.getAttackerFleetAfterBattle();
        ReportFleetAfterBattle defenderFleetAfterBattle = FragmentHomeReport.selectedReport.getDefenderFleetAfterBattle();
        String shipsInfo;
        String shipName;


        if (FragmentHomeReport.selectedReport.getReportAttackerFleet() != null) {
            groupStatus.add(getString(R.string.reports_attacker_begin) + " - " + from + " :");
            for (ReportAttackerFleet info : FragmentHomeReport.selectedReport.getReportAttackerFleet()) {
                // The name resolves only if this ship id also appears in the attacker's
                // after-battle fleet. Otherwise, or without that fleet, the row shows an empty
                // name before the amount.
                shipName = "";
                if (attackerFleetAfterBattle != null && attackerFleetAfterBattle.getFleets() != null) {
                    for(Ship ship: attackerFleetAfterBattle.getFleets()) {
                        if(ship.getShipId().equals(info.getShipId())) {
                            int shipNameId = ManagerServiceHelper.getLocalizedShipName(ship.getShipId());
                            shipName = getString(shipNameId);
                        }
                    }
                }
                String amount = ManagerNumber.magnitudeFormatNumber(info.getAmount());
                shipsInfo = shipName +  " : " + amount;
                attackerListShipBegin.add(shipsInfo);
            }
            // The last entry of groupStatus is the title added just above for this group.
            listHashMap.put(groupStatus.get(groupStatus.size() - 1), attackerListShipBegin);
        }
        if (FragmentHomeReport.selectedReport.getDefenderFleet() != null) {
            groupStatus.add(getString(R.string.reports_defender_begin) + " - " + to + " :");
            for (ReportDefenderFleet info : FragmentHomeReport.selectedReport.getDefenderFleet()) {
                // Defender ships are named straight from their own ship id, with no lookup in the
                // after-battle fleet.
                int shipNameId = ManagerServiceHelper.getLocalizedShipName(info.getShipId());
                shipName = getString(shipNameId);
                String amount = ManagerNumber.magnitudeFormatNumber(info.getAmount());
                shipsInfo = shipName +  " : " + amount;
                defenderListShipBegin.add(shipsInfo);
            }
            listHashMap.put(groupStatus.get(groupStatus.size() - 1), defenderListShipBegin);
        }
        // The after-battle groups need both the fleet object and its ship list. A null for either
        // one skips the group.
        if (attackerFleetAfterBattle != null && attackerFleetAfterBattle.getFleets() != null) {
            String amount;
            groupStatus.add(getString(R.string.reports_attacker_ending) + " - " + from + " :");
            for (Ship attackerFleet : attackerFleetAfterBattle.getFleets()) {
                int shipNameId =  ManagerServiceHelper.getLocalizedShipName(attackerFleet.getShipId());
                shipName = getString(shipNameId);
                // The after-battle amount is cut to int before formatting, unlike the begin
                // amounts, which are passed as they are.
                amount = ManagerNumber.magnitudeFormatNumber(attackerFleet.getAmount().intValue());
                shipsInfo = shipName + " : " + amount;
                attackerListShipEnding.add(shipsInfo);
            }
            listHashMap.put(groupStatus.get(groupStatus.size() - 1), attackerListShipEnding);
        }
        if(defenderFleetAfterBattle != null && defenderFleetAfterBattle.getFleets() != null) {
            String amount;
            groupStatus.add(getString(R.string.reports_defender_ending) + " - " + to + " :");
            for (Ship defenderFleet : defenderFleetAfterBattle.getFleets()) {
                int shipNameId =  ManagerServiceHelper.getLocalizedShipName(defenderFleet.getShipId());
                shipName = getString(shipNameId);
                amount = ManagerNumber.magnitudeFormatNumber(defenderFleet.getAmount().intValue());
                shipsInfo = shipName + " : " + amount;
                defenderListShipEnding.add(shipsInfo);
            }
            listHashMap.put(groupStatus.get(groupStatus.size() - 1), defenderListShipEnding);
        }
        // The adapter gets the ordered titles and the title-keyed map, and it finds each group's
        // children through its title.
        RowHomeReportExpendableAdapter adapter = new RowHomeReportExpendableAdapter(getActivity(), groupStatus, listHashMap);
        refreshList(mShipInformations, adapter);
        // The spinner is hidden only once the adapter is in place.
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Attaches the adapter and replaces the default expand arrow with the group_indicator
     * drawable.
     */
    private void refreshList(ExpandableListView listView, RowHomeReportExpendableAdapter adapter){
        listView.setAdapter(adapter);
        listView.setGroupIndicator(getResources().getDrawable( R.drawable.group_indicator ));
    }

    /**
     * Expects the arguments Bundle to hold a Report under "reportItem", as FragmentHomeReports
     * puts it there. A call without arguments would fail on extras.
     */
    private void getExtraInformations(){
        Bundle extras = getArguments();
        FragmentHomeReport.selectedReport = extras.getParcelable("reportItem");
    }
}
