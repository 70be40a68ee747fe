/*
 * Publishes one post in the background for each intent. It takes a TopicDraft, uploads every
 * locally referenced image, rewrites the HTML to point at the uploaded URLs, then posts the
 * result. uploadImageOrPublish handles one image per pass and calls itself again from the upload
 * callback until no double-quoted src is left, then calls publishResult. The uploads and the post
 * finish asynchronously, so the worker thread waits on publishLatch, which onPublishSuccess or
 * onPublishFailed releases. topic, uploadedAttachments and publishLatch are shared by these steps,
 * and onHandleIntent resets them for each intent.
 */
package org.belsaria.pashanhu.topic.publish;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.orhanobut.hawk.Hawk;

import id.zelory.compressor.Compressor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.bus.JMFBus;
import org.belsaria.pashanhu.common.crash.CrashReporter;
import org.belsaria.pashanhu.common.hybrid.entity.Broadcast;
import org.belsaria.pashanhu.topic.R;
import org.belsaria.pashanhu.topic.data.source.TopicRepository;

public class PublishService extends IntentService {
    public static final String TAG = "PublishService";

    /**
     * Its content is rewritten in place as each image is uploaded.
     */
    private TopicDraft topic;

    /**
     * Remote URLs of uploaded images in upload order, later joined into the attachments parameter.
     */
    private JSONArray uploadedAttachments = new JSONArray();

    /** Released when the current publish succeeds or fails. */
    private CountDownLatch publishLatch;

    //id为了定位一个消息
    public static int notifyID = 15511;
    /**
     * Set in onHandleIntent; the success and failure handlers need it set before they run.
     */
    private NotificationManager notificationManager;

    /**
     * IntentService handles intents one at a time on a single worker thread, so the fields above
     * serve one publish at a time.
     */
    public PublishService() {
        super("PublishService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //获取打包数据
        this.topic = (TopicDraft) intent.getSerializableExtra("topic");
        if(this.topic == null || this.topic.content == null || this.topic.content.length() == 0){
            Toast.makeText(this, "发帖失败，正文不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, a notification is only shown on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("jmf_publish", "发帖", NotificationManager.IMPORTANCE_LOW));
        }
        notificationManager.notify(notifyID, new NotificationCompat.Builder(this, "jmf_publish")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("发帖...")
                .setContentText("正在上传图片和附件，发布您的帖子")
                .setTicker("正在发帖...")
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setOngoing(true)    //设置不可移除
                .build());
        Toast.makeText(getApplicationContext(), "发布中", Toast.LENGTH_SHORT).show();
        // Resetting both keeps the URLs and the latch of an earlier intent out of this one.
        uploadedAttachments = new JSONArray();
        publishLatch = new CountDownLatch(1);
        uploadImageOrPublish();
        try {
            // Blocks the worker thread until a result handler counts down; returning earlier would
            // let the service stop while upload and post callbacks are still pending. On interrupt
            // the flag is restored and the method returns.
            publishLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void uploadImageOrPublish(){
        // Matches only double-quoted src attributes; uploaded images are rewritten with single
        // quotes, so each pass finds the next image that is still local.
        Pattern srcPattern = Pattern.compile("src=\".*?\"");
        Matcher srcMatcher = srcPattern.matcher(topic.content);
        if (srcMatcher.find()) {
            // For src="/sdcard/a.jpg" the group is the whole attribute, and cutting the
            // five-character prefix and the closing quote leaves /sdcard/a.jpg.
            String matcherStr = srcMatcher.group();
            //去掉 src=" 前缀和结尾的双引号
            String imgPath = matcherStr.substring(5, matcherStr.length() - 1);

            try {
                File actualImage = new File(imgPath);
                // Scales to at most 1280 pixels wide at quality 90, writing a file with an x_
                // prefix, so a.jpg becomes x_a.jpg.
                String compressPath = new Compressor(this)
                        .setMaxWidth(1280)
                        .setQuality(90)
                        .compressToFile(actualImage, "x_" + actualImage.getName())
                        .getAbsolutePath();

                if (!TextUtils.isEmpty(compressPath)) {
                    uploadImage(compressPath, matcherStr);
                } else {
                    onPublishFailed("图片索引失败");
                }
            } catch (IOException e) {
                e.printStackTrace();
                // If compression throws, the uncompressed file is uploaded instead, with the same
                // attribute to replace.
                uploadImage(imgPath, matcherStr);
            }
        } else {
            // No local image is left, or there never was one, so the post goes out.
            publishResult();
        }
    }

    private void uploadImage(String compressPath, String srcAttribute){
        TopicRepository.getInstance()
                .uploadFile(compressPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    String imgUrl = JSON.parseObject(result.getData()).getString("url");
                    // replace() rewrites every occurrence of this exact attribute, so repeated
                    // copies of one image are uploaded once. The single quotes keep srcPattern from
                    // finding it again.
                    topic.content = topic.content.replace(srcAttribute, "src='" + imgUrl + "'");

                    uploadedAttachments.add(imgUrl);
                    // Each success starts the next pass, so images upload one after another, never
                    // in parallel.
                    uploadImageOrPublish();
                }, new ExceptionAction(){
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        // An upload error ends the whole publish with the error's message; no
                        // further images are tried.
                        onPublishFailed(throwable.getMessage());
                    }
                });
    }

    private void publishResult(){
        List<String> attachments = new ArrayList<>();
        String attachmentsParam = "";
        // Joins the URLs with commas and drops the trailing one, so [u1, u2] gives "u1,u2"; with
        // no uploads the parameter stays empty.
        if(uploadedAttachments.size() > 0){
            String[] attaches = uploadedAttachments.toArray(new String[0]);

            StringBuilder buf = new StringBuilder();
            for(String item : attaches){
                buf.append(item).append(",");
                attachments.add(item);
            }
            attachmentsParam = buf.substring(0, buf.length() - 1);
        }
        Log.v(TAG, "attachments = " + attachmentsParam);

        TopicRepository.getInstance().publishPost(this.topic.title, "<p>" + this.topic.content + "</p>",
                attachmentsParam, this.topic.ownerType, this.topic.ownerId
        ).subscribe(result -> {
            onPublishSuccess();
        }, new ExceptionAction() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onPublishFailed("发帖失败" + throwable.getMessage());
                // Failures of the post itself, unlike upload failures, are also reported to
                // CrashReporter.
                CrashReporter.onError("publish.failed", throwable);
            }
        });
    }

