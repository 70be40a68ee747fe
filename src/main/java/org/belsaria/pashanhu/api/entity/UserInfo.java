/*
 * Describes a user as the server sends it, decoded by fastjson, plus a helper that turns the
 * numeric follow relation into display text.
 */
package org.belsaria.pashanhu.api.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class UserInfo {
    @JSONField
    public int level;
    @JSONField(name = "user_name")
    public String username;
    @JSONField(name = "level_rank")
    public String levelRank;
    @JSONField(name = "avatar_url")
    public String avatar;
    @JSONField(name = "nick_name")
    public String nick;
    @JSONField(name = "user_id")
    public long userId;
    @JSONField(name = "level_pic")
    public String levelPic;
    @JSONField(name = "relationType")
    public int relationType;
    @JSONField(name = "isMySelf")
    public boolean isSelf;
    @JSONField(name = "isOfficialUser")
    public boolean isOfficialUser;
    @JSONField
    public List<String> tags;


    /**
     * Maps relationType to a label through the switch. The values 2, 3 and 4 yield text. The value
     * 1, the default 0 when the key is absent, and any other value yield an empty string, never
     * null.
     */
    public String getDisplayRelation() {
        // 1-未关注对方，2-已关注对方，3-对方关注自己，4-相互关注
        String relation = "";
        switch (relationType) {
            case 1:
                relation = "";
                break;
            case 2:
                relation = "我关注了TA";
                break;
            case 3:
                relation = "TA关注了我";
                break;
            case 4:
                relation = "相互关注";
                break;
            default:
                relation = "";
        }

        return relation;
    }
}
