/*
 * Empty marker item that the list binds to the load-more footer row.
 */
package org.belsaria.pashanhu.common.ui.paginate;

public class Footer {
}
