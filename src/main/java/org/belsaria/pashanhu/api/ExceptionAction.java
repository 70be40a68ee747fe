/*
 * Handles RxJava errors by showing each message as a toast, and opens the login route when the
 * server reports an invalid access token.
 */
package org.belsaria.pashanhu.api;

import android.content.Context;
import android.widget.Toast;

import im.ycz.zrouter.ZRouter;

import java.util.List;

import org.belsaria.pashanhu.common.route.Nav;

import rx.exceptions.CompositeException;
import rx.functions.Action1;

public class ExceptionAction implements Action1<Throwable> {

    private Context context;

    public ExceptionAction(Context context) {
        this.context = context;
    }

    @Override
    public void call(Throwable throwable) {
        // Members of a CompositeException only get a toast each, so a token failure among them
        // does not open login.
        if (throwable instanceof CompositeException) {
            List<Throwable> exceptions = ((CompositeException) throwable).getExceptions();
            for (Throwable one : exceptions) {
                Toast.makeText(context, one.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (throwable instanceof APIException) {
                int code = ((APIException) throwable).getCode();
                // Only code 10006 redirects; the other codes that isAccessTokenInvalid accepts
                // still only get the toast below.
                if (code == APIError.INVALID_ACCESS_TOKEN.getCode()) {
                    Nav.open(context, ZRouter.getInstance().get("login").getURL());
                }
            }
            Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
