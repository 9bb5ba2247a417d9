/*
 * Binds attack reports from row_home_reports. Picasso loads a background image, and a victory or
 * defeat flag chooses both a blue or red tint and the matching result string. The route, type and
 * date texts are copied from the item as given. Child views are cached in a holder stored as the
 * row's tag.
 */
package fr.belvenix.invaders.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.belvenix.invaders.R;
import fr.belvenix.invaders.adapters.models.SimpleRowReports;

import java.util.List;

public class RowHomeReportsAdapter extends ArrayAdapter<SimpleRowReports> {


    public RowHomeReportsAdapter(Context context, List<SimpleRowReports> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_home_reports, parent, false);
        }

        // A freshly inflated row has no tag, so the holder is built once per row view.
        ReportsViewHolder viewHolder = (ReportsViewHolder) convertView.getTag();

        if (viewHolder == null) {
            viewHolder = new ReportsViewHolder();
            viewHolder.backgroundColor = (ImageView) convertView.findViewById(R.id.backgroundColor);
            viewHolder.imageURL = (ImageView)convertView.findViewById(R.id.imgBG);
            viewHolder.statusAttack = (TextView) convertView.findViewById(R.id.statusAttack);
            viewHolder.fromToAttack = (TextView) convertView.findViewById(R.id.fromToAttack);
            viewHolder.typeAttack = (TextView) convertView.findViewById(R.id.typeAttack);
            viewHolder.dateAttack = (TextView) convertView.findViewById(R.id.dateAttack);
            convertView.setTag(viewHolder);
        }

        final SimpleRowReports rowReports = getItem(position);

        // The request targets the holder's image view, so a recycled row is given the image for
        // its new item.
        Picasso.with(getContext())
                .load(rowReports.getImageURL())
                .into(viewHolder.imageURL);

        // true selects blue and the victory string, and false selects red and the defeat string.
        // Each branch sets both, so a recycled row never keeps the other result.
        if(rowReports.getStatusAttack()) {
            viewHolder.backgroundColor.setBackgroundColor(Color.BLUE);
            viewHolder.statusAttack.setText(getContext().getString(R.string.reports_victory));
        }
        else {
            viewHolder.backgroundColor.setBackgroundColor(Color.RED);
            viewHolder.statusAttack.setText(getContext().getString(R.string.reports_defeat));
        }

        // Both the tint and the background image are dimmed to 30% on every bind.
        viewHolder.backgroundColor.setAlpha(0.3f);
        viewHolder.imageURL.setAlpha(0.3f);


        viewHolder.fromToAttack.setText(rowReports.getFromToAttack());
        viewHolder.typeAttack.setText(rowReports.getTypeAttack());
        viewHolder.dateAttack.setText(rowReports.getDateAttack());

        return convertView;
    }

    /**
     * Caches the six child views for reuse across binds; it holds no item reference, since nothing
     * updates the row later.
     */
    private class ReportsViewHolder {
        public ImageView backgroundColor;
        public ImageView imageURL;
        public TextView statusAttack;
        public TextView fromToAttack;
        public TextView typeAttack;
        public TextView dateAttack;
    }
}
