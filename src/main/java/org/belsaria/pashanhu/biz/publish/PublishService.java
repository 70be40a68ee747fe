/*
 * Uploads a post's images and attachments one at a time on the IntentService worker thread, then
 * sends the publish request. onHandleIntent reads the extras into fields, rejects a topic with
 * empty content or title, resets the upload state, shows an ongoing notification and calls
 * startUpload, then blocks on publishLatch. Each successful upload callback calls startUpload
 * again. Inline src images in HTML go first, then the attachments array by index, and when both
 * are exhausted requestPublish runs. The success, error and completion paths each end in
 * finishPublish, which releases the latch so onHandleIntent returns.
 */
package org.belsaria.pashanhu.biz.publish;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import cn.finalteam.toolsfinal.BitmapUtils;
import cn.finalteam.toolsfinal.io.FileUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.APIResult;
import org.belsaria.pashanhu.api.ExceptionAction;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.biz.publish.helper.PublishEvent;
import org.belsaria.pashanhu.common.utils.JMFBus;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.BackpressureStrategy;

import rx.Subscriber;
import rx.functions.Action1;

public class PublishService extends IntentService {
    public static final String TAG = "PublishService";
    private String mFragmentName = PublishTopicFragment.class.getName();
    private String HTML;
    private String title;
    private JSONArray attachments;
    /**
     * Holds the remote URLs from both inline images and attachments, in upload order;
     * requestPublish joins them into one parameter.
     */
    private JSONArray uploadedAttachments = new JSONArray();
    /**
     * Index of the next entry in attachments to upload; inline image uploads do not advance it.
     */
    private int uploadedAttachmentCount = 0;
    /**
     * Has a count of one, so the first countDown from any success or failure path releases
     * onHandleIntent.
     */
    private CountDownLatch publishLatch;
    private String ownerType;
    private String ownerId;

    //notification
    public static int notifyID = 15511;
    NotificationManager mNotificationManager;

