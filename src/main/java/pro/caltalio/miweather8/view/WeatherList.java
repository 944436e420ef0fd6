/*
 * A LinearLayout that draws thin lines in the split_line color between its stacked children. The
 * lines are painted in dispatchDraw after the children, so they sit on top.
 */
package pro.caltalio.miweather8.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import pro.caltalio.miweather8.R;

public class WeatherList extends LinearLayout {
	/**
	 * One paint is shared by all dividers, and each constructor sets its color from resources.
	 */
	private Paint dividerPaint = new Paint();

	public ValueAnimator mDailyForcastValueAnimator;

	public WeatherList(Context context) {
		super(context);
		dividerPaint.setColor(getContext().getResources().getColor(R.color.split_line));
	}

	public WeatherList(Context context, AttributeSet attrs) {
		super(context, attrs);
		dividerPaint.setColor(getContext().getResources().getColor(R.color.split_line));
	}

	public WeatherList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dividerPaint.setColor(getContext().getResources().getColor(R.color.split_line));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int borderwidth = getWidth();
		// a divider line above every visible child except the first
		for (int i = 1; i < this.getChildCount(); i++) {
			View childVIew = this.getChildAt(i);

			if (childVIew.getVisibility() == View.VISIBLE) {
				// getY includes any translation, so a divider follows its child while the child is
				// moved or animated, and it spans the layout's full width.
				canvas.drawLine(0f,
						this.getChildAt(i).getY(), borderwidth,
						this.getChildAt(i).getY(), dividerPaint);
			}
		}
	}
}
