// Stand-in for the Umeng share SDK's ShareAction (not served by any registry). share() does what a
// share comes down to without the vendor SDK: it hands the text, title, link and image to the
// platform's app through an Android intent (SMS: an smsto: intent with the text as body; a
// platform whose app is not installed, or MORE: the system share chooser) and keeps the last share.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private static ShareAction lastShare;

    private final Activity activity;
    private SHARE_MEDIA platform = SHARE_MEDIA.MORE;
    private String text;
    private String title;
    private String targetUrl;
    private UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public void share() {
        String body = text;
        if (targetUrl != null && (body == null || !body.contains(targetUrl))) {
            body = body == null ? targetUrl : body + " " + targetUrl;
        }
        Intent intent;
        if (platform == SHARE_MEDIA.SMS) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", body);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            if (body != null) {
                intent.putExtra(Intent.EXTRA_TEXT, body);
            }
            if (title != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            Uri image = imageUri();
            if (image != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, image);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (platform.getPackageName() != null) {
                intent.setPackage(platform.getPackageName());
                if (intent.resolveActivity(activity.getPackageManager()) == null) {
                    intent.setPackage(null);
                }
            }
            if (intent.getPackage() == null) {
                intent = Intent.createChooser(intent, title);
            }
        }
        synchronized (ShareAction.class) {
            lastShare = this;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
            // no app on the device takes this share
        }
    }

    private Uri imageUri() {
        if (media == null || media.getBitmap() == null) {
            return null;
        }
        try {
            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), media.getBitmap(),
                    title, text);
            return uri == null ? null : Uri.parse(uri);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The last share handed to a platform, or null. */
    public static synchronized ShareAction getLastShare() {
        return lastShare;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public UMImage getMedia() {
        return media;
    }
}
