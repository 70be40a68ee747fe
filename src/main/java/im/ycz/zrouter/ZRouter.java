/*
 * Keeps the app's routes, routing configuration and interceptors in one shared instance.
 * Builder.initialize() writes the configuration and reloads the route table asset, while routes
 * and interceptors added in code stay. route() tries code routes before table routes and falls
 * back to the default route. It then passes the result through each interceptor in the order they
 * were added. canAccept() completes a link with the default scheme and domain and checks its
 * authority against the accepted set.
 */
package im.ycz.zrouter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import im.ycz.zrouter.utils.URLHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * App内部路由
 *
 * 初始化:
 *
 *   ZRouter.from(context)
 *      .assets("routes.json")
 *      .scheme("https")
 *      .domain("example.com")
 *      .defaultRoute(new ZRoute("default", WebPage.class))
 *      .accept(domains)
 *      .fragmentContainer(FragmentContainerActivity.class)
 *      .routeActivity(ZRouteActivity.class)
 *      .initialize();
 *
 * 路由表 (assets): JSON数组, 每项 {"name": "login", "url": "/app/login.html", "target": "完整类名"}.
 * url 是正则表达式, 相对链接以默认scheme和域名补全.
 */
public class ZRouter {

    /**
     * Url拦截器
     */
    public interface Interceptor extends im.ycz.zrouter.Interceptor {
    }

    /**
     * Made lazily by getInstance(), which Builder.initialize() also uses, so routes added before
     * initialize() land on the same instance.
     */
    private static ZRouter sInstance;

    private String scheme;
    private String domain;
    private ZRoute defaultRoute;
    /**
     * Holds authorities as Uri.getAuthority gives them, so a host with a port, like
     * example.com:8080, must be listed with its port.
     */
    private Set<String> accepts = new HashSet<>();
    private Class<? extends Activity> fragmentContainer;
    private Class<? extends Activity> routeActivity;
    /** routes of the route table asset, reloaded on every initialize() */
    private List<ZRoute> tableRoutes = new ArrayList<>();
    /** routes added in code */
    private List<ZRoute> routes = new ArrayList<>();
    private List<Interceptor> interceptors = new ArrayList<>();
    /** counts route() calls, so a re-entrant call from an interceptor can be noticed */
    private int routeCount;

    public static Builder from(Context context) {
        return new Builder(context);
    }

    public static ZRouter getInstance() {
        if (sInstance == null) {
            sInstance = new ZRouter();
        }
        return sInstance;
    }

    /**
     * 添加拦截器. 同一个拦截器类只保留一个: 再次添加时替换原来的 (ZRouteActivity.addInterceptors 每次路由都会调用).
     */
    public void addInterceptor(Interceptor interceptor) {
        for (int i = 0; i < interceptors.size(); i++) {
            // Compared by exact runtime class, so a subclass of an interceptor counts as a
            // different one.
            if (interceptors.get(i).getClass() == interceptor.getClass()) {
                interceptors.set(i, interceptor);
                return;
            }
        }
        interceptors.add(interceptor);
    }

    public void add(ZRoute route) {
        routes.add(route);
    }

    /**
     * 按名字取路由, 没有时为null
     */
    public ZRoute get(String name) {
        for (ZRoute route : allRoutes()) {
            if (name.equals(route.getName())) {
                return route;
            }
        }
        return null;
    }

