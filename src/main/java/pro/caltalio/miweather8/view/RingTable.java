/*
 * Draws a ring gauge with a gap at the bottom: a coloured arc for the current value, a short notch
 * in the background colour, the remaining track in a default colour, and the value text centred
 * inside. initAttributes runs from the constructor and derives the ring geometry from dimension
 * resources. setValue or setValueAndText turns a value into a sweep angle and text, and onDraw
 * paints from those fields. The view always measures as a square of twice the outer radius.
 */
package pro.caltalio.miweather8.view;

import common.AppUtils;
import common.FontLoader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import pro.caltalio.miweather8.R;

public class RingTable extends View {
    public Paint paint;
    public RectF arcRect;
    public float outerRadius;
    public float strokeWidth;
    public float textSize;
    public float startAngle;
    public float totalSweep;
    public float sweepProgress;
    public float descDistance;
    public int color;
    public int backgroundColor;
    public int defaultColor;
    public String text;

    public final void initAttributes(AttributeSet attrs) {
        paint = new Paint();
        arcRect = new RectF();
        sweepProgress = 0;

        Context context = getContext();
        float innerRadius=context.getResources().getDimension(R.dimen.aqi_table_inner_radius);
        outerRadius = context.getResources().getDimension(R.dimen.aqi_table_outter_radius);
        innerRadius = context.getResources().getDimension(R.dimen.aqi_table_inner_radius);
        descDistance = context.getResources().getDimension(R.dimen.aqi_desc_distance_to_center);
        backgroundColor = AppUtils.getAttrColor(getContext(), R.attr.backgroundMain);
        defaultColor = context.getResources().getColor(R.color.aqi_table_default);
        textSize = context.getResources().getDimension(R.dimen.aqi_table_text_size);

        //圆环宽度
        strokeWidth = outerRadius - innerRadius;

        //圆环顶点与圆心的夹角
        float degree = (float) Math.toDegrees(Math.acos(context.getResources().getDimension(R.dimen.aqi_table_cut_to_outter_height) / outerRadius));

        // The half-stroke inset keeps the thick stroke inside the square. degree is acos(cut
        // height / outerRadius), so outerRadius 100 and a cut height of 50 give 60°, a start at
        // 150° (90° points down on the canvas) and a sweep of 240°, leaving a 120° gap centred at
        // the bottom.
        arcRect.set(strokeWidth / 2, strokeWidth / 2
                , outerRadius * 2 - strokeWidth / 2, outerRadius * 2 - strokeWidth / 2);
        startAngle = 90 + degree;
        totalSweep = 360 - degree * 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
    }

    /**
     * 按比例设置进度，数值非负时更新文字
     */
    public void setValue(int maxValue, int value) {

        // The ratio is capped at 1; max 500, value 250 and a 240° sweep give 120°. A negative
        // value leaves the previous text shown.
        sweepProgress = Math.min((float) value / maxValue, 1f) * totalSweep;

        if (value >= 0)
            text = String.valueOf(value);
        invalidate();
    }

    /**
     * 按比例设置进度，数据无效时，显示没数据
     */
    public void setValueAndText(int max, int value) {
        sweepProgress = Math.min((float) value / max, 1f) * totalSweep;
        // A value of zero or less shows the no-data string instead of a number.
        if (value > 0)
            text = String.valueOf(value);
        else
            text = getContext().getString(R.string.no_data);
        invalidate();
    }


    public RingTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The style is reset because the text branch leaves the paint in FILL mode from the
        // previous draw.
        paint.setStyle(Paint.Style.STROKE);

        //画进展
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawArc(arcRect, startAngle, sweepProgress, false, paint);

        //画断开部分
        if (sweepProgress + 1.5f < totalSweep) {
            // A 1.5° notch separates progress from track, and it is drawn only while more than
            // that remains.
            paint.setColor(backgroundColor);
            canvas.drawArc(arcRect, startAngle + sweepProgress, 1.5f, false, paint);
        }

        //画底色
        paint.setColor(defaultColor);
        canvas.drawArc(arcRect, startAngle + sweepProgress + 1.5f
                , totalSweep - sweepProgress - 1.5f, false, paint);

        //写文字
        if (!TextUtils.isEmpty(text)) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(color);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(FontLoader.getTypeface("GoogleSans-Light.ttf"));

            // (descent + ascent) / 2 is the offset from the baseline to the text's middle; ascent
            // -30 and descent 10 give -10, so the middle of the text lands descDistance above the
            // centre.
            float center = (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, outerRadius, outerRadius - center - descDistance, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming measure specs are ignored.
        int wSize = (int) (outerRadius * 2);
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(wSize, MeasureSpec.EXACTLY)
                , MeasureSpec.makeMeasureSpec(wSize, MeasureSpec.EXACTLY));
    }

    public void setColor(int color) {
        // Takes effect at the next onDraw; setValue and setValueAndText request one.
        this.color = color;
    }
}
