/*
 * An RxJava error consumer. It logs each error and toasts messages when showError is set.
 * APIExceptions whose codes mean a missing or expired access token are sent to the login page.
 * Every throwable is then reported to CrashReporter under "general".
 */
package org.belsaria.pashanhu.common.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import im.ycz.zrouter.Nav;

import io.reactivex.annotations.NonNull;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.common.crash.CrashReporter;

public class ExceptionAction implements Consumer<Throwable>
{
	private Context context;
	private boolean showError = true;

	/**
	 * Uses the application context, and showError stays true from its field initializer.
	 */
	public ExceptionAction() {
		this.context = Globals.getApplication();
	}
	public ExceptionAction(Context context)
	{
		this.context = context;
		this.showError = true;
	}

	public ExceptionAction(Context context, boolean showError)
	{
		this.context = context;
		this.showError = showError;
	}
	@Override
	public  void accept(@NonNull Throwable throwable) throws Exception
	{
		// Each inner error of a composite is logged and toasted. Inner APIExceptions are not
		// checked for the login redirect.
		if (throwable instanceof CompositeException)
		{
			List<Throwable> exceptions = ((CompositeException) throwable).getExceptions();
			for (Throwable one : exceptions) {
				Log.e("ExceptionAction", "" + one.getMessage());
				if (showError)
				{
					Toast.makeText(context, one.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}else {
			Log.e("ExceptionAction", "" + throwable.getMessage());
			// APIExceptions never toast here, whatever showError is set to. Only the four token
			// codes trigger navigation.
			if (throwable instanceof APIException) {
				int code = ((APIException) throwable).getCode();
				// authentication error
				if (APIError.isAccessTokenInvalid(code)) {
					Nav.from(context)
							.to("/app/login.html");
				}
			} else {
				if (showError) {
					Toast.makeText(context.getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
		CrashReporter.onError("general", throwable);
	}
}
