package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A single-choice list dialog built from string resources; the listener gets the chosen index.
 */
public class ChoiceDialog2 extends DialogFragment {
    public ChoiceListener listener;

    public interface ChoiceListener {
        void onSelected(int selection);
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

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title"))
                .setSingleChoiceItems(args.getInt("items"), args.getInt("selected"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onSelected(which);
                        }
                    }
                })
                .create();
    }
}
