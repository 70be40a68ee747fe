package org.belsaria.pashanhu.topic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Image grid of up to nine cells in rows of three. A single image gets a larger cell, half the
 * grid width. Cells come from a DefaultAdapter; a tap on a cell reports its position.
 */
public class JMFNineGridView extends ViewGroup {
    private static final int MAX_COUNT = 9;
    private static final int COLUMNS = 3;

    private DefaultAdapter mAdapter;
    private OnImageClickListener mOnImageClickListener;
    private int mSpacing;

    public JMFNineGridView(Context context) {
        this(context, null);
    }

    public JMFNineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JMFNineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSpacing = (int) (4 * getResources().getDisplayMetrics().density);
    }

    /**
     * Builds one cell per item, reusing the cells already shown. Setting the same adapter again
     * rebinds the cells through onDataChanged.
     */
    public void setAdapter(DefaultAdapter adapter) {
        if (adapter == mAdapter && adapter != null) {
            for (int i = 0; i < getChildCount(); i++) {
                adapter.onDataChanged(i, getChildAt(i));
            }
            return;
        }
        mAdapter = adapter;
        int count = adapter == null ? 0 : Math.min(adapter.getCount(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            View recycled = i < getChildCount() ? getChildAt(i) : null;
            View view = adapter.getView(i, recycled);
            if (view != recycled) {
                if (recycled != null) {
                    removeViewAt(i);
                }
                addView(view, i);
            }
            final int position = i;
            view.setOnClickListener(v -> {
                if (mOnImageClickListener != null) {
                    mOnImageClickListener.onImageClicked(position, v);
                }
            });
        }
        if (getChildCount() > count) {
            removeViews(count, getChildCount() - count);
        }
        requestLayout();
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        mOnImageClickListener = listener;
    }

    private int cellSize(int width) {
        if (getChildCount() == 1) {
            return width / 2;
        }
        return (width - mSpacing * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        int cell = cellSize(width);
        int childSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        int rows = (count + COLUMNS - 1) / COLUMNS;
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * mSpacing;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + mSpacing);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + mSpacing);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    public interface OnImageClickListener {
        void onImageClicked(int position, View view);
    }

    /**
     * Supplies the cells of the grid from a list of items.
     */
    public abstract static class DefaultAdapter<T> {
        protected Context context;
        protected List<T> data;

        public DefaultAdapter(Context context, List<T> data) {
            this.context = context;
            this.data = data;
        }

        public int getCount() {
            return data == null ? 0 : data.size();
        }

        public T getItem(int position) {
            return data.get(position);
        }

        /**
         * A square-cropping ImageView for a new cell.
         */
        public ImageView generialDefaultImageView() {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        /**
         * The cell for this position; recycled is the cell shown there before, or null.
         */
        public abstract View getView(int position, View recycled);

        /**
         * Rebinds a cell already shown to the item at this position.
         */
        public void onDataChanged(int position, View view) {
        }
    }
}
