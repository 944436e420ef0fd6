/*
 * Edits a start and an end time stored as minutes since midnight, where a negative value means
 * unset and shows as empty text. onFinishInflate wires the two click targets, loads both times
 * from ThemeManager.QuietHours and fills the texts. A click opens a TimePickerDialog, and its
 * result goes to the field, the text and ThemeManager.QuietHours together. setStartTime and
 * setEndTime change only the field and the text, not the stored value.
 */
package pro.caltalio.miweather8.view;

import util.ThemeManager;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import pro.caltalio.miweather8.R;

public class QuietHoursView extends LinearLayout implements View.OnClickListener {


  public int startTime;
  public int endTime;

  public TextView startTimeText;
  public TextView endTimeText;

  /**
   * Type 1 edits the start time and any other value edits the end time. An unset time opens the
   * picker at the current time.
   */
  public final void showTimePicker(final int type) {
    final int time = type == 1 ? startTime : endTime;

    int hour;
    int minute;
    if (time < 0) {
      Calendar calendar = Calendar.getInstance();
      hour = calendar.get(Calendar.HOUR_OF_DAY);
      minute = calendar.get(Calendar.MINUTE);
    } else {
      // For example, 570 gives hour 9 and minute 30.
      hour = time /  60;
      minute = time % 60;
    }
    final Context context = getContext();
    TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
      @Override
      public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Converts back to minutes; for example, 21:15 becomes 1275.
        int min = hourOfDay * 60 + minute;
        if (type == 1) {
          startTime = min;
          startTimeText.setText(formatMinutes(min));
          ThemeManager.QuietHours.setStart(context, min);
        } else {
          endTime = min;
          endTimeText.setText(formatMinutes(min));
          ThemeManager.QuietHours.setEnd(context, min);
        }
      }
    }, hour, minute, DateFormat.is24HourFormat(context));

    dialog.show();
  }

  public final String formatMinutes(int min) {
    if (min < 0) {
      return "";
    }
    int hour = min / 60;
    min = min % 60;

    // Uses today's date with this hour and minute, formatted in the user's 12- or 24-hour time
    // format; 90 becomes 1:30.
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, min);
    Date time = calendar.getTime();
    return DateFormat.getTimeFormat(getContext()).format(time);
  }

  public final void updateTexts() {
    // The null checks cover setters called before inflation.
    if (startTimeText != null) {
      startTimeText.setText(formatMinutes(startTime));
    }
    if (endTimeText != null) {
      endTimeText.setText(formatMinutes(endTime));
    }
  }

  public QuietHoursView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public int getStartTime() {
    return startTime;
  }

  public void setStartTime(int startTime) {
    this.startTime = startTime;
    updateTexts();
  }

  public int getEndTime() {
    return endTime;
  }

  public void setEndTime(int endTime) {
    this.endTime = endTime;
    updateTexts();
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    startTimeText = (TextView) findViewById(R.id.start_time_text);
    endTimeText = (TextView) findViewById(R.id.end_time_text);

    View startTime = findViewById(R.id.start_time);
    // A click listener is attached only when the container is a LinearLayout.
    if(null != startTime && startTime instanceof LinearLayout) {
      startTime.setOnClickListener(this);
    }

    View endTime = findViewById(R.id.end_time);
    if(null != endTime && endTime instanceof LinearLayout) {
      endTime.setOnClickListener(this);
    }
    // The times are loaded after the listeners are wired, then shown.
    this.startTime = ThemeManager.QuietHours.getStart(getContext());
    this.endTime = ThemeManager.QuietHours.getEnd(getContext());
    updateTexts();
  }

  @Override
  public void onClick(View v) {
    if(v == null) {
      return;
    }
    int type;
    // Maps the container id to the type that showTimePicker expects.
    if(R.id.start_time == v.getId()) {
      type = 1;
    } else if(R.id.end_time == v.getId()) {
      type = 2;
    } else {
      return;
    }
    showTimePicker(type);
  }

}
