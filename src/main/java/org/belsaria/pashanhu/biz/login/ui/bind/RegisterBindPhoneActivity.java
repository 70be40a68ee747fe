/*
 * Lets a user who signed in through an open account attach a mobile number before login can
 * finish. The account id and auth platform arrive as intent extras. The SMS button requests a code
 * and keeps the cookie returned with it. The next button sends that cookie, the typed code and the
 * number to verification, then binds the user. On success the shared account is updated, listeners
 * are told, and result code 100 goes back to the caller.
 */
package org.belsaria.pashanhu.biz.login.ui.bind;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.Toast;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.biz.login.R;
import org.belsaria.pashanhu.biz.login.data.api.LoginApi;
import org.belsaria.pashanhu.biz.login.manage.JMFAccountManager;
import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.widget.ClearableEditText;

public class RegisterBindPhoneActivity extends AppCompatActivity {

    /**
     * Cookie from the last successful code request; submit passes it to verification, so it is
     * null until a code has been sent.
     */
    private String mVerifyCodeCookies;
    private CountDownTimer mCountdownTimer;
    private ClearableEditText mPhoneEdt;
    private ClearableEditText mSmsCodeEdt;
    private Button mSmsCodeBtn;
    private Button mNextBtn;
    private CompositeDisposable mCompositeDisposable;
    private String mOpenAccountId;
    private String mAuthPlatform;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        mCompositeDisposable = new CompositeDisposable();

        mPhoneEdt = findViewById(R.id.phone);
        mSmsCodeEdt = findViewById(R.id.sms_code);
        mSmsCodeBtn = findViewById(R.id.bt_get_verify_code);
        mNextBtn = findViewById(R.id.next);

        // Without extras there is nothing to bind, so the screen shows a toast and closes before
        // any click listener is set.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            mOpenAccountId = data.getString("openAccountId");
            mAuthPlatform = data.getString("authPlatform");
            mSmsCodeBtn.setOnClickListener(v -> retrieveSmsCode());
            mNextBtn.setOnClickListener(v -> submit());
        } else {
            Toast.makeText(this, "绑定失败：缺少云账号信息", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void retrieveSmsCode() {
        // Each tap builds a new 60-second timer that ticks every second; with 42,500 ms left the
        // button reads "42 秒". It is started only after the code request succeeds.
        mCountdownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                mSmsCodeBtn.setEnabled(false);
                mSmsCodeBtn.setText((millisUntilFinished / 1000) + " 秒");
            }

            public void onFinish() {
                mSmsCodeBtn.setEnabled(true);
                mSmsCodeBtn.setText("获取");
            }
        };

        mCompositeDisposable.add(LoginApi.sendCode(mPhoneEdt.getText().toString(), "change_mobile", false)
                .subscribe(params -> {
                    mVerifyCodeCookies = (String) params.get("cookie");
                    mCountdownTimer.start();
                }, new ExceptionAction(Globals.getApplication()) {
                    @Override
                    public void accept(@NonNull Throwable e) throws Exception {
                        Toast.makeText(RegisterBindPhoneActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        // Calling onFinish directly re-enables the button and restores its label,
                        // since the timer itself was never started.
                        mCountdownTimer.onFinish();
                    }
                }));
    }

    private void submit() {
        String mobile = mPhoneEdt.getText().toString();
        String code = mSmsCodeEdt.getText().toString();
        // Verification must succeed before bindUser runs, and a failure in either step goes to the
        // ExceptionAction.
        mCompositeDisposable.add(LoginApi.verifyCode(mVerifyCodeCookies, code, mobile, "change_mobile")
                .flatMap(o -> LoginApi.bindUser(mobile, mOpenAccountId, mAuthPlatform))
                .subscribe(account -> {
                    JMFAccountManager.getInstance().updateAccount(account);
                    JMFAccountManager.getInstance().notifyListeners(true);
                    // Result code 100 is what the caller checks before treating the login as done.
                    setResult(100, getIntent());
                    finish();
                }, new ExceptionAction(Globals.getApplication(), true)));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user on this screen until a number is bound.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(this, "您需要绑定手机号", Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
        // Disposing stops pending requests from calling back into a destroyed activity.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
        super.onDestroy();
    }
}
