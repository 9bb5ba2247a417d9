/*
 * Fills each list row from a SimpleRow, inflating row_simple only when the list passes no recycled
 * view and caching the row's child views in a holder kept as the view's tag. The row whose
 * username equals the current username read from shared preferences is tinted yellow, and every
 * other row black, both at 30% opacity.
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

import fr.belvenix.invaders.R;
import fr.belvenix.invaders.adapters.models.SimpleRow;
import fr.belvenix.invaders.managers.ManagerSharedPreferences;

import java.util.List;

public class RowAdapter extends ArrayAdapter<SimpleRow> {


    public RowAdapter(Context context, List<SimpleRow> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has its views. Passing false keeps the inflater from attaching
        // the row, because the list adds it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_simple, parent, false);
        }

        // A freshly inflated row has no tag yet, so the holder is built once per row view and
        // reused on every later bind.
        UsersInfosViewHolder viewHolder = (UsersInfosViewHolder) convertView.getTag();

        if (viewHolder == null) {
            viewHolder = new UsersInfosViewHolder();
            viewHolder.backgroundColor = (ImageView) convertView.findViewById(R.id.backgroundColor);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.legend = (TextView) convertView.findViewById(R.id.pseudo);
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.position = (TextView) convertView.findViewById(R.id.position);
            convertView.setTag(viewHolder);
        }

        SimpleRow row = getItem(position);

        String me = ManagerSharedPreferences.getCurrentUsername(getContext());
        String usernamePlayer = row.getUsername();

        // Both colours are set on each bind because a recycled row may still carry the yellow from
        // the player's own row. equals is called on the stored name, so a null row username just
        // gives black.
        if(me.equals(usernamePlayer))
            viewHolder.backgroundColor.setBackgroundColor(Color.YELLOW);
        else
            viewHolder.backgroundColor.setBackgroundColor(Color.BLACK);

        viewHolder.backgroundColor.setAlpha(0.3f);

        viewHolder.logo.setImageResource(row.getLogo());
        viewHolder.legend.setText(row.getLegend());
        viewHolder.text.setText(row.getText());
        viewHolder.position.setText(row.getPosition());

        return convertView;
    }

    /**
     * Holds the five looked-up child views so findViewById runs only once per row view.
     */
    private class UsersInfosViewHolder {
        public ImageView backgroundColor;
        public TextView legend;
        public ImageView logo;
        public TextView text;
        public TextView position;
    }
}
