/*
 * Holds a bottom tab's title, target url and two icons.
 */
package org.belsaria.pashanhu.common.hybrid.entity;

public class BottomTabItem {
    public String title;
    public String url;
    public String icon;
    public String selectedIcon;
}
