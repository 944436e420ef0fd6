package bz.zaa.weather.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose rows are swiped sideways to delete them and dragged up or down to reorder them;
 * the {@link Callback} applies each change to the data.
 */
public class SwipeDeleteRecyclerView extends RecyclerView {

    /** Receives the rows swiped away and the rows moved. */
    public interface Callback {
        void onSwiped(int position);

        void onMoved(int from, int to);
    }

    private Callback callback;

    public SwipeDeleteRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder from, @NonNull ViewHolder to) {
                if (callback == null) {
                    return false;
                }
                callback.onMoved(from.getBindingAdapterPosition(), to.getBindingAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull ViewHolder holder, int direction) {
                if (callback != null) {
                    callback.onSwiped(holder.getBindingAdapterPosition());
                }
            }
        }).attachToRecyclerView(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
