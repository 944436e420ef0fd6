package unnamed;

import android.content.Intent;

/** The launcher-intent helpers under the name the 1x1 screen uses; {@link IntentMatcher} holds them. */
public class IntentUtils extends IntentMatcher {

    public static boolean intentsMatch(Intent a, Intent b) {
        return matches(a, b);
    }
}
