/*
 * A vertical container that accepts only CellItem children and, once inflated from XML,
 * interleaves one-pixel grey dividers between them.
 */
package org.belsaria.pashanhu.uikit.cellview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.belsaria.pashanhu.uikit.R;

public class CellListView extends LinearLayout {

    public CellListView(Context context) {
        super(context);
    }

    public CellListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CellListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Builds a full-width one-pixel line. withMargin insets it by the cell's left and right
     * padding dimensions, so inner dividers line up with cell content.
     */
    private View createDivider(boolean withMargin) {
        View view = new View(getContext());
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                1
        );
        if (withMargin) {
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.padding_left_cell_item);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_right_cell_item);
        }
        view.setBackgroundColor(Color.parseColor("#e0e0e0"));
        view.setLayoutParams(params);

        return view;
    }

    /**
     * For cells A, B and C, dividers go in at index 0 without margin, then at 2 and 4 with margin,
     * giving D A D B D C. One divider without margin is then appended. With no children only that
     * last divider is added, and a non-CellItem child throws before its divider is inserted.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // each inserted divider shifts the next cell one position further
        for (int i = 0; i < getChildCount(); i += 2) {
            View child = getChildAt(i);
            if (!(child instanceof CellItem)) {
                throw new RuntimeException("Illegal child view, child in JMFCellListView must be JMFCellItem");
            }
            addView(createDivider(i != 0), i);
        }
        addView(createDivider(false), getChildCount());
    }
}
