package common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;

/** The launcher-app picker under the name the generic widget screen uses; {@link unnamed.AppPickerDialog} holds it. */
public class AppPickerDialog extends unnamed.AppPickerDialog {

    public interface OnAppSelectedListener extends unnamed.AppPickerDialog.OnAppSelectedListener {
    }

    /** The launcher apps by their labels. */
    public static class Builder extends unnamed.AppPickerDialog.AppAdapter {
        public Builder(Context context, PackageManager packageManager, ArrayList<ResolveInfo> apps) {
            super(context, packageManager, apps);
        }
    }

    public static AppPickerDialog newInstance(int titleRes, int selected) {
        AppPickerDialog dialog = new AppPickerDialog();
        dialog.setArguments(unnamed.AppPickerDialog.newInstance(titleRes, selected).getArguments());
        return dialog;
    }
}
