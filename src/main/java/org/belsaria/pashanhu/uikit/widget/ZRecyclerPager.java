/*
 * Declares a plain public class with no superclass or members.
 */
package org.belsaria.pashanhu.uikit.widget;

public class ZRecyclerPager {
}
