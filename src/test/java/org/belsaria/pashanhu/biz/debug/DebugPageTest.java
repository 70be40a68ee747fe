package org.belsaria.pashanhu.biz.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.zxing.client.android.CaptureActivity;

import im.ycz.zrouter.Nav;
import im.ycz.zrouter.ZRouteActivity;

import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.ProjShareTestEnv;
import org.belsaria.pashanhu.common.activity.ScanActivity;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.belsaria.pashanhu.hybrid.PageScript;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** M1, the debug page's shortcuts that open pages of their own: the QR scanner and the JS-API page. */
@RunWith(RobolectricTestRunner.class)
public class DebugPageTest {
    private ProjShareTestEnv env;

    @Before
    public void setUp() {
        env = new ProjShareTestEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** A scanned link opens in the app and closes the scanner; other text is only shown. */
    @Test
    public void scanOpensAScannedLink() {
        ActivityController<ScanActivity> scanner = Robolectric.buildActivity(ScanActivity.class,
                new Intent(env.app, ScanActivity.class).putExtra(CaptureActivity.EXTRA_SCANNED_TEXT, "不是链接")).setup();
        assertEquals("不是链接", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.get().isFinishing());

        String link = JMFEnvironment.getDomainWithScheme() + "/app/index.html#/project-detail/2";
        scanner.newIntent(new Intent(env.app, ScanActivity.class).putExtra(CaptureActivity.EXTRA_SCANNED_TEXT, link));
        assertEquals(link, ShadowToast.getTextOfLatestToast());
        Intent opened = shadowOf(env.app).getNextStartedActivity();
        assertEquals(ZRouteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getDataString());
        assertTrue(scanner.get().isFinishing());
    }

    /** The JS-API entry opens the bundled test page in a web view whose bridge answers the page. */
    @Test
    public void jsApiPageTalksToTheBridge() {
        Nav.from(env.app).toFragment(DebugH5Page.class);
        Intent intent = shadowOf(env.app).getNextStartedActivity();
        JFragmentContainerActivity container = Robolectric.buildActivity(JFragmentContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DebugH5Page page = (DebugH5Page) container.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(DebugH5Page.URL, shadowOf(page.mWebview).getLastLoadedUrl());
        assertEquals(true, new PageScript(page.mWebview).call("isapp", ""));
    }
}
