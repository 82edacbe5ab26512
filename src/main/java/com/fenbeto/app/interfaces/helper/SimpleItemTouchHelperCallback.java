package com.fenbeto.app.interfaces.helper;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbeto.app.Constants;

/**
 * Drives swiping and dragging for product rows, passing moves and dismissals to the adapter.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public static final float ALPHA_FULL = 1.0f;

    private final ItemTouchHelperAdapter mAdapter;


    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;
        // Holders are matched by simple class name, so renaming a holder class makes it fall into
        // default and lose all gestures.
        switch (viewHolder.getClass().getSimpleName()) {
            case Constants.kHISTORY_PRODUCT_CELL_VIEW:
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    // The grid can't be swiped and can't be dragged.
                    swipeFlags = 0;
                    dragFlags = 0;
                } else {
                    // History products can be swiped left and right, but can't be dragged.
                    swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
                    dragFlags = 0;
                }
                break;
            case Constants.kPRODUCT_CELL_VIEW:
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    // The grid can be dragged in all directions, but can't be swiped.
                    swipeFlags = 0;
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                } else {
                    // Products can be swiped only in left and right directions, and can be dragged to be reordered.
                    swipeFlags =  ItemTouchHelper.START | ItemTouchHelper.END;
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }
                break;
            default: break;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Only items of the same view type can swap places; otherwise the drag does nothing.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Runs on every shift during a drag, not at the drop, so the adapter receives a chain of
        // single-step moves.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Swipes fade the row in onChildDraw. Alpha is reset here because the view is recycled and
        // would otherwise reappear faded.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            // Tell the view holder it's time to restore the idle state
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is ignored; swiping either way dismisses the item.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    /**
     * Called by ItemTouchHelper on RecyclerView's onDraw callback.
     * @param c canvas which RecyclerView is drawing its children
     * @param recyclerView The RecyclerView to which ItemTouchHelper is attached to.
     * @param viewHolder The ViewHolder which is being interacted by the User or it was
     *                   interacted and simply animating to its original position
     * @param dX The amount of horizontal displacement caused by user's action
     * @param dY The amount of vertical displacement caused by user's action
     * @param actionState The type of interaction on the View. Is either ACTION_STATE_DRAG or
     *                    ACTION_STATE_SWIPE.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fades with distance: on a 400 px row, dX = -100 gives alpha 0.75, and a full-width
            // swipe gives 0.
            float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Drags keep the default translation drawing.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Selection is only reported when a drag or swipe starts; the idle state is restored in
        // clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {

            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                // Let the view holder know that this item is being moved or dragged
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }
}
