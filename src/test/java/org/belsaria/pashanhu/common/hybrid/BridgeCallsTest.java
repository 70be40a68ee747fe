/*
 * Exercises each bridge call a hybrid page can make without a backend. Every test opens a fresh
 * page, has its script send a message by handler name, and checks the native effect: a toast,
 * dialog, started intent, toolbar or menu change, or system service state. For calls that answer,
 * it also checks the JSON the app returns. call is used where the answer is read at once; send
 * plus answer is used where the answer only comes after a user action such as a dialog tap.
 * Messages the app pushes to the page, such as menu actions and broadcasts, are read back through
 * lastMessage.
 */
package org.belsaria.pashanhu.common.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.common.R;
import org.belsaria.pashanhu.common.bus.JMFBus;
import org.belsaria.pashanhu.common.hybrid.entity.Broadcast;
import org.belsaria.pashanhu.common.ui.activity.photo.PhotoViewActivity;
import org.belsaria.pashanhu.hybrid.PageScript;
import org.belsaria.pashanhu.share.JMFShareDialog;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The bridge calls a page makes (those that reach the backend are in BackendBridgeCallsTest), each driven by the message the page's script sends. */
@RunWith(RobolectricTestRunner.class)
public class BridgeCallsTest {
    @Rule
    public final AppTestEnv env = AppTestEnv.withoutBackend();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept beside the script so tests can check the page's toolbar, views and activity.
     */
    private HybridPage page;
    private PageScript script;

    @Before
    public void openPage() {
        page = HybridPages.open(env, "https://portal.example/app/index.html#/detail");
        script = HybridPages.script(page);
    }

    @Test
    public void toastAndConfirmDialogAnswerThePage() {
        // The toast is shown synchronously, so it can be read right after the call.
        script.call("toast", "{\"message\":\"已保存\"}");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        String call = script.send("alertDialog", "{\"title\":\"删除\",\"message\":\"确定删除吗？\"}");
        // The latest dialog is the one alertDialog just built; the call has no answer until a
        // button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定删除吗？", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's result reach the script before the answer is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, ((JSONObject) script.answer(call)).get("data"));
    }

    @Test
    public void pageStoresAndReadsKeyValues() {
        // saveData takes a map of keys to values and setData takes one key and value; getData
        // reads either back.
        script.call("saveData", "{\"draft\":\"hello\"}");
        assertEquals("hello", ((JSONObject) script.call("getData", "{\"key\":\"draft\"}")).get("data"));
        assertEquals(true, ((JSONObject) script.call("setData", "{\"key\":\"tab\",\"value\":\"2\"}")).get("data"));
        assertEquals("2", ((JSONObject) script.call("getData", "{\"key\":\"tab\"}")).get("data"));
        // A key never stored answers error code 1010 instead of data.
        assertEquals(1010, ((JSONObject) script.call("getData", "{\"key\":\"missing\"}")).getIntValue("code"));
    }

    /** The page learns it runs in the app and which calls the app has. */
    @Test
    public void pageDetectsTheAppAndItsCalls() {
        assertEquals(true, script.call("isapp", ""));
        // checkJsApi answers a map from each asked name to whether the app handles it: dotted
        // names such as demand.accept count, and scanQRCode is answered false.
        JSONObject apis = ((JSONObject) script.call("checkJsApi",
                "{\"apiList\":[\"chooseImage\",\"demand.accept\",\"scanQRCode\"]}")).getJSONObject("data");
        assertEquals(true, apis.get("chooseImage"));
        assertEquals(true, apis.get("demand.accept"));
        assertEquals(false, apis.get("scanQRCode"));
    }

