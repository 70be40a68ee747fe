/*
 * Resolves an incoming link through ZRouter, then finishes itself without showing anything. Links
 * with the app's own scheme are passed on as their page parameter. Any other link becomes a
 * ZRequest and is routed. The resulting target is started as a handler, as an Activity, or as a
 * Fragment inside the configured container Activity.
 */
package im.ycz.zrouter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

/**
 * 路由Activity: Nav把app内部无法直接打开的链接交给它, 它按路由结果打开Activity, 在Fragment容器中打开Fragment,
 * 或交给 {@link ZRouteHandler} 处理, 然后关闭自己.
 *
 * 目标页面收到的Intent: data为请求的URL, extras为URL的query参数加上打开本Activity时的extras.
 */
public class ZRouteActivity extends AppCompatActivity {

    /** app自己的链接的scheme (如发帖、上传失败的通知), 见AndroidManifest */
    private static final String SCHEME = "belsaria";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZRouter router = ZRouter.getInstance();
        // Interceptors are added before routing on every launch. ZRouter.addInterceptor replaces
        // an existing one of the same class, so repeated launches do not pile them up.
        addInterceptors(router);

        Uri data = getIntent().getData();
        if (data != null && SCHEME.equals(data.getScheme())) {
            // app自己的链接 belsaria://?page=<url>: 像其他链接一样打开page参数的链接
            Nav.from(this).to(data.getQueryParameter("page"));
        } else if (data != null) {
            ZRequest request = new ZRequest(this, data.toString());
            ZRoute route = router.route(request);
            // A null route means nothing matched and no default route is set, or an interceptor
            // took the request; either way nothing is opened.
            if (route != null) {
                open(request, route);
            }
        }
        // Finishes in every case, including when no data was given or opening failed.
        finish();
    }

    /**
     * 子类在路由前添加拦截器
     */
    public void addInterceptors(ZRouter router) {
    }

    private void open(ZRequest request, ZRoute route) {
        Class<?> target = route.getTarget();
        if (target == null) {
            Log.e("ZRouteActivity", "no page for " + request.getURL());
            return;
        }
        if (ZRouteHandler.class.isAssignableFrom(target)) {
            // A handler is made through its no-argument constructor, a new one for each request.
            try {
                ((ZRouteHandler) target.newInstance()).handle(request);
            } catch (InstantiationException | IllegalAccessException e) {
                Log.e("ZRouteActivity", "can not create " + target.getName(), e);
            }
            return;
        }

        Intent intent;
        if (Fragment.class.isAssignableFrom(target)) {
            intent = new Intent(this, ZRouter.getInstance().getFragmentContainerActivity());
        } else if (Activity.class.isAssignableFrom(target)) {
            intent = new Intent(this, target);
        } else {
            Log.e("ZRouteActivity", "unsupported route target " + target.getName());
            return;
        }
        Uri uri = Uri.parse(request.getURL());
        intent.setData(uri);
        if (uri.isHierarchical()) {
            for (String key : uri.getQueryParameterNames()) {
                intent.putExtra(key, uri.getQueryParameter(key));
            }
        }
        // The launching Intent's extras are added after the query parameters, so an extra with the
        // same key as a parameter wins.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // Put last, so that no query parameter or extra named "fragment" replaces the page class.
        if (Fragment.class.isAssignableFrom(target)) {
            intent.putExtra("fragment", target);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "不支持打开该链接", Toast.LENGTH_SHORT).show();
        }
    }
}
