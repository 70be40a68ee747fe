package im.ycz.zrouter;

/**
 * Url拦截器
 */
public interface Interceptor {

    /**
     * 拦截URL回调
     * @param request 当前路由
     * @param route 目标路由
     * @return 拦截后的路由
     */
    ZRoute intercept(ZRequest request, ZRoute route);
}
