/*
 * Builds Activity launches with a fluent request object: from() creates a NavRequest, and the
 * chained setters collect extras, launch flags, a transition and a request code. The terminal
 * calls to(url), to(class) and toFragment() each build an Intent and hand it to the private
 * startActivity, which applies the collected state. A URL is first completed with the router's
 * default scheme and domain. It is then resolved inside this app's own package, falling back to
 * the router's route Activity or to any app on the device. Launch failures are shown as a toast
 * and are not thrown.
 */
package im.ycz.zrouter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.AnimRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import im.ycz.zrouter.utils.URLHelper;

import java.io.Serializable;

/**
 * Activity页面导航器
 *
 * 1.统一打开链接
 *
 *   Nav.from(context).to(url)
 *
 * 2.打开Activity
 *
 *   Nav.from(context).to(activity)
 *   Nav.from(context).toFragment(fragmentClass)
 *
 * 3.设置参数
 *
 *   Nav.from(context)
 *      .extra("xxx", "xxx")
 *      .extra("yyy", 111)
 *      .to(url)
 *
 *   Nav.from(context)
 *      .extras(bundle)
 *      .to(activity)
 *
 * 4.设置启动标志
 *
 *   Nav.from(context)
 *      .flags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
 *      .to(url)
 *
 * 5.设置跳转动画
 *
 *  Nav.from(this)
 *      .transition(R.anim.fade_in, R.anim.fade_out)
 *      .to(url)
 *
 * 6.跳转并设置回退动画
 *
 *  Nav.from(getActivity())
 *      .returnTransition(R.anim.fade_in, R.anim.fade_out)
 *      .toFragment(SecondFragment.class);
 *
 */
public class Nav {

    public static final String KEY_REDIRECT = "redirect";

    public static NavRequest from(Context context) {
        return new NavRequest(context);
    }

    public static class NavRequest {
        private Context context;
        private Bundle params;
        private int flags;
        /**
         * -1 means no transition was set; both anims must differ from -1 before one is applied.
         */
        private @AnimRes int enterAnim = -1;
        private @AnimRes int exitAnim = -1;
        /**
         * -1024 means forResult() was never called, so a plain startActivity is used.
         */
        private int requestCode = -1024;

        public NavRequest(Context context) {
            this.context = context;
        }

        /**
         * The first Bundle passed is kept as the params object itself, so later extra() calls
         * write into the caller's Bundle. Later extras() calls merge with putAll, and a repeated
         * key takes the newer value.
         */
        public NavRequest extras(Bundle extras) {
            if (params == null) {
                params = extras;
            } else {
                params.putAll(extras);
            }
            return this;
        }

        /**
         * Each extra() creates the Bundle on first use; putting the same key again replaces the
         * earlier value, even across types.
         */
        public NavRequest extra(String key, String value) {
            if (params == null) params = new Bundle();
            params.putString(key, value);
            return this;
        }

        public NavRequest extra(String key, long value) {
            if (params == null) params = new Bundle();
            params.putLong(key, value);
            return this;
        }

        public NavRequest extra(String key, int value) {
            if (params == null) params = new Bundle();
            params.putInt(key, value);
            return this;
        }

        public NavRequest extra(String key, float value) {
            if (params == null) params = new Bundle();
            params.putFloat(key, value);
            return this;
        }

        public NavRequest extra(String key, boolean value) {
            if (params == null) params = new Bundle();
            params.putBoolean(key, value);
            return this;
        }

        public NavRequest extra(String key, Serializable value) {
            if (params == null) params = new Bundle();
            params.putSerializable(key, value);
            return this;
        }

        /**
         * Replaces any earlier flags rather than OR-ing them; they are added to the Intent's own
         * flags at launch.
         */
        public NavRequest flags(int flags) {
            this.flags = flags;
            return this;
        }

        /**
         * Applied with overridePendingTransition right after the launch, and only when the context
         * is an Activity.
         */
        public NavRequest transition(@AnimRes int enterAnim, @AnimRes int exitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
            return this;
        }

