/*
 * Shows a share board for text, a link or an image, and when a cell is tapped, sends the content
 * to the chosen platform. WeChat friend shares, and WeChat Moments shares for links and images, go
 * through the WXShare wrapper around the registered WeChat API. Other platforms go through Umeng
 * ShareAction, and copy-link writes to the clipboard. Each method builds a new dialog, wires a
 * listener that closes it after any tap, and shows it only when the activity is an
 * AppCompatActivity.
 */
package org.belsaria.pashanhu.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

class UmengShare {
    /**
     * Direct WeChat sender built from the API that JMFShareSDK registered.
     */
    private WXShare wxShare;

    /**
     * Created once by JMFShareSDK.init, so the WXShare built here serves every board.
     */
    public UmengShare(IWXAPI iwxapi) {
        wxShare = new WXShare(iwxapi);
    }

    /**
     * Text share: WeChat friends go through WXShare, and every other platform on the TEXT board,
     * Moments included, goes through ShareAction with plain text.
     */
    void shareText(final Activity activity, final String text) {
        final JMFShareDialog dialog = new JMFShareDialog();
        // setupShareBoard runs before show, so setupDialog sees the TEXT type and this listener
        // when it builds the grid.
        dialog.setupShareBoard(JMFShareDialog.TEXT, new JMFShareDialog.ShareItemListener() {
            @Override
            public void onClick(JMFShareDialog.ShareItem item) {
                // Enum constants compare by identity. A platform with no branch here skips sharing
                // and goes straight to the dismissal.
                if (item.platform == JMFShareDialog.SharePlatform.WEIXIN) {
                    wxShare.shareText(text);
                } else if (item.platform == JMFShareDialog.SharePlatform.WEIXIN_CIRCLE) {
                    // Moments text goes through Umeng rather than WXShare, unlike the friend
                    // branch above.
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withText(text)
                                             .share();
                } else if (item.platform == JMFShareDialog.SharePlatform.SINA) {
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA).withText(text).share();
                } else if (item.platform == JMFShareDialog.SharePlatform.DINGTALK) {
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.DINGTALK).withText(text)
                                             .share();
                } else if (item.platform == JMFShareDialog.SharePlatform.QQ) {
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).withText(text).share();
                } else if (item.platform == JMFShareDialog.SharePlatform.QZONE) {
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE).withText(text).share();
                } else if (item.platform == JMFShareDialog.SharePlatform.SMS) {
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.SMS).withText(text).share();
                } else if (item.platform == JMFShareDialog.SharePlatform.MORE) {
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.MORE).withText(text).share();
                }
                // Runs after every branch, so any tap closes the board, and the share call has
                // already started before the dismissal.
                dialog.dismiss();
            }
        });
        // If the activity is not an AppCompatActivity, the board is never shown and nothing is
        // shared, with no error raised.
        if (activity instanceof AppCompatActivity) {
            dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "ShareLink");
        }
    }

    /**
     * Link share: WeChat friends and Moments go through WXShare, most other platforms get one text
     * string built from the parts, and COPY puts only the link on the clipboard.
     */
    void shareLink(final Activity activity, final String link, final String title, final String description,
                   final Bitmap bitmap) {
        final JMFShareDialog dialog = new JMFShareDialog();
        dialog.setupShareBoard(JMFShareDialog.LINK, new JMFShareDialog.ShareItemListener() {
            @Override
            public void onClick(JMFShareDialog.ShareItem item) {
                if (item.platform == JMFShareDialog.SharePlatform.WEIXIN) {
                    // Passes null for the image argument; only the Moments branch below forwards
                    // the bitmap.
                    wxShare.shareLink(link, title, description, null);
                } else if (item.platform == JMFShareDialog.SharePlatform.WEIXIN_CIRCLE) {
                    wxShare.shareLinkCircle(link, title, description, bitmap);
                } else if (item.platform == JMFShareDialog.SharePlatform.SINA) {
                    // Weibo gets the link folded into the text. For example, title "News",
                    // description "Today" and link "u" give "News | Today u".
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA)
                                             .withText(title + " | " + description + " " + link)
                                             .share();
                } else if (item.platform == JMFShareDialog.SharePlatform.DINGTALK) {
                    // DingTalk alone also gets the title and target URL as separate fields,
                    // alongside the combined text.
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.DINGTALK)
                                             .withTitle(title)
                                             .withTargetUrl(link)
                                             .withText(title + " | " + description + " " + link)
                                             .share();
                } else if (item.platform == JMFShareDialog.SharePlatform.QQ) {
                    // QQ, SMS and MORE receive the same combined string as Weibo, as plain text
                    // without the bitmap.
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                                             .withText(title + " | " + description + " " + link)
                                             .share();
                } else if (item.platform == JMFShareDialog.SharePlatform.QZONE) {
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
                                             .withText(
                                                     title + " |  " + description + " " + link)
                                             .share();
                } else if (item.platform == JMFShareDialog.SharePlatform.SMS) {
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.SMS)
                                             .withText(title + " | " + description + " " + link)
                                             .share();
                } else if (item.platform == JMFShareDialog.SharePlatform.COPY) {
                    // The clipboard gets only the link, under the ClipData label given here, and a
                    // short toast confirms the copy.
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("jmf", link);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, "链接已复制", Toast.LENGTH_SHORT).show();
                } else if (item.platform == JMFShareDialog.SharePlatform.MORE) {
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.MORE)
                                             .withText(title + " | " + description + " " + link)
                                             .share();
                }
                dialog.dismiss();
            }
        });
        // Shown under the same fragment tag as the other two boards, and not shown at all for an
        // activity that is not an AppCompatActivity.
        if (activity instanceof AppCompatActivity) {
            dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "ShareLink");
        }
    }

    /**
     * Image share: WeChat friends and Moments go through WXShare with the bitmap alone, so the
     * description reaches only the ShareAction platforms.
     */
    void shareImage(final Activity activity, final Bitmap bitmap, final String description) {
        final JMFShareDialog dialog = new JMFShareDialog();
        dialog.setupShareBoard(JMFShareDialog.IMAGE, new JMFShareDialog.ShareItemListener() {
            @Override
            public void onClick(JMFShareDialog.ShareItem item) {
                if (item.platform == JMFShareDialog.SharePlatform.WEIXIN) {
                    wxShare.shareImage(bitmap);
                } else if (item.platform == JMFShareDialog.SharePlatform.WEIXIN_CIRCLE) {
                    wxShare.shareImageCircle(bitmap);
                } else if (item.platform == JMFShareDialog.SharePlatform.SINA) {
                    // Each ShareAction branch wraps the bitmap in a new UMImage bound to the
                    // activity and sends it with the description as text.
                    UMImage umImage = new UMImage(activity, bitmap);
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.SINA)
                                             .withText(description)
                                             .withMedia(umImage)
                                             .share();
                } else if (item.platform == JMFShareDialog.SharePlatform.DINGTALK) {
                    UMImage umImage = new UMImage(activity, bitmap);
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.DINGTALK)
                                             .withText(description)
                                             .withMedia(umImage)
                                             .share();
                } else if (item.platform == JMFShareDialog.SharePlatform.QQ) {
                    UMImage umImage = new UMImage(activity, bitmap);
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                                             .withText(description)
                                             .withMedia(umImage)
                                             .share();
                } else if (item.platform == JMFShareDialog.SharePlatform.QZONE) {
                    UMImage umImage = new UMImage(activity, bitmap);
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
                                             .withText(description)
                                             .withMedia(umImage)
                                             .share();
                } else if (item.platform == JMFShareDialog.SharePlatform.SMS) {
                    UMImage umImage = new UMImage(activity, bitmap);
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.SMS)
                                             .withText(description)
                                             .withMedia(umImage)
                                             .share();
                } else if (item.platform == JMFShareDialog.SharePlatform.MORE) {
                    UMImage umImage = new UMImage(activity, bitmap);
                    new ShareAction(activity).setPlatform(SHARE_MEDIA.MORE)
                                             .withMedia(umImage)
                                             .withText(description)
                                             .share();
                }
                // Closes the board after the share call returns, as the other two methods do.
                dialog.dismiss();
            }
        });
        if (activity instanceof AppCompatActivity) {
            dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "ShareLink");
        }
    }
}
