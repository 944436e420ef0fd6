/*
 * Draws the sun's or moon's path as a half circle between its rise and set times: a solid arc for
 * the elapsed part, a dashed arc for the rest, a baseline, rise and set labels, and the icon
 * turned to the current position. setTimes, called directly or through update, extracts HH:mm
 * strings from the rise and set values and stores them in startTime, endTime and endHour. It then
 * calls computeDuration twice to get the elapsed fraction of the span, and animates that fraction
 * times 180 degrees from zero. onDraw splits the arc at sweepAngle and rotates the icon about the
 * circle's center, using positions that only onMeasure computes.
 */
package bz.zaa.weather.view.sky;

import anim.ValueUpdateListener;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import bz.zaa.weather.bean.CityBean;

import app.weather.lib.utils.BitmapUtils;
import app.weather.lib.utils.DimenUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import pro.caltalio.miweather8.R;

public class SunView extends View {

    /**
     * Used both as the defStyleAttr passed to View and as the zero that computeDuration returns
     * when a span is rejected.
     */
    public static final int DEFAULT_VALUE = 0;
    public Context context;
    public Paint arcPaint;
    public Paint dashPaint;
    public Paint bottomLinePaint;
    public Paint iconPaint;
    public int textColor;
    public int timeColor;
    public int lineColor;
    //间距
    public int spacing;
    //半径
    public int radius;
    //中心横坐标
    public int centerX;
    //上边距
    public int toppadding;
    /**
     * Bounding square of the full circle; the drawn top half spans centerX - radius to centerX +
     * radius, with its top at toppadding.
     */
    public RectF arcRectF = new RectF();
    /**
     * Angle in degrees, 0 to 180, of the elapsed part; onDraw splits the arc at it and rotates the
     * icon by it.
     */
    public float sweepAngle = 0.0F;
    public String riseTime,setTime;
    /**
     * startTime and endTime hold HH:mm strings extracted in setTimes; curTime is the current
     * HH:mm, clamped to endTime for the sun once it has set.
     */
    public String startTime,endTime,curTime;
    /**
     * Hour of endTime; for the moon, 24 is added when the set hour is before the rise hour, so it
     * can exceed 23.
     */
    public float endHour;
    public float labelTextSize,moonTextSize;
    public Paint labelPaint,moonPaint;
    public Bitmap icon;
    public int iconSize;
    /**
     * Top-left of the icon when sweepAngle is 0, which places it at the arc's left end.
     */
    public float x;
    public float y;

    public boolean isSun = true;//是太阳还是月球
    /**
     * Minutes from rise to set, or 0 when computeDuration rejects the span.
     */
    public float dayLength;

