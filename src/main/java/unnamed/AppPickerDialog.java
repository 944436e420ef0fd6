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

    public static AppPickerDialog newInstance(int titleRes, int selected) {
        AppPickerDialog dialog = new AppPickerDialog();
        dialog.setArguments(ChoiceDialog.newInstance(titleRes, selected).getArguments());
        return dialog;
    }

    public void setOnAppSelectedListener(OnAppSelectedListener listener) {
        setListener(listener);
    }
}
