/*
 * Implements the UI actions web script can call: toasts, confirm dialogs, image preview, titles
 * and menus, closing windows and opening or probing URLs. Handlers read the request's JSON data
 * and act on its context; those that answer wrap the result in a JSBridgeResponse for the
 * request's callback. Title and menu setting work only when the context is a
 * JFragmentContainerActivity and otherwise answer with an error code. Several handlers only write
 * a verbose log line.
 */
package org.belsaria.pashanhu.common.hybrid.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import im.ycz.zrouter.Nav;

import io.reactivex.Completable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;
import org.belsaria.pashanhu.common.ui.activity.photo.PhotoViewActivity;
import org.belsaria.pashanhu.hybrid.bridge.JsApi;
import org.belsaria.pashanhu.hybrid.bridge.JsBridgeModule;

public class UIBridgeModule extends JsBridgeModule {
    @JsApi
    public void toast(JSBridgeRequest request) {
        com.alibaba.fastjson.JSONObject dataJson = request.getDataAsJson();
        String message = dataJson.getString("message");
        // duration defaults to Toast.LENGTH_SHORT; a given value is passed straight to
        // Toast.makeText.
        int duration = Toast.LENGTH_SHORT;
        if (dataJson.containsKey("duration")) {
            duration = dataJson.getInteger("duration");
        }
        Toast.makeText(request.getContext(), message, duration).show();
    }

