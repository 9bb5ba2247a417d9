/*
 * Binds ships offered for purchase from row_ships_buy: a Picasso background image, a logo, a
 * description, and life, shield, speed, attacks, gas, mineral and build-time texts. Each of those
 * seven values is set in the game-icons asset font. Nothing counts down here; every value is
 * copied from the item on each bind. Child views sit in a holder kept as the row's tag.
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
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.belvenix.invaders.R;
import fr.belvenix.invaders.adapters.models.SimpleRowBuyShip;

import java.util.List;

public class RowShipBuyAdapter extends ArrayAdapter<SimpleRowBuyShip> {


    public RowShipBuyAdapter(Context context, List<SimpleRowBuyShip> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_ships_buy, parent, false);
        }

        // The font is read from assets on every bind, before the holder check, whether or not the
        // row is recycled.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/game-icons.ttf");

        ShipBuyViewHolder viewHolder = (ShipBuyViewHolder) convertView.getTag();

        if (viewHolder == null) {
            viewHolder = new ShipBuyViewHolder();
            viewHolder.backgroundColor = (ImageView) convertView.findViewById(R.id.backgroundColor);
            viewHolder.imageURL =(ImageView) convertView.findViewById(R.id.imgBG);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.logo);
            viewHolder.informations = (TextView) convertView.findViewById(R.id.informations);
            // This layout uses the gasCost and mineralsCost ids, not the gas_cost and
            // minerals_cost ids of the building layout.
            viewHolder.gasCost = (TextView) convertView.findViewById(R.id.gasCost);
            viewHolder.mineralCost = (TextView) convertView.findViewById(R.id.mineralsCost);
            viewHolder.timeToBuild = (TextView) convertView.findViewById(R.id.timetoBuild);
            viewHolder.life= (TextView) convertView.findViewById(R.id.life);
            viewHolder.shield= (TextView) convertView.findViewById(R.id.shield);
            viewHolder.speed= (TextView) convertView.findViewById(R.id.speed);
            viewHolder.attacks= (TextView) convertView.findViewById(R.id.attacks);
            convertView.setTag(viewHolder);
        }

        final SimpleRowBuyShip shipBuy = getItem(position);

        // Picasso
        Picasso.with(getContext())
                .load(shipBuy.getImageURL())
                .into(viewHolder.imageURL);

        // Every ship row gets the same black tint at 30% opacity, and its background image is
        // dimmed the same way.
        viewHolder.backgroundColor.setBackgroundColor(Color.BLACK);
        viewHolder.backgroundColor.setAlpha(0.3f);
        viewHolder.imageURL.setAlpha(0.3f);


        viewHolder.logo.setImageResource(shipBuy.getLogo());
        viewHolder.informations.setText(shipBuy.getInformations());

        // Each stat view gets the font on every bind, even when a recycled view already has it.
        viewHolder.life.setTypeface(font);
        viewHolder.life.setText(shipBuy.getLife());

        viewHolder.shield.setTypeface(font);
        viewHolder.shield.setText(shipBuy.getShield());

        viewHolder.speed.setTypeface(font);
        viewHolder.speed.setText(shipBuy.getSpeed());

        viewHolder.attacks.setTypeface(font);
        viewHolder.attacks.setText(shipBuy.getAttacks());

        viewHolder.gasCost.setTypeface(font);
        viewHolder.gasCost.setText(shipBuy.getGasCost());

        viewHolder.mineralCost.setTypeface(font);
        viewHolder.mineralCost.setText(shipBuy.getMineralCost());


        viewHolder.timeToBuild.setTypeface(font);
        // The build time is shown as the item gives it, with no label or formatting, unlike the
        // building rows.
        viewHolder.timeToBuild.setText(shipBuy.getTimeToBuild());


        return convertView;
    }

    /**
     * Holds eleven child views and no item reference, since nothing writes to the row after
     * binding.
     */
    private class ShipBuyViewHolder {
        public ImageView backgroundColor;
        public ImageView imageURL;
        public ImageView logo;
        public TextView informations;
        public TextView life;
        public TextView shield;
        public TextView speed;
        public TextView attacks;
        public TextView gasCost;
        public TextView mineralCost;
        public TextView timeToBuild;
    }

}
