package common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Horizontal scroll view base of the forecast rows.
 */
public class BaseScrollView extends ObservableScrollView {
    public BaseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
