package pro.caltalio.miweather8.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows are reordered by dragging: a long press picks a row up, moving the finger
 * over other rows moves it there, lifting the finger drops it. The first fixed rows neither move
 * nor let a row pass above them.
 */
public class WeatherDynamicListView extends ListView {
    public RearrangeListener rearrangeListener;
    public int fixedItemViewNum = 0;
    /** The position of the row being dragged, or INVALID_POSITION. */
    public int dragPosition = INVALID_POSITION;

    public WeatherDynamicListView(Context context) {
        super(context);
        init();
    }

    public WeatherDynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeatherDynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return startDrag(position);
            }
        });
    }

    public void setRearrangeListener(RearrangeListener listener) {
        this.rearrangeListener = listener;
    }

    /** The number of leading rows that stay in place. */
    public void setFixedItemViewNum(int num) {
        this.fixedItemViewNum = num;
    }

    /** Picks up the row at the position; false for a fixed row. */
    public boolean startDrag(int position) {
        if (position < this.fixedItemViewNum || position >= getCount()) {
            return false;
        }
        this.dragPosition = position;
        if (this.rearrangeListener != null) {
            this.rearrangeListener.onDragStarted();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION && position >= this.fixedItemViewNum && position != this.dragPosition) {
                    if (this.rearrangeListener != null) {
                        this.rearrangeListener.onItemMoved(this.dragPosition, position);
                    }
                    this.dragPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.dragPosition = INVALID_POSITION;
                if (this.rearrangeListener != null) {
                    this.rearrangeListener.onDragEnded();
                }
                break;
        }
        return true;
    }

    /** Told when a drag starts and ends and each time the dragged row moves. */
    public interface RearrangeListener {
        void onDragStarted();

        void onDragEnded();

        void onItemMoved(int from, int to);
    }
}
