/*
 * Lays out its children like an ordinary LinearLayout, then draws a horizontal divider in the
 * split_line colour under each visible child except the last. Every constructor creates the paint,
 * so it is ready before the first draw.
 */
package pro.caltalio.miweather8.view.onOnePage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import pro.caltalio.miweather8.R;

public class CommercialItemPart extends LinearLayout {
    private Paint linePaint;

    public CommercialItemPart(Context context) {
        super(context);
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.split_line));
    }

    public CommercialItemPart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.split_line));
    }

    public CommercialItemPart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.split_line));
    }

    /**
     * Lines are drawn after super.dispatchDraw so they sit on top of the children. The loop stops
     * before the last child, so the bottom child never gets a divider.
     */
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        
        float w = getWidth();
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            // The line is inset by the child's own padding rather than by its x position; e.g. a
            // 400 px wide parent and a child with 16 px padding on each side give a line from x =
            // 16 to x = 384, at the child's bottom edge.
            float startX = child.getPaddingLeft();
            float startY = child.getY() + child.getHeight();
            float endX = w - child.getPaddingRight();
            float endY = child.getY() + child.getHeight();
            canvas.drawLine(startX, startY, endX, endY, linePaint);
        }
    }
}