    public PublishService() {
        super("PublishService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HTML = intent.getStringExtra("HTML");
        title = intent.getStringExtra("title");
        attachments = JSON.parseArray(intent.getStringExtra("attachments"));
        mFragmentName = intent.getStringExtra("fragment");
        ownerType = intent.getStringExtra("owner_type") == null ? OwnerType.NONE : intent.getStringExtra("owner_type");
        ownerId = intent.getStringExtra("owner_id") == null ? "" : intent.getStringExtra("owner_id");

        if (mFragmentName.equals(PublishTopicFragment.class.getName()) && (HTML == null || HTML.length() == 0)) {
            Toast.makeText(this, "发帖失败，内容不能为空", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "service 参数传递错误");
        } else if (mFragmentName.equals(PublishTopicFragment.class.getName()) && (title == null || title.length() == 0)) {
            Toast.makeText(this, "发帖失败，标题不能为空", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "service 参数传递错误");
        } else {
            // These fields live on the service instance and persist across intents, so they are
            // reset before each run.
            uploadedAttachments.clear();
            uploadedAttachmentCount = 0;
            publishLatch = new CountDownLatch(1);
            showNotification();
            startUpload();
            try {
                // The upload callbacks re-enter startUpload on their own, so the worker thread
                // waits here until finishPublish is reached. On interrupt, the flag is restored
                // and the method returns without waiting further.
                publishLatch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void startUpload() {
        // The match is lazy. For src="/a.jpg" followed by src="/b.jpg", the first find yields only
        // src="/a.jpg", and substring(5, length - 1) strips src=" and the closing quote to give
        // /a.jpg.
        Pattern pimages = Pattern.compile("src=\".*?\"");
        Matcher m = pimages.matcher(HTML);
        if (m.find()) {
            String matcherStr = m.group();
            String imagePath = matcherStr.substring(5, matcherStr.length() - 1);
            BitmapUtils.compressImage(imagePath);
            long fileSize = FileUtils.sizeOf(new File(imagePath));
            Log.e(TAG, "upload imagePath = " + imagePath + ", size = " + fileSize / 1024 + " KB");
            // The whole matched text is passed so uploadImage can replace exactly that attribute
            // in HTML.
            uploadImage(imagePath, matcherStr);
        } else if (attachments.size() > uploadedAttachmentCount) {
            int index = uploadedAttachmentCount;
            String filePath = attachments.getString(index);
            String compressedFilePath = filePath;
            // Only moment posts compress attachments; topic attachments upload from their original
            // path.
            if (mFragmentName.equals(PublishMomentFragment.class.getName())) {
                compressedFilePath = getCompressedFile(filePath);
            }
            uploadAttachment(compressedFilePath);
        } else {
            requestPublish();
        }
    }

    private String getCompressedFile(String filePath) {
        String compressedPath = filePath;
        // A path containing .jpg or .png gets a sibling copy, so /d/pic.png becomes
        // /d/piccompressed.jpg. A path already containing compressed.jpg is returned unchanged, so
        // it is not compressed twice.
        if ((filePath.contains(".jpg") || filePath.contains(".png")) && !filePath.contains("compressed.jpg")) {
            String fileName = filePath.substring(0, filePath.lastIndexOf("."));
            compressedPath = fileName + "compressed.jpg";
            BitmapUtils.compressImage(filePath, compressedPath, true, 512 * 1024);
        }
        return compressedPath;
    }

    private void deleteCompressedFile(String filePath) {
        // Only files carrying the compressed naming from getCompressedFile are removed, so the
        // originally picked images stay on disk.
        if (filePath.contains("compressed.jpg")) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void requestPublish() {
        String attachmentParam = "";
        // With no uploads, the parameter stays an empty string.
        if (uploadedAttachments.size() > 0) {
            String str = uploadedAttachments.toString();
            String[] stringArray = uploadedAttachments.toArray(new String[0]);
            StringBuilder sb = new StringBuilder();
            for (String stringItem : stringArray) {
                sb.append(stringItem).append(",");
            }
            // Drops the trailing comma, so URLs u1 and u2 give "u1,u2".
            attachmentParam = sb.substring(0, sb.length() - 1);

        }
        Log.e(TAG, "attachments = " + attachmentParam);

        Subscriber subscriber = new Subscriber() {
            @Override
            public void onCompleted() {
                // Releases the latch when the stream completes without emitting; after an onNext,
                // publishSuccess has already counted it down.
                finishPublish();
            }

            @Override
            public void onError(Throwable e) {
                uploadError("发帖失败" + e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                publishSuccess();
                MobclickAgent.onEvent(PublishService.this, "publish_" + mFragmentName);
            }
        };
        if (mFragmentName.equals(PublishTopicFragment.class.getName())) {
            // Topic posts send the title, owner type and id, and the content wrapped in a
            // paragraph element. Moment posts send only the content and the attachments.
            RxJavaInterop.toV1Observable(JMFApi.publishPost(title, "<p>" + HTML + "</p>", attachmentParam, ownerType, ownerId), BackpressureStrategy.BUFFER).subscribe(subscriber);
        } else if (mFragmentName.equals(PublishMomentFragment.class.getName())) {
            RxJavaInterop.toV1Observable(JMFApi.publishMoment(HTML, attachmentParam), BackpressureStrategy.BUFFER).subscribe(subscriber);
        } else {
            // Any other fragment name publishes nothing but still releases the latch.
            finishPublish();
        }
    }

    private void uploadAttachment(final String filePath) {
        RxJavaInterop.toV1Observable(JMFApi.uploadFile(filePath).map(APIResult::from), BackpressureStrategy.BUFFER)
                .subscribe(new Action1<APIResult>() {
                    @Override
                    public void call(APIResult apiResult) {
                        String url = apiResult.getData().getString("url");
                        Log.e(TAG, "uploadAttachment filePath " + filePath + " to " + url);
                        uploadedAttachments.add(url);
                        // The count is advanced before startUpload so the next call moves to the
                        // next attachment. The delete afterwards removes only a compressed copy.
                        uploadedAttachmentCount++;
                        deleteCompressedFile(filePath);
                        startUpload();
                    }
                }, new ExceptionAction(this) {
                    @Override
                    public void call(Throwable throwable) {
                        uploadError(throwable.getMessage());
                    }
                });
    }

    private void uploadImage(final String imagePath, final String matcherStr) {
        RxJavaInterop.toV1Observable(JMFApi.uploadFile(imagePath).map(APIResult::from), BackpressureStrategy.BUFFER)
                .subscribe(new Action1<APIResult>() {
                    @Override
                    public void call(APIResult apiResult) {
                        String url = apiResult.getData().getString("url");
                        Log.e(TAG, "uploadImage filePath " + imagePath + " to " + url);
                        // The replacement uses single quotes, so the src="..." pattern no longer
                        // matches it and the next startUpload finds the following image instead of
                        // this one.
                        HTML = HTML.replace(matcherStr, "src='" + url + "'");
                        uploadedAttachments.add(url);
                        startUpload();
                    }
                }, new ExceptionAction(this) {
                    @Override
                    public void call(Throwable throwable) {
                        uploadError(throwable.getMessage());
                    }
                });
    }


    public void uploadError(String errmsg) {
        Log.e(TAG, "uploadError " + errmsg);
        Toast.makeText(this, errmsg, Toast.LENGTH_SHORT).show();
        // The ongoing progress notification is removed, and an auto-cancelling failure notice is
        // posted under notifyID + 1 (15512) as a separate entry.
        mNotificationManager.cancel(notifyID);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("呃，发帖失败了")
                .setContentText("不好意思，发布失败。您可以稍等会再试试")
                .setTicker("呃，发帖失败") //通知首次出现在通知栏，带上升动画效果的
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).setOngoing(false)
                .setAutoCancel(true);
        Notification notification = mBuilder.build();
        mNotificationManager.notify(notifyID + 1, notification);
        // Releases the waiting worker thread; no retry is attempted.
        finishPublish();
    }


    private void publishSuccess() {
        Log.e(TAG, "publishSuccess");
        Log.e(TAG, "stopForeground");
        mNotificationManager.cancel(notifyID);
        Log.v("DEBUG", "thread " + Thread.currentThread());
        // Lets subscribers on the event bus react to the finished post.
        JMFBus.get().post(new PublishEvent());
        Toast.makeText(this, "发帖成功", Toast.LENGTH_SHORT).show();
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(80);
        finishPublish();
    }

    private void finishPublish() {
        if (publishLatch != null) {
            publishLatch.countDown();
        }
    }

    public void showNotification() {
        // mNotificationManager is assigned only here, so uploadError and publishSuccess depend on
        // showNotification having run first, as onHandleIntent ensures.
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Log.e(TAG, "AddNotification");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("发帖...")
                .setContentText("正在上传图片和附件，发布您的帖子")
                .setTicker("正在发帖...") //通知首次出现在通知栏，带上升动画效果的
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setOngoing(true);

        Notification notification = mBuilder.build();
        mNotificationManager.notify(notifyID, notification);
    }


    public static final class OwnerType {
        public static final String NONE = "";
        public static final String YANGWO = "circle";
    }
}
