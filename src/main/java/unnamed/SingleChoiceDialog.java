/*
 * Subclass of ChoiceDialog2 so screens get a SingleChoiceDialog instance; each factory builds a
 * ChoiceDialog2 through newInstance only to copy its arguments onto a fresh SingleChoiceDialog.
 */
package unnamed;

/**
 * The single-choice list dialog under the name some screens use; {@link ChoiceDialog2} holds it.
 */
public class SingleChoiceDialog extends ChoiceDialog2 {

    public interface ChoiceListener extends ChoiceDialog2.ChoiceListener {
    }

    public static SingleChoiceDialog fromArrayResource(int titleRes, int itemsRes, int selected) {
        SingleChoiceDialog dialog = new SingleChoiceDialog();
        dialog.setArguments(ChoiceDialog2.newInstance(titleRes, itemsRes, selected).getArguments());
        return dialog;
    }

    public static SingleChoiceDialog fromItems(String title, String[] items, int selected) {
        // The cast to CharSequence[] selects the other overload, so this call does not recurse
        // into itself.
        return fromItems(title, (CharSequence[]) items, selected);
    }

    public static SingleChoiceDialog fromItems(String title, CharSequence[] items, int selected) {
        SingleChoiceDialog dialog = new SingleChoiceDialog();
        dialog.setArguments(ChoiceDialog2.newInstance(title, items, selected).getArguments());
        return dialog;
    }
}
