package pro.caltalio.miweather8.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows are moved by dragging their handle: touching a row's handle picks the row
 * up, and each time it passes another row the listener hears of the move.
 */
public class SwipeListView extends ListView {
    public OnOrderChangedListener orderChangedListener;
    /** The position of the row being dragged, or INVALID_POSITION. */
    public int dragPosition = INVALID_POSITION;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOrderChangedListener(OnOrderChangedListener listener) {
        this.orderChangedListener = listener;
    }

    /** The touch listener of a row's drag handle: a press picks up that row. */
    public View.OnTouchListener getListenerForStartingSort() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View handle, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragPosition = getPositionForView(handle);
                }
                return false;
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION && position != this.dragPosition) {
                    int from = this.dragPosition;
                    this.dragPosition = position;
                    if (this.orderChangedListener != null) {
                        this.orderChangedListener.onItemMoved(from, position);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.dragPosition = INVALID_POSITION;
                break;
        }
        return true;
    }

    /** Told each time the dragged row moves from one position to another. */
    public interface OnOrderChangedListener {
        void onItemMoved(int oldPos, int newPos);
    }
}
