/*
 * Extends CalculatedPartyLine with a highlighted "today" column and a faded "yesterday" point.
 * onLayout records the bottom of the date_desc child, and onDraw uses that value to place the top
 * of the highlight and the upper horizontal rule. onDraw paints the today background and side
 * borders before super.onDraw, so inherited content is drawn over them. It then adds the top and
 * bottom rules. drawHighlights and drawLabels replace the inherited versions and draw the point at
 * yesterdayIndex at reduced opacity.
 */
package pro.caltalio.miweather8.view.onOnePage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import pro.caltalio.miweather8.R;
import pro.caltalio.miweather8.util.Prefs;
import pro.caltalio.miweather8.view.CalculatedPartyLine;

public class DailyForecastTable extends CalculatedPartyLine {

	private Paint linePaint;
	private float topMargin;
	private int todayBackgroundColor;
	private int borderColor;
	private int dateDescBottom;
	/**
	 * -1 means no column is highlighted and no point is faded. todayIndex is also checked against
	 * the child count before use.
	 */
	private int todayIndex = -1;
	private int yesterdayIndex = -1;

	public DailyForecastTable(Context context) {
		super(context);
		linePaint = new Paint();
		initResources();
	}

	public DailyForecastTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint = new Paint();
		initResources();
	}

	public DailyForecastTable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		linePaint = new Paint();
		initResources();
	}

	private void initResources() {
		Resources res = getResources();

		topMargin = res.getDimension(R.dimen.daily_forecat_top_line_margin_date_desc);
		todayBackgroundColor = res.getColor(R.color.daily_forecast_today_background_color);
		borderColor = res.getColor(R.color.daily_forecast_border_color);
	}

	protected void onDraw(Canvas canvas) {
		if (todayIndex >= 0 && todayIndex < getChildCount()) {
			View todayView = getChildAt(todayIndex);
			linePaint.setColor(todayBackgroundColor);

			// The highlight spans from just below the date row to the last pixel row. For example,
			// dateDescBottom = 60 and topMargin = 8 fill from y = 68 to getHeight() - 1. The - 1
			// keeps the bottom edge inside the view.
			canvas.drawRect(todayView.getLeft(),
					dateDescBottom + topMargin,
					todayView.getRight(),
					getHeight() - 1,
					linePaint);
			linePaint.setColor(borderColor);

			canvas.drawLine(todayView.getLeft(),
					dateDescBottom + topMargin,
					todayView.getLeft(),
					getHeight() - 1,
					linePaint);

			canvas.drawLine(todayView.getRight(),
					dateDescBottom + topMargin,
					todayView.getRight(),
					getHeight() - 1,
					linePaint);
		}
		super.onDraw(canvas);

		canvas.drawLine(0, dateDescBottom + topMargin, getWidth(), dateDescBottom + topMargin, linePaint);
		canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, linePaint);
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View dateDesc = findViewById(R.id.date_desc);
		if (dateDesc != null) {
			// If there is no date_desc child, dateDescBottom keeps its last value (0 at first), so
			// the top rule sits at topMargin.
			dateDescBottom = dateDesc.getBottom();
		}
	}

	public void setTodayIndex(int todayIndex) {
		this.todayIndex = todayIndex;
	}

	// Yesterday's point is drawn semi-transparent.
	@Override
	protected void drawHighlights(Canvas canvas) {
		// The same yesterdayIndex is faded on every line, and null or empty lines are skipped.
		for (CalculatedPartyLine.Point[] line : pointLines) {
			if (line == null || line.length <= 0) {
				continue;
			}

			for (int i = 0; i < line.length; i++) {
				if (i == yesterdayIndex) {
					drawPoint(canvas, line[i].x, line[i].y, pointPaint, 0.55f);
					// pointPaint's alpha is set back to 255 after the faded point so that the
					// following points are drawn at full opacity.
					pointPaint.setAlpha(255);
				} else {
					drawPoint(canvas, line[i].x, line[i].y, pointPaint, 1);
				}
			}
		}
	}

	@Override
	protected void drawLabels(Canvas canvas) {

		for (CalculatedPartyLine.Point[] line : pointLines) {
			if (line == null || line.length <= 0) {
				continue;
			}

			for (int i = 0; i < line.length; i++) {
				if (i == yesterdayIndex) {
					// An alpha of 140 out of 255 is about 0.55, which matches the factor used for
					// the faded point. The alpha is restored to 255 afterwards for the remaining
					// labels.
					textPaint.setAlpha(140);
					Prefs.drawText(canvas, line[i].desc, line[i].x, line[i].y + line[i].heightFromCenter, textPaint);
					textPaint.setAlpha(255);
				} else {
					Prefs.drawText(canvas, line[i].desc, line[i].x, line[i].y + line[i].heightFromCenter, textPaint);
				}
			}
		}
	}

	/**
	 * Pass -1 to stop fading any point; the new index is used on the next draw.
	 */
	public void setYesterdayIndex(int i) {
		yesterdayIndex = i;
	}
}
