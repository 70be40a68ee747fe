/*
 * A RecyclerView that only accepts a LinearLayoutManager, a LazyRecyclerViewAdapter and a
 * LazyOnScrollListener, and that starts per-row background work only once scrolling has stopped.
 * The listener records each scroll state, and getScrollState reports it. When the list goes idle,
 * the listener posts a delayed message. Its handler clears the adapter's job list, queues the
 * holders of visible rows whose position changed, and then runs them. The handler casts the view,
 * its layout manager and its adapter, so all three types must be set before the first idle message
 * is handled.
 */
package org.belsaria.pashanhu.common.widget.LazyRecyclerView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class LazyRecyclerView extends RecyclerView {
    /**
     * Returned when no listener has been added; -2 lies outside RecyclerView's idle, dragging and
     * settling states (0, 1, 2), so callers can tell "unknown" from "idle".
     */
    private static final int INVALID_SCOLL_STATE = -2;

    private LazyOnScrollListener mOnScrollListener;
    private LazyRecyclerViewBrigde mBridge;

    public LazyRecyclerView(Context context) {
        super(context);
    }

    public LazyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LazyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (!(layout instanceof LinearLayoutManager)) {
            throw new IllegalArgumentException("LazyRecyclerView only can use LinearLayoutManager");
        }
        super.setLayoutManager(layout);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (!(adapter instanceof LazyRecyclerViewAdapter)) {
            throw new IllegalArgumentException("LazyRecyclerView only can use LazyRecyclerViewAdapter");
        }
        super.setAdapter(adapter);
    }

    @Override
    public void addOnScrollListener(OnScrollListener listener) {
        if (!(listener instanceof LazyOnScrollListener)) {
            throw new IllegalArgumentException("LazyRecyclerView only can use LazyOnScrollListener");
        }
        super.addOnScrollListener(listener);
        // Only the most recently added listener is kept, and getScrollState reads that one.
        mOnScrollListener = (LazyOnScrollListener) listener;
    }

    @Override
    public int getScrollState() {
        // Replaces the framework's own state with the value the listener recorded; for example, it
        // returns -2 rather than 0 before any listener has been added.
        return mOnScrollListener != null ? mOnScrollListener.getScrollLState() : INVALID_SCOLL_STATE;
    }

    public void setLazyRecyclerViewBrigde(LazyRecyclerViewBrigde brigde) {
        mBridge = brigde;
    }

    public static class LazyOnScrollListener extends OnScrollListener {
        /**
         * Starts at 0, the same value as SCROLL_STATE_IDLE, until the first state change arrives.
         */
        private int mScrollLState = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            mScrollLState = newState;
            // The visible items are handled one second after the list goes idle. Any other state
            // before then removes the pending message, so a new drag or fling restarts the wait.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 停止滚动后延迟处理可见项
                Message msg = Message.obtain();
                // The value 0 is the key that removeMessages and handleMessage both match on.
                msg.what = 0;
                msg.obj = recyclerView;
                mHandler.sendMessageDelayed(msg, 1000);
            } else {
                mHandler.removeMessages(0);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        public int getScrollLState() {
            return mScrollLState;
        }

        /**
         * The no-argument Handler binds to the looper of the thread that constructs the listener,
         * so the listener should be created on the main thread, where views may be touched.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    LazyRecyclerView recyclerView = (LazyRecyclerView) msg.obj;
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    LazyRecyclerViewAdapter adapter = (LazyRecyclerViewAdapter) recyclerView.getAdapter();
                    // The list is emptied first so that holders queued after an earlier idle are
                    // not run a second time.
                    adapter.cleanJobs();

                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    // Position i maps to child index i - first; for example, positions 5..8 map to
                    // children 0..3.
                    for (int i = first; i <= last; i++) {
                        View child = recyclerView.getChildAt(i - first);

                        if (child == null) {
                            continue;
                        }
                        LazyViewHolder childViewHolder = null;
                        try {
                            childViewHolder = (LazyViewHolder) recyclerView.getChildViewHolder(child);
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                            continue;
                        }
                        if (childViewHolder != null) {
                            // A holder is queued only when it has no old position (-1) or when its
                            // old position differs from its current adapter position.
                            if (childViewHolder.getOldPosition() == -1
                                    || childViewHolder.getOldPosition() != childViewHolder.getAdapterPosition()) {
                                // The flag is reset before it is checked, so every holder that
                                // passes the position test is queued; LazyViewHolderTask sets the
                                // flag back to true when its job finishes.
                                childViewHolder.setJobDone(false);
                                if (!childViewHolder.isJobDone()) {
                                    adapter.addJob(childViewHolder);
                                }
                            }
                        }
                    }
                    // Each queued holder starts its own AsyncTask through postDo.
                    adapter.doJobs();
                }
            }
        };
    }
}
