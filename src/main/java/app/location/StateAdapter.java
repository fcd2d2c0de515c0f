/*
 * RecyclerView adapter that shows LocationItem names as a single-choice list. Selection state
 * lives in two places that must stay in step: each item's selected flag and the adapter's
 * selectedItem and selectedHolder fields. Binding turns the flag into the selected or unselected
 * look and records a selected row. A click clears the previous choice, selects the clicked row and
 * then notifies the listener.
 */
package app.location;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.location.model.LocationItem;

import com.lanreza.paysdk.R;

import java.util.List;

public class StateAdapter extends RecyclerView.Adapter {

    public Activity activity;
    public List<LocationItem> items;
    public OnItemClickListener listener;

    /**
     * Kept so a click can clear the previous choice directly, without rebinding the list; both are
     * set on bind of a selected item and on click.
     */
    public LocationItem selectedItem;
    public StateViewHolder selectedHolder;

    public interface OnItemClickListener {
        void onItemClick(LocationItem locationItem);
    }

    public StateAdapter(Activity activity, List<LocationItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StateViewHolder(LayoutInflater.from(activity).inflate(R.layout.nemo_pay_item_pan_card_location_state, parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StateViewHolder viewHolder = (StateViewHolder) holder;

        // A null list or an out-of-range position leaves the holder showing whatever it held
        // before.
        if (items != null && position < items.size()) {
            LocationItem item = items.get(position);
            viewHolder.label.setText(item.name);
            viewHolder.item = item;

            // Holders are recycled, so select or deselect runs on every bind to reset the icon and
            // text colour left by the previous item.
            if (item.selected) {
                viewHolder.select();
                // Recording the bound selected row lets a later click find it and clear it.
                viewHolder.outer().selectedItem = item;
                viewHolder.outer().selectedHolder = viewHolder;
            } else {
                viewHolder.deselect();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class StateViewHolder extends RecyclerView.ViewHolder {


        public ImageView icon;
        public TextView label;
        public LocationItem item;

        public StateViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.state_location_ic);
            label = view.findViewById(R.id.state_location_tx);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // deselect previous
                    if (outer().selectedItem != null) {
                        // The item's flag is cleared separately from the holder, so the old item
                        // stays unselected even after its holder shows another item.
                        outer().selectedItem.selected = false;
                    }

                    if (outer().selectedHolder != null) {
                        outer().selectedHolder.deselect();
                    }

                    // The previous holder is deselected before the clicked one is recorded and
                    // selected; reversing the order would clear the new selection when the same
                    // row is clicked twice.
                    outer().selectedHolder = StateViewHolder.this;
                    outer().selectedItem = StateViewHolder.this.item;

                    StateViewHolder.this.select();

                    if (outer().listener != null) {
                        // item stays null if the row is clicked before it has ever been bound.
                        if (item != null) {
                            outer().listener.onItemClick(item);
                        }
                    }
                }
            });
        }

        /**
         * Writes the flag into the item so the choice survives rebinding; item must already be set
         * by onBindViewHolder. Colours change only when an activity is present.
         */
        public final void select() {
            item.selected = true;

            icon.setImageResource(R.drawable.nemo_pay_ic_pan_card_state_selected);
            if (activity != null) {
                label.setTextColor(activity.getResources().getColor(R.color.pan_card_upload));
            }
        }

        public final void deselect() {
            item.selected = false;

            icon.setImageResource(R.drawable.nemo_pay_ic_pan_card_state_unselected);
            if (activity != null) {
                label.setTextColor(activity.getResources().getColor(R.color.color_343434));
            }
        }

        /**
         * Gives the click handler access to the adapter's shared selection fields.
         */
        final StateAdapter outer() {
            return StateAdapter.this;
        }
    }
}
