package org.belsaria.pashanhu.common.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import com.orhanobut.hawk.Hawk;

import org.apache.commons.io.IOUtils;
import org.belsaria.pashanhu.config.AppConfig;
import org.belsaria.pashanhu.standin.BackendStandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A4: the bundled H5 package is unpacked, a newer one is fetched, verified and served locally. */
@RunWith(RobolectricTestRunner.class)
public class H5PackageTest {
    private BackendStandIn server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void bundledPackageIsUnpackedAndNewerPackageIsDownloadedAndServedToPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // App start unpacked the bundled package.
        assertEquals("20180401", H5UpdateManager.getInstance().getLocalVersion());
        assertTrue(new File(app.getFilesDir(), "h5/20180401/app/index.html").isFile());

        server = StandIn.start();
        // A package older than the local one is not taken.
        server.setH5Package("20170101", Collections.singletonMap("app/index.html",
                "<html>20170101</html>".getBytes(StandardCharsets.UTF_8)));
        checkForUpdate(app);
        long deadline = System.currentTimeMillis() + 10_000;
        while (server.lastRequest("/api/media/get/") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        assertTrue(server.requests("/h5/20170101.zip").isEmpty());
        assertEquals("20180401", H5UpdateManager.getInstance().getLocalVersion());

        server.setH5Package("20190101", Collections.singletonMap("app/index.html",
                "<html>20190101</html>".getBytes(StandardCharsets.UTF_8)));
        checkForUpdate(app);
        deadline = System.currentTimeMillis() + 10_000;
        while (!"20190101".equals(H5UpdateManager.getInstance().getLocalVersion())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals("20180401", server.lastRequest("/api/media/get/").query("version"));
        assertEquals("20190101", H5UpdateManager.getInstance().getLocalVersion());

        // Back on the production site (the testing domain carries a port, which URL hosts never
        // match), a page's request for a file of the package is answered from the new local copy.
        Hawk.put("isProduction", true);
        AppConfig.create(app);
        WebView webCore = HybridPages.open("https://portal.example/app/index.html#/home").getWebView().getWebCore();
        WebResourceResponse response = shadowOf(webCore).getWebViewClient()
                .shouldInterceptRequest(webCore, "https://portal.example/app/index.html");
        assertEquals("<html>20190101</html>", IOUtils.toString(response.getData(), StandardCharsets.UTF_8));
    }

    /** What HomeActivity does at start: the update service checks the backend. */
    private static void checkForUpdate(Application app) {
        H5UpdateManager.getInstance().checkUpdate(app);
        Intent check = shadowOf(app).getNextStartedService();
        Robolectric.buildService(H5UpdateService.class, check).create().get().onHandleIntent(check);
    }
}
