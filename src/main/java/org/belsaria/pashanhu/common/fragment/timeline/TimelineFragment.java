/*
 * Provides a reusable pull-to-refresh list page for any item type. Subclasses supply the adapter
 * and the latest() and more() streams, and the items live in one list reached through getData().
 * onCreateView wires the layout, an optional divider, an adapter that wraps a header and footer,
 * and an endless scroll listener. A pull calls onRefresh, which replaces the list; scrolling to
 * the end calls onFooter, which appends a page loaded after the last item. The scroll listener
 * turns itself off after each trigger and is turned back on only when a page with items arrives,
 * so a further load is not requested before then.
 */
package org.belsaria.pashanhu.common.fragment.timeline;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.common.R;
import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.common.widget.LazyRecyclerView.LazyRecyclerView;
import org.belsaria.pashanhu.common.widget.LazyRecyclerView.LazyRecyclerViewBrigde;
import org.belsaria.pashanhu.common.widget.LazyRecyclerView.LazySmartRecyclerAdapter;
import org.belsaria.pashanhu.uikit.ErrorView;

public abstract class TimelineFragment<T> extends NativePage implements
        SwipeRefreshLayout.OnRefreshListener, OnFooterListener {

    private LazyRecyclerView mListView;
    public SwipeRefreshLayout mRefreshLayout;

    private ProgressBar mProgressbar;
    private ErrorView mEmptyView;

    /**
     * The subclass's own adapter gets the change notices, while mWrappedAdapter is what the list
     * view shows, with header and footer around it.
     */
    private RecyclerView.Adapter mTimelineAdapter;
    /**
     * Created on the first getData call. onFooter reads the field directly and takes its last
     * element as the paging anchor.
     */
    private List<T> mData;

    protected LazySmartRecyclerAdapter mWrappedAdapter;

    /**
     * Kept as a field so onRefresh can re-enable paging after a pull.
     */
    private EndlessScrollListener mEndlessScrollListener;

    /**
     * Cleared, not disposed, in onDestroyView, so it can take new subscriptions if the view is
     * created again.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /** The parent given to onCreateView; subclasses rebuild the header inside it. */
    protected ViewGroup mContainer;


    public TimelineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Saved so onRefresh can build a new footer view with the same parent later.
        mContainer = container;

        mListView = (LazyRecyclerView) root.findViewById(R.id.list);
        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(org.belsaria.pashanhu.R.id.pull_to_refresh);
        mProgressbar = (ProgressBar) root.findViewById(org.belsaria.pashanhu.R.id.loading_spinner);
        mEmptyView = (ErrorView) root.findViewById(org.belsaria.pashanhu.R.id.empty_result);

        mRefreshLayout.setOnRefreshListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mListView.setLayoutManager(mLayoutManager);

        // Zero, the default from getDividerDrawable, means no divider. A subclass returns a
        // drawable resource to get one decoration in the layout's orientation.
        @DrawableRes int dividerRes = getDividerDrawable();
        if (dividerRes != 0) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getListView().getContext(),
                    mLayoutManager.getOrientation());
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), dividerRes));
            mListView.addItemDecoration(dividerItemDecoration);
        }

        mTimelineAdapter = buildListAdapter();
        mWrappedAdapter = new LazySmartRecyclerAdapter(mTimelineAdapter);
        mWrappedAdapter.setHeaderView(createHeaderView(inflater, container));
        mWrappedAdapter.setFooterView(createFooterView(inflater, container));
        new LazyRecyclerViewBrigde.LazyRecyclerViewBrigdeCreator()
                .set(mListView)
                .set(mWrappedAdapter);
        mListView.setAdapter(mWrappedAdapter);
        // The listener holds this fragment only weakly, so the list view does not keep the
        // fragment alive through it.
        mEndlessScrollListener = new EndlessScrollListener(this);
        mListView.addOnScrollListener(mEndlessScrollListener);

        return root;
    }

    public abstract RecyclerView.Adapter buildListAdapter();

    protected @DrawableRes
    int getDividerDrawable() {
        return 0;
    }

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    /**
     * Any layout returned here must contain the list, pull_to_refresh, loading_spinner and
     * empty_result views that onCreateView looks up.
     */
    public int getInflateLayout() {
        return org.belsaria.pashanhu.R.layout.fragment_timeline_list;
    }

    @Override
    protected int getContentLayout() {
        return getInflateLayout();
    }

    /**
     * Creates the list on first use and then hands out the same instance each time, so callers see
     * the list that refresh and paging change.
     */
    public List<T> getData() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        return mData;
    }

    public View createHeaderView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public View createFooterView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public void onRefresh() {
        // A pull reloads the first page from latest(). The list is replaced only when the result
        // has items, so an empty reply leaves the old rows in place.
        mDisposables.add(latest().subscribe(new Consumer<List<T>>() {
            @Override
            public void accept(@NonNull List<T> data) throws Exception {
                if (data != null && !data.isEmpty()) {
                    // Clearing and refilling keeps getData returning the same instance; after the
                    // full change notice the view jumps back to the top of the new page.
                    getData().clear();
                    getData().addAll(data);
                    mTimelineAdapter.notifyDataSetChanged();
                    ((LinearLayoutManager) mListView.getLayoutManager()).scrollToPositionWithOffset(0, 0);

                    // Fewer than ten items is taken as the whole data set. For example, 7 rows
                    // removes the footer, while 10 or more puts a freshly created footer back so
                    // paging can continue.
                    if (data.size() < 10) {
                        mWrappedAdapter.removeFooterView();
                    } else {
                        mWrappedAdapter.setFooterView(createFooterView(LayoutInflater.from(getContext()), mContainer));
                    }
                    // A new first page re-enables paging, even if the listener had turned itself
                    // off after an earlier load.
                    mEndlessScrollListener.setEnable(true);
                }
                // The spinner stops and onRefreshed runs whether or not items arrived, so
                // subclasses can react to an empty reply.
                mRefreshLayout.setRefreshing(false);
                onRefreshed(data);

                // After the hook runs, a list that is still empty gets no footer, so no load-more
                // row shows under nothing.
                if (getData() == null || getData().isEmpty()){
                    mWrappedAdapter.removeFooterView();
                }
            }
        }, new ExceptionAction(getContext()) {
            // The error goes to ExceptionAction first; then the refresh spinner is stopped so the
            // pull can be tried again.
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                mRefreshLayout.setRefreshing(false);
            }
        }));
    }

    public abstract Observable<List<T>> latest();

    protected RecyclerView.Adapter getTimelineAdapter(){
        return mTimelineAdapter;
    }

    protected RecyclerView getListView(){
        return mListView;
    }

    public void onRefreshed(List<T> data){

    }

    @Override
    public void onFooter(final EndlessScrollListener endlessScrollListener) {
        // The next page is requested relative to the last item held. For example, with 20 items,
        // more() gets the item at index 19.
        mDisposables.add(more(mData.get(mData.size() - 1)).subscribe(new Consumer<List<T>>() {
            @Override
            public void accept(List<T> data) throws Exception {
                if (data != null && !data.isEmpty()) {
                    int originSize = mData.size();
                    mData.addAll(data);
                    // Example: with 20 items and 5 new ones, the range starts at 20 with a count
                    // of 5.
                    mTimelineAdapter.notifyItemRangeInserted(originSize, data.size());
                    // The listener is re-enabled only after new rows are inserted. An empty page
                    // removes the footer and leaves the listener off, so scrolling stops asking
                    // for more.
                    endlessScrollListener.setEnable(true);
                } else {
                    mWrappedAdapter.removeFooterView();
                }
            }
        }, new ExceptionAction(getContext()) {
            // On error the listener stays disabled, so scrolling requests no further page until a
            // refresh with items re-enables it.
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                mRefreshLayout.setRefreshing(false);
            }
        }));
    }

    public abstract Observable<List<T>> more(T lastItem);

    @Override
    public void onDestroyView() {
        // Clearing here stops pending callbacks from touching views that are being torn down.
        mDisposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Notices when a downward scroll reaches the last position in the list and asks the weakly
     * held listener for more. It then disables itself until setEnable(true) is called.
     */
    public static final class EndlessScrollListener extends LazyRecyclerView.LazyOnScrollListener {
        private int visibleItemCount;
        private int totalItemCount;
        private int pastVisiblesItems;
        private boolean enable = true;
        private WeakReference<OnFooterListener> onFooterListenerRef;

        public EndlessScrollListener(OnFooterListener onFooterListener) {
            onFooterListenerRef = new WeakReference<>(onFooterListener);
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward motion counts, so scrolling up, or a pass with dy of zero, never
            // triggers a load.
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                totalItemCount = recyclerView.getLayoutManager().getItemCount();
                pastVisiblesItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                if (enable) {
                    // Example: 5 children visible from position 16 gives 21, which meets a total
                    // of 21, so the end has been reached.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        Log.v("...", "Last Item Wow !");
                        OnFooterListener onFooterListener = onFooterListenerRef.get();
                        // If the fragment has already been collected, the listener stays enabled
                        // and nothing is requested.
                        if (onFooterListener != null) {
                            onFooterListener.onFooter(this);
                            // Disabled after the call so the scroll events that follow do not
                            // request the same page again.
                            enable = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes an empty title and target with the action turned off, so no action shows beside the
     * message.
     */
    public void showEmptyView(String message){
        mEmptyView.setMessage(message);
        mEmptyView.setAction("","", false);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * The message and action are replaced only when non-empty, so a null or empty argument keeps
     * what the view showed before.
     */
    public void showErrorView(Drawable icon, String message, String actionTitle, String actionTarget){
        mEmptyView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(message)){
            mEmptyView.setMessage(message);
        }
        if (!TextUtils.isEmpty(actionTitle)) {
            mEmptyView.setAction(actionTitle, actionTarget, true);
        }
    }

    public void hideEmptyView(){
        mEmptyView.setVisibility(View.GONE);
    }
}
