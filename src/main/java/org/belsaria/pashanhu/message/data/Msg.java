/*
 * Holds one message-box entry parsed by fastjson from the msgs array. Each public field maps to
 * the JSON key named in its annotation, or to its own name when none is given.
 */
package org.belsaria.pashanhu.message.data;

import com.alibaba.fastjson.annotation.JSONField;

public class Msg {

    @JSONField
    public String type;

    @JSONField(name = "msg_id")
    public long id;

    @JSONField(name = "send_time")
    public String sendTime;

    @JSONField
    public String content;

    @JSONField(name = "sender_nickname")
    public String senderNick;

    @JSONField(name = "sender_username")
    public String senderName;

    @JSONField(name = "sender_avatar")
    public String senderAvatar;

    @JSONField(name = "data_type")
    public String bizType;

    @JSONField
    public boolean unread;

    @JSONField(name = "target_url")
    public String targetUrl;

    @JSONField(name = "join_url")
    public String joinUrl;

    @JSONField(name = "isJoined")
    public boolean isJoined;
}
