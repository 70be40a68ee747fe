/*
 * Hosts a web page inside a fragment with a native app bar whose look is picked by the "titlebar"
 * query parameter of the page URL. onCreate reads that mode, onCreateView builds a fresh
 * JMFWebView in the main content layout, and onViewCreated loads the URL, wires the toolbar back
 * button and menu, and applies the mode. In overlay mode the bar starts transparent and
 * onScrollChanged fades it to white as the page scrolls, with isLight recording which style is
 * showing. Toolbar selections are passed to the page script by name, and the page can choose which
 * built-in items show or replace the menu with its own. Resume, pause and destroy are passed on to
 * the web core.
 */
package org.belsaria.pashanhu.common.hybrid;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.MenuRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;

import im.ycz.zrouter.Nav;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belsaria.pashanhu.common.R;
import org.belsaria.pashanhu.common.ui.fragment.BaseFragment;
import org.belsaria.pashanhu.common.utils.BackToTopListener;
import org.belsaria.pashanhu.common.utils.JMFUrlHelper;
import org.belsaria.pashanhu.common.utils.OnInterceptHorizontalSwipingListener;
import org.belsaria.pashanhu.common.utils.StatusBarHelper;
import org.belsaria.pashanhu.common.utils.ViewUtil;
import org.belsaria.pashanhu.hybrid.view.HodorLoadCallback;

/**
 * Container for hybrid page.
 * Compatible with native titlebar UI.
 */
