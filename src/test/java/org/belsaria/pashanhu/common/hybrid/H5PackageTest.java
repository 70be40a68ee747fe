/*
 * Checks the H5 package lifecycle in one pass. At start the package bundled with the app is
 * already unpacked under files/h5 by version. An update check offering a lower version downloads
 * nothing, while one offering a higher version is downloaded and becomes the local version. A page
 * on the app's own site then gets files of that package from the local copy through
 * shouldInterceptRequest. The update service runs in the test thread, but its work finishes in the
 * background, so the test polls with deadlines.
 */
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

import org.apache.commons.io.IOUtils;
import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.standin.BackendStandIn;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The bundled H5 package is unpacked, a newer one is fetched, verified and served locally. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class H5PackageTest {
    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void bundledPackageIsUnpackedAndNewerPackageIsDownloadedAndServedToPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // App start unpacked the bundled package.
        assertEquals("20180401", H5UpdateManager.getInstance().getLocalVersion());
        assertTrue(new File(app.getFilesDir(), "h5/20180401/app/index.html").isFile());

        BackendStandIn server = env.server;
        // A package older than the local one is not taken.
        server.setH5Package("20170101", Collections.singletonMap("app/index.html",
                "<html>20170101</html>".getBytes(StandardCharsets.UTF_8)));
        checkForUpdate(app);
        // Polls up to ten seconds until the version check has reached the server.
        long deadline = System.currentTimeMillis() + 10_000;
        while (server.lastRequest("/api/media/get/") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // A fixed extra wait gives a download, had one been started, time to show up before
        // asserting that none was.
        Thread.sleep(500);
        // The lower version's zip was never fetched and the local version is unchanged.
        assertTrue(server.requests("/h5/20170101.zip").isEmpty());
        assertEquals("20180401", H5UpdateManager.getInstance().getLocalVersion());

        server.setH5Package("20190101", Collections.singletonMap("app/js/main.js",
                "var version = 20190101;".getBytes(StandardCharsets.UTF_8)));
        checkForUpdate(app);
        deadline = System.currentTimeMillis() + 10_000;
        // Polls until the new version is recorded locally or ten seconds pass; the asserts below
        // then tell which happened.
        while (!"20190101".equals(H5UpdateManager.getInstance().getLocalVersion())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // The check reports the version it had at the time, the bundled one, as the version
        // parameter.
        assertEquals("20180401", server.lastRequest("/api/media/get/").query("version"));
        assertEquals("20190101", H5UpdateManager.getInstance().getLocalVersion());

        // A page's request for a file of the package, on the app's own site, is answered from the
        // new local copy.
        String site = JMFEnvironment.getDomainWithScheme();
        WebView webCore = HybridPages.open(env, site + "/app/index.html#/home").getWebView().getWebCore();
        // Calls the page's WebViewClient directly, as the WebView would for a subresource on the
        // app's own site; the body matching the new main.js shows the local copy was served.
        WebResourceResponse response = shadowOf(webCore).getWebViewClient()
                .shouldInterceptRequest(webCore, site + "/app/js/main.js");
        assertEquals("var version = 20190101;", IOUtils.toString(response.getData(), StandardCharsets.UTF_8));
    }

    /** What HomeActivity does at start: the update service checks the backend. */
    private static void checkForUpdate(Application app) {
        // checkUpdate only starts H5UpdateService; the test builds that service from the started
        // intent and runs onHandleIntent itself, since Robolectric does not run started services.
        H5UpdateManager.getInstance().checkUpdate(app);
        Intent check = shadowOf(app).getNextStartedService();
        Robolectric.buildService(H5UpdateService.class, check).create().get().onHandleIntent(check);
    }
}
