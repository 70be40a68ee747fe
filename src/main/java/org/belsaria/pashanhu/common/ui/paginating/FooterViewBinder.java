/*
 * Binds the list's single Footer item to a row view. When a holder is created, it inflates the
 * shared header/footer container and moves the optional footer view into it. The footer view is
 * first detached from any earlier parent, since a view can belong to only one parent. On each
 * bind, the row height comes from the Footer's visibility flag, so a hidden footer stays in the
 * list but takes up no space.
 */
package org.belsaria.pashanhu.common.ui.paginating;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.drakeet.multitype.ItemViewBinder;

import org.belsaria.pashanhu.common.R;

public class FooterViewBinder extends ItemViewBinder<Footer, FooterViewBinder.Holder> {

    /**
     * May be null, in which case the row is just the empty container.
     */
    private View footerView;

    public FooterViewBinder(@Nullable View footerView) {
        this.footerView = footerView;
    }

    @NonNull
    @Override
    protected Holder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        ViewGroup container = (ViewGroup) inflater
                .inflate(R.layout.layout_header_footer, parent, false);
        if (footerView != null) {
            if (footerView.getParent() != null) {
                ((ViewGroup)footerView.getParent()).removeView(footerView);
            }
            container.addView(footerView);
        }

        return new Holder(container);
    }

    public View getView() {
        return footerView;
    }

    @Override
    protected void onBindViewHolder(@NonNull Holder holder, @NonNull Footer item) {
        holder.setContent(item);

    }

    static class Holder extends RecyclerView.ViewHolder {

        public Holder(View itemView) {
            super(itemView);
        }

        public void setContent(Footer footer) {
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // Collapsing the height to 0, instead of removing the item, keeps the item count
            // unchanged and keeps the footer at the last index.
            lp.height = footer.isVisible() ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            itemView.setLayoutParams(lp);
        }
    }

}
