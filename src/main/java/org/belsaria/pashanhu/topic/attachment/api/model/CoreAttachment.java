/*
 * Serializable attachment record shared with the server. The JSONField names map fields to the
 * keys fileName, mime, username and ctime when fastjson reads or writes it, and the other fields
 * keep their own names as keys.
 */
package org.belsaria.pashanhu.topic.attachment.api.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CoreAttachment implements Serializable {
    @NonNull
    public long id;
    @JSONField(name = "fileName")
    @NonNull
    public String name;
    @NonNull
    public long size;
    @JSONField(name = "mime")
    @NonNull
    public String mimeType;
    @JSONField(name = "username")
    public String userName;
    @JSONField(name = "ctime")
    @Nullable
    public long createdAt;
    @Nullable
    public String url;
    public CoreAttachment(long id, @NonNull String name, @NonNull long size, @NonNull String mimeType,
                      long createdAt) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.mimeType = mimeType;
        this.createdAt = createdAt;
    }

    /**
     * Attachment's no-arg constructor calls this one implicitly, and the fields keep their
     * defaults until they are assigned.
     */
    public CoreAttachment() {
    }

}
