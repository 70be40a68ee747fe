package im.ycz.zrouter;

/**
 * App内部路由表Url处理器
 */
public interface ZRouteHandler {

    /**
     * 响应URL请求
     */
    boolean handle(ZRequest request);

}
