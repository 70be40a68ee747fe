/*
 * Drives the bridge calls that need the backend from a hybrid page opened before each test. The
 * page's script sends a call, and the test plays the user's part (logging in or picking photos) or
 * lets the call run. It then waits for the answer the app sends back to that call id. Each test
 * checks both that answer and what reached env.server: request parameters, the JSON body or the
 * uploaded files.
 */
package org.belsaria.pashanhu.common.hybrid;

import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wq.photo.widget.PhotoPickedEvent;
import com.wq.photo.widget.PickConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.biz.login.ui.login.OALoginActivity;
import org.belsaria.pashanhu.hybrid.PageScript;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Bridge calls that reach the backend (the stand-in); the message call is in message.MessageBridgeTest. */
@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class BackendBridgeCallsTest {
    @Rule
    public final AppTestEnv env = new AppTestEnv();
    /**
     * Gives the cache directory where the photo files to upload are written.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PageScript script;

    @Before
    public void openPage() {
        // Opened per test, so each test gets a fresh page and a fresh PageScript whose answers are
        // looked up by the id that send returns.
        script = HybridPages.script(HybridPages.open(env, "https://portal.example/app/index.html#/detail"));
    }

    /** A page that needs the user has them log in and learns the outcome. */
    @Test
    public void loginCheckHasTheUserLogInAndAnswersThePage() {
        // The account must exist on the server for the login below to succeed, and the id typed
        // into login_id must match it.
        env.existingAccount("13900000022");
        // send returns a call id at once; the answer only comes after the login screen is filled
        // in and submitted, hence waitUntil instead of call.
        String call = script.send("loginCheck", "");
        OALoginActivity login = env.startNext(OALoginActivity.class);
        ((android.widget.TextView) login.findViewById("login_id")).setText("13900000022");
        ((android.widget.TextView) login.findViewById("password")).setText(AppTestEnv.PASSWORD);
        login.findViewById("login").performClick();
        waitUntil(() -> script.answer(call) != null);

        assertEquals(true, script.answer(call));
        // Once logged in, the same check answers true synchronously through call.
        assertEquals(true, script.call("loginCheck", ""));
    }

    @Test
    public void chooseImageUploadsThePickedPhotosAndAnswersTheirUrls() throws Exception {
        env.loggedIn("13900000016");
        File cover = new File(app.getCacheDir(), "cover.png");
        // The contents only need to exist; the checks look at file names and the URLs the server
        // stored for them.
        Files.write(cover.toPath(), "png".getBytes(StandardCharsets.UTF_8));
        File team = new File(app.getCacheDir(), "团队.jpg");
        Files.write(team.toPath(), "jpg".getBytes(StandardCharsets.UTF_8));

        // Asks for two photos; the picker screen itself is not driven, and the pick arrives
        // through PickConfig.onPhotoPicked instead.
        String call = script.send("chooseImage", "{\"count\":2}");
        // The picker screen hands back what the user picked.
        PickConfig.onPhotoPicked(new PhotoPickedEvent(new ArrayList<>(Arrays.asList(cover.getPath(), team.getPath()))));
        waitUntil(() -> script.answer(call) != null);

        JSONArray urls = ((JSONObject) script.answer(call)).getJSONArray("data");
        assertEquals(2, urls.size());
        Map<String, String> stored = new HashMap<>();
        env.server.uploadedFiles().forEach(f -> stored.put(f.name, f.url));
        // Compared as sets because the order of the answered URLs is not checked; each picked
        // file, including the non-ASCII name, must map to the URL stored under its name.
        assertEquals(new HashSet<>(Arrays.asList(stored.get("cover.png"), stored.get("团队.jpg"))), new HashSet<>(urls.toJavaList(String.class)));
    }

    /** The page's httpGet and httpPost reach the backend and get its answer back. */
    @Test
    public void httpGetAndHttpPostCallTheApiForThePage() {
        // For httpGet the params become query-string parameters, read back by name through
        // query().
        String get = script.send("httpGet", "{\"url\":\"/api2/topic/list/\",\"params\":{\"type\":\"DD\",\"topic_id\":\"5\"}}");
        waitUntil(() -> script.answer(get) != null);
        assertEquals("DD", env.server.lastRequest("/api2/topic/list").query("type"));
        assertEquals("5", env.server.lastRequest("/api2/topic/list").query("topic_id"));
        // The answer wraps the server's reply under data; here the topics array is empty.
        assertEquals(0, ((JSONObject) script.answer(get)).getJSONObject("data").getJSONArray("topics").size());

        // For httpPost the params go into the JSON body, so they are read back through json()
        // rather than query().
        String post = script.send("httpPost", "{\"url\":\"/api2/search/projectQuery\",\"params\":{\"query\":\"图书\"}}");
        waitUntil(() -> script.answer(post) != null);
        assertEquals("图书", env.server.lastRequest("/api2/search/projectQuery").json().getString("query"));
        JSONArray items = ((JSONObject) script.answer(post)).getJSONObject("data").getJSONArray("items");
        // Exactly one project on the server matches this query, and its title comes back in the
        // answer.
        assertEquals(1, items.size());
        assertEquals("乡村图书角", items.getJSONObject(0).getString("title"));
    }
}
