/*
 * Keeps a MultiType list of rows with an optional header at the top and a load-more footer at the
 * end. replaceData resets the rows and appendData adds pages just before the footer. The footer
 * stays only while the last page was full, and its presence also gates further appends. The footer
 * binder owns the loading flag and the load-more trigger attached to a RecyclerView.
 */
package org.belsaria.pashanhu.biz.project.search;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.belsaria.pashanhu.common.ui.paginate.Footer;
import org.belsaria.pashanhu.common.ui.paginate.FooterViewBinder;
import org.belsaria.pashanhu.common.ui.paginate.Header;
import org.belsaria.pashanhu.common.ui.paginate.HeaderViewBinder;

class BaseListAdapter<T> extends MultiTypeAdapter {
  /**
   * A page of 20 or more rows means more may follow and keeps the footer; a page of 12 rows ends
   * pagination.
   */
  private static final int DEFAULT_PAGE_COUNT = 20;

  private Footer mFooter = new Footer();
  private FooterViewBinder mFooterBinder = new FooterViewBinder();
  private Header mHeader = new Header();
  private HeaderViewBinder mHeaderBinder = new HeaderViewBinder();

  private List<T> mWoList = new ArrayList<>();
  private Items mMultiTypeItems = new Items();

  public BaseListAdapter() {
    super();

    setItems(mMultiTypeItems);

    register(Footer.class, mFooterBinder);
    register(Header.class, mHeaderBinder);
  }

  public void replaceData(List<T> data) {
    // The caller's list is kept by reference and appendData adds to it; null leaves nothing to
    // append to, and clearing the items also drops any header.
    mWoList = data;

    mMultiTypeItems.clear();
    mMultiTypeItems.addAll(data != null ? data : new ArrayList<T>());

    if (data != null && data.size() >= DEFAULT_PAGE_COUNT) {
      mMultiTypeItems.add(mFooter);
    }

    notifyDataSetChanged();
  }

  public void appendData(List<T> data) {
    // A page that arrives after the list was cleared or pagination ended has no footer to follow.
    if (mWoList == null || !mMultiTypeItems.contains(mFooter)) {
      return;
    }
    mWoList.addAll(data);

    // The footer is the last item, so rows go in just before it: with 20 rows plus the footer, a
    // 20-row page lands at index 20 and the insert is reported from 41 - 20 - 1 = 20.
    mMultiTypeItems.addAll(mMultiTypeItems.size() - 1, data);

    if (data != null && data.size() >= DEFAULT_PAGE_COUNT) {
      notifyItemRangeInserted(mMultiTypeItems.size() - data.size() - 1, data.size());
    } else {
      mMultiTypeItems.remove(mFooter);
      // The new rows take the footer's place and follow it, so both the change and the count
      // have to reach the list.
      notifyDataSetChanged();
    }
  }

  /**
   * must invoke {@link #attachLoadingMore(RecyclerView,FooterViewBinder.LoadMoreListener)}
   * @param isLoading isLoading
   */
  public void setLoadingMore(boolean isLoading) {
    mFooterBinder.setLoadingMore(isLoading);
  }

  public void attachLoadingMore(RecyclerView listview, FooterViewBinder.LoadMoreListener listener) {
    mFooterBinder.attach(listview, listener);
  }

  public void showHeaderView(@LayoutRes int layoutRes) {
    // TODO replaceData 之后，需要重新显示 Header
    mHeaderBinder.setLayoutRes(layoutRes);

    if (mMultiTypeItems != null && !mMultiTypeItems.contains(mHeader)) {
      // The header goes in at index 0 and is added only once; hideHeaderView relies on it still
      // being there when it reports removal at 0.
      mMultiTypeItems.add(0, mHeader);
      notifyItemInserted(0);
    }
  }

  public void hideHeaderView() {
    if (mMultiTypeItems != null && mMultiTypeItems.contains(mHeader)) {
      mMultiTypeItems.remove(mHeader);
      notifyItemRemoved(0);
    }
  }
}
