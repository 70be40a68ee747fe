package org.belsaria.pashanhu.common.hybrid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.impl.AccountStore;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.wq.photo.widget.PhotoPickedEvent;
import com.wq.photo.widget.PickConfig;

import io.reactivex.Observable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.belsaria.pashanhu.biz.login.R;
import org.belsaria.pashanhu.biz.login.data.api.LoginApi;
import org.belsaria.pashanhu.biz.login.data.model.Account;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.biz.login.ui.login.LoginActivity;
import org.belsaria.pashanhu.hybrid.PageScript;
import org.belsaria.pashanhu.standin.BackendStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** K16, K18, K22: bridge calls that reach the backend (the stand-in); K6 is in message.MessageBridgeTest. */
@RunWith(RobolectricTestRunner.class)
public class BackendBridgeCallsTest {
    private static final String PASSWORD = "secret123";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn server;
    private PageScript script;

    @Before
    public void openPage() {
        server = StandIn.start();
        JMFAccountManager.getInstance().updateAccount(null);
        script = HybridPages.script(HybridPages.open("https://portal.example/app/index.html#/detail"));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** K22: a page that needs the user has them log in and learns the outcome. */
    @Test
    public void loginCheckHasTheUserLogInAndAnswersThePage() {
        account("13900000022");
        String call = script.send("loginCheck", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((android.widget.TextView) login.findViewById(R.id.mobile_number)).setText("13900000022");
        ((android.widget.TextView) login.findViewById(R.id.password)).setText(PASSWORD);
        waitUntil(() -> login.findViewById(R.id.login).isEnabled());
        login.findViewById(R.id.login).performClick();
        waitUntil(() -> script.answer(call) != null);

        assertEquals(true, script.answer(call));
        assertEquals(true, script.call("loginCheck", ""));
    }

    /** K16 */
    @Test
    public void chooseImageUploadsThePickedPhotosAndAnswersTheirUrls() throws Exception {
        JMFAccountManager.getInstance().updateAccount(account("13900000016"));
        File photo = new File(app.getCacheDir(), "cover.png");
        Files.write(photo.toPath(), "png".getBytes(StandardCharsets.UTF_8));

        String call = script.send("chooseImage", "{\"count\":3}");
        // The picker screen hands back what the user picked.
        PickConfig.onPhotoPicked(new PhotoPickedEvent(new ArrayList<>(Collections.singletonList(photo.getPath()))));
        waitUntil(() -> script.answer(call) != null);

        JSONArray urls = ((JSONObject) script.answer(call)).getJSONArray("data");
        assertEquals(1, urls.size());
        assertEquals(server.uploadedFiles().get(0).url, urls.getString(0));
        assertEquals("cover.png", server.uploadedFiles().get(0).name);
    }

    /** K18 */
    @Test
    public void httpPostCallsTheApiForThePage() {
        script.send("httpPost", "{\"url\":\"/api2/search/projectQuery\",\"params\":{\"keyword\":\"机器人\"}}");
        waitUntil(() -> server.lastRequest("/api2/search/projectQuery") != null);
        assertEquals("机器人", server.lastRequest("/api2/search/projectQuery").json().getString("keyword"));
    }

    /** An account that exists on the backend (OpenAccount user bound to an app user). */
    private Account account(String mobile) {
        AccountStore store = OpenAccountSDK.getService(AccountStore.class);
        OpenAccountSession session = store.openSession(store.register(mobile, PASSWORD));
        await(LoginApi.openAccountTokenValidate(session.getToken()).onErrorResumeNext(Observable.<Account>empty()));
        return await(LoginApi.bindUser(mobile, session.getUserId(), "DEFAULT"));
    }

    private static <T> T await(Observable<T> observable) {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        observable.subscribe(value::set, e -> done.set(true), () -> done.set(true));
        waitUntil(done::get);
        return value.get();
    }

    /** Runs the main looper until the condition holds (the app's calls go through Schedulers.io). */
    private static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
