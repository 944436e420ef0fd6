package unnamed;

/** The colour texts under the name the 1x1 screen uses; {@link ColorFormatter} holds them. */
public class ColorText extends ColorFormatter {
}
