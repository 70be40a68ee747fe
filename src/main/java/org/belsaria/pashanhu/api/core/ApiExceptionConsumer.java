/*
 * RxJava error consumer that logs errors and can toast them. Each member of a CompositeException
 * is shown by its message, an ApiException with an access-token code opens the login route, and
 * anything else is shown by its message.
 */
package org.belsaria.pashanhu.api.core;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import im.ycz.zrouter.Nav;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ApiExceptionConsumer implements Consumer<Throwable> {
    private Context context;
    private boolean showError = true;

    public ApiExceptionConsumer() {
    }

    public ApiExceptionConsumer(Context context) {
        this.context = context;
    }

    public ApiExceptionConsumer(Context context, boolean showError) {
        this.context = context;
        this.showError = showError;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        // Members are shown without checking their type, so an ApiException inside a composite
        // toasts its message rather than opening login.
        if (throwable instanceof CompositeException) {
            List<Throwable> exceptions = ((CompositeException) throwable).getExceptions();
            for (Throwable one : exceptions) {
                showError(one.getMessage());
            }
        } else if (throwable instanceof ApiException) {
            // An ApiException with any other code is neither logged nor toasted.
            if (ApiError.isAccessTokenInvalid(((ApiException) throwable).getCode())) {
                // 需要登录
                Nav.from(context).to("/app/login.html");
            }
        } else {
            showError(throwable.getMessage());
        }
    }

    private void showError(String errorMessage) {
        Log.e("ApiExceptionConsumer", "Error: " + errorMessage);
        // Always logged; toasted only when showError is on and a context was given, so the
        // no-argument constructor only logs.
        if (showError && context != null) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
