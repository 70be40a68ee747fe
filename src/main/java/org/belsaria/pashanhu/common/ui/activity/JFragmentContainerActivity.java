package org.belsaria.pashanhu.common.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONArray;

import org.belsaria.pashanhu.common.hybrid.HybridPage;
import org.belsaria.pashanhu.common.hybrid.entity.MenuItem;
import org.belsaria.pashanhu.common.ui.fragment.BaseFragment;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.common.utils.FragmentKeyCallback;

/**
 * Hosts the Fragment whose class comes in the extra "fragment" (Nav.toFragment, routes to a
 * Fragment). The intent extras become its arguments and the intent data is the URL it shows.
 */
public class JFragmentContainerActivity extends BaseActivity {

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            return;
        }
        Class<?> clazz = (Class<?>) getIntent().getSerializableExtra("fragment");
        if (clazz == null) {
            finish();
            return;
        }
        fragment = Fragment.instantiate(this, clazz.getName(), getIntent().getExtras());
        Uri data = getIntent().getData();
        if (data != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).setArguments(data.toString(), true);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    /**
     * Title of the hosted page's toolbar.
     */
    public void setTitle(String title) {
        if (fragment instanceof HybridPage) {
            ((HybridPage) fragment).setTitle(title);
        } else if (fragment instanceof NativePage) {
            ((NativePage) fragment).updateTitle(title);
        } else {
            super.setTitle(title);
        }
    }

    /**
     * Custom toolbar menu items of the hosted page (JS setMenuItems).
     */
    public void setMenuItems(JSONArray menus) {
        if (fragment instanceof HybridPage) {
            ((HybridPage) fragment).setMenuItems(menus == null ? null : menus.toJavaList(MenuItem.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (fragment instanceof FragmentKeyCallback && ((FragmentKeyCallback) fragment).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Nav.returnTransition sends the animations to play when this page closes.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("returnEnterAnim") && extras.containsKey("returnExitAnim")) {
            overridePendingTransition(extras.getInt("returnEnterAnim"), extras.getInt("returnExitAnim"));
        }
    }
}
