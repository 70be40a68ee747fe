/*
 * A settings-style row: a RelativeLayout that inflates a fixed cell layout into itself and shows a
 * primary text, optional secondary text, a value, an optional icon and an arrow. The XML
 * constructor reads these from CellItem attributes into fields, and init pushes each field through
 * its setter into the inflated views. When a target URL is present, a click navigates there and
 * passes placeholder, primary text and value as extras.
 */
package org.belsaria.pashanhu.uikit.cellview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.ycz.zrouter.Nav;

import org.belsaria.pashanhu.uikit.R;

public class CellItem extends RelativeLayout {

    private LayoutInflater mInflator;

    private TextView mPrimaryTextView;
    private TextView mSecondaryTextView;
    private TextView mValueTextView;
    private ImageView mIconView;
    private ImageView mArrowView;

    private String mPrimaryText;
    private String mSecondaryText;
    private String mValueText;
    private Drawable mIcon;
    private String mTargetUrl;
    private String mPlaceholder;
    private boolean mShowArrow;

    /**
     * Reads the fields when clicked, not when attached, so setters called later change the
     * destination and the extras.
     */
    private OnClickListener mDefaultTargetClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Nav.from(getContext())
                    .extra("placeholder", mPlaceholder)
                    .extra("title", mPrimaryText)
                    .extra("value", mValueText)
                    .to(mTargetUrl);
        }
    };

    /**
     * A cell built in code reads no attributes. Texts, icon and URL stay null, the arrow is hidden
     * because the field defaults to false, and no click background or listener is set.
     */
    public CellItem(Context context) {
        super(context);
        mInflator = LayoutInflater.from(context);
        init();
    }

    public CellItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInflator = LayoutInflater.from(context);

        // Attributes are read before init because init copies these fields into the views. The
        // arrow defaults to shown.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CellItem, defStyle, 0);
        mPrimaryText = a.getString(R.styleable.CellItem_primaryText);
        mSecondaryText = a.getString(R.styleable.CellItem_secondaryText);
        mValueText = a.getString(R.styleable.CellItem_valueText);
        mIcon = a.getDrawable(R.styleable.CellItem_hintIcon);
        mTargetUrl = a.getString(R.styleable.CellItem_targetUrl);
        mPlaceholder = a.getString(R.styleable.CellItem_placeholder);
        mShowArrow = a.getBoolean(R.styleable.CellItem_showArrow, true);
        setClickable(true);
        // Uses the theme's selectableItemBackground for press feedback when the theme defines it.
        // A value of -1 means the resource is missing, and the background is left unchanged.
        TypedArray attr = context.getTheme().obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int clickBg = attr.getResourceId(0, -1);
        if (clickBg != -1) {
            this.setBackgroundResource(clickBg);
        }
        attr.recycle();
        a.recycle();
        init();
    }

    /**
     * Requires mInflator to be set. Inflating with this row as parent and attach set to true puts
     * the layout's views directly inside the row.
     */
    private void init() {
        View view = mInflator.inflate(R.layout.uikit_cell_item, this, true);
        mPrimaryTextView = (TextView) view.findViewById(R.id.cvi_primary);
        mSecondaryTextView = (TextView) view.findViewById(R.id.cvi_secondary);
        mValueTextView = (TextView) view.findViewById(R.id.cvi_value);
        mIconView = (ImageView) view.findViewById(R.id.cvi_icon);
        mArrowView = (ImageView) view.findViewById(R.id.cvi_arrow);

        setPrimaryText(mPrimaryText);
        setSecondaryText(mSecondaryText);
        setValueText(mValueText);
        setIcon(mIcon);
        showArrowView(mShowArrow);

        Log.d("DEBUG", "target: " + mTargetUrl);
        // The listener is attached only with a non-empty URL and a clickable view. The XML path
        // meets the second condition because it called setClickable first.
        if (!TextUtils.isEmpty(mTargetUrl) && isClickable()) {
            setOnClickListener(mDefaultTargetClickListener);
        }
    }

    public String getPrimaryText() {
        return mPrimaryText;
    }

    public void setPrimaryText(String primaryText) {
        this.mPrimaryText = primaryText;
        // A null primary text leaves whatever the view already shows, unlike the other setters,
        // which hide or clear their view.
        if (this.mPrimaryText != null) {
            mPrimaryTextView.setText(mPrimaryText);
        }
    }

    public String getSecondaryText() {
        return mSecondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.mSecondaryText = secondaryText;
        if (this.mSecondaryText != null) {
            mSecondaryTextView.setText(mSecondaryText);
            mSecondaryTextView.setVisibility(VISIBLE);
        } else {
            mSecondaryTextView.setVisibility(GONE);
        }
    }

    public String getValueText() {
        // Never returns null: an unset value reads as an empty string.
        return mValueText != null ? mValueText : "";
    }

    public void setValueText(String valueText) {
        this.mValueText = valueText;
        if (mValueText != null) {
            mValueTextView.setText(mValueText);
        } else {
            mValueTextView.setText("");
        }
    }

    public void showArrowView(boolean value) {
        mArrowView.setVisibility(value ? VISIBLE : GONE);
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        this.mIcon = icon;
        if (mIcon != null) {
            mIconView.setImageDrawable(mIcon);
            mIconView.setVisibility(VISIBLE);
        } else {
            mIconView.setVisibility(GONE);
        }
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    /**
     * Installs the navigation listener whatever the URL, even null or empty. setOnClickListener
     * also makes the row clickable.
     */
    public void setTargetUrl(String url) {
        this.mTargetUrl = url;
        setOnClickListener(mDefaultTargetClickListener);
    }
}
