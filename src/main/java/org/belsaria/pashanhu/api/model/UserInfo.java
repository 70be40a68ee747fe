/*
 * Holds profile and relationship data for one user, with JSON keys renamed for Gson.
 * getDisplayRelation turns the numeric relationType code into a display label.
 */
package org.belsaria.pashanhu.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserInfo {
    @SerializedName("user_id")
    public long userId;
    @SerializedName("nick_name")
    public String nick;
    @SerializedName("user_name")
    public String username;
    @SerializedName("avatar_url")
    public String avatar;
    public int level;
    public int relationType; // 1 代表不互相不关注，2 代表我关注了TA，3 代表TA关注了 我，4代表互相关注

    @SerializedName("zhimaCertified")
    public boolean zhimaCertified;
    @SerializedName("zhimaEpCertified")
    public boolean zhimaEpCertified;
    @SerializedName("zhimaEpScore")
    public int zhimaEpScore;
    @SerializedName("isMySelf")
    public boolean isSelf;
    public boolean isOfficialUser;
    public List<String> tags;

    @SerializedName("level_rank")
    public String levelRank;
    @SerializedName("level_pic")
    public String levelPic;

    /**
     * Codes 2, 3 and 4 map to labels. Code 1 and any unknown code, such as 0 when the key is
     * absent, return an empty string rather than null, so callers can show the result directly.
     */
    public String getDisplayRelation() {
        switch (relationType) {
            case 2:
                return "我关注了TA";
            case 3:
                return "TA关注了我";
            case 4:
                return "相互关注";
            default:
                return "";
        }
    }

}
