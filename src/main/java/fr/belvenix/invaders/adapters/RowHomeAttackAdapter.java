/*
 * Binds ongoing attacks from row_home_attacks: a Picasso background image under a fixed black
 * tint, the opponent's name, the end of the attack and a remaining time in the long
 * ManagerDateTime format. Unlike the building rows, every item starts a countdown on its first
 * bind. A Runnable on the adapter's Handler takes 1000 ms off the item's remaining time each
 * second and reposts itself until the time runs out. The counting map and each holder's item
 * reference keep a tick from writing into a row that now shows a different attack.
 */
package fr.belvenix.invaders.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.belvenix.invaders.R;
import fr.belvenix.invaders.adapters.models.SimpleRowCurrentAttacks;
import fr.belvenix.invaders.managers.ManagerDateTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RowHomeAttackAdapter extends ArrayAdapter<SimpleRowCurrentAttacks> {

    /**
     * Posts to the looper of the thread that constructs the adapter, where each tick then runs.
     */
    private final Handler handler = new Handler();
    /** The row that shows each item last; an item counts down once, however often bound. */
    private final Map<SimpleRowCurrentAttacks, CurrentAttacksViewHolder> counting = new HashMap<>();

    public RowHomeAttackAdapter(Context context, List<SimpleRowCurrentAttacks> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_home_attacks, parent, false);
        }

        CurrentAttacksViewHolder viewHolder = (CurrentAttacksViewHolder) convertView.getTag();

        if (viewHolder == null) {
            viewHolder = new CurrentAttacksViewHolder();
            viewHolder.backgroundColor = (ImageView) convertView.findViewById(R.id.backgroundColor);
            viewHolder.imageURL = (ImageView)convertView.findViewById(R.id.imgBG);
            viewHolder.username = (TextView) convertView.findViewById(R.id.ennemieName);
            viewHolder.endAttack = (TextView) convertView.findViewById(R.id.endAttack);
            viewHolder.remainingTime = (TextView) convertView.findViewById(R.id.countdownText);
            convertView.setTag(viewHolder);
        }

        final SimpleRowCurrentAttacks rowCurrentAttacks = getItem(position);
        // Set on each bind so a running countdown can check that this holder still shows its
        // attack.
        viewHolder.item = rowCurrentAttacks;

        Picasso.with(getContext())
                .load(rowCurrentAttacks.getImageURL())
                .into(viewHolder.imageURL);

        viewHolder.backgroundColor.setBackgroundColor(Color.BLACK);
        viewHolder.backgroundColor.setAlpha(0.3f);
        viewHolder.imageURL.setAlpha(0.3f);

        viewHolder.username.setText(rowCurrentAttacks.getUsername());
        viewHolder.endAttack.setText(rowCurrentAttacks.getEndAttack());

        // The label and the time sit on separate lines. The time is read from the item, which the
        // countdown lowers, so a rebind shows what is left.
        String remaining_time = getContext().getString(R.string.current_timeCount) + '\n' + ManagerDateTime.getFormattedString(rowCurrentAttacks.getRemainingTime(),getContext(),ManagerDateTime.dateFormat.LONG_DATE);
        viewHolder.remainingTime.setText(remaining_time);

        // Every item starts a countdown on its first bind. A later bind only moves the countdown's
        // text to the row now showing the item.
        if (counting.put(rowCurrentAttacks, viewHolder) == null) handler.postDelayed(new Runnable() {
            // Each run lowers the item's stored time, refreshes the row only if that row still
            // shows the item, and schedules the next run.
            @Override
            public void run() {
                // The text goes to the row bound to the item last, unless that row was recycled
                // for another item since.
                CurrentAttacksViewHolder shownViewHolder = counting.get(rowCurrentAttacks);
                // For example, 3000 ms becomes 2000 and then 1000, both shown. It then becomes 0,
                // which fails the test and takes the final branch.
                rowCurrentAttacks.setRemainingTime(rowCurrentAttacks.getRemainingTime() - 1000);
                if(rowCurrentAttacks.getRemainingTime()>0){
                    String remainingText = getContext().getString(R.string.current_timeCount) + '\n' + ManagerDateTime.getFormattedString(rowCurrentAttacks.getRemainingTime(),getContext(),ManagerDateTime.dateFormat.LONG_DATE);
                    // A holder recycled for another attack is skipped, but this attack keeps
                    // counting.
                    if (shownViewHolder.item == rowCurrentAttacks) shownViewHolder.remainingTime.setText(remainingText);
                    handler.postDelayed(this, 1000);
                }
                else {
                    // The left side is already a String, so the line break and the 0 are appended
                    // as text, followed by the seconds unit.
                    String remainingText = getContext().getString(R.string.current_timeCount) + '\n' + 0 + getContext().getString(R.string.date_seconds);
                    if (shownViewHolder.item == rowCurrentAttacks) shownViewHolder.remainingTime.setText(remainingText);
                    // run returns without reposting, so the loop stops. The map entry stays and
                    // blocks a new countdown for this item.
                    handler.removeCallbacks(this); // Ends the loop of this runnable
                }
            }
        }, 1000);



        return convertView;
    }

    private class CurrentAttacksViewHolder {
        public ImageView backgroundColor;
        public ImageView imageURL;
        public TextView username;
        public TextView endAttack;
        public TextView remainingTime;
        /**
         * Compared by reference in the countdown.
         */
        public SimpleRowCurrentAttacks item;
    }
}
