package unnamed;

import java.util.Locale;

/**
 * A formatted date as the widgets show it: starting with a capital letter, also in languages
 * whose day and month names are lower case.
 */
public class DateText {
    public static CharSequence format(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }
}
