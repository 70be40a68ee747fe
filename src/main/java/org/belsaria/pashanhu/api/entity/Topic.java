/*
 * Models a topic feed item as decoded by fastjson, with nested types for its preview comments, its
 * linked owners and an enrolled participant. The server mixes snake_case keys such as
 * comment_count with camelCase ones such as participateUserInfo, so each mapping follows the
 * annotation rather than the field name.
 */
package org.belsaria.pashanhu.api.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.List;

public class Topic implements Feed {


    /**
     * Gives the shape of each entry in comments; replyUserName and replyNickName use their own
     * field names as JSON keys.
     */
    public static class CommentInfo {
        @JSONField
        public String content;
        @JSONField(name = "user_name")
        public String username;
        @JSONField(name = "nick_name")
        public String nickname;
        @JSONField
        public String replyUserName;
        @JSONField
        public String replyNickName;
    }

    public static class Relationship {
        @JSONField(name = "ownerId")
        public String ownerId;
        @JSONField(name = "ownerName")
        public String ownerName;
        @JSONField(name = "ownerType")
        public String ownerType;
        @JSONField(name = "ownerUrl")
        public String ownerUrl;
    }

    public static class Adopter {
        @JSONField(name = "avatar_url")
        public String avatar;
        @JSONField(name = "user_id")
        public long userId;
        @JSONField(name = "user_name")
        public String username;
        @JSONField(name = "nick_name")
        public String nick;
        @JSONField(name = "enrollTime")
        public long timestamp;
    }

    /**
     * fastjson turns the created_time value, whether a millisecond timestamp or a date string it
     * recognizes, into a java.util.Date.
     */
    @JSONField(name = "created_time")
    public Date createdAt;
    @JSONField(name = "comments")
    public List<CommentInfo> comments;
    @JSONField(name = "comment_count")
    public int commentCount;
    @JSONField
    public List<String> imgs;
    @JSONField
    public List<String> srcImgs;
    @JSONField(name = "type")
    public String type;
    @JSONField(name = "owner_user_info")
    public UserInfo author;
    @JSONField(name = "vote_count")
    public int voteCount;

    @JSONField
    public long id;
    @JSONField
    public String title;
    @JSONField
    public List<String> tags;
    @JSONField(name = "detail_url")
    public String url;
    @JSONField
    public String summary;
    @JSONField(name = "top")
    public boolean stick;
    @JSONField
    public boolean approved;


    @JSONField(name =  "star_count")
    public int starCount;
    @JSONField(name = "voted")
    public boolean bVote;
    /**
     * Held as a long, whereas UserInfo keeps its own relationType as an int.
     */
    @JSONField(name = "relation_type")
    public long relationType;
    @JSONField(name = "relations")
    public List<Relationship> relations;
    /**
     * A single object rather than a list; it stays null when participateUserInfo is absent.
     */
    @JSONField(name = "participateUserInfo")
    public Adopter adopter;

}
