/*
 * Connects a DebugFragment to its layout. The constructor looks up the version TextView and seven
 * clickable items, wiring each item to the matching fragment method through a debounced listener;
 * unbind reverses that. Each clicked view is kept in its own private field so unbind can later
 * remove its listener.
 */
package org.belsaria.pashanhu.biz.debug;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.belsaria.pashanhu.R;

public class DebugFragment_ViewBinding<T extends DebugFragment> implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null target marks the bindings as already
   * cleared.
   */
  protected T target;

  private View view2131296369;

  private View view2131296368;

  private View view2131296358;

  private View view2131296359;

  private View view2131296357;

  private View view2131296367;

  private View view2131296360;

  @UiThread
  public DebugFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The lookup helpers throw if an id is missing from the inflated layout, and the description
    // string is quoted in that error message.
    target.versionTv = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'versionTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ci_switch_environment, "method 'switchEnvironment'");
    view2131296369 = view;
    // The debouncing listener keeps a rapid second tap from running the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchEnvironment();
      }
    });
    view = Utils.findRequiredView(source, R.id.ci_scan_qrcode, "method 'toScanPage'");
    view2131296368 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toScanPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.ci_h5_interceptor, "method 'toggleResourceInterceptor'");
    view2131296358 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleResourceInterceptor();
      }
    });
    view = Utils.findRequiredView(source, R.id.ci_js_api, "method 'toJsApi'");
    view2131296359 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toJsApi();
      }
    });
    view = Utils.findRequiredView(source, R.id.ci_funding_account, "method 'toFundingAccountPage'");
    view2131296357 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toFundingAccountPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.ci_project_detail, "method 'toProjectDetail'");
    view2131296367 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toProjectDetail();
      }
    });
    view = Utils.findRequiredView(source, R.id.ci_login_redirect, "method 'loginRedirect'");
    view2131296360 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginRedirect();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind fails here, which is why DebugFragment nulls its Unbinder after
    // unbinding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.versionTv = null;

    // Each anonymous listener captures target, so removing the listeners keeps the old views from
    // holding the fragment alive.
    view2131296369.setOnClickListener(null);
    view2131296369 = null;
    view2131296368.setOnClickListener(null);
    view2131296368 = null;
    view2131296358.setOnClickListener(null);
    view2131296358 = null;
    view2131296359.setOnClickListener(null);
    view2131296359 = null;
    view2131296357.setOnClickListener(null);
    view2131296357 = null;
    view2131296367.setOnClickListener(null);
    view2131296367 = null;
    view2131296360.setOnClickListener(null);
    view2131296360 = null;

    // Cleared last so the check at the top of unbind fires on any later call.
    this.target = null;
  }
}
