/*
 * Binds a list footer item and wires load-more paging onto a RecyclerView. attach creates the
 * loading flag and a MultiTypeLoadMoreDelegate. The delegate's subject reports that flag and
 * forwards load requests to the caller's listener. The caller marks each load as started and
 * finished through setLoadingMore. The footer view itself carries no data.
 */
package org.belsaria.pashanhu.common.ui.paginate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

import me.drakeet.multitype.ItemViewBinder;

import org.belsaria.pashanhu.common.R;

/**
 * user have to provide a Footer Item
 */

public class FooterViewBinder extends ItemViewBinder<Footer, FooterViewBinder.FooterViewHolder> {
    private LoadMoreListener mListener;
    /**
     * Created in attach, so setLoadingMore must not be called before attach.
     */
    private AtomicBoolean mCurrentLoading;
    private MultiTypeLoadMoreDelegate mLoadMoreDelegate;

    @NonNull
    @Override
    protected FooterViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.layout_list_footer, parent, false);
        return new FooterViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull FooterViewHolder holder,
            @NonNull Footer item) {
        //nothing to do
    }

    public void attach(final RecyclerView listView, final LoadMoreListener listener) {
        mListener = listener;
        mCurrentLoading = new AtomicBoolean(false);
        mLoadMoreDelegate = new MultiTypeLoadMoreDelegate(new MultiTypeLoadMoreDelegate.LoadMoreSubject() {
            @Override
            public boolean isLoadingMore() {
                return mCurrentLoading.get();
            }

            @Override
            public void onLoadMore() {
                mListener.onLoadMore();
            }
        });
        mLoadMoreDelegate.attach(listView);
    }

    /**
     * The binder never sets this flag itself: the caller sets true when a load starts and false
     * when it ends, and isLoadingMore reports that value to the delegate.
     */
    public void setLoadingMore(boolean value) {
        mCurrentLoading.set(value);
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
