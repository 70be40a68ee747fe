package org.belsaria.pashanhu.common.analytics;

import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the older screens: reports each time the screen is shown and left to analytics, with
 * the screen's class name as label.
 */
public class AnalyticsActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEvent(this, "page_resume", getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onEvent(this, "page_pause", getClass().getName());
    }
}
