/*
 * Carries one activity entry that fastjson fills from JSON and marks it as a Feed. Fields with a
 * bare @JSONField use their own Java name as the key.
 */
package org.belsaria.pashanhu.data;

import com.alibaba.fastjson.annotation.JSONField;

public class Event implements Feed {
    @JSONField
    public long id;

    @JSONField
    public long projectId;

    @JSONField
    public String title;

    @JSONField
    public String desc;

    @JSONField
    public String summary;

    @JSONField
    public String address;

    @JSONField
    public String coordinateX;

    @JSONField
    public String coordinateY;

    @JSONField
    public long gmtStart;

    @JSONField
    public long gmtEnd;

    @JSONField
    public String cover;

    @JSONField
    public String tags;

    @JSONField
    public long gmtCreate;

    @JSONField
    public long gmtModified;

    @JSONField
    public boolean approved;

    /**
     * Read from camelCase "detailUrl", whereas Topic reads "detail_url".
     */
    @JSONField(name = "detailUrl")
    public String url;

    @JSONField(name = "top")
    public boolean stick;

    @JSONField
    public String relation_type;

    /**
     * Keys here are camelCase, while Project reads its count from "star_count".
     */
    @JSONField(name = "starCount")
    public int starCount;

    @JSONField(name = "commentCount")
    public int commentCount;

    @JSONField(name = "owner_user_info")
    public UserInfo userInfo;
}
