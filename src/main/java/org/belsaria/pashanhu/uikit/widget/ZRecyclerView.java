/*
 * Declares a public class with no members, not extending RecyclerView.
 */
package org.belsaria.pashanhu.uikit.widget;

public class ZRecyclerView {
}
