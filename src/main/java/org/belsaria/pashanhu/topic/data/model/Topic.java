/*
 * Plain fastjson model of a topic as the server returns it, including its author, an adopter,
 * comments and related owners. Each named JSONField maps a server key, snake_case or camelCase,
 * onto the field. A bare JSONField keeps the field name as the key. The nested classes hold only
 * data and have no behavior.
 */
package org.belsaria.pashanhu.topic.data.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.List;

public class Topic {
    @JSONField
    public String type;
    @JSONField
    public String title;
    @JSONField(name = "detail_url")
    public String url;
    /**
     * fastjson converts the created_time value into a Date.
     */
    @JSONField(name= "created_time")
    public Date createdAt;
    @JSONField(name = "star_count")
    public int starCount;
    @JSONField(name = "comment_count")
    public int commentCount;
    @JSONField(name= "vote_count")
    public int voteCount;
    @JSONField
    public List<String> srcImgs;
    @JSONField
    public List<String> imgs;
    @JSONField
    public long id;
    @JSONField(name = "owner_user_info")
    public UserInfo author;
    @JSONField(name = "participateUserInfo")
    public Adopter adopter;
    @JSONField
    public String summary;
    @JSONField
    public List<String> tags;
    /**
     * The key voted fills bVote and the key top fills stick, so search for those keys rather than
     * the field names.
     */
    @JSONField(name = "voted")
    public boolean bVote;
    @JSONField(name = "top")
    public boolean stick;
    @JSONField
    public boolean approved;
    @JSONField(name = "comments")
    public List<CommentInfo> comments;
    @JSONField(name = "relation_type")
    public long relationType;
    @JSONField(name = "relations")
    public List<Relationship> relations;

    /**
     * Filled from participateUserInfo. Its enrollTime is kept as a raw long, unlike Topic's
     * createdAt, which is read as a Date.
     */
    public static class Adopter {
        @JSONField(name = "user_id")
        public long userId;
        @JSONField(name = "user_name")
        public String username;
        @JSONField(name = "nick_name")
        public String nick;
        @JSONField(name = "enrollTime")
        public long timestamp;
        @JSONField(name = "avatar_url")
        public String avatar;
    }

    public static class Relationship {
        @JSONField(name = "ownerType")
        public String ownerType;
        @JSONField(name = "ownerId")
        public String ownerId;
        @JSONField(name = "ownerName")
        public String ownerName;
        @JSONField(name = "ownerUrl")
        public String ownerUrl;
    }

    /**
     * Mixes key styles: user_name and nick_name fill the commenter's names, while replyUserName
     * and replyNickname fill the names of the user being replied to.
     */
    public static class CommentInfo {
        @JSONField(name = "user_name")
        public String username;
        @JSONField
        public String replyUserName;
        @JSONField(name = "nick_name")
        public String nickname;
        @JSONField(name = "replyNickname")
        public String replyNickName;
        @JSONField
        public String content;
    }

}
