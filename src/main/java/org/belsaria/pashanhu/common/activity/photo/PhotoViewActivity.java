/*
 * Shows a list of image URLs full screen in a swipeable pager, where the user can pull an image
 * away to close it. The launch method packs the list and a start index into the intent, and
 * onCreate reads them back to build the pager. As the pull progresses, the callbacks fade the
 * shared black background, restore it when the pull is cancelled, and finish the activity when the
 * pull completes. With no "pics" extra, or an empty list, the pager gets no adapter and shows
 * nothing.
 */
package org.belsaria.pashanhu.common.activity.photo;

import android.graphics.Color;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import ooo.oxo.library.widget.PullBackLayout;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.ui.activity.photo.HackyViewPager;
import org.belsaria.pashanhu.common.analytics.AnalyticsActivity;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivity extends AnalyticsActivity implements PullBackLayout.Callback {
    /**
     * Shared by onCreate, which creates it opaque black, and by the pull callbacks, which change
     * its alpha.
     */
    ColorDrawable background;
    PullBackLayout pullBackLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        // The layout's pager is cast to HackyViewPager but held as a plain ViewPager, since only
        // the ViewPager API is used here.
        ViewPager mViewPager = (HackyViewPager) findViewById(
                R.id.view_pager);
        pullBackLayout = findViewById(R.id.puller);

        pullBackLayout.setCallback(this);
        background = new ColorDrawable(Color.BLACK);
        pullBackLayout.setBackground(background);

        Intent intent = getIntent();
        if (intent.hasExtra("pics")) {
            List<String> pics = intent.getStringArrayListExtra("pics");
            int position = intent.getIntExtra("position", 0);
            if (pics != null && !pics.isEmpty()) {
                mViewPager.setAdapter(new PhotoPageAdapter(pics));
                // Passing false jumps straight to the requested image instead of animating through
                // the earlier pages.
                mViewPager.setCurrentItem(position, false);
            }
        }
    }

    /**
     * Builds one PhotoView per page on demand and removes it when the pager discards it, so only
     * the pages the pager keeps alive exist at any moment.
     */
    static class PhotoPageAdapter extends PagerAdapter {
        private List<String> originals; // 原始规格图片

        public PhotoPageAdapter(List<String> paths) {
            this.originals = paths;
        }

        @Override
        public int getCount() {
            return originals.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // Picasso loads the image asynchronously, so the view is added and returned before its
            // bitmap arrives.
            Picasso.with(container.getContext()).load(originals.get(position)).into(photoView);

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself, so matching is a simple
            // identity check.
            return view == object;
        }
    }

    public static void launch(Context context, List<String> pics, int position) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        // The list is copied into an ArrayList because putStringArrayListExtra accepts only that
        // type.
        intent.putStringArrayListExtra("pics", new ArrayList<>(pics));
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    public void onPullStart() {
    }

    @Override
    public void onPull(float progress) {
        // The pull progress is tripled and capped at 1. For example, progress 0.2 becomes 0.6,
        // giving alpha (int)(255 × 0.4) = 102. Any progress of one third or more makes the
        // background fully transparent.
        progress = Math.min(1f, progress * 3);
        background.setAlpha((int) (0xff * (1f - progress)));
        pullBackLayout.setBackground(background);
    }

    @Override
    public void onPullCancel() {
        // A cancelled pull puts the background back to fully opaque.
        background.setAlpha(0xff);
        pullBackLayout.setBackground(background);
    }

    @Override
    public void onPullComplete() {
        // Finishes the activity, running the reverse shared-element transition if one was set up.
        supportFinishAfterTransition();
    }
}
