/*
 * Drives the sendMessage bridge handler from a simulated page. A logged-in user's web view gets
 * the global bridge modules, and PageScript posts the call. The test then checks the answer and
 * the message the test server stored. A second call with an empty msg is answered with an error
 * string instead of true.
 */
package org.belsaria.pashanhu.message;

import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.hybrid.Hodor;
import org.belsaria.pashanhu.hybrid.PageScript;
import org.belsaria.pashanhu.hybrid.view.HodorWebView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page sends a message on a resource (e.g. a live) through the bridge. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class MessageBridgeTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void pageSendsAMessageOnAResource() {
        String userName = env.loggedIn("13800000121").getUser().getUserName();
        HodorWebView webView = new HodorWebView(env.host());
        // Must run before PageScript is built, since its constructor looks up the bridge interface
        // on this view.
        Hodor.getInstance().injectGlobalBridgeModules(webView);
        PageScript page = new PageScript(webView);

        String call = page.send("sendMessage", "{\"msg\":\"加油！\",\"resource_id\":\"7\",\"resource_type\":\"live\"}");
        // send returns at once and the answer comes after the server round trip, so the test polls
        // until native code's last message answers this callback id.
        waitUntil(() -> page.answer(call) != null);

        assertEquals(true, page.answer(call));
        JSONObject sent = env.server.resourceMessages("live", "7").get(0);
        assertEquals("加油！", sent.getString("msg"));
        // The sender is filled in from the logged-in account, not from the page's data.
        assertEquals(userName, sent.getString("sender_username"));

        // An empty msg fails validation and comes back as this string; call reads it at once
        // because the rejection needs no server trip.
        assertEquals("JsBridge: data for sendMessage not valid",
                page.call("sendMessage", "{\"msg\":\"\",\"resource_id\":\"7\",\"resource_type\":\"live\"}"));
    }
}
