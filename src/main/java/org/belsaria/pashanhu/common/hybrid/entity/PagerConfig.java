/*
 * Settings for a tabbed pager: its tab list, default index, indicator underline and which side the
 * header sits on.
 */
package org.belsaria.pashanhu.common.hybrid.entity;

import java.util.List;

public class PagerConfig {
    public static class TabItem {
        public String title;
        public String url;
        public String icon;
        public String selectedIcon;
    }

    public List<TabItem> items;
    public int current; //指定默认选中第几个导航项

    public boolean underline = true; //指示器是否有下划线

    public String gravity = "top"; //header显示在上方还是下方

}
