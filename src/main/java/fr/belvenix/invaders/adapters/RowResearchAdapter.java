/*
 * Binds research rows with the building layout, row_buildings, and a holder of the same shape. The
 * holder carries a Picasso background image, logo, texts, costs and a time in the game-icons asset
 * font, and a level. Items flagged as updating tick down once per second through a Runnable on the
 * adapter's Handler, which lowers the item's stored time by 1000 ms and reposts itself until the
 * time reaches zero. The counting map remembers which holder showed each ticking item last, and
 * that holder's item field tells whether it still does. The map entry also prevents a second
 * countdown for the same item.
 */
package fr.belvenix.invaders.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.belvenix.invaders.R;
import fr.belvenix.invaders.adapters.models.SimpleRowResearchs;
import fr.belvenix.invaders.managers.ManagerDateTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RowResearchAdapter extends ArrayAdapter<SimpleRowResearchs> {

    /**
     * Created without a looper argument, so ticks run on the looper of the thread that constructs
     * the adapter.
     */
    private final Handler handler = new Handler();
    /** The row that shows each counting item last; an item counts down once, however often bound. */
    private final Map<SimpleRowResearchs, BuildingsViewHolder> counting = new HashMap<>();

    public RowResearchAdapter(Context context, List<SimpleRowResearchs> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_buildings, parent, false);
        }

        // Read from assets on every bind, including for recycled rows.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/game-icons.ttf");

        BuildingsViewHolder viewHolder = (BuildingsViewHolder) convertView.getTag();

        if (viewHolder == null) {
            viewHolder = new BuildingsViewHolder();
            viewHolder.backgroundColor = (ImageView) convertView.findViewById(R.id.backgroundColor);
            viewHolder.imageURL = (ImageView)convertView.findViewById(R.id.imgBG);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
            viewHolder.informations = (TextView) convertView.findViewById(R.id.informations);
            viewHolder.effects = (TextView) convertView.findViewById(R.id.effects);
            viewHolder.gasCost = (TextView) convertView.findViewById(R.id.gas_cost);
            viewHolder.mineralCost = (TextView) convertView.findViewById(R.id.minerals_cost);
            viewHolder.timetoBuild = (TextView) convertView.findViewById(R.id.timetoBuild);
            viewHolder.level= (TextView) convertView.findViewById(R.id.level);
            convertView.setTag(viewHolder);
        }

        final SimpleRowResearchs rowResearch = getItem(position);
        // Lets a later tick see whether this holder was recycled for another research.
        viewHolder.item = rowResearch;

        // Picasso
        Picasso.with(getContext())
                .load(rowResearch.getImageURL())
                .into(viewHolder.imageURL);

        // Red marks updated items, and black is set otherwise so a recycled row loses an earlier
        // red.
        if(rowResearch.getUpdated())
            viewHolder.backgroundColor.setBackgroundColor(Color.RED);
        else
            viewHolder.backgroundColor.setBackgroundColor(Color.BLACK);

        viewHolder.backgroundColor.setAlpha(0.3f);
        viewHolder.imageURL.setAlpha(0.3f);

        viewHolder.logo.setImageResource(rowResearch.getLogo());
        viewHolder.informations.setText(rowResearch.getInformations());
        viewHolder.effects.setText(rowResearch.getEffects());

        viewHolder.gasCost.setTypeface(font);
        viewHolder.gasCost.setText(rowResearch.getGasCost());

        viewHolder.mineralCost.setTypeface(font);
        viewHolder.mineralCost.setText(rowResearch.getMineralsCost());

        // time to build
        String timetoBuild = getContext().getString(R.string.timetoBuild) + " " + ManagerDateTime.getFormattedString(rowResearch.getTimetoBuild(),getContext(),ManagerDateTime.dateFormat.SHORT_DATE);
        // The time text is built from the item's stored value, which an active countdown keeps
        // lowering, so rebinding shows the current remainder.
        viewHolder.timetoBuild.setTypeface(font);
        viewHolder.timetoBuild.setText(timetoBuild);

        // level is updating ?
        viewHolder.level.setText(rowResearch.getLevel());

        // Only items flagged as updating tick down, from their first bind. A later bind only moves
        // the countdown's text to the row now showing the item.
        if(rowResearch.getIsUpdatingObject() && counting.put(rowResearch, viewHolder) == null) {

            // The first put for an updating item returns null and posts this runnable. Later binds
            // only replace the stored holder. The first tick comes 1000 ms later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The text goes to the row bound to the item last, unless that row was
                    // recycled for another item since.
                    BuildingsViewHolder shownViewHolder = counting.get(rowResearch);
                    // The decrement matches the 1000 ms repost. For example, 1500 becomes 500,
                    // which is shown, and then -500, which ends the loop with a zero text.
                    rowResearch.setTimetoBuild(rowResearch.getTimetoBuild() - 1000);
                    if(rowResearch.getTimetoBuild()>0){
                        String remainingText = getContext().getString(R.string.timetoBuild) + " " + ManagerDateTime.getFormattedString(rowResearch.getTimetoBuild(),getContext(),ManagerDateTime.dateFormat.SHORT_DATE);
                        // A holder now showing another item is left alone, while the countdown
                        // continues.
                        if (shownViewHolder.item == rowResearch) shownViewHolder.timetoBuild.setText(remainingText);
                        handler.postDelayed(this, 1000);
                    }
                    else {
                        String remainingText = getContext().getString(R.string.timetoBuild) + " 0" + getContext().getString(R.string.date_seconds_short);
                        if (shownViewHolder.item == rowResearch) shownViewHolder.timetoBuild.setText(remainingText);
                        // No repost happens here, so this is the last run. The map entry stays, so
                        // this item never starts over.
                        handler.removeCallbacks(this); // Ends the loop of this runnable
                    }
                }
            }, 1000);

        }

        return convertView;
    }

    private class BuildingsViewHolder {
        public ImageView backgroundColor;
        public ImageView imageURL;
        public ImageView logo;
        public TextView informations;
        public TextView effects;
        public TextView gasCost;
        public TextView mineralCost;
        public TextView timetoBuild;
        public TextView level;
        /**
         * Checked by reference against the ticking item before any text is written.
         */
        public SimpleRowResearchs item;
    }
}
