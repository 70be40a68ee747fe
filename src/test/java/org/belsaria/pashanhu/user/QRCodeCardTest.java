/*
 * Checks the 我的二维码 card after registering a user and opening the card from settings. It decodes
 * the QR image with ZXing and compares the result with the app domain plus the profile's url, and
 * checks the nick shown. It then shares through the toolbar's share item to 更多. Finally it checks
 * the chooser intent, the shared text, and that the shared bitmap has the size of the whole card
 * layout.
 */
package org.belsaria.pashanhu.user;

import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.socialize.ShareAction;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 我 → 设置 → 我的二维码: the card links to my home page and is shared as an image. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestingJMFApplication.class)
public class QRCodeCardTest {

    @Rule
    public final AppTestEnv env = new AppTestEnv();

    /**
     * Copies the bitmap's ARGB pixels row by row into an int array, lets ZXing binarize them and
     * reads a QR code. decode throws when no code is found, which fails the test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void showsCardWithQRCodeOfMyHomePageAndSharesIt() throws Exception {
        String userName = UserPages.registerAndLogIn(env, "13900000006");
        env.nextStarted(); // the create-profile page the register flow opens
        AppCompatActivity page = UserPages.tapRow(env, UserPages.settings(env), "我的二维码");

        ImageView qrCode = page.findViewById(R.id.qrcode);
        // The ImageView holds no bitmap until the generated code is set, so the test polls for a
        // BitmapDrawable.
        waitUntil(() -> qrCode.getDrawable() instanceof BitmapDrawable);
        assertEquals(JMFEnvironment.getDomainWithScheme() + env.server.profile(userName).getString("url"),
                decode(((BitmapDrawable) qrCode.getDrawable()).getBitmap()));
        assertEquals(env.server.profile(userName).getString("nick"), ((TextView) page.findViewById(R.id.name)).getText().toString());

        // 分享 on the page's own toolbar.
        NativePage qrPage = (NativePage) page.getSupportFragmentManager().findFragmentById(android.R.id.content);
        qrPage.getToolbar().getMenu().performIdentifierAction(R.id.action_share, 0);
        UserPages.shareTo(page, "更多");
        // Choosing 更多 starts the system chooser, which is the next activity started.
        assertEquals(Intent.ACTION_CHOOSER, env.nextStarted().getAction());
        ShareAction shared = ShareAction.getLastShare();
        assertEquals("快来扫描二维码，查看我在示例组织的个人主页！！！", shared.getText());
        // The shared image is the whole card, not only the code.
        View card = page.findViewById(R.id.qrcode_layout);
        // Matching both width and height of qrcode_layout shows that the whole card was captured,
        // not only the code image.
        assertEquals(card.getWidth(), shared.getMedia().getBitmap().getWidth());
        assertEquals(card.getHeight(), shared.getMedia().getBitmap().getHeight());
    }
}