    @Test
    public void profileSettingOpensTheSettingsPage() {
        script.send("profileSetting", "");
        // The relative settings route resolves against the portal host.
        assertEquals("https://portal.example/app/setting.html",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void monitorRecordsAnAnalyticsEvent() {
        script.send("monitor", "{\"point\":\"project_follow\",\"attr\":{\"project\":\"21\"}}");
        // The newest recorded event is the last in the list; each attr entry becomes an event
        // attribute.
        MobclickAgent.Event event = MobclickAgent.getEvents().get(MobclickAgent.getEvents().size() - 1);
        assertEquals("project_follow", event.id);
        assertEquals("21", event.attributes.get("project"));
    }

    @Test
    public void deviceInfoNetworkTypeAndVibration() {
        assertEquals("Android", ((JSONObject) script.call("getDeviceInfo", "")).getJSONObject("data").get("os"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network answers WIFI; with no active network (null) the answer is NO.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", ((JSONObject) script.call("getNetworkType", "")).get("data"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NO", ((JSONObject) script.call("getNetworkType", "")).get("data"));

        // duration is in milliseconds and is passed straight to the vibrator.
        script.send("vibrate", "{\"duration\":120}");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void previewImageOpensThePhotoViewer() {
        // The URL list goes to the viewer under pics; position is the index shown first, passed as
        // its own extra.
        script.send("previewImage", "{\"urls\":[\"https://static.portal.example/a.png\",\"https://static.portal.example/b.png\"],\"position\":1}");
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList("https://static.portal.example/a.png", "https://static.portal.example/b.png"),
                viewer.getStringArrayListExtra("pics"));
        assertEquals(1, viewer.getIntExtra("position", 0));
    }

    @Test
    public void pageSetsTitleAndShowsOrHidesTheTitlebar() {
        script.send("setTitle", "{\"title\":\"项目详情\"}");
        // The title lands on the page's own toolbar, not the activity's.
        assertEquals("项目详情", page.getAppBar().getToolbar().getTitle());
        script.send("hideTitlebar", "");
        assertEquals(View.GONE, page.getAppBar().getToolbar().getVisibility());
        script.send("showTitlebar", "");
        assertEquals(View.VISIBLE, page.getAppBar().getToolbar().getVisibility());
    }

    @Test
    public void pageChoosesBuiltinOrOwnMenuItems() {
        Menu menu = page.getAppBar().getToolbar().getMenu();
        // showMenuItems makes only the named built-in items visible; open-in-browser, not named,
        // stays hidden.
        script.send("showMenuItems", "{\"menuList\":[\"MENU_SETTING\",\"MENU_REFRESH\"]}");
        assertTrue(menu.findItem(R.id.action_settings).isVisible());
        assertTrue(menu.findItem(R.id.action_refresh).isVisible());
        assertFalse(menu.findItem(R.id.action_open_browser).isVisible());

        // setMenuItems replaces the whole menu with the page's items; tapping one sends its action
        // name back to the page as the handlerName.
        script.send("setMenuItems", "{\"menuList\":[{\"title\":\"发布\",\"action\":\"onPublish\"}]}");
        assertEquals(1, menu.size());
        assertEquals("发布", menu.getItem(0).getTitle());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals("onPublish", script.lastMessage().getString("handlerName"));

        // hideMenu removes every item rather than hiding them.
        script.send("hideMenu", "");
        assertEquals(0, menu.size());
    }

    @Test
    public void closeWindowAndPopToRootLeaveThePage() {
        // popToRootView opens the home page and finishes this page.
        script.send("popToRootView", "");
        assertEquals("https://portal.example/home.html", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(page.getActivity().isFinishing());

        // A second page is opened because the first is already finishing; closeWindow only
        // finishes it.
        HybridPage other = HybridPages.open(env, "https://portal.example/app/index.html#/other");
        HybridPages.script(other).send("closeWindow", "");
        assertTrue(other.getActivity().isFinishing());
    }

    @Test
    public void openUrlNavigatesAndCanOpenUrlChecksForAnApp() {
        // A relative URL resolves against the portal host; canOpenUrl answers false here for a
        // custom-scheme URL.
        script.send("openUrl", "{\"url\":\"/app/index.html#/project-list-init\"}");
        assertEquals("https://portal.example/app/index.html#/project-list-init",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(false, ((JSONObject) script.call("canOpenUrl", "{\"url\":\"weixin://dl/scan\"}")).get("data"));
    }

    @Test
    public void pageControlsPullToRefreshAndKeyboard() {
        // The enable flag turns the page's pull-to-refresh layout off and back on.
        script.send("setRefreshable", "{\"enable\":false}");
        assertFalse(page.getWebView().getRefreshLayout().isEnabled());
        script.send("setRefreshable", "{\"enable\":true}");
        assertTrue(page.getWebView().getRefreshLayout().isEnabled());

        script.send("showKeyboard", "");
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }

    /** App events reach the page. */
    @Test
    public void broadcastsReachThePage() {
        // Posting a Broadcast on the app bus forwards it to the page as onEventReceived; data is
        // itself a JSON string and is parsed again to read the name.
        JMFBus.get().post(new Broadcast("topic.published"));
        JSONObject message = script.lastMessage();
        assertEquals("onEventReceived", message.getString("handlerName"));
        assertEquals("topic.published", JSONObject.parseObject(message.getString("data")).getString("name"));
    }
    @Test
    public void shareOpensTheShareBoard() {
        // The share board is a JMFShareDialog added under the tag ShareLink.
        script.send("share", "{\"link\":\"https://portal.example/app/index.html#/project-detail/1\",\"title\":\"项目\",\"content\":\"简介\"}");
        assertTrue(page.getActivity().getSupportFragmentManager().findFragmentByTag("ShareLink") instanceof JMFShareDialog);
    }

    @Test
    public void chooseAddressAnswersThePickedRegion() {
        String call = script.send("chooseAddress", "");
        // The first idle lets the region picker finish showing before its confirm button is
        // pressed; the second delivers the answer.
        Dialog picker = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject region = ((JSONObject) script.answer(call)).getJSONObject("data");
        // Only the keys are checked, since the values depend on the picker's default selection.
        assertTrue(region.containsKey("province") && region.containsKey("city") && region.containsKey("region"));
    }

    @Test
    public void showPagerPutsNativeTabsOverPages() {
        // Each item's title becomes a native tab and its url the page loaded under it.
        script.send("showPager", "{\"items\":[{\"title\":\"最新\",\"url\":\"https://portal.example/app/a.html\"},"
                + "{\"title\":\"最热\",\"url\":\"https://portal.example/app/b.html\"}]}");
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = page.getView().findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("最热", tabs.getTabAt(1).getText());
        ViewPager pager = page.getView().findViewById(R.id.pager);
        JMFWebView first = (JMFWebView) pager.getChildAt(0);
        // Compared by path, since the loaded URL can carry query parameters the app adds, such as
        // isApp.
        assertEquals("/app/a.html", Uri.parse(shadowOf(first.getWebCore()).getLastLoadedUrl()).getPath());
    }

    /** With more tabs than the pager keeps, a tab it builds again loads its page again. */
    @Test
    public void aPagerTabBuiltAgainLoadsItsPageAgain() {
        // Run for both showPager and showStickPager, each on its own page so the second pager call
        // starts clean.
        assertFirstTabLoadsAgain(page, script, "showPager");
        HybridPage other = HybridPages.open(env, "https://portal.example/app/index.html#/detail");
        assertFirstTabLoadsAgain(other, HybridPages.script(other), "showStickPager");
    }

    /**
     * Builds seven tabs, a to g, jumps to the last and back to the first so the pager drops and
     * rebuilds the first tab's view, then checks that some child has loaded a.html again. The
     * handler name is the assertion message, to tell which pager call failed.
     */
    private static void assertFirstTabLoadsAgain(HybridPage page, PageScript script, String handler) {
        StringBuilder items = new StringBuilder();
        // Each item after the first is preceded by a comma; tab x gets the title x and the URL
        // /app/x.html.
        for (char tab = 'a'; tab <= 'g'; tab++) {
            items.append(tab == 'a' ? "" : ",").append("{\"title\":\"").append(tab)
                    .append("\",\"url\":\"https://portal.example/app/").append(tab).append(".html\"}");
        }
        script.send(handler, "{\"items\":[" + items + "]}");
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = page.getView().findViewById(R.id.pager);
        // Jumping to index 6 puts tab 0 outside the pages a ViewPager keeps alive beside the
        // current one, so its view is dropped.
        pager.setCurrentItem(6, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        boolean loaded = false;
        // All children are scanned because the pager's child order need not follow tab order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            String url = shadowOf(((JMFWebView) pager.getChildAt(i)).getWebCore()).getLastLoadedUrl();
            loaded |= url != null && Uri.parse(url).getPath().equals("/app/a.html");
        }
        assertTrue(handler, loaded);
    }
}
