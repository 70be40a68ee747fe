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
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.ycz.zrouter.ZRouteActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.HomeActivity;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.biz.login.ui.login.OALoginActivity;
import org.belsaria.pashanhu.biz.login.ui.register.OARegisterActivity;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.share.JMFShareDialog;
import org.belsaria.pashanhu.uikit.activity.photo.PickPhotoActivity;
import org.belsaria.pashanhu.view.BottomPageTabLayout;
import org.robolectric.android.controller.ActivityController;

/**
 * What the Me-tab and profile tests do on the app's pages: register, reach pages from the Me tab,
 * tap rows, pick a photo, share.
 */
public final class UserPages {

    private UserPages() {
    }

    /**
     * Registers a new account on the app's register page (from the login page) and stays logged
     * in; the create-profile page the app opens next is left unopened. Returns the user name.
     */
    public static String registerAndLogIn(AppTestEnv env, String mobile) {
        env.loginService().login(env.host());
        OALoginActivity login = env.startNext(OALoginActivity.class);
        click(login.findViewById("register"));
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

    /** The app's home screen with its Me tab (我) tapped. */
    public static NativePage meTab(AppTestEnv env) {
        HomeActivity home = env.start(HomeActivity.class, new Intent(env.app, HomeActivity.class)).get();
        BottomPageTabLayout tabs = home.findViewById(R.id.home_tabs);
        click(tabs.getTabItem(4).getTabItemView());
        return (NativePage) tabs.getTabItem(4).getFragment();
    }

    /** 设置 in the Me tab's toolbar; the link it opens is left to follow. */
    public static void tapSettings(NativePage me) {
        me.getToolbar().getMenu().performIdentifierAction(0, 0);
        idle();
    }

    /** 我 → 设置, followed to the settings page. */
    public static JFragmentContainerActivity settings(AppTestEnv env) {
        tapSettings(meTab(env));
        return env.follow(JFragmentContainerActivity.class);
    }

    /** 我 → the profile header → personal info, as Android runs it (paused while a page covers it). */
    static ActivityController<JFragmentContainerActivity> personalInfo(AppTestEnv env) {
        click(meTab(env).getView().findViewById(R.id.main_profile));
        env.startNext(ZRouteActivity.class);
        return env.start(JFragmentContainerActivity.class, env.nextStarted());
    }

    /** Taps the row (or button) shown with this label under root. */
    public static void tap(View root, String label) {
        View item = findText(root, label);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        click(item);
    }

    /** Taps the row (or button) shown with this label on the page. */
    public static void tap(Activity page, String label) {
        tap(page.getWindow().getDecorView(), label);
    }

    /** Taps the row with this label on the page and follows the link it opens to its native page. */
    public static JFragmentContainerActivity tapRow(AppTestEnv env, Activity page, String label) {
        tap(page, label);
        return env.follow(JFragmentContainerActivity.class);
    }

    /** 我 → 设置 → 账号与安全. */
    public static JFragmentContainerActivity accountSecurity(AppTestEnv env) {
        return tapRow(env, settings(env), "账号与安全");
    }

    /**
     * The user picks one image on the photo picker the app opened last (a small PNG from the
     * device); the picker hands its path back to the page.
     */
    public static String pickPhoto(AppTestEnv env) {
        PickPhotoActivity picker = env.startNext(PickPhotoActivity.class);
        File file = new File(env.app.getCacheDir(), "山顶-" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pick(picker, Uri.fromFile(file));
        return file.getAbsolutePath();
    }

    /** The user picks a red 40x40 PNG that a content provider serves under the given URI. */
    static void pickPhoto(AppTestEnv env, Uri uri) {
        PickPhotoActivity picker = env.startNext(PickPhotoActivity.class);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(env.app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        pick(picker, uri);
    }

    private static void pick(PickPhotoActivity picker, Uri uri) {
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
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
        tap(board.getDialog().getWindow().getDecorView(), label);
    }

    /** The shown view whose text is exactly this, or null. */
    public static View findText(View root, String text) {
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
