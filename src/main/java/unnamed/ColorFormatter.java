package unnamed;

/**
 * A colour as the widget settings screens show it: #AARRGGBB.
 */
public class ColorFormatter {
    public static String format(int color) {
        return String.format("#%08X", color);
    }

    public static String toHex(int color) {
        return format(color);
    }
}
