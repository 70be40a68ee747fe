/*
 * A horizontal RecyclerView that pages through slides one at a time: a LinearLayoutManager lays
 * them out in a row and a PagerSnapHelper snaps every drag or fling to a single slide. The snap
 * helper's overrides record the slide they target or find in mCurrentPosition, and when scrolling
 * goes idle every registered OnSlideChangeListener gets that position. Slide data is a list of
 * strings held by a private adapter that gives each slide a full-size ImageView. Clicks are
 * reported to a single OnSlideClickListener by adapter position.
 */
package org.belsaria.pashanhu.uikit.slider;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ZSlider extends RecyclerView {

    /**
     * Index of the slide the snap helper last targeted or found; starts at 0.
     */
    private int mCurrentPosition;

    private SliderAdapter adapter;
    private Set<OnSlideChangeListener> slideChangeListeners;

    public ZSlider(Context context) {
        this(context, null);
    }

    public ZSlider(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZSlider(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        adapter = new SliderAdapter(new ArrayList<String>());
        setAdapter(adapter);

        new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                // A fling records the target before scrolling starts; the helper can return
                // RecyclerView.NO_POSITION when it finds none.
                mCurrentPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                return mCurrentPosition;
            }

            @Override
            public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                View snapView = super.findSnapView(layoutManager);
                // No snap view is found when nothing is laid out, so the last position is kept.
                if (snapView != null) {
                    mCurrentPosition = layoutManager.getPosition(snapView);
                }
                return snapView;
            }
        }.attachToRecyclerView(this);

        // Refers to slideChangeListeners, which is created below; the callback only runs after
        // scrolling starts, when construction is complete.
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Listeners are told only when scrolling settles, not while dragging or flinging.
                if (newState == SCROLL_STATE_IDLE) {
                    if (!slideChangeListeners.isEmpty()) {
                        for (OnSlideChangeListener listener : slideChangeListeners) {
                            listener.onSelected(mCurrentPosition);
                        }
                    }
                }
            }
        });

        // A set, so adding the same listener twice has no effect, and call order is unspecified.
        slideChangeListeners = new HashSet<>();
    }

    /**
     * The adapter keeps this list reference rather than a copy; a null list makes getItemCount
     * throw.
     */
    public void setSlideImages(List<String> images) {
        adapter.updateData(images);
        adapter.notifyDataSetChanged();
    }

    public void setOnSlideClickListener(OnSlideClickListener listener) {
        adapter.setOnSlideClickListener(listener);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void addOnSlideChangeListener(OnSlideChangeListener listener) {
        // Null listeners are ignored.
        if (listener != null) {
            slideChangeListeners.add(listener);
        }
    }

    /**
     * Holds the slide strings and the click listener; one ImageView per slide.
     */
    private static class SliderAdapter extends RecyclerView.Adapter<SlideHolder> {

        private OnSlideClickListener listener;
        private List<String> slides;

        public SliderAdapter(List<String> slides) {
            this.slides = slides;
        }

        @Override
        public SlideHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            // Each slide fills the slider in both directions, so the snap helper pages one full
            // slide at a time.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Final so the click handler can ask it for its position at click time.
            final SlideHolder holder = new SlideHolder(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, so it can be set after slides
                    // exist; getAdapterPosition can be NO_POSITION while the data is changing.
                    if (listener != null) {
                        listener.onClick(holder.getAdapterPosition());
                    }
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(SlideHolder holder, int position) {
            holder.setContent(slides.get(position));
        }

        @Override
        public int getItemCount() {
            return slides.size();
        }

        public void updateData(List<String> slides) {
            this.slides = slides;
        }

        public void setOnSlideClickListener(OnSlideClickListener listener) {
            this.listener = listener;
        }
    }

    private static class SlideHolder extends RecyclerView.ViewHolder {

        public SlideHolder(View itemView) {
            super(itemView);
        }

        public void setContent(String content) {

        }
    }

    /**
     * Receives the adapter position of a clicked slide.
     */
    public interface OnSlideClickListener {
        void onClick(int position);
    }

    /**
     * Receives the settled slide position each time scrolling goes idle.
     */
    public interface OnSlideChangeListener {
        void onSelected(int position);
    }
}
