/*
 * A FrameLayout subclass that adds no behaviour of its own; each constructor chains to the
 * three-argument one, passing null attributes and a default style of 0.
 */
package pro.caltalio.miweather8.view.onOnePage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Advertisment extends FrameLayout {

    public Advertisment(Context context) {
        this(context, null);
    }

    public Advertisment(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Advertisment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
