/*
 * Binding class in ButterKnife's generated form. The constructor fills the fragment's three view
 * fields from the given root by id, and fails if a view is missing or has the wrong type. unbind
 * clears those fields and its own target, so a second unbind throws IllegalStateException.
 */
package org.belsaria.pashanhu.biz.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.widget.PasswordEditTextWithEye;

public class ModifyPasswordFragment_ViewBinding<T extends ModifyPasswordFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ModifyPasswordFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name appears in the error raised when the id is absent or the view has a
    // different type.
    target.mOld = Utils.findRequiredViewAsType(source, R.id.old_password, "field 'mOld'", PasswordEditTextWithEye.class);
    target.mNew = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'mNew'", PasswordEditTextWithEye.class);
    target.mBtn = Utils.findRequiredViewAsType(source, R.id.next, "field 'mBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mOld = null;
    target.mNew = null;
    target.mBtn = null;

    this.target = null;
  }
}
