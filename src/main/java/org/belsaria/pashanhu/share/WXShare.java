/*
 * Each share method builds a WXMediaMessage and hands it to send with a scene: session for a chat,
 * timeline for Moments. Text, link and image shares differ in the media object they wrap and in
 * whether a thumbnail is attached. send returns what sendReq returns, and the share methods
 * discard that result.
 */
package org.belsaria.pashanhu.share;

import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Shares straight through the WeChat SDK: to a chat (session) or to Moments (timeline). A thumbnail
 * is scaled down to THUMB_SIZE, because WeChat refuses thumbnails over 32 KB.
 */
class WXShare {
    /**
     * Thumbnails are scaled to 120 by 120 pixels whatever the source's aspect ratio.
     */
    private static final int THUMB_SIZE = 120;
    private IWXAPI iwxapi;

    public WXShare(IWXAPI iwxapi) {
        this.iwxapi = iwxapi;
    }

    void shareText(String text) {
        WXMediaMessage message = new WXMediaMessage(new WXTextObject(text));
        message.description = text;
        send("text", message, SendMessageToWX.Req.WXSceneSession);
    }

    void shareLink(String link, String title, String description, Bitmap thumb) {
        send("webpage", linkMessage(link, title, description, thumb), SendMessageToWX.Req.WXSceneSession);
    }

    void shareLinkCircle(String link, String title, String description, Bitmap thumb) {
        send("webpage", linkMessage(link, title, description, thumb), SendMessageToWX.Req.WXSceneTimeline);
    }

    void shareImage(Bitmap bitmap) {
        send("img", imageMessage(bitmap), SendMessageToWX.Req.WXSceneSession);
    }

    void shareImageCircle(Bitmap bitmap) {
        send("img", imageMessage(bitmap), SendMessageToWX.Req.WXSceneTimeline);
    }

    private WXMediaMessage linkMessage(String link, String title, String description, Bitmap thumb) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(link));
        message.title = title;
        message.description = description;
        // A link thumbnail is optional, while an image share always derives its thumbnail from the
        // image itself.
        if (thumb != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        return message;
    }

    private WXMediaMessage imageMessage(Bitmap bitmap) {
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        return message;
    }

    /**
     * Example: an image share made at clock value 1000 ms is sent with the transaction "img1000".
     */
    private boolean send(String type, WXMediaMessage message, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction comes back in the response, so it tells the requests apart.
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        return iwxapi.sendReq(req);
    }
}
