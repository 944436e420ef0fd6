/*
 * Shows an alert dialog with a title, a message and an editable text field prefilled from the
 * arguments, and hands the field's current text to a listener when OK or Cancel is tapped.
 * newInstance puts the three strings in the arguments bundle, setListener attaches the receiver,
 * and onCreateDialog builds the view from both.
 */
package common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

/**
 * A dialog with a title, a message and one text field; the listener gets the text on OK or
 * cancel.
 */
public class InputDialog extends DialogFragment {
    /**
     * Kept only in this field, not in the arguments, so a dialog rebuilt by the system has no
     * listener until one is set again; the null checks below then let both buttons simply close
     * it.
     */
    public Listener listener;

    /**
     * Both methods get the text as it stands when the button is tapped, and only the two buttons
     * call them.
     */
    public interface Listener {
        void onCancel(String text);

        void onConfirm(String text);
    }

    public static InputDialog newInstance(String title, String message, String text) {
        InputDialog dialog = new InputDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("text", text);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        input.setText(getArguments().getString("text"));
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm(input.getText().toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel(input.getText().toString());
                        }
                    }
                })
                .create();
    }
}
