/*
 * Connects a QRCodeFragment's six view fields to views found by id in the given root, and unbind
 * sets them all back to null. No click listeners are attached here. Any missing id makes the
 * constructor throw, and calling unbind twice throws IllegalStateException.
 */
package org.belsaria.pashanhu.biz.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.uikit.CircleImageView;

public class QRCodeFragment_ViewBinding<T extends QRCodeFragment> implements Unbinder {
  protected T target;

  @UiThread
  public QRCodeFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mLayout = Utils.findRequiredViewAsType(source, R.id.qrcode_layout, "field 'mLayout'", RelativeLayout.class);
    target.mAvatarV = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatarV'", CircleImageView.class);
    target.mNameV = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameV'", TextView.class);
    target.mLevelV = Utils.findRequiredViewAsType(source, R.id.level, "field 'mLevelV'", TextView.class);
    target.mLevelNameV = Utils.findRequiredViewAsType(source, R.id.level_name, "field 'mLevelNameV'", TextView.class);
    target.mQRCodeV = Utils.findRequiredViewAsType(source, R.id.qrcode, "field 'mQRCodeV'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a repeated unbind, since target is nulled at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLayout = null;
    target.mAvatarV = null;
    target.mNameV = null;
    target.mLevelV = null;
    target.mLevelNameV = null;
    target.mQRCodeV = null;

    this.target = null;
  }
}
