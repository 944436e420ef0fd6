package pro.caltalio.miweather8.settings.colorpicker;

/**
 * Colours as the settings rows show them: "#AARRGGBB".
 */
public class ColorFormatter {
    public static String format(int color) {
        return String.format("#%08X", color);
    }
}
