/*
 * Collects a user name and password, checks that both are non-empty, and sends them to the auth
 * API as one request. The request's subscription is kept so it can be cancelled when the view is
 * destroyed. A non-null token triggers three things: the redirect step, push registration for the
 * token's user name, and a bus event announcing auto-login. The optional redirect argument decides
 * where the user goes next: an accepted in-app target is opened, "back" just closes the screen,
 * and anything else launches the home screen; every success path finishes the host activity.
 */
package org.belsaria.pashanhu.biz.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.api.OAuthToken;
import org.belsaria.pashanhu.biz.HomeActivity;
import org.belsaria.pashanhu.common.fragment.BaseFragment;
import org.belsaria.pashanhu.common.hybrid.h5.JMFWebView;
import org.belsaria.pashanhu.common.route.Nav;
import org.belsaria.pashanhu.common.utils.JMFBus;
import org.belsaria.pashanhu.common.widget.ProgressBarButton;
import org.belsaria.pashanhu.config.AppConfig;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.BackpressureStrategy;

import rx.Subscriber;
import rx.Subscription;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    private ProgressBarButton bt_login;
    private View ib_close;
    private EditText et_user_or_tel;
    private EditText et_password;
    private View btn_sign_up_action;
    private View btn_forget_password_action;
    private String userNameInput = "";
    private String passwordInput = "";
    /**
     * Holds the pending auth request; it is set in doLoginAction and released in onDestroyView.
     */
    private Subscription subscription;
    /**
     * Null when no redirect argument was given, which sends a successful login to the home screen.
     */
    private String redirectUrl;
    public static LoginFragment newInstance(String url, String redirect, boolean isStandalone) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("url_to_load", url);
        args.putBoolean("is_standalone", isStandalone);
        // An empty or null redirect is not stored at all, so onCreate reads it back as null.
        if (!TextUtils.isEmpty(redirect)) {
            args.putString("redirect", redirect);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Read from the arguments rather than from saved state, since arguments survive
            // fragment recreation.
            redirectUrl = args.getString("redirect");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View login = inflater.inflate(R.layout.fragment_login, container, false);
        inflateView(login);
        return login;
    }

    private void inflateView(View login) {
        bt_login = (ProgressBarButton) login.findViewById(R.id.bt_login);
        ib_close = login.findViewById(R.id.ib_close);
        et_user_or_tel = (EditText) login.findViewById(R.id.et_user_or_tel);
        et_password = (EditText) login.findViewById(R.id.et_password);
        btn_sign_up_action = login.findViewById(R.id.btn_sign_up_action);
        btn_forget_password_action = login.findViewById(R.id.btn_forget_password_action);

        bt_login.setOnClickListener(this);
        ib_close.setOnClickListener(this);
        et_user_or_tel.setOnClickListener(this);
        et_password.setOnClickListener(this);
        btn_sign_up_action.setOnClickListener(this);
        btn_forget_password_action.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on the two text fields match no case and do nothing.
        switch (id) {
            case R.id.ib_close:
                doFinishAction();
                break;
            case R.id.bt_login:
                doLoginAction();
                break;
            case R.id.btn_sign_up_action:
                doJumpRegisterPage();
                break;
            case R.id.btn_forget_password_action:
                doJumpForgetPasswordPage();
                break;
        }
    }

    private void doFinishAction() {
        getActivity().finish();
    }

    private void doLoginAction() {
        userNameInput = et_user_or_tel.getText().toString().trim();
        passwordInput = et_password.getText().toString().trim();
        // Fields are checked in order and the first failure stops the attempt, leaving the error
        // shown on that field.
        if (!isUserNameOK(et_user_or_tel, userNameInput)) {
            return;
        }
        if (!isPasswordOK(et_password, passwordInput)) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
        // Disabled while the request is pending so repeated taps cannot send duplicate logins;
        // both subscriber callbacks enable it again.
        bt_login.setEnabled(false);
        // The API returns an RxJava 2 source, converted here to an RxJava 1 observable with
        // buffering backpressure so the result can be held as a Subscription.
        subscription = RxJavaInterop.toV1Observable(JMFApi.auth(userNameInput, passwordInput), BackpressureStrategy.BUFFER).subscribe(new AuthSubscriber());

        MobclickAgent.onEvent(getContext(), "do_login");
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops the auth callbacks from touching views that no longer exist.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDestroyView();
    }

    private class AuthSubscriber extends Subscriber<OAuthToken> {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // The fragment may have been detached while the request was running, so views are only
            // touched while it is still added.
            if (isAdded()) {
                bt_login.setEnabled(true);
            }
            // A toast appears only when the fragment is added and the error carries a message.
            if (isAdded() && !TextUtils.isEmpty(e.getMessage())) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onNext(OAuthToken oAuthToken) {
            bt_login.setEnabled(true);
            // A null token is treated as no result: the button is enabled again but the screen
            // stays open.
            if (oAuthToken != null) {
                redirect();
                JMFApi.registerPushAcount(oAuthToken.username);
                JMFBus.get().post(new JMFWebView.AutoLoginEvent(true));
            }
        }
    }

    private void doJumpRegisterPage() {
        RegisterActivity.startActivity(getActivity());
        MobclickAgent.onEvent(getContext(), "click_to_register_page");
    }

    private void doJumpForgetPasswordPage() {
        String url = "/static/m/forgetpassword_step1.html";
        String forgetPasswordUrl = AppConfig.getDomainWithScheme().concat(url);
        Nav.open(getContext(), url);
    }

    private boolean isUserNameOK(EditText editText, String userNameInput) {
        editText.setError(null);
        if (TextUtils.isEmpty(userNameInput)) {
            editText.setError("此项必填");
            return false;
        }
        return true;
    }

    private boolean isPasswordOK(EditText editText, String passwordInput) {
        editText.setError(null);
        if (TextUtils.isEmpty(passwordInput)) {
            editText.setError("此项必填");
            return false;
        }
        return true;
    }

    private void redirect() {
        // Example: redirect "/orders?id=3" becomes "/orders?id=3&username=..." with the Hawk value
        // under "username" URI-encoded, while "/orders" gets "?username=...". "back" opens nothing
        // and simply finishes, returning to the screen below.
        if (redirectUrl != null && isAppRedirect(redirectUrl)) {
            if (!"back".equals(redirectUrl)) {
                String separator = redirectUrl.contains("?") ? "&" : "?";
                Nav.open(getActivity(), redirectUrl + separator + "username=" + Uri.encode(Hawk.<String>get("username")));
            }
        } else {
            // Used when the redirect is absent or not accepted: the flags bring an existing home
            // activity forward, clearing those above it, or start it in a new task.
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_FROM_BACKGROUND);
            startActivity(intent);
        }
        getActivity().finish();
    }

    private static boolean isAppRedirect(String url) {
        // Accepts three kinds of target: "back"; single-slash app paths such as "/orders"; and
        // absolute http or https URLs whose host equals the configured app domain's host, ignoring
        // case.
        if ("back".equals(url)) {
            return true;
        }
        if (url.startsWith("/")) {
            // Paths starting with "//" or "/\" are refused because they can be read as naming
            // another host rather than an app path; for example "//example.com/x" returns false.
            return !url.startsWith("//") && !url.startsWith("/\\");
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String appHost = Uri.parse(AppConfig.getDomainWithScheme()).getHost();
        return host != null && appHost != null && host.equalsIgnoreCase(appHost)
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }
}
