/*
 * Immutable holder of one pushed message's id, title and content. All three are set once in the
 * constructor, with no null checks, and read through getters.
 */
package org.belsaria.pashanhu.servicehub.components;

/**
 * A data message delivered by push, as passed between components.
 */
public class PushMessage {
    private final String messageId;
    private final String title;
    private final String content;

    public PushMessage(String messageId, String title, String content) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
