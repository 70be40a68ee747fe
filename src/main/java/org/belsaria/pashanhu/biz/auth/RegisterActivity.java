/*
 * Hosts the registration screen. It is started through a helper that ignores a null caller, and it
 * installs a RegisterFragment on first creation only. Its done method makes the home screen the
 * root of a fresh task, then finishes this activity.
 */
package org.belsaria.pashanhu.biz.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.biz.HomeActivity;
import org.belsaria.pashanhu.common.analytics.AnalyticsActivity;
import org.belsaria.pashanhu.common.fragment.BaseFragment;

public class RegisterActivity extends AnalyticsActivity implements BaseFragment.OnFragmentInteractionListener {
    public static void startActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Skipped on recreation because the fragment manager restores the fragment already
        // present.
        if (savedInstanceState == null) {
            RegisterFragment fragment = RegisterFragment.newInstance("/auth/register", false);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment,
                    RegisterFragment.class.getName()).commit();
        }
    }

    @Override
    public void setPageTitle(String title) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    public void done() {
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so the home activity becomes
        // its only entry and back cannot return to registration.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