    /**
     * 匹配路由表 (没有匹配时为默认路由), 再依次经过拦截器. 拦截器返回null表示请求已被处理, 不再打开页面.
     * 拦截器改写URL后可以再调用route(), 这次调用的结果就是最终结果.
     */
    public ZRoute route(ZRequest request) {
        // Each call takes its own number. If an interceptor calls route() again, routeCount moves
        // past this call's number and the loop stops, keeping what that interceptor returned.
        // Example: the outer call is 5 and the inner call is 6; afterwards 6 != 5 ends the outer
        // loop.
        int count = ++routeCount;
        // Without any match the default route stays, and it is null if the builder set none.
        ZRoute route = defaultRoute;
        for (ZRoute candidate : allRoutes()) {
            // A route whose class cannot be loaded counts as unknown.
            if (candidate.matches(request) && candidate.getTarget() != null) {
                route = candidate;
                break;
            }
        }
        // Iterates over a copy, so an interceptor that adds another one during the loop does not
        // break the iteration. The added interceptor only takes part in later calls.
        for (Interceptor interceptor : new ArrayList<>(interceptors)) {
            route = interceptor.intercept(request, route);
            if (route == null || routeCount != count) {
                break;
            }
        }
        return route;
    }

    /**
     * 链接的域名是否由app内部打开
     */
    public boolean canAccept(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String authority = Uri.parse(URLHelper.wrapIfNeeded(url, scheme, domain)).getAuthority();
        return authority != null && accepts.contains(authority);
    }

    public String getDefaultScheme() {
        return scheme;
    }

    public String getDefaultDomain() {
        return domain;
    }

    public Class<?> getRouteActivity() {
        return routeActivity;
    }

    public Class<?> getFragmentContainerActivity() {
        return fragmentContainer;
    }

    private List<ZRoute> allRoutes() {
        // Code routes come first, so they win over table routes for both route() and get().
        List<ZRoute> all = new ArrayList<>(routes);
        all.addAll(tableRoutes);
        return all;
    }

    private List<ZRoute> loadRoutes(Context context, String asset) {
        List<ZRoute> list = new ArrayList<>();
        if (TextUtils.isEmpty(asset)) {
            return list;
        }
        try (InputStream in = context.getAssets().open(asset)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                // name may be absent and then becomes null. A missing url or target throws
                // JSONException, which ends parsing there; the routes read before it are still
                // returned.
                JSONObject item = array.getJSONObject(i);
                list.add(new ZRoute(item.optString("name", null),
                        URLHelper.wrapIfNeeded(item.getString("url"), scheme, domain),
                        item.getString("target")));
            }
        } catch (IOException | JSONException e) {
            Log.e("ZRouter", "can not load routes from " + asset, e);
        }
        return list;
    }

    public static class Builder {
        private Context context;
        private String asset;
        private String scheme = "https";
        private String domain;
        private ZRoute defaultRoute;
        private Set<String> accepts = new HashSet<>();
        private Class<? extends Activity> fragmentContainer;
        private Class<? extends Activity> routeActivity = ZRouteActivity.class;

        Builder(Context context) {
            // Only the application context is kept, so the builder holds no Activity.
            this.context = context.getApplicationContext();
        }

        public Builder assets(String routeAsset) {
            this.asset = routeAsset;
            return this;
        }

        public Builder scheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder domain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder defaultRoute(ZRoute route) {
            this.defaultRoute = route;
            return this;
        }

        /**
         * The given set itself is stored, not a copy.
         */
        public Builder accept(Set<String> domains) {
            this.accepts = domains;
            return this;
        }

        public Builder fragmentContainer(Class<? extends Activity> clazz) {
            this.fragmentContainer = clazz;
            return this;
        }

        public Builder routeActivity(Class<? extends Activity> clazz) {
            this.routeActivity = clazz;
            return this;
        }

        /**
         * Configures the router instance. Interceptors and routes added in code are kept, so the
         * router can be initialized again (e.g. after switching the domain).
         */
        public ZRouter initialize() {
            ZRouter router = getInstance();
            router.scheme = scheme;
            router.domain = domain;
            router.defaultRoute = defaultRoute;
            router.accepts = accepts;
            router.fragmentContainer = fragmentContainer;
            router.routeActivity = routeActivity;
            // Must follow the scheme and domain assignments, because loadRoutes completes table
            // URLs with them.
            router.tableRoutes = router.loadRoutes(context, asset);
            return router;
        }
    }
}
