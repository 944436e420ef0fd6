package util;

/**
 * Value helpers.
 */
public class ValueUtils {

    /** The value held to 0..100; weather type codes (0 to 24, 99 unknown) pass unchanged. */
    public static int toPercent(int value) {
        return Math.max(0, Math.min(100, value));
    }
}
