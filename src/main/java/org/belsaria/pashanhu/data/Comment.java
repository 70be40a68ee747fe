/*
 * fastjson fills these public fields, and the annotated names map snake_case keys onto camelCase
 * fields.
 */
package org.belsaria.pashanhu.data;

import com.alibaba.fastjson.annotation.JSONField;

public class Comment {
    @JSONField(name = "reply_user_id")
    public long replyUserId;

    @JSONField(name = "reply_user_screen_name")
    public String replyUserScreenName;

    /**
     * Kept as raw text, unlike Topic.createdAt, which is a Date.
     */
    @JSONField(name = "created_time")
    public String createdAt;

    @JSONField
    public User author;

    @JSONField
    public String content;
}
