/*
 * Carries one event feed item decoded by fastjson, which fills the public fields from JSON keys,
 * using the annotation name where one is given and the field name otherwise.
 */
package org.belsaria.pashanhu.api.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class Event implements Feed {
    @JSONField(name = "starCount")
    public int starCount;
    @JSONField
    public String title;
    @JSONField(name = "detailUrl")
    public String url;
    @JSONField
    public String cover;
    @JSONField
    public boolean approved;
    @JSONField
    public String summary;
    @JSONField(name = "owner_user_info")
    public UserInfo userInfo;
    @JSONField(name = "commentCount")
    public int commentCount;
    @JSONField
    public String address;
    @JSONField
    public String relation_type;
    /**
     * Both coordinates are kept as strings, so fastjson does no numeric parsing on them.
     */
    @JSONField
    public String coordinateX;
    @JSONField
    public String coordinateY;
    @JSONField
    public String tags;
    @JSONField
    public long id;
    @JSONField(name = "top")
    public boolean stick;
    @JSONField
    public long gmtCreate;
    @JSONField
    public long gmtStart;
    @JSONField
    public long gmtEnd;
    @JSONField
    public long gmtModified;
    @JSONField
    public long projectId;
    @JSONField
    public String desc;
}
