/*
 * Shows a full-screen, swipeable gallery of images, given as a list of strings, starting at a
 * chosen index. launch puts the list and start index into intent extras. onCreate reads them back
 * to build a ViewPager backed by PhotoPageAdapter, which loads each page's image through Glide.
 * The pager sits inside a PullBackLayout whose callbacks fade the black background while the user
 * drags, restore it on cancel, and slide the content down and finish on completion. Tapping a
 * photo also finishes, and finish() swaps in a fade-out exit transition.
 */
package org.belsaria.pashanhu.common.ui.activity.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

import ooo.oxo.library.widget.PullBackLayout;

import org.belsaria.pashanhu.common.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends AppCompatActivity implements
        PullBackLayout.Callback {
    /**
     * One black background drawable whose alpha the pull callbacks change; the same instance is
     * set on pullBackLayout again after each change.
     */
    ColorDrawable background;
    PullBackLayout pullBackLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        ViewPager mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        // The gap between pages is 8 dp converted to pixels, e.g. density 2.0 gives 16 px.
        mViewPager.setPageMargin((int) (getResources().getDisplayMetrics().density * 8));


        pullBackLayout = (PullBackLayout) findViewById(R.id.puller);
        pullBackLayout.setCallback(this);

        background = new ColorDrawable(Color.BLACK);
        pullBackLayout.setBackground(background);
        final Intent intent = getIntent();
        // Without a non-empty pics extra no adapter is set, so the pager stays empty; position
        // defaults to 0 when it is absent.
        if (intent.hasExtra("pics")) {
            List<String> pics = intent.getStringArrayListExtra("pics");
            int position = intent.getIntExtra("position", 0);
            if (pics != null && !pics.isEmpty()) {
                mViewPager.setAdapter(new PhotoPageAdapter(pics));
                // Passing false jumps straight to the start page without a scroll animation.
                mViewPager.setCurrentItem(position, false);
            }
        }
    }

    /**
     * Copies pics into a new ArrayList because the intent extra takes an ArrayList, then starts
     * the viewer with a fade-in enter transition; the context is cast to Activity for that
     * transition, so it must be an Activity.
     */
    public static void launch(Context context, final List<String> pics,
            int position) {
        final Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putStringArrayListExtra("pics", new ArrayList<>(pics));
        intent.putExtra("position", position);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, 0);
    }

    @Override
    public void onPullStart() {

    }

    @Override
    public void onPull(float progress) {
        // Drag progress is tripled and capped at 1, so the background is fully transparent after a
        // third of the pull: progress 0.1 becomes 0.3 and alpha (int)(255 * 0.7) = 178, while
        // progress 0.4 caps to 1 and gives alpha 0.
        progress = Math.min(1f, progress * 3f);
        background.setAlpha((int) (0xff * (1f - progress)));
        pullBackLayout.setBackground(background);
    }

    @Override
    public void onPullCancel() {
        // Restores full opacity when the drag is released without completing.
        background.setAlpha(0xff);
        pullBackLayout.setBackground(background);
    }

    @Override
    public void onPullComplete() {
        background.setAlpha(0);
        // Slides the layout off the bottom and finishes only once the animation ends, so the exit
        // is not cut short.
        final Animation slideOut = AnimationUtils
                .loadAnimation(this, R.anim.slide_out_bottom);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                finish();
                // Runs after finish() has set the fade-out transition and replaces it, so the
                // slide-out is not followed by a fade.
                overridePendingTransition(0, 0);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        pullBackLayout.startAnimation(slideOut);
    }

    @Override
    public void finish() {
        super.finish();
        // Every call to finish, including the one from a photo tap, exits with a fade-out unless a
        // later override replaces it.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    /**
     * Pager adapter with one page per string; it keeps the list it is given rather than copying
     * it, so its count follows that list.
     */
    static class PhotoPageAdapter extends PagerAdapter {
        private List<String> originals;

        public PhotoPageAdapter(List<String> urls) {
            this.originals = urls;
        }

        @Override
        public int getCount() {
            return originals.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh, with the spinner showing until Glide delivers the
            // image.
            final View photoContainer = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.fragment_photo_view, null);
            final PhotoView photoView = (PhotoView) photoContainer.findViewById(R.id.photo_view);
            final ProgressBar loadingBar = (ProgressBar) photoContainer.findViewById(R.id.loading_spinner);

            Glide.with(container.getContext()).load(originals.get(position))
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource,
                                GlideAnimation<? super GlideDrawable> glideAnimation) {
                            photoView.setImageDrawable(resource);
                            // The spinner is hidden only here, once a drawable has arrived.
                            loadingBar.setVisibility(View.GONE);
                        }
                    });
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    Context context = view.getContext();
                    // Skips finish() when the activity is already finishing, e.g. after a second
                    // tap during the exit.
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        ((Activity) context).finish();
                    }
                }

                public void onOutsidePhotoTap() {

                }
            });
            // The page has to be added to the container here; destroyItem later removes the same
            // view.
            container.addView(photoContainer, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoContainer;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches each page to its view.
            return view == object;
        }
    }
}
