/*
 * Bus message AttachmentService sends for each upload stage. It carries the id, state and percent,
 * plus a failure text on UPLOAD_ERROR and the server's Attachment on UPLOAD_COMPLETED. The
 * constructor always replaces the UPLOADING default of state.
 */
package org.belsaria.pashanhu.topic.attachment;

import org.belsaria.pashanhu.topic.attachment.api.model.Attachment;

public class AttachmentUploadEvent {
    private long attachmentId;
    private int progress;
    /**
     * Set only by the upload's error handler; the unreadable-file path leaves it null.
     */
    private String failedMessage;
    private int state = Attachment.UPLOADING;
    private Attachment result;

    public AttachmentUploadEvent(long attachmentId, int state, int progress) {
        this.attachmentId = attachmentId;
        this.state = state; // 0: upload finished, 1: upload waiting, 2: uploading, 3: upload succeed, 4: upload failed, 5: upload canceled
        this.progress = progress;
    }

    public long getAttachmentId() {
        return attachmentId;
    }

    public int getProgress() {
        return progress;
    }

    public String getFailedMessage() {
        return failedMessage;
    }

    public int getState() {
        return state;
    }

    public void setFailedMessage(String failedMessage) {
        this.failedMessage = failedMessage;
    }

    public Attachment getResult() {
        return result;
    }

    public void setResult(Attachment result) {
        this.result = result;
    }
}
