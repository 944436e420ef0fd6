/*
 * Builds a single-choice AlertDialog from either a title and item array in resources or given
 * texts, both stored in the arguments bundle. For text items, two flags in that bundle change the
 * list: one adds a search field that narrows it, the other draws each name in its own font. A
 * click dismisses the dialog unless dismissOnChoice is off, then passes the index to the
 * listener's onSelected, which the default methods forward around a ring. The many factory and
 * setter names are aliases that reach the same two newInstance methods and the same fields.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A single-choice list dialog built from string resources or texts; the listener gets the chosen index.
 */
public class ChoiceDialog2 extends DialogFragment {
    public ChoiceListener listener;

    /**
     * When false, the dialog stays open after a click, so the listener may hear several choices.
     */
    public boolean dismissOnChoice = true;

    /** Callers name the callback in several ways; each passes on to the next. */
    public interface ChoiceListener {
        /**
         * Any one override in this ring receives the index, since onSelected forwards through the
         * other methods until it reaches it.
         */
        default void onSelected(int selection) {
            onChoice(selection);
        }

        default void onChoice(int which) {
            onItemSelected(which);
        }

        default void onItemSelected(int index) {
            onChoiceSelected(index);
        }

        default void onChoiceSelected(int choice) {
            onItemChosen(choice);
        }

        default void onItemChosen(int which) {
            onAppSelected(which);
        }

        default void onAppSelected(int which) {
            onSelected(which);
        }
    }

    /**
     * Resource form: items holds a string-array id, which onCreateDialog's last branch reads.
     */
    public static ChoiceDialog2 newInstance(int titleRes, int itemsRes, int selected) {
        ChoiceDialog2 dialog = new ChoiceDialog2();
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putInt("items", itemsRes);
        args.putInt("selected", selected);
        dialog.setArguments(args);
        return dialog;
    }

    public static ChoiceDialog2 fromArrayResource(int titleRes, int itemsRes, int selected) {
        return newInstance(titleRes, itemsRes, selected);
    }

    public static ChoiceDialog2 newInstanceRes(int titleRes, int itemsRes, int selected) {
        return newInstance(titleRes, itemsRes, selected);
    }

    public static ChoiceDialog2 fromArray(int titleRes, int itemsRes, int selected) {
        return newInstance(titleRes, itemsRes, selected);
    }

    public static ChoiceDialog2 newInstanceForItems(String title, String[] items, int selected) {
        // A String[] is a CharSequence[] in Java, so these calls reach the text form.
        return newInstance(title, items, selected);
    }

    public static ChoiceDialog2 fromItems(String title, String[] items, int selected) {
        return newInstance(title, items, selected);
    }

    public static ChoiceDialog2 newInstanceFromItems(String title, CharSequence[] items, int selected) {
        return newInstance(title, items, selected);
    }

    public static ChoiceDialog2 newInstanceFromResources(int titleRes, int itemsRes, int selected) {
        return newInstance(titleRes, itemsRes, selected);
    }

    public interface OnItemSelectedListener extends ChoiceListener {
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        setListener(listener);
    }

    /** A list of the given texts. */
    public static ChoiceDialog2 newInstance(String title, CharSequence[] items, int selected) {
        ChoiceDialog2 dialog = new ChoiceDialog2();
        Bundle args = new Bundle();
        // Text form: the key itemTexts is what makes onCreateDialog choose the text branches.
        args.putString("titleText", title);
        args.putCharSequenceArray("itemTexts", items);
        args.putInt("selected", selected);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    public void setChoiceListener(ChoiceListener listener) {
        this.listener = listener;
    }

    public void setDismissOnChoice(boolean dismiss) {
        this.dismissOnChoice = dismiss;
    }

    /** The items are font names, each shown in its font. */
    public void setFontPreview(boolean preview) {
        // Written into the arguments, so it needs a dialog made by a newInstance method. It takes
        // effect only if set before the dialog is created, and resource lists ignore it.
        getArguments().putBoolean("typefaces", preview);
    }

    public void setShowTypefaces(boolean show) {
        setFontPreview(show);
    }

    public void setShowTypeface(boolean show) {
        setFontPreview(show);
    }

    /** A long list (the fonts) gets a search field above it. */
    public void setFilterEnabled(boolean enabled) {
        // Like setFontPreview, this is kept in the arguments and used only with text items.
        getArguments().putBoolean("filter", enabled);
    }

    public void setShowSearch(boolean show) {
        setFilterEnabled(show);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // dismissOnChoice is read at click time, so setDismissOnChoice still applies after
                // the dialog shows.
                if (dismissOnChoice) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onSelected(which);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Checked before the font flag, so a filtered list shows plain text even when font preview
        // is on.
        if (args.getBoolean("filter") && args.containsKey("itemTexts")) {
            return filteredDialog(builder, args, onClick);
        }
        if (args.getBoolean("typefaces") && args.containsKey("itemTexts")) {
            builder.setTitle(args.getString("titleText"))
                    .setSingleChoiceItems(fontAdapter(args.getCharSequenceArray("itemTexts")), args.getInt("selected"), onClick);
        } else if (args.containsKey("itemTexts")) {
            builder.setTitle(args.getString("titleText"))
                    .setSingleChoiceItems(args.getCharSequenceArray("itemTexts"), args.getInt("selected"), onClick);
        } else {
            builder.setTitle(args.getInt("title"))
                    .setSingleChoiceItems(args.getInt("items"), args.getInt("selected"), onClick);
        }
        return builder.create();
    }

    /** The list with a search field that narrows it; the listener gets the index in the whole list. */
    public Dialog filteredDialog(AlertDialog.Builder builder, Bundle args, final DialogInterface.OnClickListener onClick) {
        final CharSequence[] items = args.getCharSequenceArray("itemTexts");
        // The adapter works on its own copy, so filtering never alters items, which still maps
        // clicks back.
        final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList(items)));
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(getActivity());
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ArrayAdapter's default filter runs off the main thread. It keeps items whose
                // text, or a word of it, starts with the typed text, ignoring case: typing bo
                // keeps Sans Bold.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        content.addView(search);
        content.addView(list);
        // The dialog is created first so the item listener below can pass it to onClick.
        final AlertDialog dialog = builder.setTitle(args.getString("titleText")).setView(content).create();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the filtered position back to the full array: with items A, B, C filtered
                // to C, position 0 becomes index 2. Of equal texts, the first one's index is used.
                onClick.onClick(dialog, Arrays.asList(items).indexOf(adapter.getItem(position)));
            }
        });
        return dialog;
    }

    /** The font names, each in its own font. */
    public ArrayAdapter<CharSequence> fontAdapter(CharSequence[] fonts) {
        // Rows use the single-choice layout, so the selected font shows as checked.
        return new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_list_item_single_choice, fonts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Each row's text is a font name, and it is passed to ColorUtils.getTypeface to
                // pick that row's typeface.
                view.setTypeface(ColorUtils.getTypeface(String.valueOf(getItem(position))));
                return view;
            }
        };
    }
}
