/*
 * Builds a debug screen that shows build and H5 package version info and offers shortcuts. These
 * toggle the production environment and restart the app, toggle H5 resource interception, and open
 * the scan screen, the JS API page and several web pages. ButterKnife binds the views and click
 * handlers in onCreateView and releases them in onDestroyView, so versionTv is usable only between
 * those two calls.
 */
package org.belsaria.pashanhu.biz.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.orhanobut.hawk.Hawk;

import im.ycz.zrouter.Nav;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.SplashActivity;
import org.belsaria.pashanhu.common.activity.ScanActivity;
import org.belsaria.pashanhu.common.hybrid.H5UpdateManager;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.config.AppConfig;

public class DebugFragment extends NativePage {

    @BindView(R.id.tv_version)
    TextView versionTv;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_debug, container, false);
        // The Unbinder is kept so onDestroyView can clear the bound view and the click listeners.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the Unbinder after use stops a second onDestroyView from calling unbind again,
        // which would throw IllegalStateException.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the version format resource with, in order, the version name, version code, a
        // fixed string, the local H5 package version and the channel ID.
        versionTv.setText(getString(
                R.string.debug_version_info,
                Globals.getVersionName(),
                Globals.getVersionCode(),
                "20180416.225346",
                H5UpdateManager.getInstance().getLocalVersion(),
                Globals.getChannelID(Globals.getApplication())
                ));

    }

    @OnClick(R.id.ci_switch_environment)
    public void switchEnvironment() {
        // Stores the opposite of the current environment flag first. AppConfig is then
        // re-initialized and the app restarts, so the switch is persisted before anything
        // relaunches.
        Hawk.put("isProduction", !JMFEnvironment.isProduction());
        AppConfig.create(getContext()).initialize(getContext());

        Intent intent = new Intent(getContext(), SplashActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK; combined, they discard the existing
        // back stack so SplashActivity starts in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        );
        startActivity(intent);

        Activity activity = getActivity();
        // getActivity returns null once the fragment is detached, so finish is guarded.
        if (activity != null) {
            activity.finish();
        }
    }

    @OnClick(R.id.ci_scan_qrcode)
    public void toScanPage() {
        Nav.from(getActivity()).to(ScanActivity.class);
    }

    @OnClick(R.id.ci_h5_interceptor)
    public void toggleResourceInterceptor() {
        // Applies the flipped value to AppConfig in memory and also persists it in Hawk under
        // h5_resource_interceptor. The toast uses the application context, so it does not depend
        // on the fragment still having an activity.
        boolean bToBeOpen = !AppConfig.shoudIntercept();
        AppConfig.setShouldIntercept(bToBeOpen);
        Hawk.put("h5_resource_interceptor", bToBeOpen);
        Toast.makeText(Globals.getApplication(), bToBeOpen ? "资源拦截 - 开启" : "资源拦截 - 关闭", Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.ci_js_api)
    public void toJsApi() {
        Nav.from(getContext()).toFragment(DebugH5Page.class);
    }

    @OnClick(R.id.ci_funding_account)
    public void toFundingAccountPage() {
        String url = "http://203.0.113.10:9090/index.html#/aid-account-setting";
        // Unlike the two routes below, this opens a fixed absolute address and passes an extra
        // true flag to Nav.
        Nav.from(getContext()).to(url, true);
    }

    @OnClick(R.id.ci_project_detail)
    public void toProjectDetail() {
        String uri = "/app/index.html#/project-detail-content/21";
        // Passed as a relative path with no domain, whereas loginRedirect prefixes the current
        // environment's domain and scheme.
        Nav.from(getContext()).to(uri);
    }

    @OnClick(R.id.ci_login_redirect)
    public void loginRedirect() {
        String uri = "/app/login.html";
        Nav.from(getContext()).to(JMFEnvironment.getDomainWithScheme() + uri);
    }
}
