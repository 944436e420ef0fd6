/*
 * Shows either the list or its empty view, never both. An observer on the current adapter calls
 * updateEmptyView on each change that it overrides, and setAdapter and setEmptyView also call it,
 * so visibility follows the item count.
 */
package bz.zaa.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows its empty view instead of itself while its adapter holds no items.
 */
public class EmptyViewRecyclerView extends RecyclerView {
    private View emptyView;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public EmptyViewRecyclerView(@NonNull Context context) {
        super(context);
    }

    public EmptyViewRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The observer is detached from the outgoing adapter first, so that adapter's later
        // changes no longer toggle this view.
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // This runs for a null adapter too, which counts as empty and hides the list.
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Until an empty view is set, the list's own visibility is left as it is.
        if (emptyView == null) {
            return;
        }
        boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // The list stays registered while hidden, so the observer shows it again once items
        // arrive.
        setVisibility(empty ? GONE : VISIBLE);
    }
}
