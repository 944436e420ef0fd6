/*
 * Builds a single-choice list dialog whose entries come from a string-array resource or a passed
 * array, with an optional hint line and search field above the list. The factories fill the
 * arguments bundle, and setHint and setSearchable add to that same bundle. onCreateDialog reads
 * the bundle, lays out the views and runs filter once with empty text, then again on each search
 * edit. filter keeps the list shown, which maps adapter rows back to entry indexes for the tap
 * handler.
 */
package common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A single-choice list dialog: a title, the entries with the current one checked, an optional hint
 * above them and an optional search field that filters them. A tap reports the entry's index in the
 * full list to the listeners and closes the dialog.
 */
public class ListDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_TITLE_ID = "title_id";
    private static final String ARG_ENTRIES = "entries";
    private static final String ARG_ENTRIES_ID = "entries_id";
    private static final String ARG_SELECTED = "selected";
    private static final String ARG_HINT = "hint";
    private static final String ARG_SEARCHABLE = "searchable";

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * When set, both listeners get the same full-list index on a tap, the click listener first;
     * neither is kept in the arguments.
     */
    private OnItemClickListener onItemClickListener;
    private OnItemSelectedListener onItemSelectedListener;

    /** Title and entries from resources (a string and a string array). */
    public static ListDialogFragment newInstance(int titleId, int entriesId, int selected) {
        ListDialogFragment dialog = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_ID, titleId);
        args.putInt(ARG_ENTRIES_ID, entriesId);
        args.putInt(ARG_SELECTED, selected);
        dialog.setArguments(args);
        return dialog;
    }

    public static ListDialogFragment newInstance(String title, CharSequence[] entries, int selected) {
        ListDialogFragment dialog = new ListDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putCharSequenceArray(ARG_ENTRIES, entries);
        args.putInt(ARG_SELECTED, selected);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * newInstanceFromResources, ofResource and of only forward to the two newInstance forms.
     */
    public static ListDialogFragment newInstanceFromResources(int titleId, int entriesId, int selected) {
        return newInstance(titleId, entriesId, selected);
    }

    public static ListDialogFragment ofResource(int titleId, int entriesId, int selected) {
        return newInstance(titleId, entriesId, selected);
    }

    public static ListDialogFragment of(String title, CharSequence[] entries, int selected) {
        return newInstance(title, entries, selected);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /** A line of text shown above the entries. */
    public void setHint(String hint) {
        // Needs a dialog made by a factory, since getArguments is otherwise null, and takes effect
        // only when called before onCreateDialog runs.
        getArguments().putString(ARG_HINT, hint);
    }

    /** Whether a search field filters the entries. */
    public void setSearchable(boolean searchable) {
        getArguments().putBoolean(ARG_SEARCHABLE, searchable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The resource id wins when present; only the resource factory sets ARG_ENTRIES_ID, the
        // array factory sets ARG_ENTRIES.
        final CharSequence[] entries = args.containsKey(ARG_ENTRIES_ID)
                ? getResources().getTextArray(args.getInt(ARG_ENTRIES_ID)) : args.getCharSequenceArray(ARG_ENTRIES);
        CharSequence title = args.containsKey(ARG_TITLE_ID) ? getString(args.getInt(ARG_TITLE_ID)) : args.getString(ARG_TITLE);
        int selected = args.getInt(ARG_SELECTED, -1);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; for example, density 2.0 gives 32 px at the sides and 16 px above the
        // hint.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        String hint = args.getString(ARG_HINT);
        if (!TextUtils.isEmpty(hint)) {
            TextView hintView = new TextView(getActivity());
            hintView.setText(hint);
            hintView.setPadding(padding, padding / 2, padding, 0);
            layout.addView(hintView);
        }
        EditText search = null;
        if (args.getBoolean(ARG_SEARCHABLE)) {
            search = new EditText(getActivity());
            search.setSingleLine(true);
            search.setHint(android.R.string.search_go);
            layout.addView(search);
        }
        // shown.get(p) is the entries index of adapter row p; filter refills it and the tap
        // handler reads it, so both must share this one list.
        final ArrayList<Integer> shown = new ArrayList<>();
        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_single_choice);
        final ListView list = new ListView(getActivity());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
        // Height 0 with weight 1 gives the list the room left under the hint and search field.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Empty text matches every entry, since any string contains the empty string, so the first
        // pass shows the full list.
        filter(entries, "", selected, shown, adapter, list);
        if (search != null) {
            // Final copy for the anonymous watcher; each edit re-filters from the full entries and
            // re-checks the first selected entry if it is still shown.
            final int checked = selected;
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    filter(entries, s.toString(), checked, shown, adapter, list);
                }
            });
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Turns the filtered row into the full-list index; for example, with entries Berlin,
            // Bern, Paris and search "par", row 0 reports 2.
            int index = shown.get(position);
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(index);
            }
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(index);
            }
            // Closes after both listeners have run; the Cancel button closes without calling
            // either.
            dismiss();
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Shows the entries that contain the text (any case), keeping their indexes in shown. */
    private static void filter(CharSequence[] entries, String text, int selected, ArrayList<Integer> shown,
                               ArrayAdapter<CharSequence> adapter, ListView list) {
        shown.clear();
        adapter.clear();
        String needle = text.toLowerCase();
        for (int i = 0; i < entries.length; i++) {
            // Case is ignored on both sides; for example, "ber" keeps Berlin and Bern as rows 0
            // and 1.
            if (entries[i].toString().toLowerCase().contains(needle)) {
                shown.add(i);
                adapter.add(entries[i]);
            }
        }
        // Drops the old check, which would otherwise stay on the same row position after the rows
        // change and so mark a different entry.
        list.clearChoices();
        // Rows keep the entries' original order, so indexOf finds the selected entry's row; it
        // returns -1 when that entry was filtered out, leaving nothing checked.
        int position = shown.indexOf(selected);
        if (position != -1) {
            list.setItemChecked(position, true);
            list.setSelection(position);
        }
    }
}
