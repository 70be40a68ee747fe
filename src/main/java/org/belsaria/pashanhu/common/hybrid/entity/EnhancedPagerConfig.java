/*
 * Pager settings plus one fixed title-and-url item, which fastjson fills from the JSON key
 * "stick".
 */
package org.belsaria.pashanhu.common.hybrid.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class EnhancedPagerConfig extends PagerConfig {
    public static class FixedItem {
        public String title;
        public String url;
    }

    public int current = 0;//指定默认选中第几个tab

    @JSONField(name = "stick")
    public FixedItem fixedItem;
}
