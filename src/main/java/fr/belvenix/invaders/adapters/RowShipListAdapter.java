/*
 * Binds each SimpleRowListShip to a row inflated from row_ships_list, reusing recycled row views
 * and caching their child views in a ShipListViewHolder stored as the view's tag. Each bind loads
 * the background image with Picasso, dims the background layers, applies the icon font to the four
 * stat texts and sets up the selection SeekBar. The bar's maximum is the item's quantity, and its
 * start value is the item's chosen quantity or half the quantity when none is chosen. User drags
 * write the new value back into the item, so choices live in the list objects and survive view
 * recycling.
 */
package fr.belvenix.invaders.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.belvenix.invaders.R;
import fr.belvenix.invaders.adapters.models.SimpleRowListShip;
import fr.belvenix.invaders.managers.ManagerNumber;

import java.util.List;

public class RowShipListAdapter extends ArrayAdapter<SimpleRowListShip> {

    /**
     * Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's default
     * row inflation is never used.
     */
    public RowShipListAdapter(Context context, List<SimpleRowListShip> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_ships_list, parent, false);
        }
        // The typeface is loaded from the assets on every getView call, including for recycled
        // rows.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/game-icons.ttf");

        // A freshly inflated view has no tag, so the holder is built only once per row view and
        // reused after that.
        ShipListViewHolder viewHolder = (ShipListViewHolder) convertView.getTag();
        // Lookup view for data population
        if(viewHolder == null) {
            viewHolder = new ShipListViewHolder();

            viewHolder.backgroundColor = (ImageView) convertView.findViewById(R.id.backgroundColor);
            viewHolder.imageURL = (ImageView) convertView.findViewById(R.id.imgBG);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
            viewHolder.informations = (TextView) convertView.findViewById(R.id.informations);
            viewHolder.life = (TextView) convertView.findViewById(R.id.life);
            viewHolder.shield = (TextView) convertView.findViewById(R.id.shield);
            viewHolder.attacks = (TextView) convertView.findViewById(R.id.attacks);
            viewHolder.speed = (TextView) convertView.findViewById(R.id.speed);
            viewHolder.numberSelection = (TextView) convertView.findViewById(R.id.numberSelection);
            viewHolder.selectionBar = (SeekBar) convertView.findViewById(R.id.barSelection);
            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        }
        // Populate the data from the data object via the viewHolder object
        // into the template view.
        final SimpleRowListShip rowListShip = getItem(position);
        Picasso.with(getContext()).load(rowListShip.getImageURL()).into(viewHolder.imageURL);
        viewHolder.backgroundColor.setBackgroundColor(Color.BLACK);
        viewHolder.backgroundColor.setAlpha(0.3f);
        viewHolder.imageURL.setAlpha(0.3f);


        viewHolder.logo.setImageResource(rowListShip.getLogo());
        viewHolder.informations.setText(rowListShip.getInformations());
        viewHolder.life.setTypeface(font);
        viewHolder.life.setText(rowListShip.getLife());
        viewHolder.shield.setTypeface(font);
        viewHolder.shield.setText(rowListShip.getShield());
        viewHolder.attacks.setTypeface(font);
        viewHolder.attacks.setText(rowListShip.getAttacks());
        viewHolder.speed.setTypeface(font);
        viewHolder.speed.setText(rowListShip.getSpeed());
        // The quantity is unboxed here, so every item must carry a non-null quantity; it sets the
        // bar's upper bound.
        viewHolder.selectionBar.setMax(rowListShip.getQuantity());
        viewHolder.selectionBar.setKeyProgressIncrement(1);
        // quantityChosen is set only by the listener below, so null means the user has not moved
        // this item's bar yet.
        if(rowListShip.getQuantityChosen() != null) {
            viewHolder.selectionBar.setProgress(rowListShip.getQuantityChosen());
            String textQuantity = getContext().getString(R.string.ship_nbAttack)+" "+ ManagerNumber.magnitudeFormatNumber(rowListShip.getQuantityChosen());
            viewHolder.numberSelection.setText(textQuantity);
        }else{
            // Integer division picks the midpoint, e.g. a quantity of 7 starts the bar at 3. This
            // default is not stored in the item, so getQuantityChosen stays null until the user
            // drags.
            viewHolder.selectionBar.setProgress(rowListShip.getQuantity()/2);
            String textQuantity = getContext().getString(R.string.ship_nbAttack)+" "+ ManagerNumber.magnitudeFormatNumber(rowListShip.getQuantity()/2);
            viewHolder.numberSelection.setText(textQuantity);
        }
        // The anonymous listener can only capture a final local, hence this copy of the holder.
        final ShipListViewHolder finalViewHolder = viewHolder;
        // The listener is replaced on every bind, so a recycled bar updates the item now shown and
        // not the one it showed before.
        viewHolder.selectionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags count; the setProgress calls above also fire this callback but
                // must not record a choice or overwrite the text.
                if (fromUser) {
                    String textQuantity = getContext().getString(R.string.ship_nbAttack)+" "+ManagerNumber.magnitudeFormatNumber(progress);
                    finalViewHolder.numberSelection.setText(textQuantity);
                    rowListShip.setQuantityChosen(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so that findViewById runs only when a row view is first
     * created.
     */
    private class ShipListViewHolder {
        public ImageView backgroundColor;
        public ImageView imageURL;
        public TextView shield;
        public TextView speed;
        public TextView life;
        public TextView attacks;
        public TextView informations;
        public ImageView logo;
        public TextView numberSelection;
        public SeekBar selectionBar;
    }
}
