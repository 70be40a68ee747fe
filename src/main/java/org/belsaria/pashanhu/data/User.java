/*
 * Plain user record filled by fastjson. user_id is read as a String, whereas UserInfo reads it as
 * a long.
 */
package org.belsaria.pashanhu.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class User {
    @JSONField(name = "user_id")
    public String uid;

    @JSONField
    public String username;

    @JSONField(name = "avatar")
    public String avatar;

    @JSONField(name = "created_time")
    public String createdAt;

    @JSONField
    public List<String> tags;

}
