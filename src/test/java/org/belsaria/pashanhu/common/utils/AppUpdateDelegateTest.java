/*
 * Checks the update prompt that HomeActivity shows on launch, against a release the test server is
 * told to offer. Each test first sets that release, then opens Home through openHome, which waits
 * until a dialog exists. It then clicks one dialog button and drains the main looper before
 * checking the started intent or the toast. setUp grants the storage permissions before any test
 * opens Home.
 */
package org.belsaria.pashanhu.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.belsaria.pashanhu.HomeActivity;
import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class AppUpdateDelegateTest {
    @Rule
    public final AppTestEnv env = new AppTestEnv();
    private HomeActivity home;

    @Before
    public void setUp() {
        // Granted on the application itself before each test, so Home starts with both storage
        // permissions already allowed.
        shadowOf(env.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The update check runs when Home opens. */
    private AlertDialog openHome() {
        home = env.start(HomeActivity.class, null).get();
        // The dialog may appear only after the server has answered the version request, so the
        // helper polls until one exists instead of reading it right after start.
        AppTestEnv.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** An optional release offers the update; "更新" opens the download URL outside the app. */
    @Test
    public void optionalUpdateOpensTheDownload() {
        env.server.setAppRelease(1006, false);
        AlertDialog dialog = openHome();
        // The app sends its own version, 1005, in the appVersion header; the release set above is
        // 1006, one above it.
        assertEquals("1005", env.server.lastRequest("/api/mobile_app/version/get/").header("appVersion"));
        assertEquals("检测到新的版本，快快更新吧！", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(true, shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click queued on the main looper, so the started intent is
        // recorded before getNextStartedActivity reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("https://localhost:443/download/pashanhu-1006.apk", opened.getDataString());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // With neither a component nor a package set, the intent is implicit and the system
        // chooses which app handles the URL.
        assertNull(opened.getComponent());
        assertNull(opened.getPackage());
    }

    /** A forced release cannot be dismissed; "稍后" tells the user the app must be updated. */
    @Test
    public void forcedUpdateCannotBePutOff() {
        env.server.setAppRelease(1006, true);
        AlertDialog dialog = openHome();
        assertEquals("您的版本较旧，需升级到新版本才能正常使用。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Unlike the optional case, back or an outside tap cannot close this dialog.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The toast is only checked after the looper has run the negative button's work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("需升级到新版本才能正常使用", ShadowToast.getTextOfLatestToast());
    }
}
