/*
 * Called when the list reaches its end, with the scroll listener so it can be re-enabled later.
 */
package org.belsaria.pashanhu.common.fragment.timeline;

public interface OnFooterListener {
    void onFooter(final TimelineFragment.EndlessScrollListener endlessScrollListener);
}
