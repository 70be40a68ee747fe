/*
 * Keeps an ordered list of menu items and passes open, close and toggle requests to a
 * DefaultAnimationHandler, created in the constructor, which animates the listed items. A request
 * made while an animation is running is ignored. Open or close is also skipped when it matches the
 * last requested direction.
 */
package org.belsaria.pashanhu.common.widget.CircularActionMenu;

import android.view.ViewGroup;

import java.util.ArrayList;

public class CircularMenu {
    private ArrayList<CircularMenuItem> mList = new ArrayList<CircularMenuItem>();
    private IAnimationHandler mHandler;

    public CircularMenu(ViewGroup rootView) {
        mHandler = new DefaultAnimationHandler(this);
    }

    public void open() {
        if (!isAnimationing()
                && ((DefaultAnimationHandler) mHandler).mCurrentType != DefaultAnimationHandler.ActionType.OPENING) {
            mHandler.open();
        }
    }

    public void close() {
        if (!isAnimationing()
                && ((DefaultAnimationHandler) mHandler).mCurrentType != DefaultAnimationHandler.ActionType.CLOSING) {
            mHandler.close();
        }
    }

    public void toggle() {
        if (!isAnimationing()) {
            // The last requested direction decides what toggle does: after an open it closes, and
            // after a close, which is the starting state, it opens.
            if (((DefaultAnimationHandler) mHandler).mCurrentType == DefaultAnimationHandler.ActionType.OPENING)
                mHandler.close();
            else if (((DefaultAnimationHandler) mHandler).mCurrentType == DefaultAnimationHandler.ActionType.CLOSING)
                mHandler.open();
        }
    }

    public boolean isAnimationing() {
        return mHandler.isAnimationing();
    }

    public void setListener(ICircularMenuListener listener) {
        mHandler.setCircularMenuListener(listener);
    }

    public CircularMenu addItem(CircularMenuItem item) {
        mList.add(item);
        return this;
    }

    public ArrayList<CircularMenuItem> getItemList() {
        return mList;
    }
}
