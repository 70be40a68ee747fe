/*
 * Binds and releases EventHolder's view fields. The constructor looks up each id in the row's root
 * view and assigns the result to the matching field, and unbind sets every one of those fields
 * back to null. ButterKnife.bind in the holder's constructor is what creates this object. After
 * unbind the target reference is cleared too, so this object no longer reaches the holder.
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

public class EventHolder_ViewBinding<T extends EventHolder> implements Unbinder {
  protected T target;

  @UiThread
  public EventHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.avatarV = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarV'", ImageView.class);
    target.userNameV = Utils.findRequiredViewAsType(source, R.id.name, "field 'userNameV'", TextView.class);
    target.tagV = Utils.findRequiredViewAsType(source, R.id.tags, "field 'tagV'", TextView.class);
    target.coverV = Utils.findRequiredViewAsType(source, R.id.cover, "field 'coverV'", ImageView.class);
    target.titleV = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleV'", TextView.class);
    target.periodV = Utils.findRequiredViewAsType(source, R.id.period, "field 'periodV'", TextView.class);
    target.addressV = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressV'", TextView.class);
    target.starCountV = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'starCountV'", TextView.class);
    target.commentCountV = Utils.findRequiredViewAsType(source, R.id.comment_count, "field 'commentCountV'", TextView.class);
    target.shareV = Utils.findRequiredViewAsType(source, R.id.action_share, "field 'shareV'", TextView.class);
    // stickV is declared as a plain View, so this lookup needs no type check.
    target.stickV = Utils.findRequiredView(source, R.id.stick, "field 'stickV'");
    target.levelImg = Utils.findRequiredViewAsType(source, R.id.img_level, "field 'levelImg'", ImageView.class);
    target.levelTv = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'levelTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Bindings can be cleared only once; a second call lands here because the first one nulled
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatarV = null;
    target.userNameV = null;
    target.tagV = null;
    target.coverV = null;
    target.titleV = null;
    target.periodV = null;
    target.addressV = null;
    target.starCountV = null;
    target.commentCountV = null;
    target.shareV = null;
    target.stickV = null;
    target.levelImg = null;
    target.levelTv = null;

    this.target = null;
  }
}