    public SunView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, DEFAULT_VALUE);
        this.context = context;
        toppadding = DimenUtils.INSTANCE.dpToPx(12);
        // Attributes are read by index, so these indices must match the attribute order declared
        // for R.styleable.SunView.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SunView);
        lineColor = a.getColor(1, getContext().getResources().getColor(R.color.view_sun_moon_line_color));
        textColor = a.getColor(3, getContext().getResources().getColor(R.color.view_sun_moon_text_color));
        timeColor = a.getColor(5, getContext().getResources().getColor(R.color.view_sun_moon_time_color));
        // getDimension defaults are in pixels: 75 for the radius, 12 and 14 for the text sizes.
        radius = (int) a.getDimension(2, 75);
        labelTextSize = a.getDimension(4, 12);
        moonTextSize = a.getDimension(6, 14);
        isSun = a.getBoolean(0, true);
        a.recycle();

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(textColor);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setTextAlign(Paint.Align.CENTER);

        moonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        moonPaint.setColor(timeColor);
        moonPaint.setTextSize(moonTextSize);
        moonPaint.setFakeBoldText(true);
        moonPaint.setTextAlign(Paint.Align.CENTER);

        bottomLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomLinePaint.setStyle(Paint.Style.STROKE);
        bottomLinePaint.setDither(true);
        bottomLinePaint.setStrokeWidth(DimenUtils.INSTANCE.dpToPx(0.8f));
        bottomLinePaint.setColor(this.context.getResources().getColor(R.color.view_sun_moon_bottom_line_color));

        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeWidth(DimenUtils.INSTANCE.dpToPx(1.0f));


        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(DimenUtils.INSTANCE.dpToPx(0.8f));
        arcPaint.setColor(lineColor);

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(DimenUtils.INSTANCE.dpToPx(0.8f));
        dashPaint.setColor(lineColor);

        float dash = DimenUtils.INSTANCE.dpToPx(4);
        //虚线
        DashPathEffect dashPath = new DashPathEffect(new float[]{dash, dash, dash, dash}, 0);
        dashPaint.setPathEffect(dashPath);

        iconSize = DimenUtils.INSTANCE.dpToPx(24);
        // The bitmap is chosen only here, so setting isSun later keeps the old icon.
        if (isSun){
            icon = BitmapUtils.INSTANCE.loadScaled(getContext(),R.drawable.icon_sun,iconSize,
                    iconSize);
        }else {
            icon = BitmapUtils.INSTANCE.loadScaled(getContext(),R.drawable.icon_moon,iconSize,
                    iconSize);
        }

        spacing = DimenUtils.INSTANCE.dpToPx(10);
    }

    /**
     * Returns the minutes from st to et, both "HH:mm", as (hour2 - hour1) * 60 + min2 - min1, or 0
     * when the span is rejected. The range check reads the startTime, endTime and endHour fields,
     * so setTimes assigns those before calling this.
     */
    public final float computeDuration(String st,String et,boolean isCurTime) {
        String[] str1 = st.split(":");
        String[] str2 = et.split(":");
        float hour1 = Float.parseFloat(str1[0]);
        float min1 = Float.parseFloat(str1[1]);
        float hour2 = Float.parseFloat(str2[0]);
        float min2 = Float.parseFloat(str2[1]);
        boolean check = true;
        // Example: a moon rising at 20:10 and setting at 05:40 gets hour2 = 29, giving 50 + 8 * 60
        // + 40 = 570 minutes.
        if (!isCurTime) {//非当前时间与日出时间的差值
            if (!isSun && hour2 < hour1) {//如果是月亮
                hour2 = hour2 + 24;
            }
        }
        if (isSun) {
            if (hour1 > hour2) {//如果起始时间大于结束时间，则设置duration为0
                check = false;
            } else if (hour1 == hour2) {
                if (min1 >= min2) {
                    check = false;
                }
            }
        } else {
            // With isCurTime the end is not moved into the next day, so a current time whose clock
            // value is earlier than the start returns 0.
            if (isCurTime) {           //如果是月亮，则时间根据00：00为基准进行修正
                if (hour1 > hour2) {//如果起始时间大于结束时间，则设置duration为0
                    check = false;
                } else if (hour1 == hour2) {
                    if (min1 >= min2) {
                        check = false;
                    }
                }
            } else {
                if (hour1 >= hour2 + 24) {
                    check = false;
                }
            }
        }

        //确保时间字符串长度足够
        if (!TextUtils.isEmpty(st) && !TextUtils.isEmpty(et) && st.contains(":") && et.contains(":")
        ){
            String[] timeEnd = et.split(":");
            String[] timeStart = st.split(":");
            float startHour = Float.parseFloat(timeStart[0]);
            float startMinute = Float.parseFloat(timeStart[1]);
            float endHour = Float.parseFloat(timeEnd[0]);
            float endMinute = Float.parseFloat(timeEnd[1]);
            if (startHour < Float.parseFloat(startTime.split(":")[0])||
                endHour > this.endHour||
                (startHour == Float.parseFloat(startTime.split(":")[0]) && startMinute < Float.parseFloat(startTime.split(":")[1]))||
                (endHour == this.endHour && endMinute > Float.parseFloat(endTime.split(":")[1]))||
                startHour<0||endHour<0||startHour>23||endHour>23||startMinute<0||endMinute<0||startMinute>60||endMinute>60
            ) {
                check = false;
            }
        }
        if (check) {
            // Example: 06:30 to 18:15 gives 60 - 30 + 11 * 60 + 15 = 705 minutes.
            return 60 - min1 + (hour2 - hour1 - 1) * 60 + min2;
        } else {
            return DEFAULT_VALUE;
        }
    }

    /**
     * Shows [rise] and [set] (ISO times with offset) with the sun or moon placed at the city's
     * current local time.
     */
    public void update(CityBean city, String rise, String set, String hemisphere) {
        // Formats the current time in the city's own zone, so it is on the same local clock as the
        // city's rise and set times.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("HH:mm", Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone(city.getTimeZone()));
        setTimes(rise, set, format.format(new java.util.Date()));
    }

    /**
     * sunRise and sunSet must end in "HH:mm:ss" followed by a six-character offset, and curTime
     * must be "HH:mm". When both sunRise and sunSet are empty, nothing is stored and no animation
     * starts.
     */
    public void setTimes(String sunRise, String sunSet, String curTime) {
        this.riseTime = sunRise;
        this.setTime = sunSet;
        String[] str1 = curTime.split(":");
        float hour1 = Float.parseFloat(str1[0]);
        float min1 = Float.parseFloat(str1[1]);
        String sunRise2;
        String sunSet2;
        if (!TextUtils.isEmpty(sunRise)){
            // The last 14 characters read "HH:mm:ss+hh:mm"; cutting from 14 to 9 before the end
            // leaves "HH:mm", so "06:30:00+08:00" gives "06:30".
            sunRise2 = sunRise.substring(sunRise.length()-14,sunRise.length()-9);
        }else if (!TextUtils.isEmpty(sunSet)){
            sunRise2 = sunSet.substring(sunSet.length()-14,sunSet.length()-9);
        }else {
            sunRise2 = sunRise;
        }

        if (!TextUtils.isEmpty(sunSet)){
            sunSet2 = sunSet.substring(sunSet.length()-14,sunSet.length()-9);
        }else {
            sunSet2 = sunRise2;
        }

        if (!TextUtils.isEmpty(sunRise2) && !TextUtils.isEmpty(sunSet2)){
            startTime = sunRise2;
            endTime = sunSet2;
            this.curTime = curTime;
            String[] strs = sunRise2.split(":");
            String[] strsSetTime = sunSet2.split(":");
            float startHour = Float.parseFloat(strs[0]);
            endHour = Float.parseFloat(strsSetTime[0]);
            if (!isSun) {//如果是月亮，修正结束时间
                if (endHour < startHour) {
                    endHour = endHour + 24;
                }
            }
            float endMinute = Float.parseFloat(strsSetTime[1]);
            // After sunset the current time is clamped to the set time, so the icon rests at the
            // arc's right end.
            if (isSun){
                if (hour1 > endHour) {
                    this.curTime = sunSet2;
                }else if (hour1 == endHour) {
                    if (min1 >= endMinute) {
                        this.curTime = sunSet2;
                    }
                }
            }
            dayLength = computeDuration(startTime,endTime,false);
            float currentLength = computeDuration(startTime,this.curTime,true);
            String lengthPercent = "0.00";
            // Example: a dayLength of 705 and a currentLength of 352 give 0.50, so the icon is
            // animated to 90 degrees, the top of the arc.
            if (dayLength != 0) {
                // Locale.US keeps a dot as the decimal mark, which Float.parseFloat below needs;
                // the pattern rounds to two places.
                NumberFormat nf = NumberFormat.getInstance(Locale.US);
                ((DecimalFormat) nf).applyPattern("0.00");
                //计算百分比
                lengthPercent = nf.format(currentLength / dayLength);
            }
            //启动小球的动画
            ValueAnimator animator = ValueAnimator.ofFloat(0, Float.parseFloat(lengthPercent) * 180);
            animator.setDuration(3000);
            animator.addUpdateListener(new ValueUpdateListener(this, 2));
            animator.start();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制弧形线
        canvas.drawArc(arcRectF,180,sweepAngle,false,arcPaint);
        //绘制虚线
        canvas.drawArc(arcRectF,180 + sweepAngle,180 - sweepAngle,false,dashPaint);
        // The baseline runs at the circle's center height and extends spacing past each end of the
        // arc.
        canvas.drawLine(centerX - radius - spacing,toppadding + radius,centerX + radius + spacing,toppadding + radius,bottomLinePaint);

        String riseText;
        // The placeholder depends on whether the raw riseTime is empty, but the text shown is
        // startTime, which may have been taken from the set value.
        if(TextUtils.isEmpty(this.riseTime)){
            riseText = "--:--";
        }else{
            riseText = this.startTime;
        }

        String setTimeText;
        if(TextUtils.isEmpty(this.setTime)){
            setTimeText = "--:--";
        }else{
            setTimeText = this.endTime;
        }

        String riseString = context.getString(R.string.sun_info_sunrise);
        String setString = context.getString(R.string.sun_info_sunset);
        if(!isSun){
            riseString = context.getString(R.string.moon_info_moonrise);
            setString = context.getString(R.string.moon_info_moonset);
        }

        // 日出时间
        int margin = DimenUtils.INSTANCE.dpToPx(8);
        // Labels sit 24dp below the baseline and times 42dp below it, each inset by margin from
        // its arc end; center alignment centers each string on its x.
        canvas.drawText(riseString,(centerX - radius) + margin,DimenUtils.INSTANCE.dpToPx(24) + radius + toppadding,labelPaint);
        canvas.drawText(riseText, (centerX - radius) + margin,DimenUtils.INSTANCE.dpToPx(42) + radius + toppadding,moonPaint);

        canvas.drawText(setString, (centerX + radius) - margin,DimenUtils.INSTANCE.dpToPx(24) + radius + toppadding,labelPaint);
        canvas.drawText(setTimeText, (centerX + radius) - margin,DimenUtils.INSTANCE.dpToPx(42) + radius + toppadding,moonPaint);

        canvas.save();
        // Rotating about the circle's center moves the icon, drawn at its left-end position, along
        // the arc by sweepAngle.
        canvas.rotate(sweepAngle, centerX, radius + toppadding);
        canvas.drawBitmap(icon, x, y, iconPaint);
        canvas.restore();

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // onMeasure must run before onDraw, because the center, the icon position and the arc
        // bounds are computed only here.
        centerX = getMeasuredWidth() >> 1;
        //需要将icon往左偏移12dp，以便于能整体居中显示
        x = centerX - radius - DimenUtils.INSTANCE.dpToPx(12);
        y = radius + toppadding - (icon.getHeight() >> 1);
        arcRectF.set(centerX - radius, toppadding, centerX + radius, radius * 2 + toppadding);
        // The height holds the top half of the circle plus 48dp for the label and time rows under
        // the baseline; the measured width is kept.
        int height = radius + toppadding + DimenUtils.INSTANCE.dpToPx(48);
        setMeasuredDimension(getMeasuredWidth(),height);
    }

}
