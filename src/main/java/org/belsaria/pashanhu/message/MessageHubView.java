package org.belsaria.pashanhu.message;

import org.belsaria.pashanhu.common.ui.paginating.PaginateView;

/**
 * Marker type for the message hub; it adds nothing to PaginateView.
 */
public interface MessageHubView extends PaginateView {
}
