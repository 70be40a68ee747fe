/*
 * Binding class in ButterKnife's generated form. It fills mEditV and mLengthV by id from the given
 * view and requires each to exist with the right type. unbind nulls both fields and the target, so
 * a second unbind throws IllegalStateException.
 */
package org.belsaria.pashanhu.biz.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.belsaria.pashanhu.R;

public class ProfileBriefFragment_ViewBinding<T extends ProfileBriefFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ProfileBriefFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mEditV = Utils.findRequiredViewAsType(source, R.id.content_edittext, "field 'mEditV'", EditText.class);
    target.mLengthV = Utils.findRequiredViewAsType(source, R.id.text_length, "field 'mLengthV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // This guard makes unbind single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEditV = null;
    target.mLengthV = null;

    this.target = null;
  }
}
