/*
 * Holds one topic for fastjson to fill, with two nested classes for its comment previews and
 * relation entries. LiveShow extends it without adding fields.
 */
package org.belsaria.pashanhu.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.List;

/**
 * 项目信息流数据 - 主题
 */
public class Topic implements Feed {
    @JSONField
    public long id;

    @JSONField(name = "detail_url")
    public String url;

    @JSONField(name = "top")
    public boolean stick;

    /**
     * fastjson converts the created_time value into a java.util.Date, while Comment keeps the same
     * key as a String.
     */
    @JSONField(name = "created_time")
    public Date createdAt;

    @JSONField
    public String title;

    @JSONField
    public String summary;

    @JSONField
    public List<String> tags;

    @JSONField
    public List<String> imgs;

    @JSONField
    public List<String> srcImgs;

    @JSONField(name = "comment_count")
    public int commentCount;

    @JSONField(name = "comments")
    public List<CommentInfo> comments;

    @JSONField(name = "vote_count")
    public int voteCount;

    @JSONField(name = "star_count")
    public int starCount;

    @JSONField(name = "isvoted")
    public boolean bVote;

    @JSONField(name = "owner_user_info")
    public UserInfo author;

    @JSONField
    public boolean approved;

    /**
     * Typed long here, while Project and Event read relation_type as a String.
     */
    @JSONField(name = "relation_type")
    public long relationType;

    @JSONField(name = "type")
    public String type;

    /**
     * One entry of the "relations" list, and every field is a String.
     */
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

    /**
     * Element type of comments; only the content text and the user_name key are kept.
     */
    public static class CommentInfo {
        @JSONField
        public String content;

        @JSONField(name = "user_name")
        public String username;
    }

    @JSONField(name = "relations")
    public List<Relationship> relations;
}
