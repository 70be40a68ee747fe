/*
 * Assigns LiveHolder's five view fields by id from the row view and sets them back to null in
 * unbind. ButterKnife.bind in the holder constructor creates it. Each lookup throws if its id is
 * missing or holds a view of another class.
 */
package org.belsaria.pashanhu.biz.prairie.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.belsaria.pashanhu.R;

public class LiveHolder_ViewBinding<T extends LiveHolder> implements Unbinder {
  protected T target;

  @UiThread
  public LiveHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.avatarV = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'avatarV'", ImageView.class);
    target.userNameV = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'userNameV'", TextView.class);
    target.tagV = Utils.findRequiredViewAsType(source, R.id.badge_status, "field 'tagV'", TextView.class);
    target.coverV = Utils.findRequiredViewAsType(source, R.id.img_cover, "field 'coverV'", ImageView.class);
    target.titleV = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatarV = null;
    target.userNameV = null;
    target.tagV = null;
    target.coverV = null;
    target.titleV = null;

    // Dropping the reference is what makes a later unbind fail instead of touching the holder
    // again.
    this.target = null;
  }
}
