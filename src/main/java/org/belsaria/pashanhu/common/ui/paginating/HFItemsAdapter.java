/*
 * Keeps a MultiTypeAdapter's item list framed by one Header at index 0 and one Footer at the last
 * index, with the data items in between. Each marker is drawn by its own binder, and a binder is
 * swapped by registering a new one for that class. The set, append, prepend and remove methods
 * change the data while keeping the frame in place, and each sends the matching RecyclerView
 * notification. getDataItems returns the slice between the two markers.
 */
package org.belsaria.pashanhu.common.ui.paginating;

import android.support.annotation.NonNull;
import android.view.View;

import java.util.Iterator;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class HFItemsAdapter extends MultiTypeAdapter{

    private Header header = new Header();
    private Footer footer = new Footer();
    /**
     * With null views, the header and footer rows are empty containers until setHeaderView or
     * setFooterView builds new binders.
     */
    private HeaderViewBinder headerViewBinder = new HeaderViewBinder(null);
    private FooterViewBinder footerViewBinder = new FooterViewBinder(null);

    public HFItemsAdapter() {
        super(new Items());
        ((Items) getItems()).add(0, header);
        ((Items) getItems()).add(footer);
        register(Header.class, headerViewBinder);
        register(Footer.class, footerViewBinder);
    }

    /**
     * Builds a new binder around the view and registers it for Header; no notify call is made
     * here.
     */
    public void setHeaderView(View headerView) {
        headerViewBinder = new HeaderViewBinder(headerView);
        register(Header.class, headerViewBinder);
    }

    public void setFooterView(View footerView) {
        footerViewBinder = new FooterViewBinder(footerView);
        register(Footer.class, footerViewBinder);
    }

    public Header getHeader() {
        return header;
    }

    public Footer getFooter() {
        return footer;
    }

    /**
     * For example, with the items [Header, a, b, Footer] the count is 4, so start is 1 and end is
     * 3, giving [a, b]. The result is a subList view backed by the adapter's own list.
     */
    public List<?> getDataItems() {
        int start = 0;
        if (getItems().get(0) instanceof Header) {
            start = 1;
        }
        int end = getItems().get(getItemCount() - 1) instanceof Footer ?
                getItemCount() - 1 : getItemCount();

        return getItems().subList(start, end);
    }

    /**
     * A null argument leaves only the header and footer.
     */
    public void setDataItems(List<?> items) {
        getItems().clear();
        ((Items) getItems()).add(header);
        if (items != null) {
            ((Items) getItems()).addAll(items);
        }
        ((Items) getItems()).add(footer);

        notifyDataSetChanged();
    }

    /**
     * Items that equal an element already in the adapter are removed from the caller's list
     * through its iterator, so the list passed in must support removal. The rest go just before
     * the footer: with [Header, a, b, Footer] the count is 4, so they are inserted at index 3.
     */
    public void appendDataItems(@NonNull List<?> items) {
        int originalSize = getItemCount();
        Iterator<?> iterator = items.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (getItems().contains(item)) {
                iterator.remove();
            }
        }

        ((Items) getItems()).addAll(originalSize - 1, items);
        notifyItemRangeInserted(originalSize - 1, items.size());
    }

    /**
     * Inserts directly after the header at index 1, with no duplicate filtering.
     */
    public void prependDataItems(List<?> items) {
        ((Items) getItems()).addAll(1, items);
        notifyItemRangeInserted(1, items.size());
    }

    public <T> void removeItem(T item) {
        // remove(Object) drops the first equal element, which is the same position indexOf found,
        // so the notified index matches.
        int index = getItems().indexOf(item);
        if (index != -1) {
            getItems().remove(item);
            notifyItemRemoved(index);
        }
    }

    public boolean isEmpty() {
        List<?> dataItems = getDataItems();
        return dataItems == null || dataItems.isEmpty();
    }

    /**
     * The footer is always the last item, so its position is the count minus 1.
     */
    public void notifyFooterChange() {
        notifyItemChanged(getItemCount() - 1);
    }

    public void notifyHeaderChange() {
        notifyItemChanged(0);
    }
}
