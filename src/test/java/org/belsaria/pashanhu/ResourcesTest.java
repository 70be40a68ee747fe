/*
 * Checks that the package name, a string read through both the app's R class and the common
 * module's R class, and the colorPrimary theme attribute read through the uikit module's R class
 * all resolve to the app's own values.
 */
package org.belsaria.pashanhu;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's manifest and its aapt-built resources reach the code through the module R classes. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

  @Test public void moduleRClassesResolveTheAppsResourcesAndTheme() {
    Application app = RuntimeEnvironment.getApplication();
    assertEquals("org.belsaria.pashanhu", app.getPackageName());
    assertEquals(app.getString(R.string.config_route_asset),
        app.getString(org.belsaria.pashanhu.common.R.string.config_route_asset));
    // Resolves the uikit colorPrimary attribute inside the AppTheme.NoActionBar theme.
    TypedArray a = new ContextThemeWrapper(app, R.style.AppTheme_NoActionBar)
        .obtainStyledAttributes(new int[] {org.belsaria.pashanhu.uikit.R.attr.colorPrimary});
    // The default 0 is returned only if the theme lacks the attribute, so a missing attribute
    // fails the comparison.
    assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), a.getColor(0, 0));
    // TypedArrays are pooled and must be recycled after use.
    a.recycle();
  }
}
