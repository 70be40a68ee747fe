/*
 * Bus message asking AttachmentService to cancel the running upload of the attachment with this
 * id.
 */
package org.belsaria.pashanhu.topic.attachment;

public class AttachmentUploadCancelEvent {
    private long attachmentId;

    public AttachmentUploadCancelEvent(long attachmentId) {
        this.attachmentId = attachmentId;
    }

    public long getAttachmentId() {
        return attachmentId;
    }
}
