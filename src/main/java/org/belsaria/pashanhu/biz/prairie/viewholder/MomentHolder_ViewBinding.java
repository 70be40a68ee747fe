/*
 * Assigns MomentHolder's view fields by id from the row view, including the JMFNineGridView and
 * the comments LinearLayout, and sets them all back to null in unbind. ButterKnife.bind in the
 * holder constructor creates this binder. It does not touch the holder's inflater or lazy job.
 */
package org.belsaria.pashanhu.biz.prairie.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.widget.JMFNineGridView;

public class MomentHolder_ViewBinding<T extends MomentHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MomentHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.avatarV = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarV'", ImageView.class);
    target.userNameV = Utils.findRequiredViewAsType(source, R.id.name, "field 'userNameV'", TextView.class);
    target.tagV = Utils.findRequiredViewAsType(source, R.id.tags, "field 'tagV'", TextView.class);
    target.contentV = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentV'", TextView.class);
    target.picsV = Utils.findRequiredViewAsType(source, R.id.pics, "field 'picsV'", JMFNineGridView.class);
    target.timeV = Utils.findRequiredViewAsType(source, R.id.time, "field 'timeV'", TextView.class);
    target.commentCountV = Utils.findRequiredViewAsType(source, R.id.comment_count, "field 'commentCountV'", TextView.class);
    target.starCountV = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'starCountV'", TextView.class);
    target.commentsContainer = Utils.findRequiredViewAsType(source, R.id.comments_container, "field 'commentsContainer'", LinearLayout.class);
    target.levelImg = Utils.findRequiredViewAsType(source, R.id.img_level, "field 'levelImg'", ImageView.class);
    target.levelTv = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'levelTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Bindings can be cleared once; a second call hits this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatarV = null;
    target.userNameV = null;
    target.tagV = null;
    target.contentV = null;
    target.picsV = null;
    target.timeV = null;
    target.commentCountV = null;
    target.starCountV = null;
    target.commentsContainer = null;
    target.levelImg = null;
    target.levelTv = null;

    // Clearing target is what makes the check above fail on a repeated call.
    this.target = null;
  }
}
