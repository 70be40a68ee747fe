/*
 * Builds the app's single configuration object from string resources plus locally stored Hawk
 * overrides, and wires it into environment, hybrid and routing setup. create() runs the private
 * Builder, and the constructor copies its values, initialises JMFEnvironment and registers a
 * JMFHybridConfig delegator. initialize() then configures ZRouter and the H5 package manager from
 * that state. The instance lives in a static field that the static helpers (app key, domain
 * checks, intercept flag) read without a null check, so create() must run before any of them.
 * reload() repeats the routing and H5 setup on the existing instance.
 */
package org.belsaria.pashanhu.config;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.alibaba.fastjson.annotation.JSONField;
import com.orhanobut.hawk.Hawk;

import im.ycz.zrouter.ZRoute;
import im.ycz.zrouter.ZRouteActivity;
import im.ycz.zrouter.ZRouter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.OAuthToken;
import org.belsaria.pashanhu.common.hybrid.H5UpdateManager;
import org.belsaria.pashanhu.common.hybrid.HybridPage;
import org.belsaria.pashanhu.common.hybrid.JMFHybridConfig;
import org.belsaria.pashanhu.common.ui.activity.JFragmentContainerActivity;

public class AppConfig {

    /**
     * Set by create(); every static accessor except the JMFEnvironment pass-throughs dereferences
     * it directly.
     */
    private static AppConfig _INSTANCE;
    /**
     * Filled lazily by getOAuth() and shared by all later callers.
     */
    private static OAuthToken sOAuth;
    private static final String TAG = "AppConfig";

    private String mBaichuanAppKeyProduction;
    private String mBaichuanAppKeyTest;
    private List<String> mAcceptDomains;
    private String mRouteAsset;
    private String mH5Dir;

    /**
     * Read live by the hybrid delegator registered in the constructor, so setShouldIntercept
     * changes what shouldResourceIntercept() returns from then on.
     */
    private boolean intercept;

    public AppConfig(Builder builder) {
        mBaichuanAppKeyProduction = builder.mBaichuanAppKeyProduction;
        mBaichuanAppKeyTest = builder.mBaichuanAppKeyTest;
        mRouteAsset = builder.mRouteAsset;
        mH5Dir = builder.mH5Dir;
        intercept = builder.intercept;

        // Production domain first, then the test domain, then the extra whitelist entries;
        // canAccept() matches a host against this list.
        mAcceptDomains = new ArrayList<>();
        mAcceptDomains.add(builder.mProducitonDomain);
        mAcceptDomains.add(builder.mTestDomain);
        mAcceptDomains.addAll(builder.mAdditionDomains);

        // Environment domains are set here, before initialize() asks JMFEnvironment for its scheme
        // and domain, which is why create() constructs before initialising.
        JMFEnvironment.init(builder.mProducitonDomain,
                builder.mTestDomain,
                builder.mProducitonApiDomain,
                builder.mTestApiDomain,
                builder.mProductionStaticDomain,
                builder.mTestStaticDomain);

        JMFEnvironment.setRunAsProduction(builder.isProduction);

        JMFHybridConfig.init(new JMFHybridConfig.Delegator() {
            @Override
            public boolean shouldResourceIntercept() {
                return intercept;
            }

            @Override
            public File getResourceDirectory() {
                // Resolved on every call, so the directory follows whichever H5 package the update
                // manager currently holds.
                return H5UpdateManager.getInstance().getCurrentDirectory();
            }
        });
    }

    public void initialize(Context context) {
        // The router gets a HashSet copy of the accept list, so duplicate domains collapse and
        // later list changes are not seen until initialize() runs again.
        ZRouter.from(context)
                .assets(mRouteAsset)
                .scheme(JMFEnvironment.getScheme())
                .domain(JMFEnvironment.getDomain())
                .defaultRoute(new ZRoute("default", HybridPage.class))
                .accept(new HashSet<String>(mAcceptDomains))
                .fragmentContainer(JFragmentContainerActivity.class)
                .routeActivity(ZRouteActivity.class)
                .initialize();

        // 初始化H5
        H5UpdateManager.getInstance().initialize(Globals.getApplication(),
                context.getResources().getString(R.string.config_default_h5_package));
    }

    public static void reload(Context context) {
        // Does nothing before create(); otherwise reruns router and H5 setup with the environment
        // as it now stands.
        if (_INSTANCE != null) {
            _INSTANCE.initialize(context);
        }
    }

    public static AppConfig create(Context context) {
        Builder builder = Builder.create(context);
        _INSTANCE = new AppConfig(builder);
        _INSTANCE.initialize(builder.getContext());
        return _INSTANCE;
    }

    public static void switchEnv(int env) {

    }

