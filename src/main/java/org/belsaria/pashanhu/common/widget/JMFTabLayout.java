/*
 * Wraps a TabLayout whose tabs show an icon and a title, plus a separate container for a primary
 * button sized to one tab's width. setPrimaryButton inserts an empty placeholder tab at the middle
 * of the strip. Selection is reported to OnTabSelectedListener with positions that skip the
 * placeholder, so callers number only their own tabs. setPrimaryButton must be called after the
 * regular tabs are added with newTab and addTab, because it inserts at half the current count and
 * needs that count to be even.
 */
package org.belsaria.pashanhu.common.widget;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.belsaria.pashanhu.R;

/**
 * Title: 自定义里面带有图标和文字的底部Tabs<br>
 * Description: 自定义里面带有图标和文字的底部Tabs<br>
 */
public class JMFTabLayout extends FrameLayout {
  private TabLayout mTabLayout;
  private FrameLayout mPrimaryContainer;
  private OnTabSelectedListener listener;

  public JMFTabLayout(Context context) {
    super(context);
    init();
  }

  public JMFTabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public JMFTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public void init() {
    LayoutInflater inflater =
        (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Attaches layout_jmf_tablayout into this view. That layout must contain the tab_primary
    // container and the tablayout TabLayout that are looked up next.
    inflater.inflate(R.layout.layout_jmf_tablayout, this, true);
    mPrimaryContainer = (FrameLayout) findViewById(R.id.tab_primary);
    mTabLayout = (TabLayout) findViewById(R.id.tablayout);
    mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        if (listener != null) {
          int position = tab.getPosition();
          // An odd count is taken to mean the placeholder is present. With four tabs plus the
          // placeholder the count is 5 and primaryPos is 2: index 3 reports 2 and index 4 reports
          // 3, while indices 0 to 2 pass through unchanged.
          if (mTabLayout.getTabCount() % 2 != 0) {
            // 中间的主按钮占位tab不计入位置
            int primaryPos = mTabLayout.getTabCount() / 2;
            if (position > primaryPos) {
              --position;
            }
            listener.onTabSelected(position);
          } else {
            listener.onTabSelected(position);
          }
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }
    });
  }

  public TabLayout.Tab newTab(String title, int icon) {
    TabItemView itemView = new TabItemView(getContext());
    itemView.setContent(title, icon);
    // The TabItemView becomes the tab's custom view.
    return mTabLayout.newTab().setCustomView(itemView);
  }

  public void addTab(TabLayout.Tab tab) {
    mTabLayout.addTab(tab);
  }

  private void updatePrimaryWidth() {
    int width = getResources().getDisplayMetrics().widthPixels;
    ViewGroup.LayoutParams lp = mPrimaryContainer.getLayoutParams();

    // Splits the screen width evenly across the tabs, so 1080 px over 5 tabs gives 216 px. This
    // runs only after the placeholder is added, so the count is at least one.
    lp.width = width / mTabLayout.getTabCount();
    mPrimaryContainer.setLayoutParams(lp);
  }

  public void setPrimaryButton(@LayoutRes int resId) {
    // An odd count, including one where a placeholder was already inserted, only logs an error and
    // adds nothing.
    if (mTabLayout.getTabCount() % 2 != 0) {
      //length % 2 != 0
      Log.e("JMF", "Tab count should be even nunmber");
    } else {

      // Inserting at count / 2 puts the placeholder in the middle. With four tabs it goes to index
      // 2.
      mTabLayout.addTab(newTab("", 0), mTabLayout.getTabCount() / 2);
      View primaryBtn = LayoutInflater.from(getContext()).inflate(resId, null, false);
      // The width is updated after addTab so the division uses the count that includes the
      // placeholder.
      updatePrimaryWidth();
      mPrimaryContainer.addView(primaryBtn, ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
    }
  }

  public void setOnTabSelectedListener(OnTabSelectedListener listener) {
    this.listener = listener;
  }

  public int getSelectedTabPosition() {
    // Returns the raw TabLayout index, which still counts the placeholder, unlike the position
    // given to the listener.
    return mTabLayout.getSelectedTabPosition();
  }

  public TabLayout.Tab getTabAt(int pos) {
    // pos is a raw index that includes the placeholder.
    return mTabLayout.getTabAt(pos);
  }

  public interface OnTabSelectedListener {
    void onTabSelected(int position);
  }

  private static class TabItemView extends LinearLayout {
    private TextView mTextView;
    private ImageView mImageView;

    public TabItemView(Context context) {
      super(context);
      initView();
    }

    public TabItemView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initView();
    }

    public TabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      initView();
    }

    private void initView() {
      LayoutInflater inflater =
          (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflates layout_home_tab_item into this LinearLayout. setContent relies on the text and
      // icon views found here.
      inflater.inflate(R.layout.layout_home_tab_item, this, true);
      mTextView = (TextView) findViewById(R.id.text);
      mImageView = (ImageView) findViewById(R.id.icon);
    }

    public void setContent(String title, int icon) {
      mTextView.setText(title);
      mImageView.setImageResource(icon);
    }
  }
}
