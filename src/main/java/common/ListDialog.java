/*
 * Wraps a caller-supplied adapter in a plain list dialog, scrolls to a given row and passes each
 * tap to a click listener; a tap does not close it, only OK does. The title resource and row live
 * in the arguments, while the adapter and listener live in fields that must be set before the
 * dialog is shown.
 */
package common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A dialog that lists an adapter's rows (no choice is checked); a tap reports the row's view and
 * position.
 */
public class ListDialog extends DialogFragment {
    private static final String ARG_TITLE_ID = "title_id";
    private static final String ARG_SELECTED = "selected";

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Neither field is in the arguments, so after the system rebuilds the dialog the list has no
     * adapter and taps report nothing until both are set again.
     */
    private ArrayAdapter adapter;
    private ItemClickListener itemClickListener;

    /** A title from resources; selected is the row to scroll to, -1 for none. */
    public static ListDialog newInstance(int titleId, int selected) {
        ListDialog dialog = new ListDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_ID, titleId);
        args.putInt(ARG_SELECTED, selected);
        dialog.setArguments(args);
        return dialog;
    }

    public void setAdapter(ArrayAdapter adapter) {
        this.adapter = adapter;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        // Only scrolls, because the list has no choice mode and so no row is checked; -1 or a
        // missing value leaves the list at the top.
        int selected = getArguments().getInt(ARG_SELECTED, -1);
        if (selected >= 0) {
            list.setSelection(selected);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, position);
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE_ID))
                .setView(list)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
