/*
 * A horizontal emoji keyboard: a ViewPager of emoji panels with a circle page indicator. init
 * reads the symbol array and splits it into pages of twenty. It pads the last page with blank
 * strings, appends a delete key to each page, and hands the pages to a private adapter. The
 * adapter builds one panel per page as the pager asks and keeps the click listener, so
 * setOnEmojiClickListener reaches panels built both before and after the call.
 */
package org.belsaria.pashanhu.uikit.emoji;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.belsaria.pashanhu.uikit.R;

public class EmojiPagerView extends LinearLayout {
    private ViewPager mPager;
    private CircleIndicator mIndicator;
    private EmojiPagerAdapter mEmojiPagerAdapter;

    public EmojiPagerView(Context context) {
        this(context, null);
    }

    public EmojiPagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiPagerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EmojiPagerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.uikit_emoji_pager_view, this, true);
        mPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (CircleIndicator) findViewById(R.id.indicator);

        // Fills the shared emoji pool. Repeat calls return at once while the pool is non-empty.
        EmojiPool.init(getContext());
        String[] textArray = getResources().getStringArray(R.array.emoji_symbols);
        List<String> emojis = Arrays.asList(textArray);

        List<List<String>> mPanelEmojis = new ArrayList<>();

        // Rounds up: 45 symbols give 45 / 20 = 2 plus 1, so 3 pages, the last holding symbols 40
        // to 44.
        int page;
        if (emojis.size() % 20 == 0) {
            page = emojis.size() / 20;
        } else {
            page = emojis.size() / 20 + 1;
        }
        for (int i = 0; i < page; i++) {
            Log.d("DEBUG", "init page items: " + i);
            // Copied into an ArrayList because a subList of Arrays.asList is fixed-size and would
            // reject the adds below.
            List<String> items = new ArrayList<>(emojis.subList(i * 20, Math.min((i + 1) * 20, emojis.size())));
            // Blank strings pad each page to 20, so every page has 21 cells with the delete key in
            // the same last slot. In the 45-symbol case the last page gets 15 blanks.
            if (items.size() < 20) {
                int emptySize = 20 - items.size();
                for (int j = 0; j < emptySize; j++) {
                    items.add("");
                }
            }
            // add del btn
            items.add("⌫");
            mPanelEmojis.add(items);
        }

        mEmojiPagerAdapter = new EmojiPagerAdapter(mPanelEmojis);

        // Keeps up to four pages on each side of the current one alive.
        mPager.setOffscreenPageLimit(4);
        mPager.setAdapter(mEmojiPagerAdapter);
        mIndicator.setViewPager(mPager);
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        mEmojiPagerAdapter.setOnEmojiClickListener(listener);
    }

    /**
     * Each page object is the panel view itself, which isViewFromObject matches by identity.
     */
    private static class EmojiPagerAdapter extends PagerAdapter {
        private List<List<String>> emojis;
        private List<EmojiPanel> mEmojiPanels;
        private OnEmojiClickListener mEmojiClickListener;

        public EmojiPagerAdapter(List<List<String>> emojis) {
            this.emojis = emojis;
            mEmojiPanels = new ArrayList<>(emojis.size());
        }

        @Override
        public int getCount() {
            return emojis.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.uikit_emoji_panel, container, false);
            EmojiPanel panel = (EmojiPanel) view.findViewById(R.id.panel);
            Log.d("DEBUG", "instantiateItem " + position);
            panel.setEmojis(emojis.get(position));
            panel.setOnEmojiClickListener(mEmojiClickListener);
            // Panels are added on every instantiation and not removed in destroyItem, so the
            // listener loop below reaches every panel built so far.
            mEmojiPanels.add(panel);
            container.addView(panel);
            return panel;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            Log.d("DEBUG", "detroy item " + position);
            container.removeView((View) view);
        }

        /**
         * Stores the listener for panels built later and applies it to those already built.
         */
        public void setOnEmojiClickListener(OnEmojiClickListener listener) {
            mEmojiClickListener = listener;
            if (mEmojiPanels != null && mEmojiPanels.size() > 0) {
                for (EmojiPanel panel : mEmojiPanels) {
                    panel.setOnEmojiClickListener(listener);
                }
            }
        }
    }

}
