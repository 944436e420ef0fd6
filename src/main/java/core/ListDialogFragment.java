package core;

/**
 * The single-choice list dialog of {@link common.ListDialogFragment}, as this package's screens
 * create it.
 */
public class ListDialogFragment extends common.ListDialogFragment {

    /** Title and entries from resources (a string and a string array). */
    public static ListDialogFragment newInstance(int titleId, int entriesId, int selected) {
        ListDialogFragment dialog = new ListDialogFragment();
        dialog.setArguments(common.ListDialogFragment.newInstance(titleId, entriesId, selected).getArguments());
        return dialog;
    }
}
