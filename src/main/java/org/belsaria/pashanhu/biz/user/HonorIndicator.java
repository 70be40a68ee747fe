/*
 * Pager indicator whose items are badge views numbered from 1 by position.
 */
package org.belsaria.pashanhu.biz.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.belsaria.pashanhu.uikit.RecyclerPagerIndicator;

public class HonorIndicator extends RecyclerPagerIndicator {
    public HonorIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createIndicatorItem(int position) {
        final HonorBadgeIndicatorItem view = new HonorBadgeIndicatorItem(getContext());
        // Positions are zero-based, so the first page shows 1.
        view.setNumber(position + 1);
        return view;
    }
}
