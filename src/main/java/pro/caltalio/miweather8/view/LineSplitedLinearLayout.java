/*
 * Draws linePaint from startX to endX along the bottom edge of each child except the last, after
 * the children themselves are drawn. The setters only store values and do not invalidate, so a
 * change shows on the next draw.
 */
package pro.caltalio.miweather8.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Implement a vertical layout with a line splitting each of the child views.
 */
public class LineSplitedLinearLayout extends LinearLayout {

  public Paint linePaint = new Paint();

  public int startX;
  public int endX;

  public LineSplitedLinearLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LineSplitedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setLineColor(int lineColor) {
    linePaint.setColor(lineColor);
  }

  public void setStart(int x) {
    startX = x;
  }

  public void setEnd(int x) {
    endX = x;
  }

  @Override
  public void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);
    // Stopping one short of the child count means no line follows the last child. While startX and
    // endX are both 0, the lines have zero length.
    for (int i = 0; i < getChildCount() - 1; i++) {
      View child = getChildAt(i);
      canvas.drawLine(startX, child.getBottom(), endX, child.getBottom(), linePaint);
    }
  }
}