public class HybridPage extends BaseFragment
        implements ViewTreeObserver.OnScrollChangedListener, OnInterceptHorizontalSwipingListener,
        BackToTopListener, HodorLoadCallback
{
    /**
     * Maps the names the page script uses for built-in menus to toolbar item ids; both
     * showBuiltinMenuItems and onToolbarMenuSelected search it.
     */
    private static final HashMap<String, Integer> defaultMenus = new HashMap<>();
    /**
     * Last title given to setTitle, kept so overlay mode can put it on the toolbar once the bar
     * turns opaque.
     */
    private String title;
    private AppBar appBar;
    private View appBarPlaceholder;
    private JMFWebView webView;
    private LinearLayout mainContentView;
    /**
     * "overlay", "hide", or any other value, which onViewCreated treats as a normal title bar.
     */
    private String titlebarMode = "normal";
    /**
     * True while the overlay bar is transparent; onScrollChanged flips it only when a threshold is
     * crossed, so icons and the status bar are not reset on every scroll event.
     */
    private boolean isLight = true;
    /**
     * Scroll offset in px below which the overlay bar stays fully transparent.
     */
    private int thresholdY = ViewUtil.dp2px(64);
    /**
     * Scroll distance in px past thresholdY over which the overlay alpha ramps from 0 to 255.
     */
    private float thresholdDistance = ViewUtil.dp2px(64);

    static {
        defaultMenus.put("MENU_SHARE", R.id.action_share);
        defaultMenus.put("MENU_SETTING", R.id.action_settings);
        defaultMenus.put("MENU_REFRESH", R.id.action_refresh);
        defaultMenus.put("MENU_HOME", R.id.action_home);
        defaultMenus.put("MENU_COPY_LINK", R.id.action_copy_link);
        defaultMenus.put("MENU_OPEN_BROWSER", R.id.action_open_browser);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a titlebar parameter the mode stays "normal".
        Uri uri = Uri.parse(getURL());
        if (uri.getQueryParameterNames().contains("titlebar")) {
            // e.g. titlebar=overlay or titlebar=hide
            titlebarMode = uri.getQueryParameter("titlebar");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_hybrid_container, null, false);
        this.appBar = (AppBar) view.findViewById(R.id.appbar);
        this.appBarPlaceholder = view.findViewById(R.id.appbar_placeholder);
        this.mainContentView = (LinearLayout) view.findViewById(R.id.main_content);
        // onCreateView can run again for a fragment instance that survived onDestroyView, so a web
        // view left from before is unhooked, detached and destroyed first, and only one exists at
        // a time.
        if (this.webView != null) {
            this.webView.getWebCore().removeAllHandlers();
            if (this.webView.getParent() != null) {
                ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            }
            this.webView.getWebCore().removeAllViews();
            this.webView.getWebCore().destroy();
        }
        this.webView = new JMFWebView(getContext());
        this.mainContentView.addView(this.webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Registering this fragment as load callback is what routes page events to onPageFinished
        // and the other callbacks below.
        this.webView.attach(this);
        this.webView.addLoadCallback(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.webView.loadUrl(getURL());

        // toolbar
        if (this.getToolbarMenu() != 0) {
            this.getAppBar().getToolbar().inflateMenu(this.getToolbarMenu());
        }
        this.getAppBar().getToolbar().setNavigationIcon(R.drawable.ic_nav_back);
        // The page gets the first chance at the back button: if the web view reports it wants to
        // intercept, the script receives onBackButtonClicked and the activity stays; otherwise the
        // activity is finished.
        this.getAppBar().getToolbar().setNavigationOnClickListener(v -> {
            if (HybridPage.this.getWebView().shouldInterceptNavBack()) {
                // .html views should be able to intercept.
                HybridPage.this.getWebView().call("onBackButtonClicked", "", null);
            } else {
                // All handlers failed to intercept back so destroy the page.
                HybridPage.this.getActivity().finish();
            }
        });
        this.getAppBar().getToolbar().setOnMenuItemClickListener(item -> {
            return HybridPage.this.onToolbarMenuSelected(item);
        });

        // theme
        if ("overlay".equals(titlebarMode)) {
            overlayAppBar();
            webView.getViewTreeObserver().addOnScrollChangedListener(this);
        } else if ("hide".equals(titlebarMode)) {
            hideTitleBar();
        } else {
            showTitleBar();
        }
    }

    /**
     * Return {@link JMFWebView} object.
     */
    @Nullable
    protected JMFWebView getWebView() {
        return this.webView;
    }

    /**
     * Menu rendered in toolbar.
     */
    @MenuRes
    public int getToolbarMenu() {
        return R.menu.menu_h5_container;
    }

    public AppBar getAppBar() {
        return this.appBar;
    }

    public View getToolbarPlaceholder() {
        return this.appBarPlaceholder;
    }

    /**
     * In overlay mode the title is only stored, so the transparent bar stays untitled until
     * onScrollChanged shows it.
     */
    public void setTitle(String title) {
        this.title = title;
        if (!this.titlebarMode.equals("overlay")) {
            this.appBar.setTitle(title);
        }
    }

    /**
     * Overlay appbar on the webview.
     */
    public void overlayAppBar() {
        this.appBar.setVisibility(View.VISIBLE);
        this.appBar.setBackgroundColor(Color.TRANSPARENT);
        this.appBar.getToolbar().setNavigationIcon(R.drawable.ic_nav_back_light);
        this.appBarPlaceholder.setVisibility(View.GONE);
        StatusBarHelper.setLightStatusBar(this.getActivity(), false);
    }

    /**
     * Hide titlebar for the page.
     */
    public void hideTitleBar() {
        // Only the toolbar is hidden; the placeholder keeps the status bar height so page content
        // starts below the status bar.
        this.appBar.getToolbar().setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = this.appBarPlaceholder.getLayoutParams();
        lp.height = ViewUtil.getStatusBarHeight(this.getContext());
        this.appBarPlaceholder.setLayoutParams(lp);
        StatusBarHelper.setLightStatusBar(this.getActivity(), true);
    }

    /**
     * Show titlebar.
     */
    public void showTitleBar() {
        this.appBar.getToolbar().setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = this.appBarPlaceholder.getLayoutParams();
        lp.height = ViewUtil.dp2px(72);
        this.appBarPlaceholder.setLayoutParams(lp);
        StatusBarHelper.setLightStatusBar(this.getActivity(), true);
    }

    /**
     * Restores an opaque white bar with the same placeholder height as showTitleBar; the
     * navigation icon and isLight are left as they are.
     */
    public void resetAppBar() {
        this.appBar.setVisibility(View.VISIBLE);
        this.appBar.setBackgroundColor(Color.WHITE);
        ViewGroup.LayoutParams lp = this.appBarPlaceholder.getLayoutParams();
        lp.height = ViewUtil.dp2px(72);
        this.appBarPlaceholder.setLayoutParams(lp);
        StatusBarHelper.setLightStatusBar(this.getActivity(), true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Light status bar mode is turned off only when the page becomes visible in overlay mode
        // with the bar still transparent; every other case, hiding included, turns it on.
        if (!hidden && this.titlebarMode.equals("overlay") && isLight) {
            StatusBarHelper.setLightStatusBar(this.getActivity(), false);
        } else {
            StatusBarHelper.setLightStatusBar(this.getActivity(), true);
        }
    }

    /**
     * Callback once toolbar menu item selected.
     */
    public boolean onToolbarMenuSelected(MenuItem item) {
        int id = item.getItemId();

        // Each built-in match notifies the page with JSON such as {"menu":"MENU_REFRESH"} before
        // the native action below runs.
        for (Map.Entry<String, Integer> e : HybridPage.defaultMenus.entrySet()) {
            if (e.getValue() == id) {
                this.getWebView().call("onBuiltinMenuClicked", "{\"menu\":\"" + e.getKey() + "\"}", null);
            }
        }

        if (id == R.id.action_refresh) {
            this.webView.setRefreshing(true);
            this.webView.refresh();
        } else if (id == R.id.action_home) {
            // Home opens a fixed route through the router instead of going through the page.
            Nav.from(this.getContext()).to("/app/home.html");
        } else if (id == R.id.action_copy_link) {
            ClipboardManager clipboard = (ClipboardManager)this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("link", this.webView.getUrl());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this.getActivity(), "链接已复制", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.action_open_browser) {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.webView.getUrl())));
        }
        // Every item is reported as handled, including ones with no native action.
        return true;
    }

    /**
     * Unknown names are skipped, a null array leaves the menu untouched and an empty array hides
     * every built-in item. With exactly one name that item is also shown as an action if room;
     * with several, e.g. ["MENU_SHARE","MENU_REFRESH"], both become visible, the rest stay hidden
     * and their show-as-action setting is unchanged.
     */
    public void showBuiltinMenuItems(JSONArray params) {
        if (params == null) {
            return;
        }
        // Hide all menus by default
        for (Map.Entry<String, Integer> entry : HybridPage.defaultMenus.entrySet()) {
            MenuItem menuItem = this.getAppBar().getToolbar().getMenu().findItem(entry.getValue());
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }

        if (params.size() == 1) {
            String key = params.getString(0);
            if (!HybridPage.defaultMenus.containsKey(key)) {
                return;
            }
            int menuId = HybridPage.defaultMenus.get(key);
            MenuItem menuItem = this.getAppBar().getToolbar().getMenu().findItem(menuId);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                menuItem.setVisible(true);
            }
        } else {
            for (int i=0; i<params.size(); i++) {
                String key = params.getString(i);
                if (!HybridPage.defaultMenus.containsKey(key)) {
                    continue;
                }
                int menuId = HybridPage.defaultMenus.get(key);
                MenuItem menuItem = this.getAppBar().getToolbar().getMenu().findItem(menuId);
                if (menuItem != null) {
                    menuItem.setVisible(true);
                }

            }
        }
    }

    /**
     * Replaces the whole toolbar menu, built-in items included; a null or empty list leaves it
     * empty. Every item gets id 0 and its list index as order, so none matches a built-in id.
     */
    public void setMenuItems(List<org.belsaria.pashanhu.common.hybrid.entity.MenuItem> menuItems) {
        Menu menu = this.getAppBar().getToolbar().getMenu();
        menu.clear();

        if (menuItems == null || menuItems.size() <= 0) {
            return;
        }

        for (int i=0; i<menuItems.size(); i++) {
            org.belsaria.pashanhu.common.hybrid.entity.MenuItem menuItem = menuItems.get(i);
            MenuItem item = menu.add(0, 0, i, menuItem.title);
            // A single item is promoted to the bar; so is any item with an icon.
            if (menuItems.size() == 1) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }

            if (!TextUtils.isEmpty(menuItem.icon)) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                LayoutInflater inflater = LayoutInflater.from(getContext());
                // A null inflater ends the whole method here, so later items in the list are not
                // added.
                if (inflater == null) {
                    return;
                }
                View actionView = inflater.inflate(R.layout.layout_custom_menu_item, null, false);
                ImageView icon = (ImageView) actionView.findViewById(R.id.menu_item_icon);
                TextView title = (TextView) actionView.findViewById(R.id.menu_item_text);
                if (!TextUtils.isEmpty(menuItem.title)) {
                    title.setText(menuItem.title);
                }
                if (!TextUtils.isEmpty(menuItem.titleColor)) {
                    try {
                        // titleColor is hex without the leading '#', e.g. "FF0000"; a value that
                        // fails to parse is logged and the default text color kept.
                        title.setTextColor(Color.parseColor("#" + menuItem.titleColor));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                Glide.with(getContext()).load(menuItem.icon).into(icon);
                item.setActionView(actionView);
                // The custom action view takes the clicks for this item, so it needs its own
                // listener; both listeners call the item's action by name on the page with empty
                // arguments.
                actionView.setOnClickListener(v -> {
                    getWebView().call(menuItem.action, "", null);
                });
            }

            item.setEnabled(menuItem.enable);
            item.setOnMenuItemClickListener(item1 -> {
                            getWebView().call(menuItem.action, "", null);
                            return true;
                    });
        }

    }

    @Override
    public void onScrollChanged() {
        if (this.getWebView() == null) {
            return;
        }
        // Alpha maps scroll position into 0..255. If both thresholds come to 128 px: scrollY 100
        // gives 0, scrollY 192 gives min(64,128)/128*255 = 127, and scrollY 256 or more gives 255.
        int alpha = (int)(Math.min(Math.max(0, this.getWebView().getWebCore().getScrollY() - thresholdY), thresholdDistance)/thresholdDistance * (float)255);
        this.getAppBar().setBackgroundColor(Color.argb(alpha, 255, 255, 255));
        // Alpha 2 or more switches to the opaque style and alpha 0 back to the transparent one;
        // alpha 1 matches neither branch, so the current style holds.
        if (this.isLight && alpha > 1) {
            this.isLight = false;
            this.getAppBar().getToolbar().setNavigationIcon(R.drawable.ic_nav_back);
            this.getAppBar().getToolbar().setTitle(title);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.getAppBar().getStatusBar().setVisibility(View.VISIBLE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarHelper.setLightStatusBar(this.getActivity(), true);
            }
            this.onScrollInTopArea(false);
        }
        if (!this.isLight && alpha < 1) {
            this.isLight = true;
            this.getAppBar().getToolbar().setNavigationIcon(R.drawable.ic_nav_back_light);
            this.getAppBar().getToolbar().setTitle("");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.getAppBar().getStatusBar().setVisibility(View.INVISIBLE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarHelper.setLightStatusBar(this.getActivity(), false);
            }
            this.onScrollInTopArea(true);
        }
    }

    /**
     * Callback for titlebar status. When the titlebar is overlaying browser, we would like
     * to renew the style for icon of titlebar.
     */
    public void onScrollInTopArea(boolean isInTop) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.webView.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returning false lets the web view load every URL itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!JMFUrlHelper.isJMFAcceptedDomain(url)) {
            // Pages outside the accepted domains take their title from the web page.
            this.setTitle(view.getTitle());
        }
    }

    @Override
    public void onPageError(WebView view, String errorUrl, String description) {

    }

    @Override
    public void onProgressChanged(WebView view, int progress) {

    }

    @Override
    public void onConsole(String data) {

    }

    @Override
    public void backToTop() {
        // Scrolls the web core, the same view whose scrollY onScrollChanged reads.
        this.webView.getWebCore().scrollTo(0, 0);
    }

    @Override
    public boolean shouldInterceptHorizontalSwiping(float x, float y) {
        return this.webView.shouldInterceptHorizontalSwiping(x, y);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.webView.getWebCore().onResume();
        // Active and inactive signals reach the page only while the fragment is visible, so a
        // hidden fragment's page is not marked active on resume.
        if (this.isVisible()) {
            this.webView.getWebCore().onPageActive();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.webView.getWebCore().onPause();
        if (this.isVisible()) {
            this.webView.getWebCore().onPageInActive();
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // The scroll listener is removed before the view tree is torn down.
            webView.getViewTreeObserver().removeOnScrollChangedListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Same teardown as in onCreateView; clearing the field makes getWebView return null, which
        // onScrollChanged checks for.
        if (webView != null) {
            webView.getWebCore().removeAllHandlers();
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.getWebCore().removeAllViews();
            webView.getWebCore().destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
