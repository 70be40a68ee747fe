/*
 * Binds CreateProfileActivity's four view fields from a source view and routes clicks on the
 * avatar and submit button to chooseImage and login. The constructor looks up each required view
 * by id and casts it to the field's type. A missing or wrongly typed view fails with the quoted
 * field description. unbind reverses every assignment and may run only once.
 */
package org.belsaria.pashanhu.biz.profile.create;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.widget.ClearableEditText;
import org.belsaria.pashanhu.uikit.CircleImageView;
import org.belsaria.pashanhu.uikit.StylishButton;

public class CreateProfileActivity_ViewBinding<T extends CreateProfileActivity> implements Unbinder {
	/**
	 * Holds the bound activity until unbind. A null value marks the bindings as cleared.
	 */
	protected T target;

	/**
	 * Keeps the avatar view so unbind can remove its click listener after the target's field is
	 * nulled.
	 */
	private View view2131296317;

	private View view2131296575;

	@UiThread
	public CreateProfileActivity_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		// The avatar view serves both a field and a click method, so it is found once, then cast
		// and given a listener.
		view = Utils.findRequiredView(source, R.id.avatar, "field 'mAvatarImg' and method 'chooseImage'");
		target.mAvatarImg = Utils.castView(view, R.id.avatar, "field 'mAvatarImg'", CircleImageView.class);
		view2131296317 = view;
		// DebouncingOnClickListener filters rapid repeated clicks, so a double tap opens the
		// picker once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.chooseImage();
			}
		});
		target.mNickEdt = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'mNickEdt'", ClearableEditText.class);
		target.mEmailEdt = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailEdt'", ClearableEditText.class);
		// The submit button is handled like the avatar: one lookup serves both the mLoginBtn field
		// and the login() click.
		view = Utils.findRequiredView(source, R.id.login, "field 'mLoginBtn' and method 'login'");
		target.mLoginBtn = Utils.castView(view, R.id.login, "field 'mLoginBtn'", StylishButton.class);
		view2131296575 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.login();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second unbind throws instead of silently doing nothing.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mAvatarImg = null;
		target.mNickEdt = null;
		target.mEmailEdt = null;
		target.mLoginBtn = null;

		// Removing the listeners drops the views' references to the target, in addition to nulling
		// the target's fields.
		view2131296317.setOnClickListener(null);
		view2131296317 = null;
		view2131296575.setOnClickListener(null);
		view2131296575 = null;

		this.target = null;
	}
}
