/*
 * Binds the mWebview field of a DebugH5Page to the view with id webview in the given layout, and
 * clears that field again on unbind.
 */
package org.belsaria.pashanhu.biz.debug;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.hybrid.view.HodorWebView;

public class DebugH5Page_ViewBinding<T extends DebugH5Page> implements Unbinder {
  protected T target;

  @UiThread
  public DebugH5Page_ViewBinding(T target, View source) {
    this.target = target;

    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", HodorWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWebview = null;

    this.target = null;
  }
}
