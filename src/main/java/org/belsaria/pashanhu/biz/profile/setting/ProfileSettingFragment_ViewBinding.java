/*
 * Binds ProfileSettingFragment's seven view fields from a root view and routes clicks on the
 * portrait row to changeAvatar. Each lookup is required and typed, and a missing or wrongly typed
 * view fails with the quoted field description. unbind nulls the fields, removes the one click
 * listener and then rejects further calls.
 */
package org.belsaria.pashanhu.biz.profile.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.uikit.CircleImageView;
import org.belsaria.pashanhu.uikit.cellview.CellItem;

public class ProfileSettingFragment_ViewBinding<T extends ProfileSettingFragment> implements Unbinder {
	protected T target;

	/**
	 * Keeps the portrait row so unbind can remove its click listener.
	 */
	private View view2131296659;

	@UiThread
	public ProfileSettingFragment_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		// The portrait row serves both a field and a click method, so one lookup covers both.
		view = Utils.findRequiredView(source, R.id.portrait, "field 'mPortraitLayout' and method 'changeAvatar'");
		target.mPortraitLayout = Utils.castView(view, R.id.portrait, "field 'mPortraitLayout'", LinearLayout.class);
		view2131296659 = view;
		// Rapid repeated taps are filtered, so a double tap opens the picker once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.changeAvatar();
			}
		});
		// The avatar image and the cells get no click listener here. The region cell's listener is
		// set later by show().
		target.mPortraitV = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mPortraitV'", CircleImageView.class);
		target.mNickCV = Utils.findRequiredViewAsType(source, R.id.ci_profile_nick_name, "field 'mNickCV'", CellItem.class);
		target.mIntroCV = Utils.findRequiredViewAsType(source, R.id.ci_profile_intro, "field 'mIntroCV'", CellItem.class);
		target.mSchoolCV = Utils.findRequiredViewAsType(source, R.id.ci_profile_school, "field 'mSchoolCV'", CellItem.class);
		target.mRegionCV = Utils.findRequiredViewAsType(source, R.id.ci_profile_region, "field 'mRegionCV'", CellItem.class);
		target.mRegionStub = Utils.findRequiredViewAsType(source, R.id.region_stub, "field 'mRegionStub'", ViewStub.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second unbind throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mPortraitLayout = null;
		target.mPortraitV = null;
		target.mNickCV = null;
		target.mIntroCV = null;
		target.mSchoolCV = null;
		target.mRegionCV = null;
		target.mRegionStub = null;

		// Clearing the listener drops the row's reference to the fragment.
		view2131296659.setOnClickListener(null);
		view2131296659 = null;

		this.target = null;
	}
}
