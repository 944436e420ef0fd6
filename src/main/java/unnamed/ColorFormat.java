package unnamed;

/** The colour texts under the name the older 4x2 screen uses; {@link ColorFormatter} holds them. */
public class ColorFormat extends ColorFormatter {
}
