/*
 * Gives ChoiceDialog's launcher-app picker the names the 1x1 widget screen uses: aliases of its
 * listener and adapter types, and a factory that builds an AppPickerDialog from ChoiceDialog's
 * arguments.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;

/** The launcher-app picker under the name the 1x1 screen uses; {@link ChoiceDialog} holds it. */
public class AppPickerDialog extends ChoiceDialog {

    public interface OnAppSelectedListener extends ChoiceDialog.ChoiceDialogListener {
    }

    public static class AppAdapter extends ChoiceDialog.AppChoiceAdapter {
        public AppAdapter(Context context, PackageManager packageManager, ArrayList<ResolveInfo> apps) {
            super(context, packageManager, apps);
        }
    }

    public interface OnItemSelectedListener extends ChoiceDialog.ChoiceDialogListener {
    }

    /** The launcher apps by their labels, in rows of the given layout's text. */
    public static class AppsAdapter extends ChoiceDialog.AppChoiceAdapter {
        public AppsAdapter(Context context, int layoutRes, ArrayList<ResolveInfo> apps) {
            super(context, context.getPackageManager(), apps);
        }

        public ResolveInfo getResolveInfo(int position) {
            // The chosen app's activity, for the position the listener received.
            return getItem(position).getResolveInfo();
        }
    }

    public static AppPickerDialog newInstance(int titleRes, int selected) {
        AppPickerDialog dialog = new AppPickerDialog();
        // Copies the bundle ChoiceDialog builds, so the title and checked position sit under the
        // keys onCreateDialog reads.
        dialog.setArguments(ChoiceDialog.newInstance(titleRes, selected).getArguments());
        return dialog;
    }

    public void setOnAppSelectedListener(OnAppSelectedListener listener) {
        // Both setters fill the one listener field, so the last one set wins.
        setListener(listener);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        setListener(listener);
    }
}
