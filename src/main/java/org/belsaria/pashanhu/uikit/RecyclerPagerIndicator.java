package org.belsaria.pashanhu.uikit;

import android.graphics.Color;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of items, one per page of a {@link RecyclerPager}; the item of the selected page is
 * selected and fully opaque, the others are dimmed. Subclasses supply their own items through
 * {@link #createIndicatorItem(int)}.
 */
public class RecyclerPagerIndicator extends LinearLayout {

    private static final float UNSELECTED_ALPHA = 0.4F;

    public RecyclerPagerIndicator(Context context) {
        this(context, null);
    }

    public RecyclerPagerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds one item per adapter item and selects the pager's current page. Called again after
     * the adapter's data changes, it rebuilds the row.
     */
    public void attachToRecyclerView(RecyclerPager pager) {
        removeAllViews();
        RecyclerView.Adapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        int margin = (int) (getResources().getDisplayMetrics().density * 4);
        for (int i = 0; i < count; i++) {
            View item = createIndicatorItem(i);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            addView(item, lp);
        }
        onPageSelected(pager.getCurrentPosition());
    }

    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            item.setSelected(i == position);
            item.setAlpha(i == position ? 1F : UNSELECTED_ALPHA);
        }
    }

    /**
     * The default item is an 8dp dot.
     */
    protected View createIndicatorItem(int position) {
        int size = (int) (getResources().getDisplayMetrics().density * 8);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.WHITE);
        dot.setSize(size, size);
        View view = new View(getContext());
        view.setBackground(dot);
        view.setMinimumWidth(size);
        view.setMinimumHeight(size);
        return view;
    }
}
