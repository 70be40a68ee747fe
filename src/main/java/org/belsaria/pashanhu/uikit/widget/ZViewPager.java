package org.belsaria.pashanhu.uikit.widget;

/**
 * Declares a plain public class with no superclass or members.
 */
public class ZViewPager {
}
