/*
 * Connects AttachmentsView to AttachmentRepository and to the upload service. The list fetch and
 * server delete run on the io scheduler and report back on the main thread. Uploads are handed to
 * AttachmentService by Intent, and their state comes back as AttachmentUploadEvent on RxBus, which
 * subscribeUploadingEvent dispatches by state. All Rx subscriptions go into one
 * CompositeDisposable, which detachView disposes. Cancelling also edits the Hawk list
 * "uploading_attachments", which the activity merges into its rows.
 */
package org.belsaria.pashanhu.topic.attachment;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.common.ui.framework.mvp.BasePresenter;
import org.belsaria.pashanhu.common.utils.RxBus;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.topic.attachment.api.model.Attachment;
import org.belsaria.pashanhu.topic.attachment.api.source.AttachmentRepository;

public class AttachmentsPresenter extends BasePresenter<AttachmentsView> {
    private final AttachmentRepository repository;
    /**
     * This container is never recreated, so after detachView any new subscription is disposed as
     * soon as it is added.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public AttachmentsPresenter() {
        repository = AttachmentRepository.getInstance();
    }

    @Override
    public void detachView() {
        // Every subscription here, including the RxBus one, ends when the view detaches, before
        // the view is dropped, so a doFinally run by the disposal still finds it. A disposable
        // added to an already disposed CompositeDisposable is disposed at once.
        if(compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        super.detachView();
    }

    public void fetchAttachments(int publicityId) {
        LoginComponentService service = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
        // When the user is not logged in, no request is made and the loading view is never shown,
        // only the message.
        if(service.isLogin()) {
            getMvpView().showLoadingView(true);
            compositeDisposable.add(repository.fetchAttachmentList(publicityId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((attachments) -> {
                        getMvpView().showResult(attachments);
                        // The loading view is hidden on both the success path and the error path,
                        // and in each case after the result or message has been delivered.
                        getMvpView().showLoadingView(false);
                    }, (throwable) -> {
                        // Falls back to a fixed text when the throwable has no message or an empty
                        // one.
                        getMvpView().showMessage(TextUtils.isEmpty(throwable.getMessage()) ? "获取失败" : throwable.getMessage());
                        getMvpView().showLoadingView(false);
                    }));
        } else {
            getMvpView().showMessage("尚未登录");
        }
    }

    public void subscribeUploadingEvent() {
        compositeDisposable.add(RxBus.instance().asFlowable()
                .ofType(AttachmentUploadEvent.class)
                .subscribe((event) -> {
                    // 5: 取消, 4: 失败, 3: 成功, 其余为上传进度
                    if(event.getState() == Attachment.UPLOAD_CANCELED) {
                        getMvpView().onAttachmentCanceled(event.getAttachmentId());
                    } else if(event.getState() == Attachment.UPLOAD_ERROR) {
                        getMvpView().onAttachmentFailed(event.getAttachmentId(), event.getFailedMessage());
                    } else if(event.getState() == Attachment.UPLOAD_COMPLETED) {
                        getMvpView().onAttachmentCompleted(event.getAttachmentId(), event.getResult());
                    } else {
                        getMvpView().onAttachmentProgressChange(event.getAttachmentId(), event.getProgress());
                    }
                }, (throwable) -> {
                    getMvpView().showMessage(throwable.getMessage());
                }));
    }

    /**
     * 上传附件
     * @param context
     * @param attachment
     * @param publicityId
     */
    public void uploadAttachment(Context context, @NonNull Attachment attachment, int publicityId) {
        // The attachment travels as an Intent extra, so Attachment must be Parcelable or
        // Serializable for this putExtra call to compile.
        Intent service = new Intent(context, AttachmentService.class);
        service.putExtra("attachment", attachment);
        service.putExtra("publicityId", publicityId);
        context.startService(service);
    }

    /**
     * 删除服务端实际文件
     * @param attachmentId
     */
    public void deleteAttachment(long attachmentId) {
        getMvpView().showLoadingView(true);
        compositeDisposable.add(repository.deleteAttachment(attachmentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    getMvpView().showLoadingView(false);
                })
                .subscribe((result) -> {
                    // 删除成功后删除本地附件
                    getMvpView().onAttachmentDeleted(attachmentId);
                }, (throwable) -> {
                    getMvpView().showMessage("删除失败");
                }));
    }

    /**
     * 取消上传中的文件
     * @param attachmentId
     */
    public void cancelUploadingAttachment(long attachmentId) {
        // The cache entry is removed first, so a cancelled upload is not merged back by the
        // activity's next showResult. Then the row is removed from the view, and only then is the
        // cancel event posted on RxBus for the service.
        removeUploadingAttachment(attachmentId);
        getMvpView().onAttachmentCanceled(attachmentId);
        RxBus.instance().send(new AttachmentUploadCancelEvent(attachmentId));
    }

    /**
     * 删除后台记录
     * @param attachmentId
     */
    private void removeUploadingAttachment(@NonNull long attachmentId) {
        // Read-modify-write of the whole Hawk list. Of several entries with the id, only the last
        // one found is removed, and the list is written back even when nothing matched.
        List<Attachment> uploadingAttachments = Hawk.get("uploading_attachments", new ArrayList<>());
        Attachment waitingAttachment = null;
        for(Attachment item : uploadingAttachments) {
            if(item.id == attachmentId) {
                waitingAttachment = item;
            }
        }
        if(waitingAttachment != null) {
            uploadingAttachments.remove(waitingAttachment);
        }
        Hawk.put("uploading_attachments", uploadingAttachments);
    }
}
