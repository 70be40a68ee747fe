/*
 * Hosts the login screen. A caller starts it, and on first creation it places a LoginFragment in
 * the fragment container. Any "redirect" query parameter on the launching intent's data URI is
 * passed along, so the fragment knows where to go after a successful login.
 */
package org.belsaria.pashanhu.biz.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.analytics.AnalyticsActivity;
import org.belsaria.pashanhu.common.fragment.BaseFragment;

public class LoginActivity extends AnalyticsActivity implements BaseFragment.OnFragmentInteractionListener {
    public static void startActivity(Activity activity) {
        // A null activity is ignored rather than causing a failure.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        String redirect = null;
        Uri uri = getIntent().getData();
        if (uri != null) {
            redirect = uri.getQueryParameter("redirect");
        }
        // Runs only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            LoginFragment fragment = LoginFragment.newInstance("/auth/login", redirect, false);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment,
                    LoginFragment.class.getName()).commit();
        }
    }
    @Override
    public void setPageTitle(String title) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
