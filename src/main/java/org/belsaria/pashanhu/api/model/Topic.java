/*
 * Models one community post as received from the server: text, images, tags, author, an optional
 * participant, approval and pin flags, like and comment counts, and a few inline comments. Nested
 * static types describe those comments, the participant and related owners. Lists and nested
 * objects stay null when their keys are absent from the JSON.
 */
package org.belsaria.pashanhu.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Topic {

    public long id;
    public String title;
    public String summary;
    @SerializedName("created_time")
    public Date createdAt;

    public List<String> imgs;
    public List<String> srcImgs;
    public String type;
    @SerializedName("relation_type")
    public long relationType;
    public List<Relationship> relations;

    public List<String> tags;

    @SerializedName("owner_user_info")
    public UserInfo author;

    @SerializedName("participateUserInfo")
    public Adopter adopter; // 若是征集/招募帖，返回参与者信息,

    public boolean approved;

    @SerializedName("top")
    public boolean stick;

    @SerializedName("star_count")  // 点赞个数
    public int starCount;

    @SerializedName("comment_count")// 经验/评论个数,
    public int commentCount;

    @SerializedName("voted")
    public boolean bVote; // 是否点过赞,

    @SerializedName("vote_count")
    public int voteCount;

    @SerializedName("detail_url")
    public String url; // 一般为 null，仅文章类型是这个字段才有意义

    @SerializedName("comments")
    public List<CommentInfo> comments;

    public static class CommentInfo {
        public String content;
        @SerializedName("user_name")
        public String username;
        @SerializedName("nick_name")
        public String nickname;
        public String replyNickName;
        public String replyUserName;
    }

    public static class Adopter {
        @SerializedName("user_id")
        public long userId;
        @SerializedName("user_name")
        public String username;
        @SerializedName("nick_name")
        public String nick;
        @SerializedName("avatar_url")
        public String avatar;
        @SerializedName("enrollTime")
        public long timestamp; // 报名成功的时间戳
    }

    /**
     * Every field here is a String, ownerId included, unlike the numeric ids used by the other
     * types in this file.
     */
    public static class Relationship {
        public String ownerId;
        public String ownerType;
        public String ownerName;
        public String ownerUrl;
    }
}
