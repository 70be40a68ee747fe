/*
 * Opens the debug page through the router, as a link would, and checks its entries. These are the
 * version and channel text, the H5 resource interception toggle and its Hawk flag, two test links,
 * the environment switch that restarts the app, the QR scanner, and the JS-API page whose bridge
 * is driven by PageScript. open follows the router's two hops: ZRouteActivity, then a
 * JFragmentContainerActivity that hosts the fragment class named in the "fragment" extra. tap
 * clicks an entry and idles the main looper so its work has run before anything is read.
 */
package org.belsaria.pashanhu.biz.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.client.android.CaptureActivity;
import com.orhanobut.hawk.Hawk;

import im.ycz.zrouter.Nav;
import im.ycz.zrouter.ZRouteActivity;

import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.SplashActivity;
import org.belsaria.pashanhu.common.activity.ScanActivity;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.belsaria.pashanhu.config.AppConfig;
import org.belsaria.pashanhu.hybrid.PageScript;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class DebugPageTest {
    @Rule
    public final AppTestEnv env = new AppTestEnv();
    /**
     * Opened afresh by setUp before each test.
     */
    private JFragmentContainerActivity debugPage;

    @Before
    public void setUp() {
        debugPage = open("/app/debug.html", DebugFragment.class);
    }

    /** Versions and channel shown, H5 interception toggled, test links, environment switched with a restart. */
    @Test
    public void debugPageShortcuts() {
        String info = ((TextView) debugPage.findViewById(R.id.tv_version)).getText().toString();
        // The text itself is the failure message, so a mismatch shows what was displayed.
        assertTrue(info, info.startsWith("版本 1.0.5 (1005)") && info.endsWith("渠道 general"));

        // Reading the state first lets the test pass whatever the default; one tap must flip it in
        // memory and in Hawk.
        boolean intercepting = AppConfig.shoudIntercept();
        tap(R.id.ci_h5_interceptor);
        assertEquals(!intercepting, AppConfig.shoudIntercept());
        assertEquals(!intercepting, Hawk.get("h5_resource_interceptor"));
        // The expected toast is chosen from the value before the tap.
        assertEquals(intercepting ? "资源拦截 - 关闭" : "资源拦截 - 开启", ShadowToast.getTextOfLatestToast());

        tap(R.id.ci_project_detail);
        // Test links are built on the current environment's domain with scheme.
        assertEquals(JMFEnvironment.getDomainWithScheme() + "/app/index.html#/project-detail-content/21",
                shadowOf(env.app).getNextStartedActivity().getDataString());
        tap(R.id.ci_login_redirect);
        assertEquals(JMFEnvironment.getDomainWithScheme() + "/app/login.html",
                shadowOf(env.app).getNextStartedActivity().getDataString());

        tap(R.id.ci_switch_environment);
        // TestingJMFApplication stored false at start-up, so the switch flips the flag to true.
        assertEquals(true, Hawk.get("isProduction"));
        assertTrue(JMFEnvironment.isProduction());
        Intent restart = shadowOf(env.app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TASK means the splash starts a fresh task, which restarts the app.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(debugPage.isFinishing());
    }

    /** A scanned link opens in the app and closes the scanner; other text is only shown. */
    @Test
    public void scanOpensAScannedLink() {
        tap(R.id.ci_scan_qrcode);
        Intent scan = shadowOf(env.app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner is started with the scanned text already in its result extra, as the capture
        // screen would return it.
        ActivityController<ScanActivity> scanner = env.start(ScanActivity.class,
                new Intent(scan).putExtra(CaptureActivity.EXTRA_SCANNED_TEXT, "不是链接"));
        assertEquals("不是链接", ShadowToast.getTextOfLatestToast());
        // Text that is not a link is only shown as a toast, and the scanner stays open.
        assertFalse(scanner.get().isFinishing());

        String link = JMFEnvironment.getDomainWithScheme() + "/app/index.html#/project-detail/2";
        // A second result reaches the running scanner through newIntent.
        scanner.newIntent(new Intent(scan).putExtra(CaptureActivity.EXTRA_SCANNED_TEXT, link));
        assertEquals(link, ShadowToast.getTextOfLatestToast());
        Intent opened = shadowOf(env.app).getNextStartedActivity();
        assertEquals(ZRouteActivity.class.getName(), opened.getComponent().getClassName());
        // The link reaches the router with its data unchanged.
        assertEquals(link, opened.getDataString());
        assertTrue(scanner.get().isFinishing());
    }

    /** The JS-API entry opens the bundled test page in a web view whose bridge answers the page. */
    @Test
    public void jsApiPageTalksToTheBridge() {
        tap(R.id.ci_js_api);
        Intent intent = shadowOf(env.app).getNextStartedActivity();
        assertEquals(DebugH5Page.class, intent.getSerializableExtra("fragment"));
        JFragmentContainerActivity container = env.start(JFragmentContainerActivity.class, intent).get();
        shadowOf(Looper.getMainLooper()).idle();
        DebugH5Page page = (DebugH5Page) container.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The container's fragment must have loaded its own bundled URL.
        assertEquals(DebugH5Page.URL, shadowOf(page.mWebview).getLastLoadedUrl());
        PageScript script = new PageScript(page.mWebview);
        // call returns the bridge's answer; isapp answers true.
        assertEquals(true, script.call("isapp", ""));
        // getData answers a key that was never saved, and a saved decimal.
        String missing = script.send("getData", "never-saved");
        // send returns the message id, and even an unsaved key gets an answer carrying that id as
        // responseId.
        assertEquals(missing, script.lastMessage().getString("responseId"));
        script.send("saveData", "{\"ratio\":0.5}");
        // The saved JSON number comes back as the double 0.5, compared with zero tolerance.
        assertEquals(0.5, ((JSONObject) script.call("getData", "ratio")).getDoubleValue("data"), 0);
    }

    private JFragmentContainerActivity open(String url, Class<?> fragment) {
        // Nav queues a ZRouteActivity intent on the application; starting it by hand queues the
        // container intent.
        Nav.from(env.app).to(url);
        env.start(ZRouteActivity.class, shadowOf(env.app).getNextStartedActivity());
        Intent intent = shadowOf(env.app).getNextStartedActivity();
        assertEquals(fragment, intent.getSerializableExtra("fragment"));
        JFragmentContainerActivity activity = env.start(JFragmentContainerActivity.class, intent).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void tap(int id) {
        debugPage.findViewById(id).performClick();
        // Idling lets the click's posted work run before the caller reads results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
