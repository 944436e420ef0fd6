/*
 * Subclass of ChoiceDialog2. Its factories reuse the argument bundle that ChoiceDialog2's own
 * factories build, so this type gets the same title, items and selected index.
 */
package unnamed;

/** The single-choice list dialog under the name the 1x1 screen uses; {@link ChoiceDialog2} holds it. */
public class ListChoiceDialog extends ChoiceDialog2 {

    public interface OnChoiceSelectedListener extends ChoiceDialog2.ChoiceListener {
    }

    public static ListChoiceDialog fromResources(int titleRes, int itemsRes, int selected) {
        ListChoiceDialog dialog = new ListChoiceDialog();
        // The ChoiceDialog2 built here only supplies its arguments, and this instance takes them
        // over.
        dialog.setArguments(ChoiceDialog2.newInstance(titleRes, itemsRes, selected).getArguments());
        return dialog;
    }

    public static ListChoiceDialog fromItems(String title, String[] items, int selected) {
        ListChoiceDialog dialog = new ListChoiceDialog();
        dialog.setArguments(ChoiceDialog2.newInstance(title, items, selected).getArguments());
        return dialog;
    }

    /**
     * Any OnChoiceSelectedListener is also a ChoiceDialog2.ChoiceListener, so it goes straight to
     * setListener.
     */
    public void setOnChoiceSelectedListener(OnChoiceSelectedListener listener) {
        setListener(listener);
    }
}
