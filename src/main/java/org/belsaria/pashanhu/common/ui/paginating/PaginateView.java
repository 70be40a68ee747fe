/*
 * The contract between a paging presenter and its list screen. latest and more start loading the
 * first or the next page. The other methods let the presenter push results and set refresh,
 * paging, loading and error state.
 */
package org.belsaria.pashanhu.common.ui.paginating;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.belsaria.pashanhu.common.ui.framework.mvp.BaseView;

public interface PaginateView extends BaseView {

    public void latest();

    public void more();

    public void registerAdapterItems(MultiTypeAdapter adapter);

    /**
     * Sets or clears the in-progress flag that blocks further next-page requests; it must be
     * cleared once a page has been handled.
     */
    public void setLoadingMore(boolean enable);

    public void setRefreshing(boolean refreshing);

    public void setRefreshable(boolean enabled);

    /**
     * True hides the footer and stops next-page requests.
     */
    public void setEnd(boolean end);

    public void showItems(@NonNull List items);

    public void appendItems(@NonNull List moreItems);

    public void showEmpty();

    public void showNoMore();

    public void showLoadingView();

    public void hideLoadingView(boolean animate);

    public void showErrorView(Drawable drawable, String message, String actionText, String targetUrl);

    public void hideErrorView();
}