    /**
     * Chooses by the environment at call time, not the mode captured when the builder was read.
     */
    public static String getBaichuanAppKey() {
        return JMFEnvironment.isProduction()
                ? _INSTANCE.mBaichuanAppKeyProduction
                : _INSTANCE.mBaichuanAppKeyTest;
    }

    /**
     * The stored login session, loaded on first use.
     */
    public static OAuthToken getOAuth() {
        // After the first load the same object is returned; nothing here reloads it.
        if (sOAuth == null) {
            sOAuth = new OAuthToken().load();
        }
        return sOAuth;
    }

    public static String getDomainWithScheme() {
        return JMFEnvironment.getDomainWithScheme();
    }

    public static String getDomain() {
        return JMFEnvironment.getDomain();
    }

    /**
     * The testing environment counts as debug.
     */
    public static boolean isDebug() {
        return !JMFEnvironment.isProduction();
    }

    public static boolean canAccept(String url) {
        Uri uri = Uri.parse(url);
        return canAccept(uri);
    }

    public static boolean canAccept(Uri uri) {
        String domainInUrl;
        if (uri.isAbsolute()) {
            domainInUrl = uri.getHost();
        } else {
            List<String> segments = uri.getPathSegments();
            if (segments.isEmpty()) {
                return false;
            }
            domainInUrl = segments.get(0);
        }
        // Exact, case-sensitive equals match against the list built in the constructor.
        return _INSTANCE.mAcceptDomains.contains(domainInUrl);
    }

    public static void setShouldIntercept(boolean shouldIntercept) {
        _INSTANCE.intercept = shouldIntercept;
    }

    public static boolean shoudIntercept() {
        return _INSTANCE.intercept;
    }

    public enum MODE {
        PRODUCTION,
        TEST
    }

    /**
     * Value holder filled from resources and Hawk; the JSONField names map its fields to JSON
     * keys, though create() here sets them directly.
     */
    private static class Builder {
        private Context mContext;
        @JSONField(name = "domain_production") public String mProducitonDomain;
        @JSONField(name = "domain_test") public String mTestDomain;
        @JSONField(name = "baichuan_appkey_production") public String mBaichuanAppKeyProduction;
        @JSONField(name = "baichuan_appkey_test") public String mBaichuanAppKeyTest;
        @JSONField(name = "domain_accepts") public List<String> mAdditionDomains;
        @JSONField(name = "web_domain_production") public String mProducitonApiDomain;
        @JSONField(name = "web_domain_test") public String mTestApiDomain;
        @JSONField(name = "static_domain_production") public String mProductionStaticDomain;
        @JSONField(name = "static_domain_test") public String mTestStaticDomain;
        @JSONField(name = "routes") public String mRouteAsset;
        @JSONField(name = "production") public boolean isProduction;
        @JSONField(name = "h5") public String mH5Dir;
        @JSONField(name = "should_intercept_resource") public boolean intercept;

        public Context getContext() {
            return mContext;
        }

        public static Builder create(Context context) {
            Resources res = context.getResources();
            Builder builder = new Builder();
            builder.mProducitonDomain = res.getString(R.string.config_domain_production);
            builder.mTestDomain = res.getString(R.string.config_domain_testing);
            builder.mProducitonApiDomain = res.getString(R.string.config_api_domain_production);
            builder.mTestApiDomain = res.getString(R.string.config_api_domain_testing);
            builder.mProductionStaticDomain = res.getString(R.string.config_static_domain_production);
            builder.mTestStaticDomain = res.getString(R.string.config_static_domain_testing);
            builder.mBaichuanAppKeyProduction = res.getString(R.string.config_baichuan_appkey_producation);
            builder.mBaichuanAppKeyTest = res.getString(R.string.config_baichuan_appkey_test);
            // Arrays.asList gives a fixed-size list backed by the resource array; the constructor
            // only reads it through addAll.
            builder.mAdditionDomains = Arrays.asList(res.getStringArray(R.array.config_domain_whitelist));
            builder.mRouteAsset = res.getString(R.string.config_route_asset);
            builder.mH5Dir = res.getString(R.string.config_h5_dir);
            builder.isProduction = "production".equals("production");

            // Local settings
            if (Hawk.contains("isProduction")) {
                builder.isProduction = Hawk.get("isProduction", true);
            }

            // Resource interception is on unless a stored h5_resource_interceptor value says
            // otherwise.
            builder.intercept = true;
            if (Hawk.contains("h5_resource_interceptor")) {
                builder.intercept = (Boolean) Hawk.get("h5_resource_interceptor");
            }

            // Kept so create() can call initialize() with the same context.
            builder.mContext = context;
            return builder;
        }
    }
}
