package org.belsaria.pashanhu.user;

import static org.belsaria.pashanhu.AppTestEnv.click;
import static org.belsaria.pashanhu.AppTestEnv.idle;
import static org.belsaria.pashanhu.AppTestEnv.type;
import static org.belsaria.pashanhu.AppTestEnv.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.biz.login.ui.login.LoginActivity;
import org.belsaria.pashanhu.biz.login.ui.register.OARegisterActivity;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.belsaria.pashanhu.share.JMFShareDialog;
import org.belsaria.pashanhu.uikit.activity.photo.PickPhotoActivity;

/** What the Me-tab and profile tests do on the app's pages: register, open pages, pick a photo, share. */
final class UserPages {

    private UserPages() {
    }

    /**
     * Registers a new account on the app's register page (from the login page) and stays logged
     * in; the create-profile page the app opens next is left unopened. Returns the user name.
     */
    static String registerAndLogIn(AppTestEnv env, String mobile) {
        env.loginService().login(env.host());
        Activity login = env.startNext(LoginActivity.class);
        click(login.findViewById(R.id.register));
        OARegisterActivity register = env.startNext(OARegisterActivity.class);
        type(register.findViewById("mobile"), mobile);
        type(register.findViewById("password"), AppTestEnv.PASSWORD);
        click(register.findViewById("next"));
        waitUntil(register::isFinishing);
        if (!env.loginService().isLogin()) {
            throw new AssertionError("not logged in");
        }
        return env.loginService().getCurrentUser().getUserName();
    }

    /** Opens a native page in the fragment container, as Nav.toFragment and the router do. */
    static JFragmentContainerActivity open(AppTestEnv env, Class<? extends Fragment> page) {
        return open(env, page, new Intent());
    }

    /** Opens a native page with the URL (intent data) and extras the router would hand it. */
    static JFragmentContainerActivity open(AppTestEnv env, Class<? extends Fragment> page, Intent request) {
        Intent intent = new Intent(request).setClass(env.app, JFragmentContainerActivity.class).putExtra("fragment", page);
        return env.start(JFragmentContainerActivity.class, intent).get();
    }

    /**
     * The user picks one image on the photo picker the app opened last (a small PNG from the
     * device); the picker hands its path back to the page.
     */
    static String pickPhoto(AppTestEnv env) {
        PickPhotoActivity picker = env.startNext(PickPhotoActivity.class);
        File file = new File(env.app.getCacheDir(), "photo-" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        return file.getAbsolutePath();
    }

    /** The user leaves the photo picker the app opened last without picking. */
    static void cancelPick(AppTestEnv env) {
        PickPhotoActivity picker = env.startNext(PickPhotoActivity.class);
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        idle();
    }

    /** Taps a target (by its label) on the share board the app showed last on this page. */
    static void shareTo(AppCompatActivity page, String label) {
        idle();
        JMFShareDialog board = (JMFShareDialog) page.getSupportFragmentManager().findFragmentByTag("ShareLink");
        View item = findText(board.getDialog().getWindow().getDecorView(), label);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        click(item);
    }

    /** The shown view whose text is exactly this, or null. */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
