/*
 * A fragment whose public fields must be set before it is shown. type chooses between a state list
 * and a date picker that share one layout, callback receives the choice, and selectedState marks a
 * preselected state. Taps in the list update selectedState through the adapter's listener. OK
 * formats the value, calls back if there is a callback, and closes through the activity's back
 * press.
 */
package lib.pay.core.feature.pancard.location;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.location.StateAdapter;
import app.location.model.LocationItem;

import com.lanreza.paysdk.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The PAN card form's picker panel: type 1 lists the states, type 2 picks the birth date
 * (dd/MM/yyyy). "OK" hands the choice to the callback and closes the panel.
 */
public class LocationPanel extends Fragment {

    /** Receives the chosen state (type 1) or birth date (type 2). */
    public interface LocationCallback {
        void onLocationSelected(int type, String value);
    }

    /**
     * Any value other than 1 shows the date picker, not only 2.
     */
    public int type = 1;
    public LocationCallback callback;
    /**
     * Marks the matching row when the list is built and is replaced by each tap; stays null until
     * a state is chosen.
     */
    public String selectedState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nemo_pay_pan_card_location_frm, container, false);
        TextView title = view.findViewById(R.id.pan_card_location_title);
        RecyclerView states = view.findViewById(R.id.pan_card_location_rv);
        DatePicker date = view.findViewById(R.id.pan_card_location_date);
        if (type == 1) {
            title.setText(R.string.pan_card_select_state);
            // Both widgets share the layout, so the one not in use is hidden.
            date.setVisibility(View.GONE);
            List<LocationItem> items = new ArrayList<>();
            for (String name : getResources().getStringArray(R.array.pan_card_states)) {
                LocationItem item = new LocationItem(name);
                // Exact, case-sensitive match against the resource names, so a stored value in a
                // different case marks no row.
                item.selected = name.equals(selectedState);
                items.add(item);
            }
            StateAdapter adapter = new StateAdapter(requireActivity(), items);
            adapter.listener = item -> selectedState = item.name;
            states.setLayoutManager(new LinearLayoutManager(requireContext()));
            states.setAdapter(adapter);
        } else {
            title.setText(R.string.pan_card_select_birth);
            states.setVisibility(View.GONE);
            // Birth dates are capped at today; no lower bound is set.
            date.setMaxDate(Calendar.getInstance().getTimeInMillis());
        }
        view.findViewById(R.id.pan_card_location_ok).setOnClickListener(v -> {
            String value = type == 1 ? selectedState
                    : String.format(Locale.US, "%02d/%02d/%04d", date.getDayOfMonth(), date.getMonth() + 1, date.getYear());
            // A state panel closed with no choice sends nothing, but the panel still closes below.
            if (callback != null && value != null) {
                callback.onLocationSelected(type, value);
            }
            requireActivity().onBackPressed();
        });
        return view;
    }
}
