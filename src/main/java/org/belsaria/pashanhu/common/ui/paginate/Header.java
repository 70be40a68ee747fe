/*
 * Empty marker item that HeaderViewBinder binds to a header row with no data.
 */
package org.belsaria.pashanhu.common.ui.paginate;

public class Header {
}
