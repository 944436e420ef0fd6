/*
 * Shows a single-choice list of the station codes from AppUtils.getWeatherStations, each given a
 * readable label, and reports the chosen position to a registered listener. Create it with
 * newInstance, which stores the title resource and the preselected position as fragment arguments,
 * and set the listener before a pick is made, or the pick is only dismissed. The reported position
 * indexes the same station array the caller reads.
 */
package common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import pro.caltalio.miweather8.R;

/**
 * Picks the weather station: "auto" (with the station found automatically) or one of the app's
 * station list, shown by code and name.
 */
public class WeatherStationDialogFragment extends DialogFragment {
    private static final String ARG_TITLE_ID = "title_id";
    private static final String ARG_SELECTED = "selected";

    public interface OnStationSelectedListener {
        void onStationSelected(int position);
    }

    private OnStationSelectedListener listener;

    /**
     * Title and selection go into the arguments bundle, which the framework keeps when the
     * fragment is recreated.
     */
    public static WeatherStationDialogFragment newInstance(int titleId, int selected) {
        WeatherStationDialogFragment dialog = new WeatherStationDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_ID, titleId);
        args.putInt(ARG_SELECTED, selected);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnStationSelectedListener(OnStationSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] codes = AppUtils.getWeatherStations(getActivity());
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            if ("ws_auto".equals(codes[i])) {
                String auto = AppUtils.getAutoStationName(getActivity());
                // An empty auto station name leaves just the localized auto label, with no empty
                // parentheses.
                names[i] = getString(R.string.common_auto) + (auto.isEmpty() ? "" : " (" + auto + ")");
            } else {
                pro.caltalio.miweather8.structures.WeatherStation station = util.WeatherStations.find(getActivity(), codes[i]);
                // A code with no matching station is shown by its code alone.
                names[i] = station == null ? codes[i] : codes[i] + " " + station.getName();
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE_ID))
                .setSingleChoiceItems(names, getArguments().getInt(ARG_SELECTED), (dialog, which) -> {
                    if (listener != null) {
                        listener.onStationSelected(which);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