    @JsApi
    public void alertDialog(JSBridgeRequest request) {
        com.alibaba.fastjson.JSONObject params  = request.getDataAsJson();
        // Empty or missing positive and negative labels fall back to 确定 and 取消. The positive
        // button answers true and the negative false, and each answers only when a callback
        // exists.
        new AlertDialog.Builder(request.getContext())
                .setTitle(params.getString("title"))
                .setMessage(params.getString("message"))
                .setPositiveButton(TextUtils.isEmpty(params.getString("positive")) ? "确定" : params.getString("positive"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (request.getCallback() != null) {
                            request.getCallback().callback(new JSBridgeResponse(true));
                        }
                    }
                })
                .setNegativeButton(TextUtils.isEmpty(params.getString("negative")) ? "取消" : params.getString("negative"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (request.getCallback() != null) {
                            request.getCallback().callback(new JSBridgeResponse(false));
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Only logs here; hideLoading, showTitlebar, hideTitlebar, setRefreshable, hideMenu and
     * showMenuItems do the same.
     */
    @JsApi
    public void showLoading(JSBridgeRequest request) {
        Log.v("UIBridgeModule", "You must override showLoading on H5Page");
    }

    @JsApi
    public void hideLoading(JSBridgeRequest request) {
        Log.v("UIBridgeModule", "You must override hideLoading on H5Page");
    }

    @JsApi
    public void previewImage(JSBridgeRequest request) {
        com.alibaba.fastjson.JSONObject dataJson = request.getDataAsJson();
        JSONArray urlsList = dataJson.getJSONArray("urls");
        // The urls array is copied into a String list, e.g. ["a","b"] with position 1 passes index
        // 1 as the starting image.
        List<String> imgs = JSON.parseArray(urlsList.toString(), String.class);
        // Without a position key, the preview starts at the first image.
        int current = 0;
        if (dataJson.containsKey("position")) {
            current = dataJson.getInteger("position");
        }
        PhotoViewActivity.launch(request.getContext(), imgs, current);
    }

    @JsApi
    public void setTitle(JSBridgeRequest request) {
        com.alibaba.fastjson.JSONObject dataJson = request.getDataAsJson();
        String title = dataJson.getString("title");
        // Only a JFragmentContainerActivity can take the title; any other context gets a false
        // payload with code 1020.
        if (request.getContext() instanceof JFragmentContainerActivity) {
            JFragmentContainerActivity activity = (JFragmentContainerActivity) request.getContext();
            activity.setTitle(title);
            JSBridgeResponse response = new JSBridgeResponse(true);
            request.getCallback().callback(response);
        } else {
            JSBridgeResponse response = new JSBridgeResponse(false);
            response.setCode(1020);
            response.setMessage("当前页面不支持设置标题");
            request.getCallback().callback(response);
        }
    }

    @JsApi
    public void showTitlebar(JSBridgeRequest request) {
        Log.v("UIBridgeModule", "You must override showTitlebar on H5Page");
    }

    @JsApi
    public void hideTitlebar(JSBridgeRequest request) {
        Log.v("UIBridgeModule", "You must override hideTitlebar on H5Page");
    }

    @JsApi
    public void setRefreshable(JSBridgeRequest request) {
        Log.v("UIBridgeModule", "You must override setRefreshable on H5Page");
    }

    @JsApi
    public void hideMenu(JSBridgeRequest request) {
        Log.v("UIBridgeModule", "You must override hideMenu on H5Page");
    }

    @JsApi
    public void showMenuItems(JSBridgeRequest request) {
        Log.v("UIBridgeModule", "You must override showMenuItems on H5Page");
    }

    @JsApi
    public void setMenuItems(JSBridgeRequest request) {
        com.alibaba.fastjson.JSONObject dataJson = request.getDataAsJson();
        JSONArray menus = dataJson.getJSONArray("menuList");
        if (request.getContext() instanceof JFragmentContainerActivity) {
            JFragmentContainerActivity activity = (JFragmentContainerActivity) request.getContext();
            activity.setMenuItems(menus);
            // Success carries a null payload; any other context gets code 1040 through the
            // three-argument constructor.
            JSBridgeResponse response = new JSBridgeResponse(null);
            request.getCallback().callback(response);
        } else {
            JSBridgeResponse response = new JSBridgeResponse(1040, "当前界面不支持菜单设置", null);
            request.getCallback().callback(response);
        }
    }

    @JsApi
    public void closeWindow(JSBridgeRequest request) {
        Activity activity = (Activity) request.getContext();
        // A null or already finishing activity is left alone, so a repeated close does nothing.
        if (activity == null || activity.isFinishing()) return;
        // The soft keyboard is hidden from the focused view, if any, before the activity finishes.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        activity.finish();
    }

    /**
     * Exposed to script as popToRootView: navigates to /home.html, then finishes the current
     * context when it is an Activity.
     */
    @JsApi(name = "popToRootView")
    public void backHome(JSBridgeRequest request) {
        Nav.from(request.getContext()).to("/home.html");
        if (request.getContext() instanceof Activity && request.getContext() != null) {
            ((Activity) request.getContext()).finish();
        }
    }

    @JsApi
    public void openUrl(JSBridgeRequest request) {
        com.alibaba.fastjson.JSONObject dataJson = request.getDataAsJson();
        String url = dataJson.getString("url");
        // closeCurrentWindow and forceInApp both default to false when their keys are missing.
        boolean closeCurrent = false;
        if (dataJson.containsKey("closeCurrentWindow")) {
            closeCurrent = dataJson.getBoolean("closeCurrentWindow");
        }
        boolean inApp = false;
        if (dataJson.containsKey("forceInApp")) {
            inApp = dataJson.getBoolean("forceInApp");
        }
        // forceInApp is passed to Nav as its second argument.
        Nav.from(request.getContext()).to(url, inApp);
        // The current Activity is finished 400 ms after navigation is requested, and only when
        // closeCurrentWindow was true.
        if (request.getContext() instanceof Activity && closeCurrent) {
            Completable.complete()
                    .delay(400, TimeUnit.MILLISECONDS).subscribe(() -> {
                ((Activity) request.getContext()).finish();
            });
        }
    }

    @JsApi
    public void canOpenUrl(JSBridgeRequest request) {
        com.alibaba.fastjson.JSONObject dataJson = request.getDataAsJson();
        String url = dataJson.getString("url");
        // Answers true when some installed activity resolves an ACTION_VIEW intent for the url,
        // e.g. an https link with a browser installed; it only checks and never launches.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        ComponentName cn = intent.resolveActivity(request.getContext().getPackageManager());
        JSBridgeResponse response = new JSBridgeResponse(cn != null);
        request.getCallback().callback(response);
    }

}
