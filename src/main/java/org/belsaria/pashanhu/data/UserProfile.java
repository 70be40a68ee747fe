/*
 * Profile record for fastjson. Several Java names differ from their keys, such as area from region
 * and brief from introduction.
 */
package org.belsaria.pashanhu.data;

import com.alibaba.fastjson.annotation.JSONField;

public class UserProfile {
    @JSONField(name = "username")
    public String userName;

    @JSONField(name = "real_name")
    public String realName;

    @JSONField(name = "region")
    public String area;

    @JSONField
    public String province;

    @JSONField
    public String city;

    @JSONField(name = "introduction")
    public String brief;

    @JSONField(name = "organization")
    public String organization;

    @JSONField(name = "subject")
    public String subject;

    @JSONField(name = "profile_url")
    public String url;

    /**
     * The counts are typed String, so any arithmetic needs a parse first. started_count lands in
     * followCount.
     */
    @JSONField(name = "started_count")
    public String followCount;

    @JSONField(name = "voted_count")
    public String votedCount;


    @JSONField(name = "avatar")
    public String avatar;

    @JSONField
    public String level;

    @JSONField(name = "level_name")
    public String levelName;
}
