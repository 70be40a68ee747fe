/*
 * Registers a user and opens settings. The test checks that the feedback row opens an external
 * form URL and that logout happens only after the confirmation dialog's positive button. It also
 * checks that logging out ends the local session, closes the page and makes the server reject the
 * old access token.
 */
package org.belsaria.pashanhu.user;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.idle;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** App settings open the feedback form and log out after a confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class AppSettingsTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    @Test
    public void opensFeedbackAndLogsOutOnlyAfterConfirming() {
        UserPages.registerAndLogIn(env, "13900000003");
        env.nextStarted(); // the create-profile page the register flow opens
        // The access token is read before logout so the server can be asked afterwards whether it
        // was revoked.
        String token = env.loginService().getCurrentAccessToken();
        Activity page = UserPages.settings(env);

        click(page.findViewById(R.id.ci_account_setting_feedback));
        assertEquals("https://jinshuju.net/f/FORM_ID", env.nextStarted().getDataString());

        click(page.findViewById(R.id.logout));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The negative button must leave the session and the page untouched.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(env.loginService().isLogin());
        assertFalse(page.isFinishing());

        click(page.findViewById(R.id.logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout completes asynchronously, so the test waits for the page to finish before
        // checking the session.
        waitUntil(page::isFinishing);
        assertFalse(env.loginService().isLogin());
        // The saved token must no longer be valid on the server, not just cleared locally.
        assertFalse(env.server.isTokenValid(token));
    }
}
