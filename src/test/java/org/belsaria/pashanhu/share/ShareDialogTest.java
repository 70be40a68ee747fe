/*
 * Tests the share dialog that JMFShareSDK shows for links, text and images, and the entry
 * activities that take share results. setUp installs a WeChat package signed with the given
 * certificate and gets a host activity; each share shows a dialog fragment tagged "ShareLink"
 * whose grid is laid out, read by label and tapped. Results are checked on three paths: intents
 * started toward the WeChat package, the last share ShareAction recorded, and, for SMS and
 * copying, the system intent or the clipboard. A tap closes the dialog (checked once), so each
 * share begins with a fresh share call.
 */
package org.belsaria.pashanhu.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.apshare.ShareEntryActivity;
import org.belsaria.pashanhu.ddshare.DDShareActivity;
import org.belsaria.pashanhu.wxapi.WXEntryActivity;
import org.belsaria.pashanhu.yxapi.YXEntryActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    /** WeChat's public signing certificate: the served WeChat SDK sends only to an app signed with it. */
    private static final String WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * Its exact text is checked in the WeChat intent, in the shared text and in the clipboard.
     */
    private static final String LINK = "https://localhost/app/index.html#/project-detail/1";

    @Rule
    public final AppTestEnv env = new AppTestEnv();
    private AppCompatActivity host;
    /**
     * Used both as the thumbnail source and as the shared image.
     */
    private final Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(WECHAT_SIGNATURE)};
        // Installed before each test so the WeChat targets have a package to send to; nextStarted
        // looks for intents toward this package name.
        shadowOf(env.app.getPackageManager()).installPackage(wechat);
        host = env.host();
    }

    /** A link goes to WeChat Moments through the WeChat SDK and to the other platforms through Umeng. */
    @Test
    public void shareLinkToEachKindOfPlatform() {
        JMFShareSDK.shareLink(host, LINK, "植树计划", "种一棵树", picture);
        // A link offers copying the link, and no DingTalk entry; compare the text list below.
        assertEquals(list("微信", "朋友圈", "新浪微博", "QQ", "QQ空间", "短信", "复制链接", "更多"), labels());
        tap("朋友圈");
        // After a tap the dialog is gone, so no fragment with the tag is found.
        assertNull(dialog());
        Intent toWeChat = nextStarted("com.tencent.mm");
        // Moments uses WXSceneTimeline and chat below uses WXSceneSession; the extras are read
        // under the keys the WeChat SDK writes into its intent.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, toWeChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals(LINK, toWeChat.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("植树计划", toWeChat.getStringExtra("_wxobject_title"));
        // A thumbnail made from the picture goes along with the link.
        assertNotNull(toWeChat.getByteArrayExtra("_wxobject_thumbdata"));

        JMFShareSDK.shareLink(host, LINK, "植树计划", "种一棵树", picture);
        tap("微信");
        Intent toChat = nextStarted("com.tencent.mm");
        assertEquals(SendMessageToWX.Req.WXSceneSession, toChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        JMFShareSDK.shareLink(host, LINK, "植树计划", "种一棵树", picture);
        tap("新浪微博");
        assertEquals(SHARE_MEDIA.SINA, ShareAction.getLastShare().getPlatform());
        // Umeng platforms and SMS get one text: title, " | ", description, a space and the link,
        // e.g. "植树计划 | 种一棵树 " followed by LINK.
        assertEquals("植树计划 | 种一棵树 " + LINK, ShareAction.getLastShare().getText());

        JMFShareSDK.shareLink(host, LINK, "植树计划", "种一棵树", picture);
        tap("短信");
        Intent sms = shadowOf(env.app).getNextStartedActivity();
        // SMS goes through the system's SENDTO intent, not through Umeng.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("植树计划 | 种一棵树 " + LINK, sms.getStringExtra("sms_body"));

        JMFShareSDK.shareLink(host, LINK, "植树计划", "种一棵树", picture);
        tap("复制链接");
        ClipboardManager clipboard = (ClipboardManager) env.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Text and images: DingTalk is offered instead of copying a link; images go as a picture. */
    @Test
    public void shareTextAndImage() {
        JMFShareSDK.shareText(host, "一起来种树");
        // For text, DingTalk takes the place of copying a link, and the list keeps eight entries.
        assertEquals(list("微信", "朋友圈", "新浪微博", "钉钉", "QQ", "QQ空间", "短信", "更多"), labels());
        tap("钉钉");
        assertEquals(SHARE_MEDIA.DINGTALK, ShareAction.getLastShare().getPlatform());
        assertEquals("一起来种树", ShareAction.getLastShare().getText());

        JMFShareSDK.shareText(host, "一起来种树");
        tap("微信");
        Intent text = nextStarted("com.tencent.mm");
        // Plain text reaches WeChat as the message description.
        assertEquals("一起来种树", text.getStringExtra("_wxobject_description"));

        JMFShareSDK.shareImage(host, picture, "证书");
        tap("朋友圈");
        Intent image = nextStarted("com.tencent.mm");
        // An image to Moments also uses the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, image.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        JMFShareSDK.shareImage(host, picture, "证书");
        tap("QQ空间");
        assertEquals(SHARE_MEDIA.QZONE, ShareAction.getLastShare().getPlatform());
        assertEquals("证书", ShareAction.getLastShare().getText());
        // The same picture object reaches Umeng's media, and the given title becomes the text.
        assertEquals(picture, ShareAction.getLastShare().getMedia().getBitmap());
    }

    /** The platforms' result activities take the callback and close. */
    @Test
    public void shareEntryActivitiesCloseOnCallback() {
        // Each entry activity is started with a plain intent that carries no result data.
        for (Class<? extends Activity> entry : list(WXEntryActivity.class, DDShareActivity.class,
                ShareEntryActivity.class, YXEntryActivity.class)) {
            Activity activity = env.start(entry, new Intent(env.app, entry)).get();
            // Each one must already be finishing right after start; the class name labels a
            // failure.
            assertTrue(entry.getSimpleName(), activity.isFinishing());
        }
    }

    private DialogFragment dialog() {
        // Drains the main looper so a pending show or dismiss of the fragment is done before the
        // tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("ShareLink");
    }

    private RecyclerView grid() {
        RecyclerView grid = dialog().getDialog().findViewById(R.id.list);
        // A fixed 480 by 800 layout lets findViewHolderForAdapterPosition return the laid-out
        // rows.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid;
    }

    private List<String> labels() {
        RecyclerView grid = grid();
        List<String> labels = new ArrayList<>();
        // Labels are read in adapter order, so an index in this list is also the adapter position
        // tap clicks.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            labels.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_share_label))
                    .getText().toString());
        }
        return labels;
    }

    private void tap(String label) {
        RecyclerView grid = grid();
        int index = labels().indexOf(label);
        // Fails with the missing label's name rather than clicking position -1.
        assertFalse(label, index < 0);
        grid.findViewHolderForAdapterPosition(index).itemView.performClick();
        // Runs the click's queued work so the started intent or recorded share exists before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted(String packageName) {
        Intent intent;
        // Started intents aimed elsewhere, including implicit ones with no component, are consumed
        // and skipped until one targets the package.
        while ((intent = shadowOf(env.app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && packageName.equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        // Reached when the queue of started intents runs out with no match.
        throw new AssertionError("nothing started in " + packageName);
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }
}
