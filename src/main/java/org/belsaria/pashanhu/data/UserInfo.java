/*
 * Author details that feed items read from owner_user_info. user_id arrives as a long, and the
 * avatar comes from avatar_url.
 */
package org.belsaria.pashanhu.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 用户信息
 */
public class UserInfo {
    @JSONField(name = "user_id")
    public long userId;

    @JSONField(name = "user_name")
    public String username;

    @JSONField(name = "level_pic")
    public String levelPic;

    @JSONField(name = "level_rank")
    public String levelRank;

    @JSONField(name = "avatar_url")
    public String avatar;

    /**
     * Kept as text, beside the separate level_pic and level_rank strings.
     */
    @JSONField
    public String level;

    @JSONField
    public List<String> tags;
}
