/*
 * Turns a RecyclerView into a horizontal pager that snaps one item at a time and tracks the
 * current item. A PagerSnapHelper subclass is created each time the view attaches and is released
 * on detach. Its fling hook and its settle hook both write currentPosition and notify the
 * registered OnItemChangeListeners. CardSpacingItemDecoration spaces the items, with wider gaps at
 * both ends.
 */
package org.belsaria.pashanhu.uikit;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RecyclerPager extends RecyclerView {


    /**
     * Listeners are called in the order added. Adding the same listener twice makes it fire twice,
     * and remove drops one occurrence.
     */
    private List<OnItemChangeListener> onItemChangeListeners = new ArrayList<>();
    /**
     * Shared by both snap hooks and returned by getCurrentPosition; it is 0 until the first snap.
     */
    private int currentPosition = 0;
    private SnapHelper snapHelper;

    public RecyclerPager(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only this constructor sets the layout manager; the other two chain into it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(linearLayoutManager);
    }

    public RecyclerPager(Context context) {
        this(context, null);
    }

    public RecyclerPager(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // PagerSnapHelper calls findTargetSnapPosition only on flings. A drag released without a
        // fling snaps through findSnapView, which takes the page it settles on.
        snapHelper = new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                int newPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                // Targets at or past the item count, or no target at all, are not accepted, and the last accepted
                // position is returned instead. Listeners are told on every accepted fling, even
                // when the page is the same.
                if (newPosition != RecyclerView.NO_POSITION && newPosition < getAdapter().getItemCount()) {
                    currentPosition = newPosition;
                    notifyCurrentItemChanged(currentPosition);
                }
                return currentPosition;
            }

            @Override
            public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                View snapView = super.findSnapView(layoutManager);
                // Notifies only when the settled page differs from currentPosition, so a page
                // already reported by the fling hook is not reported again here.
                if (snapView != null && layoutManager.getPosition(snapView) != currentPosition) {
                    currentPosition = layoutManager.getPosition(snapView);
                    notifyCurrentItemChanged(currentPosition);
                }
                return snapView;
            }
        };
        snapHelper.attachToRecyclerView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releasing the helper here means the fresh helper made on the next attach is the only one
        // on this view.
        if (snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
            snapHelper = null;
        }
        super.onDetachedFromWindow();
    }

    public void select(int position) {

    }

    public void addOnItemChangeListener(OnItemChangeListener listener) {
        onItemChangeListeners.add(listener);
    }

    public void removeItemChangeListener(OnItemChangeListener listener) {
        onItemChangeListeners.remove(listener);
    }

    /**
     * The live list is iterated, so a listener must not add or remove listeners from inside its
     * callback.
     */
    private void notifyCurrentItemChanged(int position) {
        for (OnItemChangeListener listener : onItemChangeListeners) {
            listener.onCurrentItemChanged(position);
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public interface OnItemChangeListener {
        void onCurrentItemChanged(int position);
    }

    public static class CardSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public CardSpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            // Inner edges get half the spacing each, so neighbours sit spacing apart, while the
            // first item's left and the last item's right get double. Spacing 16 gives 8 + 8 = 16
            // between cards and 32 at each end; a single item gets 32 on both sides.
            int position = parent.getChildAdapterPosition(view);
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
            if (position == 0) {
                outRect.left = spacing * 2;
            }

            int lastPosition = parent.getAdapter().getItemCount() - 1;
            if (position == lastPosition) {
                outRect.right = spacing * 2;
            }
        }
    }
}