    /**
     * Replaces the progress notification with a dismissible one under notifyID + 1, so the two ids
     * never collide. Tapping it opens the app's publish page through the belsaria deep link. It
     * shows the title, or the content when the title is empty. It needs notificationManager and
     * publishLatch from onHandleIntent. The final countdown releases the waiting worker thread.
     */
    public void onPublishFailed(String error){
        Log.e(TAG, "uploadError " + error);
        Toast.makeText(PublishService.this, error, Toast.LENGTH_SHORT).show();
        notificationManager.cancel(notifyID);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("belsaria://?page=" + JMFEnvironment.getDomainWithScheme() + "/app/publish.html"));
        PendingIntent pendingIntent = PendingIntent.getActivity(Globals.getApplication(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        notificationManager.notify(notifyID + 1, new NotificationCompat.Builder(PublishService.this, "jmf_publish")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("呃，发帖失败了")
                .setContentText(!TextUtils.isEmpty(topic.title) ? topic.title : topic.content)
                .setTicker("呃，发帖失败")    //状态栏提示
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent)
                .setOngoing(false)    //设置可移除
                .setAutoCancel(true)    //当被点击后，自动把通知移除。
                .build());
        publishLatch.countDown();
    }

    /**
     * Sends a topic.published broadcast on JMFBus and deletes the saved draft, so the editor opens
     * empty next time; the countdown lets onHandleIntent return.
     */
    private void onPublishSuccess(){
        notificationManager.cancel(notifyID);    //从通知管理器删除
        Toast.makeText(Globals.getApplication(), "发帖成功", Toast.LENGTH_SHORT).show();
        JMFBus.get().post(new Broadcast("topic.published"));

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(80);

        Hawk.delete("draft.topic");
        publishLatch.countDown();
    }
}
