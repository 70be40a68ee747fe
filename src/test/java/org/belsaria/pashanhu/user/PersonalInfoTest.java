/*
 * Drives the personal-info page under Robolectric. The test registers and logs in, then cancels an
 * avatar pick and completes a second one. It checks the uploaded file's name and the avatar URL
 * saved in the profile. It then uploads a second photo given by a content URI. Finally it confirms
 * the region picker without turning it and checks that the picker's default region is both saved
 * and shown.
 */
package org.belsaria.pashanhu.user;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import java.io.File;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.uikit.cellview.CellItem;
import org.belsaria.pashanhu.user.widget.RegionPicker;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Personal info: upload a new avatar named in Chinese (a cancelled pick changes nothing) and choose a region. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class PersonalInfoTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();


    @Test
    public void uploadsAvatarAndSavesRegion() {
        String userName = UserPages.registerAndLogIn(env, "13900000004");
        env.nextStarted(); // the create-profile page the register flow opens
        Activity page = UserPages.personalInfo(env).get();

        click(page.findViewById(R.id.portrait));
        // After a cancelled pick the page must stay open. If the cancel had uploaded anything,
        // entry 0 checked below would not be the picked file.
        UserPages.cancelPick(env);
        assertFalse(page.isFinishing());
        click(page.findViewById(R.id.portrait));
        String photo = new File(UserPages.pickPhoto(env)).getName();
        waitUntil(() -> env.server.uploadedFiles().size() == 1);
        assertEquals(photo, env.server.uploadedFiles().get(0).name);
        String url = env.server.uploadedFiles().get(0).url;
        // endsWith lets the saved avatar carry a prefix in front of the upload's url.
        waitUntil(() -> env.server.profile(userName).getString("avatar").endsWith(url));
        // a photo from the documents provider, whose document id holds a '/', is uploaded too
        click(page.findViewById(R.id.portrait));
        UserPages.pickPhoto(env, Uri.parse("content://com.android.externalstorage.documents/document/primary%3APictures%2F%E6%B2%B3%E8%BE%B9.png"));
        waitUntil(() -> env.server.uploadedFiles().size() == 2);

        click(page.findViewById(R.id.ci_profile_region));
        RegionPicker picker = AppTestEnv.find(page.getWindow().getDecorView(), RegionPicker.class);
        // Confirm is tapped only once the wheels are shown, and no wheel is turned first. The
        // province and region asserted below are therefore whatever the picker starts on.
        waitUntil(() -> picker.findViewById(R.id.pickers).getVisibility() == View.VISIBLE);
        click(picker.findViewById(R.id.confirm));
        waitUntil(() -> "东城区".equals(env.server.profile(userName).getString("region")));
        assertEquals("北京市", env.server.profile(userName).getString("province"));
        CellItem region = (CellItem) page.findViewById(R.id.ci_profile_region);
        // The cell joins province, city and region with commas; here the city repeats the
        // province.
        waitUntil(() -> "北京市,北京市,东城区".equals(region.getValueText()));
    }
}
