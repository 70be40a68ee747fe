/*
 * Connects a ProfileNativeFragment's annotated fields to views found by id in the given root view.
 * The constructor also gives the main profile area and the certification badge debounced click
 * listeners that call the fragment's click methods. unbind clears the fields and both listeners,
 * and it throws if it is called a second time.
 */
package org.belsaria.pashanhu.biz.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.biz.profile.view.EnterpriseCertBadge;
import org.belsaria.pashanhu.uikit.cellview.CellItem;

public class ProfileNativeFragment_ViewBinding<T extends ProfileNativeFragment> implements Unbinder {
  protected T target;

  /**
   * The two clickable views are kept here so that unbind can remove their listeners after the
   * fragment's fields are cleared.
   */
  private View view2131296587;

  private View view2131296319;

  @UiThread
  public ProfileNativeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing, and the message names the field and method that
    // need the view.
    view = Utils.findRequiredView(source, R.id.main_profile, "field 'mainProfileV' and method 'profileClicked'");
    target.mainProfileV = view;
    view2131296587 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.profileClicked();
      }
    });
    target.avatarV = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarV'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.badge_certification, "field 'mEnterpriseBadge' and method 'certificationBadgeClicked'");
    // The badge is first found as a plain View so it can take the listener, then cast to the badge
    // type for the field.
    target.mEnterpriseBadge = Utils.castView(view, R.id.badge_certification, "field 'mEnterpriseBadge'", EnterpriseCertBadge.class);
    view2131296319 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.certificationBadgeClicked();
      }
    });
    target.mEnterpriseNameV = Utils.findRequiredViewAsType(source, R.id.enterprise_name, "field 'mEnterpriseNameV'", TextView.class);
    target.nameV = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameV'", TextView.class);
    target.enterpriseCertV = Utils.findRequiredViewAsType(source, R.id.ci_enterprice_cert, "field 'enterpriseCertV'", CellItem.class);
    target.myTopicsV = Utils.findRequiredViewAsType(source, R.id.ci_profile_my_topics, "field 'myTopicsV'", CellItem.class);
    target.favTopicsV = Utils.findRequiredViewAsType(source, R.id.ci_profile_fav_topics, "field 'favTopicsV'", CellItem.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails fast, because target is set to null at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mainProfileV = null;
    target.avatarV = null;
    target.mEnterpriseBadge = null;
    target.mEnterpriseNameV = null;
    target.nameV = null;
    target.enterpriseCertV = null;
    target.myTopicsV = null;
    target.favTopicsV = null;

    view2131296587.setOnClickListener(null);
    view2131296587 = null;
    view2131296319.setOnClickListener(null);
    view2131296319 = null;

    this.target = null;
  }
}
