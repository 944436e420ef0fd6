package util;

/**
 * Value range helpers.
 */
public class ValueUtils {

    /** Clamps a percentage to 0..100. */
    public static int toPercent(int value) {
        return Math.max(0, Math.min(100, value));
    }
}
