/*
 * Runs a two-step phone registration. Requesting a code for the entered phone number returns a
 * cookie and a wait time; on submit, the code is verified with that cookie, and only then is the
 * account created with it. The cookie and the end time of the resend countdown are kept in fields
 * and in saved state, so a recreated view resumes the countdown and can still finish registering.
 * All form fields are validated in order before any request, and a successful registration opens
 * the home screen and finishes the activity. Analytics events are logged at the start, after code
 * verification, and after the register outcome.
 */
package org.belsaria.pashanhu.biz.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.api.OAuthToken;
import org.belsaria.pashanhu.biz.HomeActivity;
import org.belsaria.pashanhu.common.fragment.BaseFragment;
import org.belsaria.pashanhu.common.widget.ProgressBarButton;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.BackpressureStrategy;

import rx.Subscriber;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private ProgressBarButton bt_register;
    private View ib_close;
    private EditText et_user_or_tel;
    private EditText et_tel;
    private EditText et_verify;
    private EditText et_password;
    private Button bt_get_verify_code;
    private TextView btn_agree_compact;
    private View btn_not_receive_verify_code;
    private String userNameInput = "";
    private String telNumInput = "";
    private String verifyCodeInput = "";
    private String passwordInput = "";
    /**
     * Session cookie returned by the send-code call and passed to both the verify and register
     * calls; empty until a code has been requested.
     */
    private String cookies = "";
    private CountDownTimer countDownTimer;
    /**
     * End of the resend countdown on the elapsedRealtime clock, in milliseconds; zero until the
     * first code is sent.
     */
    private long countDownEndTime;
    public static RegisterFragment newInstance(String url, boolean isStandalone) {
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(url, isStandalone);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View register = inflater.inflate(R.layout.fragment_register, container, false);
        inflateView(register);
        // Restoring the cookie here lets a registration begun before recreation still be verified
        // in the same session.
        if (savedInstanceState != null) {
            cookies = savedInstanceState.getString("cookies", "");
            countDownEndTime = savedInstanceState.getLong("count_down_end_time");
        }
        // Example: a 60 second wait sent at elapsed time 100000 ms ends at 160000. If the view is
        // rebuilt at 130000, the remaining 30000 ms show as "30秒" and the timer resumes for that
        // span. With no countdown the value is zero or in the past, so the button stays enabled.
        long remaining = countDownEndTime - SystemClock.elapsedRealtime();
        if (remaining > 0) {
            bt_get_verify_code.setEnabled(false);
            bt_get_verify_code.setText(remaining / 1000 + "秒");
            startCountDown(remaining);
        }
        return register;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cookies", cookies);
        // Stored as an absolute time rather than a remaining duration, so time spent while the
        // fragment was away is counted.
        outState.putLong("count_down_end_time", countDownEndTime);
    }

    @Override
    public void onDestroyView() {
        // Cancelling the timer stops its ticks from writing to a button that belongs to a
        // destroyed view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    private void startCountDown(long millisInFuture) {
        // Ticks every 1000 ms, and the label shows whole seconds by integer division, so 59999 ms
        // left shows as 59. When the countdown ends, the button is enabled again with a resend
        // label.
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                bt_get_verify_code.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                bt_get_verify_code.setEnabled(true);
                bt_get_verify_code.setText("重新发送");
            }
        }.start();
    }

    private void inflateView(View register) {
        bt_register = (ProgressBarButton) register.findViewById(R.id.bt_register);
        ib_close = register.findViewById(R.id.ib_close);
        et_user_or_tel = (EditText) register.findViewById(R.id.et_user_or_tel);
        et_tel = (EditText) register.findViewById(R.id.et_tel);
        et_verify = (EditText) register.findViewById(R.id.et_verify);
        et_password = (EditText) register.findViewById(R.id.et_password);
        bt_get_verify_code = (Button) register.findViewById(R.id.bt_get_verify_code);
        btn_agree_compact = (TextView) register.findViewById(R.id.btn_agree_compact);
        // The agreement text is a string resource holding HTML, rendered into styled text.
        btn_agree_compact.setText(Html.fromHtml(getResources().getString(R.string.action_register_tips_agree_compact)));
        btn_not_receive_verify_code = register.findViewById(R.id.btn_not_receive_verify_code);

        bt_register.setOnClickListener(this);
        ib_close.setOnClickListener(this);
        et_user_or_tel.setOnClickListener(this);
        et_tel.setOnClickListener(this);
        et_verify.setOnClickListener(this);
        et_password.setOnClickListener(this);
        bt_get_verify_code.setOnClickListener(this);
        btn_agree_compact.setOnClickListener(this);
        btn_not_receive_verify_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on the four text fields match no case and do nothing.
        switch (id) {
            case R.id.ib_close:
                doFinishAction();
                break;
            case R.id.bt_register:
                doRegisterAction();
                break;
            case R.id.btn_agree_compact:
                doJumpAgreeCompactPage();
                break;
            case R.id.btn_not_receive_verify_code:
                doJumpNotReceiveVerifyCodePage();
                break;
            case R.id.bt_get_verify_code:
                sendVerificationCode();
                break;
        }
    }

    private void doFinishAction() {
        getActivity().finish();
    }

    private void doRegisterAction() {
        userNameInput = et_user_or_tel.getText().toString().trim();
        passwordInput = et_password.getText().toString().trim();
        telNumInput = et_tel.getText().toString().trim();
        verifyCodeInput = et_verify.getText().toString().trim();
        // Checked in the order user name, phone, code, password. The first failing field gets an
        // error and stops the attempt, and fields after it keep any old error.
        if (!isUserNameOK(et_user_or_tel, userNameInput)) {
            return;
        }
        if (!isTelNumOK(et_tel, telNumInput)) {
            return;
        }
        if (!isVerifyCodeOK(et_verify, verifyCodeInput)) {
            return;
        }
        if (!isPasswordOK(et_password, passwordInput)) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
        // Stays disabled until a callback enables it: the verify error path, or the register
        // call's completion or error.
        bt_register.setEnabled(false);
        // The code must be verified with the session cookie before registering; the register
        // request starts only when verification emits.
        RxJavaInterop.toV1Observable(JMFApi.verifyCode(cookies, verifyCodeInput, telNumInput, "new_user"), BackpressureStrategy.BUFFER).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                bt_register.setEnabled(true);
                if (isAdded()) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("error", e.getMessage());
                MobclickAgent.onEvent(getContext(), "do_register_code_verify_failed", map);
            }

            @Override
            public void onNext(Object o) {
                registerAfterCodeVerified();

                MobclickAgent.onEvent(getContext(), "do_register_code_verified");
            }
        });

        MobclickAgent.onEvent(getContext(), "do_register_start");
    }

    /**
     * Sends the user name, phone number and password with the same cookie used for verification;
     * the token it emits is not read, only its arrival matters.
     */
    private void registerAfterCodeVerified() {
        RxJavaInterop.toV1Observable(JMFApi.register(cookies, userNameInput, telNumInput, passwordInput), BackpressureStrategy.BUFFER).subscribe(new Subscriber<OAuthToken>() {
            @Override
            public void onCompleted() {
                bt_register.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                bt_register.setEnabled(true);
                if (isAdded()) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("error", e.getMessage());
                MobclickAgent.onEvent(getContext(), "do_register_done_failed", map);
            }

            @Override
            public void onNext(OAuthToken oAuthToken) {
                // The activity may already be gone when the response arrives, in which case no
                // navigation is attempted.
                if (getActivity() == null) {
                    return;
                }
                MobclickAgent.onEvent(getContext(), "do_register_done");
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                // Same flags as after login: bring an existing home activity forward or start it
                // in a new task, then finish this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_FROM_BACKGROUND);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    private void doJumpAgreeCompactPage() {
    }

    private void doJumpNotReceiveVerifyCodePage() {
    }

    private boolean isUserNameOK(EditText editText, String userNameInput) {
        editText.setError(null);
        if (TextUtils.isEmpty(userNameInput)) {
            editText.setError("此项必填");
            return false;
        }
        return true;
    }

    private boolean isTelNumOK(EditText editText, String telNumInput) {
        editText.setError(null);
        if (TextUtils.isEmpty(telNumInput)) {
            editText.setError("请输入手机号");
            return false;
        } else {
            // Accepts exactly eleven digits starting with 1: "13800000000" passes, while
            // "1380000000" (ten digits) and "23800000000" fail with the resource message.
            Pattern pattern = Pattern.compile("^1[0-9]{10}$");
            Matcher matcher = pattern.matcher(telNumInput);
            if (!matcher.matches()) {
                editText.setError(getString(R.string.tip_enter_phone_number));
                return false;
            }
        }
        return true;
    }

    private boolean isVerifyCodeOK(EditText editText, String verifyCodeInput) {
        editText.setError(null);
        if (TextUtils.isEmpty(verifyCodeInput)) {
            editText.setError("请输入验证码");
            return false;
        }
        return true;
    }

    private boolean isPasswordOK(EditText editText, String passwordInput) {
        editText.setError(null);
        if (TextUtils.isEmpty(passwordInput)) {
            editText.setError("此项必填");
            return false;
        } else {
            // The length is measured after trimming, so "  abc12 " counts as five characters and
            // is rejected.
            if (passwordInput.length() < 6) {
                editText.setError("密码位数少于 6 位");
                return false;
            }
        }
        return true;
    }

    private void sendVerificationCode() {
        telNumInput = et_tel.getText().toString().trim();
        // Only the phone field is checked here; no code is requested for an invalid number.
        if (!isTelNumOK(et_tel, telNumInput)) {
            return;
        }
        RxJavaInterop.toV1Observable(JMFApi.sendCode(telNumInput, "new_user", false), BackpressureStrategy.BUFFER).subscribe(new Subscriber<Map<String, Object>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (isAdded()) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(Map<String, Object> maps) {
                // Expects the result map to carry an Integer under "timeout", the seconds to wait
                // before resending, and a String under "cookie".
                int waitingSeconds = (int) maps.get("timeout");
                cookies = (String) maps.get("cookie");
                bt_get_verify_code.setEnabled(false);
                bt_get_verify_code.setText(waitingSeconds + "秒");
                // Example: a timeout of 60 sets the end time to now plus 60000 ms and runs a 60000
                // ms countdown labelled "60秒".
                countDownEndTime = SystemClock.elapsedRealtime() + waitingSeconds * 1000;
                startCountDown(waitingSeconds * 1000);
            }
        });
    }
}
