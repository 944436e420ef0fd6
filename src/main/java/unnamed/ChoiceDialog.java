/*
 * Shows an AlertDialog whose single-choice rows come from an adapter of launcher apps. The title
 * and checked row travel in the arguments bundle, while the adapter and listener are set on the
 * instance. A click dismisses the dialog and passes the row position to the listener's onChoice,
 * which the default methods forward around a ring.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A single-choice list dialog over an adapter (the launcher apps a widget tap may open); the
 * listener gets the chosen position.
 */
public class ChoiceDialog extends DialogFragment {
    public ChoiceDialogListener listener;
    /**
     * Not kept in the arguments, so it is set with setAdapter before the dialog is created.
     */
    public AppChoiceAdapter adapter;

    /** Callers name the callback in several ways; each passes on to the next. */
    public interface ChoiceDialogListener {
        /**
         * A listener that overrides any one method of this ring receives the position, since
         * onChoice forwards through the others until it reaches that override.
         */
        default void onChoice(int which) {
            onItemSelected(which);
        }

        default void onItemSelected(int which) {
            onItemChosen(which);
        }

        default void onItemChosen(int which) {
            onChoiceSelected(which);
        }

        default void onChoiceSelected(int which) {
            onAppSelected(which);
        }

        default void onAppSelected(int which) {
            onChoice(which);
        }
    }

    public interface ChoiceListener extends ChoiceDialogListener {
    }

    /** One launcher app: its label and its activity. */
    public static class AppItem {
        public final String title;
        public final ResolveInfo info;

        public AppItem(String title, ResolveInfo info) {
            this.title = title;
            this.info = info;
        }

        public String getTitle() {
            return this.title;
        }

        public String getLabel() {
            return this.title;
        }

        public ResolveInfo getResolveInfo() {
            return this.info;
        }

        public ResolveInfo getInfo() {
            return this.info;
        }
    }

    /** The launcher apps by their labels. */
    public static class AppChoiceAdapter extends ArrayAdapter<AppItem> {
        public AppChoiceAdapter(Context context, PackageManager packageManager, ArrayList<ResolveInfo> apps) {
            // The base layout is a single-choice row of one text view, and rows are added in the
            // order of apps.
            super(context, android.R.layout.simple_list_item_single_choice);
            for (ResolveInfo info : apps) {
                // Labels are loaded once here, so getView only reads the stored title.
                add(new AppItem(String.valueOf(info.loadLabel(packageManager)), info));
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            // Sets the label, because ArrayAdapter would otherwise show the AppItem's toString.
            view.setText(getItem(position).getTitle());
            return view;
        }
    }

    public static ChoiceDialog newInstance(int titleRes, int selected) {
        ChoiceDialog dialog = new ChoiceDialog();
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        // A checked position of -1 leaves every row unchecked.
        args.putInt("selected", selected);
        dialog.setArguments(args);
        return dialog;
    }

    public void setAdapter(AppChoiceAdapter adapter) {
        this.adapter = adapter;
    }

    public void setListener(ChoiceDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title"))
                .setSingleChoiceItems(this.adapter, args.getInt("selected"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the listener runs, and the listener gets
                        // the row index in the adapter.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onChoice(which);
                        }
                    }
                })
                .create();
    }
}
