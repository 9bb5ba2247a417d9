/*
 * Feeds an expandable list whose groups are header strings and whose children are the strings
 * listed for each header in a map. Group rows from row_home_report_informations_header show the
 * header text. Child rows from row_home_report_informations show one string over a 30% black tint,
 * with their views cached in a tag holder. Positions serve as ids, and every child is selectable.
 */
package fr.belvenix.invaders.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.belvenix.invaders.R;

import java.util.HashMap;
import java.util.List;

public class RowHomeReportExpendableAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<String> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<String, List<String>> _listDataChild;

    public RowHomeReportExpendableAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The group position picks the header, and the header picks the child list.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so they change when the data moves. hasStableIds returns false
        // to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            // Inflates with the parent's context rather than the one passed to the constructor.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_report_informations, parent, false);
        }

        ReportsBeginAttackHolder viewHolder = (ReportsBeginAttackHolder) convertView.getTag();

        if (viewHolder == null) {
            viewHolder = new ReportsBeginAttackHolder();
            viewHolder.backgroundColor = (ImageView) convertView.findViewById(R.id.backgroundColor);
            viewHolder.shipInformations = (TextView) convertView.findViewById(R.id.shipInformations);
            convertView.setTag(viewHolder);
        }

        // The tint is set on every bind, so it is the same for all children.
        viewHolder.backgroundColor.setBackgroundColor(Color.BLACK);
        viewHolder.backgroundColor.setAlpha(0.3f);
        viewHolder.shipInformations.setText(childText);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_home_report_informations_header, parent, false);
        }

        // Group rows keep no holder, so the header view is looked up again on each bind.
        TextView headerText = (TextView) convertView.findViewById(R.id.headerGroupText);
        headerText.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's child click listener.
        return true;
    }

    private class ReportsBeginAttackHolder {
        public ImageView backgroundColor;
        public TextView shipInformations;
    }

}
