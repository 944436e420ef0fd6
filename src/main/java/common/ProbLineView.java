/*
 * Draws one blue bar, a third of the view wide and centred, filled from the bottom to the
 * probability's share of the view's height.
 */
package common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A vertical bar filled from the bottom to the given share (0..1) of its height.
 */
public class ProbLineView extends View {
    public final double probability;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProbLineView(Context context, double probability) {
        super(context);
        // Clamped so the bar never starts above the top; for example, 1.4 becomes 1 and -0.2
        // becomes 0.
        this.probability = Math.max(0, Math.min(1, probability));
        paint.setColor(Color.parseColor("#4a90e2"));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With a height of 90 and a probability of 0.25, the top is at 67.5, so the lowest quarter
        // is filled.
        float top = (float) (getHeight() * (1 - probability));
        canvas.drawRect(getWidth() / 3f, top, getWidth() * 2 / 3f, getHeight(), paint);
    }
}
