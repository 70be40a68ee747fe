/*
 * Describes one menu entry; enable starts true unless the data sets it.
 */
package org.belsaria.pashanhu.common.hybrid.entity;

public class MenuItem {
    public String title;
    public boolean enable = true;
    public String action;
    public String icon;//URL Path 路径
    public String titleColor;
}
