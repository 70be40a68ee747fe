/*
 * Changes when SwipeRefreshLayout may start a pull. canChildScrollUp searches the descendants for
 * a ScrollView, RecyclerView or GridView and treats any of them that can still scroll up as
 * blocking the refresh. onInterceptTouchEvent stops intercepting once a drag has moved sideways
 * more than the touch slop, so horizontal gestures reach the children.
 */
package org.belsaria.pashanhu.hybrid.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;

public class HodorRefreshLayout extends SwipeRefreshLayout {

    private RecyclerView recyclerView;
    private ScrollView scrollView;
    private GridView mGridView;

    public HodorRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public HodorRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The system scaled touch slop, set once in init().
     */
    private int mTouchSlop;

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean canChildScrollUp() {
        // The search runs on every check. Its fields are only ever assigned, never cleared, so a
        // view found once keeps being checked.
        findScrollView(this);
        // For a ScrollView, any positive scroll offset counts as able to scroll up. The
        // RecyclerView and GridView checks instead use canScrollVertically(-1).
        if (scrollView != null) {
            // scrollView已经滚动过, 子视图仍可向上滚动
            if (scrollView.getScrollY() > 0) {
                Log.v("DEBUG", "scrollView: " + scrollView.getScrollY());
                return true;
            }
        }
        if (recyclerView != null) {
            if (recyclerView.canScrollVertically(-1)) {
                return true;
            }
        }
        if (mGridView != null) {
            if (mGridView.canScrollVertically(-1)) {
                Log.v("DEBUG", "GridView: " + mGridView.getScrollY());
                return true;
            }
        }

        // When no found view blocks, the default SwipeRefreshLayout check decides.
        return super.canChildScrollUp();
    }

    /**
     * Depth-first search. A return exits only the current level, so the parent's loop goes on with
     * later siblings, and more than one of the three fields can end up set.
     */
    public void findScrollView(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ScrollView) {
                scrollView = (ScrollView) view;
                return;
            } else if (view instanceof RecyclerView) {
                recyclerView = (RecyclerView) view;
                return;
            } else if (view instanceof GridView) {
                mGridView = (GridView) view;
                return;
            } else if (view instanceof ViewGroup) {
                findScrollView((ViewGroup) view);
            }
        }
    }

    private float mPrevX;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The X position at touch-down is the reference for every later move in the
                // gesture.
                mPrevX = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                final float eventX = event.getX();
                // The distance is measured from the down position, not from the last move. For
                // example, with a slop of 8, moving from x=100 to x=110 gives 10 > 8, so the event
                // is left to the children.
                float xDiff = Math.abs(eventX - mPrevX);

                // 横向滑动的距离超过一个ScaledTouchSlop, 则阻止事件分发
                if (xDiff > mTouchSlop) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(event);
    }
}
