package org.belsaria.pashanhu.user;

import static org.belsaria.pashanhu.user.UserTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import org.belsaria.pashanhu.biz.user.HonorCertificatePopupChecker;
import org.belsaria.pashanhu.common.poplayer.PopLayer;
import org.belsaria.pashanhu.hybrid.PageScript;
import org.belsaria.pashanhu.hybrid.view.HodorWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** H11: the honor-certificate popup over the home screen after login or start. */
@RunWith(RobolectricTestRunner.class)
public class HonorCertificatePopupTest {

    private UserTestEnv env;
    private AppCompatActivity home;

    @Before
    public void setUp() {
        env = new UserTestEnv();
        home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /**
     * Waits for the app's honor check (the n-th honor list request) and starts the popup layer it
     * opens within two seconds after; null if it opens none.
     */
    private PopLayer popup(int honorListCalls) {
        waitUntil(() -> env.server.requests("/api2/honor/list").size() >= honorListCalls);
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            UserTestEnv.idle();
            for (Intent next = env.nextStarted(); next != null; next = env.nextStarted()) {
                if (next.getComponent() != null && PopLayer.class.getName().equals(next.getComponent().getClassName())) {
                    return Robolectric.buildActivity(PopLayer.class, next).setup().get();
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    @Test
    public void showsCertificateAfterLoginUntilItIsAccepted() {
        int honorId = env.server.awardHonor("13900000008", "donor", "爱心捐助者", "连续三年捐助", 1, "先生");
        HonorCertificatePopupChecker.INSTANCE.attach(home);
        String userName = env.registerAndLogIn("13900000008");

        PopLayer layer = popup(1);
        HodorWebView page = (HodorWebView) ((ViewGroup) layer.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/weapp/honor-dialog/index.html?honorId=" + honorId
                + "&username=" + userName + "&image=http"));

        // The page's "accept" button: it posts the receipt and closes the layer.
        PageScript script = new PageScript(page);
        script.send("httpPost", "{\"url\":\"/api2/honor/certificate/receive\",\"params\":{\"honorUserId\":" + honorId + "}}");
        waitUntil(() -> env.server.isHonorCertificateReceived(honorId));
        script.send("closeWindow", "{}");
        assertTrue(layer.isFinishing());

        HonorCertificatePopupChecker.INSTANCE.checkHonors(home, userName);
        assertNull(popup(2));
    }

    @Test
    public void showsCertificateShortlyAfterStartWhenLoggedIn() {
        env.server.awardHonor("13900000009", "donor", "爱心捐助者", "连续三年捐助", 1, "先生");
        env.registerAndLogIn("13900000009");
        env.nextStarted(); // the create-profile page the register flow opens

        HonorCertificatePopupChecker.INSTANCE.attach(home);
        assertEquals(0, env.server.requests("/api2/honor/list").size());
        assertTrue(popup(1) != null);
    }
}
