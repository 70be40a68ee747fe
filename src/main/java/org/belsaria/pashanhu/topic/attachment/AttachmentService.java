/*
 * Uploads attachments passed in start intents, one RxJava upload per intent. Every stage is
 * reported as an AttachmentUploadEvent on RxBus and shown in a notification keyed by attachment
 * id. Each started attachment is also kept in a Hawk list under "uploading_attachments"; that
 * entry is updated with progress and removed when its upload ends, and onDestroy deletes the whole
 * key. uploadingDisposables maps ids to live uploads so an AttachmentUploadCancelEvent from the
 * bus can dispose one, and the service stops itself once the map is empty.
 */
package org.belsaria.pashanhu.topic.attachment;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.orhanobut.hawk.Hawk;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.common.api.APIException;
import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.utils.RxBus;
import org.belsaria.pashanhu.topic.R;
import org.belsaria.pashanhu.topic.attachment.api.model.Attachment;
import org.belsaria.pashanhu.topic.attachment.api.source.AttachmentRepository;

public class AttachmentService extends Service {
    /**
     * Live uploads keyed by attachment id. An entry is added after subscribing and removed on
     * cancel or in doFinally, and an empty map is the cue to stop the service.
     */
    Map<Long, Disposable> uploadingDisposables = new HashMap<>();
    private Disposable cancelEventDisposable;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cancelEventDisposable = RxBus.instance().asFlowable()
                .ofType(AttachmentUploadCancelEvent.class)
                .subscribe(event -> {
                    // Cancels only an upload that is still in the map and not yet disposed. The
                    // entry is removed before dispose, because dispose runs the upload's
                    // doFinally, which clears the Hawk entry and stops the service once the map is
                    // empty. Listeners then get UPLOAD_CANCELED with progress 0, and the
                    // notification for that id is cleared.
                    if (uploadingDisposables.containsKey(event.getAttachmentId())) {
                        Disposable disposable = uploadingDisposables.get(event.getAttachmentId());
                        if (disposable != null && !disposable.isDisposed()) {
                            uploadingDisposables.remove(event.getAttachmentId());
                            disposable.dispose();
                            AttachmentUploadEvent uploadEvent = new AttachmentUploadEvent(event.getAttachmentId(), Attachment.UPLOAD_CANCELED, 0);
                            RxBus.instance().send(uploadEvent);
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel((int) event.getAttachmentId());
                        }
                    }
                });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("attachment")) {
            Attachment attachment = (Attachment) intent.getSerializableExtra("attachment");
            // An intent without "publicityId" uploads with 0.
            int publicityId = intent.getIntExtra("publicityId", 0);
            appendUploadingAttachment(attachment);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from Android O, so older versions post without
            // creating one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("CHANNEL_JMF_OPERATION", "运行状态", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
            Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
            // Tapping the notification fires a VIEW intent on the app's own scheme, pointing at
            // the upload page on the current domain.
            notificationIntent.setData(Uri.parse("belsaria://?page=" + JMFEnvironment.getDomainWithScheme() + "/app/attachment-upload.html"));
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            Notification notification = new NotificationCompat.Builder(this, "CHANNEL_JMF_OPERATION")
                    .setSmallIcon(R.drawable.ic_attachment_upload)
                    .setContentTitle("正在上传附件...")
                    .setContentText(attachment.name)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .build();
            // The notification id is the attachment id cast to int. The cancel and failure calls
            // below use the same cast, so they act on this notification.
            notificationManager.notify((int) attachment.id, notification);

            try {
                // Opened here so that a file that cannot be read fails before any request; the
                // upload opens it again for each write.
                getContentResolver().openInputStream(Uri.parse(attachment.uploadFileUri)).close();
                // The upload runs on the io scheduler and delivers its result on the main thread.
                // The first event, sent on subscription, carries the attachment's stored progress.
                Disposable disposable = AttachmentRepository.getInstance()
                        .uploadAttachment(
                                () -> getContentResolver().openInputStream(Uri.parse(attachment.uploadFileUri)),
                                attachment.name,
                                attachment.size,
                                publicityId,
                                (bytesWritten, contentLength) -> new Handler(Looper.getMainLooper()).post(() -> {
                                    // Computed in long before dividing so large sizes do not
                                    // overflow int. For example, 1536 of 4096 bytes gives 153600 /
                                    // 4096 = 37.
                                    attachment.progress = (int) (100L * bytesWritten / contentLength) ;
                                    attachment.state = Attachment.UPLOADING;
                                    updateUploadingAttachment(attachment);
                                    RxBus.instance().send(new AttachmentUploadEvent(attachment.id, Attachment.UPLOADING, attachment.progress));
                        }))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(d -> RxBus.instance().send(new AttachmentUploadEvent(attachment.id, Attachment.UPLOADING, attachment.progress)))
                        .doFinally(() -> {
                            // doFinally runs after success, error or dispose, so every way an
                            // upload ends clears its map and Hawk entries before checking whether
                            // any upload is left.
                            removeUploadingAttachment(attachment);
                            if (uploadingDisposables.isEmpty()) {
                                stopForeground(true);
                                stopSelf();
                            }
                        })
                        .subscribe(result -> {
                            // On success the progress notification is cleared, and
                            // UPLOAD_COMPLETED is sent at 100 with the server's Attachment as its
                            // result.
                            notificationManager.cancel((int) attachment.id);
                            AttachmentUploadEvent event = new AttachmentUploadEvent(attachment.id, Attachment.UPLOAD_COMPLETED, 100);
                            event.setResult(result);
                            RxBus.instance().send(event);
                        }, new ExceptionAction() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The base ExceptionAction handles the error first. Code 170100
                                // then gets the attachment-limit message, and any other error gets
                                // the generic failure text.
                                super.accept(throwable);
                                String errorMessage = "文件上传失败";
                                if (throwable instanceof APIException && ((APIException) throwable).getCode() == 170100) {
                                    errorMessage = "最多上传 5 个附件";
                                }
                                AttachmentUploadEvent event = new AttachmentUploadEvent(attachment.id, Attachment.UPLOAD_ERROR, 0);
                                event.setFailedMessage(errorMessage);
                                RxBus.instance().send(event);
                                // Reuses the attachment's notification id, replacing the ongoing
                                // entry with one that can be dismissed and opens the same page.
                                Notification failNotification = new NotificationCompat.Builder(AttachmentService.this, "CHANNEL_JMF_OPERATION")
                                        .setSmallIcon(R.drawable.ic_attachment_upload)
                                        .setContentTitle("上传失败")
                                        .setContentText(attachment.name)
                                        .setOngoing(false)
                                        .setAutoCancel(true)
                                        .setContentIntent(pendingIntent)
                                        .build();
                                notificationManager.notify((int) attachment.id, failNotification);
                            }
                        });
                // Stored only after subscribe returns, so a cancel event that arrives before this
                // line finds no entry.
                uploadingDisposables.put(attachment.id, disposable);
            } catch (IOException e) {
                e.printStackTrace();
                RxBus.instance().send(new AttachmentUploadEvent(attachment.id, Attachment.UPLOAD_ERROR, 0));
                notificationManager.cancel((int) attachment.id);
                removeUploadingAttachment(attachment);
                if (uploadingDisposables.isEmpty()) {
                    stopSelf();
                }
            }
        }
        // After the system kills the service it recreates it with a null intent, which the check
        // at the top turns into a no-op.
        return START_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        // Destroying the service forgets every stored uploading attachment, finished or not.
        Hawk.delete("uploading_attachments");
        if (cancelEventDisposable != null) {
            cancelEventDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Reads, changes and writes back the whole Hawk list. The same attachment started twice is
     * stored twice.
     */
    private void appendUploadingAttachment(Attachment attachment) {
        List<Attachment> uploadingAttachments = Hawk.get("uploading_attachments", new ArrayList<>());
        uploadingAttachments.add(attachment);
        Hawk.put("uploading_attachments", uploadingAttachments);
    }

    private void updateUploadingAttachment(Attachment attachment) {
        List<Attachment> uploadingAttachments = Hawk.get("uploading_attachments", new ArrayList<>());
        // The lookup goes through Attachment.equals. When nothing matches, the list is written
        // back unchanged.
        int index = uploadingAttachments.indexOf(attachment);
        if (index != -1) {
            uploadingAttachments.set(index, attachment);
        }
        Hawk.put("uploading_attachments", uploadingAttachments);
    }

    private void removeUploadingAttachment(@NonNull Attachment attachment) {
        uploadingDisposables.remove(attachment.id);
        List<Attachment> uploadingAttachments = Hawk.get("uploading_attachments", new ArrayList<>());
        Attachment matchedItem = null;
        // Matches by id rather than by equals. If several entries share the id, each call removes
        // only the last of them.
        for (Attachment item : uploadingAttachments) {
            if (item.id == attachment.id) {
                matchedItem = item;
            }
        }
        if (matchedItem != null) {
            uploadingAttachments.remove(matchedItem);
        }
        Hawk.put("uploading_attachments", uploadingAttachments);
    }
}
