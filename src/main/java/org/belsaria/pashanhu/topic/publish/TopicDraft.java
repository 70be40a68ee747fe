/*
 * Serializable holder for a post's title, HTML body and owner, passed to PublishService as an
 * Intent extra and stored as the Hawk draft.
 */
package org.belsaria.pashanhu.topic.publish;

import java.io.Serializable;

public class TopicDraft implements Serializable {
    String title;
    String content;
    String ownerId;
    String ownerType;

    public TopicDraft(String title, String content, String ownerType, String ownerId) {
        this.title = title;
        this.content = content;
        this.ownerType = ownerType;
        this.ownerId = ownerId;
    }
}
