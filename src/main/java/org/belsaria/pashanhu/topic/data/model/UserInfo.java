/*
 * fastjson model of a user profile; JSONField names map server keys onto the fields.
 * getDisplayRelation turns the numeric relationType into a short display label.
 */
package org.belsaria.pashanhu.topic.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class UserInfo {
    @JSONField(name = "user_id")
    public long userId;
    @JSONField(name = "user_name")
    public String username;
    @JSONField(name = "nick_name")
    public String nick;
    @JSONField(name = "level_pic")
    public String levelPic;
    @JSONField
    public List<String> tags;
    @JSONField
    public int level;
    @JSONField(name = "level_rank")
    public String levelRank;
    @JSONField(name = "avatar_url")
    public String avatar;
    @JSONField(name = "isOfficialUser")
    public boolean isOfficialUser;
    @JSONField(name = "zhimaCertified")
    public boolean zhimaCertified;
    @JSONField(name = "zhimaEpScore")
    public int zhimaEpScore;
    @JSONField(name = "zhimaEpCertified")
    public boolean zhimaEpCertified;
    @JSONField(name="isMySelf")
    public boolean isSelf;
    @JSONField(name = "relationType")
    public int relationType;

    public UserInfo() {
    }

    /**
     * Returns a fixed label for relationType 2, 3 or 4. A value of 1, and any other value
     * including the default 0, gives an empty string. For example, relationType 4 yields the third
     * label.
     */
    public String getDisplayRelation() {
        String relationText = "";
        switch (relationType) {
            case 1:
                relationText = "";
                break;
            case 2:
                relationText = "我关注了TA";
                break;
            case 3:
                relationText = "TA关注了我";
                break;
            case 4:
                relationText = "相互关注";
                break;
            default:
        }
        return relationText;
    }
}
