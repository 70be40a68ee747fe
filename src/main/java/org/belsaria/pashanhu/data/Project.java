/*
 * Carries one project record for fastjson to fill. Like Event and Topic, it implements Feed, and
 * it shares Event's "top" to stick and "detailUrl" to url mappings.
 */
package org.belsaria.pashanhu.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 项目信息
 */
public class Project implements Feed {
    @JSONField
    public long id;

    @JSONField(name = "title")
    public String title;

    @JSONField
    public String address;

    @JSONField
    public String slogan;

    @JSONField
    public String desc;

    @JSONField
    public String summary;

    @JSONField
    public String cover;

    @JSONField
    public long gmtCreate;

    @JSONField
    public long gmtModified;

    @JSONField(name = "top")
    public boolean stick;

    /**
     * A String here, while Topic reads the same key into a long.
     */
    @JSONField(name = "relation_type")
    public String relation_type;

    @JSONField(name = "detailUrl")
    public String url;

    @JSONField(name = "owner_user_info")
    public UserInfo userInfo;

    @JSONField(name = "star_count")
    public int starCount;
}
