/*
 * A TextClock whose typeface comes from the shared FontManager. It is applied from the layout
 * attributes when the view is inflated, and can be changed later by naming an asset font.
 */
package bz.zaa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

import unnamed.FontManager;

public class FontTextClock extends TextClock {
    public FontTextClock(Context context, AttributeSet set) {
        super(context, set);
        FontManager.getInstance().applyFont(this, set);
    }

    public FontTextClock(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        FontManager.getInstance().applyFont(this, set);
    }

    public void setTypeface(String typeface) {
        // Returns without changing the typeface in the layout editor preview, so asset fonts load
        // only at run time.
        if (isInEditMode()) {
            return;
        }
        setTypeface(FontManager.getInstance().getTypeface(getContext(), typeface, FontManager.Source.asset));
    }
}
