package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A single-choice list dialog built from string resources or texts; the listener gets the chosen index.
 */
public class ChoiceDialog2 extends DialogFragment {
    public ChoiceListener listener;

    public boolean dismissOnChoice = true;

    /** Callers name the callback onSelected or onChoice; each passes on to the other. */
    public interface ChoiceListener {
        default void onSelected(int selection) {
            onChoice(selection);
        }

        default void onChoice(int which) {
            onSelected(which);
        }
    }

    public static ChoiceDialog2 newInstance(int titleRes, int itemsRes, int selected) {
        ChoiceDialog2 dialog = new ChoiceDialog2();
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putInt("items", itemsRes);
        args.putInt("selected", selected);
        dialog.setArguments(args);
        return dialog;
    }

    /** A list of the given texts. */
    public static ChoiceDialog2 newInstance(String title, CharSequence[] items, int selected) {
        ChoiceDialog2 dialog = new ChoiceDialog2();
        Bundle args = new Bundle();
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dismissOnChoice) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.onSelected(which);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (args.containsKey("itemTexts")) {
            builder.setTitle(args.getString("titleText"))
                    .setSingleChoiceItems(args.getCharSequenceArray("itemTexts"), args.getInt("selected"), onClick);
        } else {
            builder.setTitle(args.getInt("title"))
                    .setSingleChoiceItems(args.getInt("items"), args.getInt("selected"), onClick);
        }
        return builder.create();
    }
}