        /**
         * Does not animate this launch; the two ids travel as int extras under fixed keys for the
         * target screen to read.
         */
        public NavRequest returnTransition(@AnimRes int returnEnterAnim, @AnimRes int returnExitAnim) {
            if (params == null) params = new Bundle();
            params.putInt("returnEnterAnim", returnEnterAnim);
            params.putInt("returnExitAnim", returnExitAnim);
            return this;
        }

        /**
         * Honoured only when the context is an Activity; passing -1024 behaves as if this was
         * never called.
         */
        public NavRequest forResult(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public boolean to(String url) {
            return to(url, false);
        }

        /**
         * Returns false only for a null or empty url; any other url returns true even if the
         * launch then fails and shows the toast.
         */
        public boolean to(String url, boolean internalOnly) {
            if (TextUtils.isEmpty(url)) {
                Log.e("Nav", "Target url can not be null or emptry");
                return false;
            } else {
                url = URLHelper.wrapIfNeeded(url, ZRouter.getInstance().getDefaultScheme(), ZRouter.getInstance().getDefaultDomain());

                Log.v("Nav", "open url: " + url);

                // 本地链接强制app内部跳转
                if (URLHelper.isLocalURL(url)) {
                    internalOnly = true;
                }
                // app内部拦截链接强制内部跳转
                if (ZRouter.getInstance().canAccept(url)) {
                    // 该URL内部拦截
                    internalOnly = true;
                }

                // An implicit VIEW intent limited to this app's package lets the app's own
                // Activities that match the URL win first.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setPackage(context.getApplicationContext().getPackageName());
                PackageManager packageManager = context.getPackageManager();
                // If nothing in the app matches, a local or router-accepted URL goes to the route
                // Activity with the URL as data. Any other URL has its package cleared so the
                // system may pick another app.
                if (intent.resolveActivity(packageManager) == null) {
                    // 没有与Intent匹配的Activity
                    if (internalOnly) {
                        // 拦截，打开路由Activity
                        intent = new Intent(context, ZRouter.getInstance().getRouteActivity());
                        intent.setData(Uri.parse(url));
                        intent.setPackage(context.getApplicationContext().getPackageName());

                    } else {
                        // 跨应用打开
                        intent.setPackage(null);
                    }
                }

                startActivity(intent);
                return true;
            }
        }

        /**
         * setFlags here replaces all flags, but the flags from flags() are still added afterwards
         * in startActivity.
         */
        public void to(Class<? extends Activity> clazz) {
            Intent intent = new Intent(context, clazz);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        }

        public void toFragment(Class<? extends Fragment> fragment) {
            // The fragment class rides as a Serializable extra under "fragment". Since params are
            // added later, a caller extra with that key would replace it.
            Intent intent = new Intent(context, ZRouter.getInstance().getFragmentContainerActivity());
            intent.putExtra("fragment", fragment);
            startActivity(intent);
        }

        /**
         * Order matters: extras and flags go on before launch, and the transition must come right
         * after the start call.
         */
        private void startActivity(Intent intent) {
            if (intent != null) {
                if (params != null) {
                    intent.putExtras(params);
                }
                if (flags != -1) {
                    intent.addFlags(flags);
                }
                // Starting an Activity from a non-Activity context such as the application
                // requires FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // A non-Activity context cannot receive results, so forResult falls back to a
                // plain start there.
                if (requestCode == -1024 || !(context instanceof Activity)) {
                    // 没调用forResult() 或者非Activity调用startActivityForResult()
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "不支持打开该链接", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        ((Activity)context).startActivityForResult(intent, requestCode);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "不支持打开该链接", Toast.LENGTH_SHORT).show();
                    }
                }
                if (enterAnim != -1 && exitAnim != -1) {
                    // 动画效果
                    if (context instanceof Activity) {
                        ((Activity)context).overridePendingTransition(enterAnim, exitAnim);
                    } else {
                        // A transition requested on a non-Activity context is logged and skipped,
                        // while the launch itself has already happened.
                        Log.e("Nav", "transition should be used for context as activity");
                    }
                }
            }
        }

    }

}
