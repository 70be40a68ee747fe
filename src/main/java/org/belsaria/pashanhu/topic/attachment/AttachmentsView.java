/*
 * Contract the presenter uses to drive the attachment screen: list display, loading and capacity
 * state, messages, and upload callbacks keyed by attachment id. showPickDialog and
 * onAttachmentPicked lead into appendUploadingAttachment.
 */
package org.belsaria.pashanhu.topic.attachment;

import android.net.Uri;

import java.util.List;

import org.belsaria.pashanhu.common.ui.framework.mvp.BaseView;
import org.belsaria.pashanhu.topic.attachment.api.model.Attachment;

public interface AttachmentsView extends BaseView {
    void showResult(List<Attachment> attachments);

    void showAttachmentCapacityFull();

    void showAttachmentCapacityAvailable();

    void showMessage(String msg);

    void showLoadingView(boolean show);

    void showPickDialog();

    void appendUploadingAttachment(Uri uri);

    void onAttachmentProgressChange(long attachmentId, int progress);

    void onAttachmentCompleted(long attachmentId, Attachment result);

    void onAttachmentFailed(long attachmentId, String msg);

    void onAttachmentDeleted(long attachmentId);

    void onAttachmentCanceled(long attachmentId);

    void onAttachmentPicked(Uri uri);
}
