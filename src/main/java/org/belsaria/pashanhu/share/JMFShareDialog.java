/*
 * Bottom-sheet share board. The caller sets a share type and a click listener, then shows the
 * fragment, and setupDialog builds a four-column grid of platform cells for that type. The adapter
 * hands the listener to each view holder, and tapping a cell passes its ShareItem to the listener;
 * the board itself starts no share. Dragging the sheet fully hidden dismisses the fragment.
 */
package org.belsaria.pashanhu.share;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class JMFShareDialog extends BottomSheetDialogFragment {
    /**
     * Share type values passed to setupShareBoard; only LINK changes which cells setupDialog
     * builds.
     */
    public static final int TEXT = 0;
    public static final int LINK = 1;
    public static final int IMAGE = 2;
    /**
     * Listener handed to the adapter. It stays null until setupShareBoard runs, and the view
     * holders skip the call while it is null.
     */
    private ShareItemListener mListener;

    /**
     * Source-retained IntDef, so lint flags any int other than TEXT, LINK or IMAGE passed as a
     * share type.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TEXT, LINK, IMAGE})
    public @interface SHARE_TYPE {

    }

    /**
     * Stays 0, which is TEXT, if setupShareBoard is never called.
     */
    private int mShareType;
    private RecyclerView mRecyclerView;
    /**
     * Makes a swipe-down close the fragment: reaching STATE_HIDDEN calls dismiss instead of
     * leaving only the sheet hidden.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * Runs while the dialog is created, so setupShareBoard must come before show() for the type
     * and listener to take effect.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Inflated with a null parent because setContentView below supplies the dialog's
        // container.
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet, null);
        dialog.setContentView(contentView);
        contentView.setVisibility(View.VISIBLE);

        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.list);
        // Four columns. Every share type yields eight cells, two rows of four: TEXT and IMAGE
        // include DingTalk, and LINK swaps it for copy-link.
        RecyclerView.LayoutManager recyclerViewLayoutManager = new GridLayoutManager(getContext(), 4);
        mRecyclerView.setLayoutManager(recyclerViewLayoutManager);

        // Insertion order here is the order of the grid cells.
        List<ShareItem> shareItemList = new ArrayList<>();
        shareItemList.add(new ShareItem(SharePlatform.WEIXIN, R.drawable.umeng_socialize_wechat, "微信"));
        shareItemList.add(new ShareItem(SharePlatform.WEIXIN_CIRCLE, R.drawable.umeng_socialize_wxcircle, "朋友圈"));
        shareItemList.add(new ShareItem(SharePlatform.SINA, R.drawable.umeng_socialize_sina, "新浪微博"));
        // DingTalk is left off link boards, which keeps the count at eight once the copy-link cell
        // is added.
        if (mShareType != LINK) {
            shareItemList.add(new ShareItem(SharePlatform.DINGTALK, R.drawable.umeng_socialize_ding, "钉钉"));
        }
        shareItemList.add(new ShareItem(SharePlatform.QQ, R.drawable.umeng_socialize_qq, "QQ"));
        shareItemList.add(new ShareItem(SharePlatform.QZONE, R.drawable.umeng_socialize_qzone, "QQ空间"));
        shareItemList.add(new ShareItem(SharePlatform.SMS, R.drawable.umeng_socialize_sms, "短信"));
        // Copy-link appears only for LINK, and UmengShare handles it by putting the link on the
        // clipboard.
        if (mShareType == LINK) {
            shareItemList.add(new ShareItem(SharePlatform.COPY, R.drawable.ic_share_copy_link, "复制链接"));
        }
        shareItemList.add(new ShareItem(SharePlatform.MORE, R.drawable.umeng_socialize_more, "更多"));
        // The same listener instance reaches every view holder through the adapter.
        ShareItemViewAdapter adapter = new ShareItemViewAdapter(getContext(), shareItemList, mListener);
        mRecyclerView.setAdapter(adapter);

        // Assumes the content view's parent is the bottom-sheet container inside a
        // CoordinatorLayout, because the hide callback is attached to that container's behaviour.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        // The callback is attached only when the behaviour is a BottomSheetBehavior; otherwise
        // hiding the sheet does not dismiss the fragment.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }

    /**
     * Call before the dialog is shown. The grid is built once in setupDialog, so later calls do
     * not change cells already built.
     */
    public void setupShareBoard(@SHARE_TYPE int shareType, ShareItemListener listener) {
        this.mShareType = shareType;
        this.mListener = listener;
    }

    /**
     * Receives the tapped item; the implementation chooses the action from item.platform.
     */
    public interface ShareItemListener {
        void onClick(ShareItem item);
    }

    /**
     * View holder for one grid cell, showing an icon and a label.
     */
    public static class ShareItemVH extends RecyclerView.ViewHolder {
        private ImageView iconV;
        private TextView labelV;
        private ShareItem shareItem;
        private ShareItemListener mListener;

        public ShareItemVH(View itemView) {
            super(itemView);
            iconV = (ImageView) itemView.findViewById(R.id.img_share_icon);
            labelV = (TextView) itemView.findViewById(R.id.tv_share_label);
            // Attached once per holder, this handler reads shareItem and mListener at tap time, so
            // a recycled holder reports whichever item it was last bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClick(shareItem);
                    }
                }
            });
        }

        /**
         * Called on each bind, replacing the item a later tap will report.
         */
        public void setContent(ShareItem item) {
            shareItem = item;
            iconV.setImageResource(item.icon);
            labelV.setText(item.label);
        }

        public void setActionListener(ShareItemListener listener) {
            mListener = listener;
        }
    }

    /**
     * Adapter over the list it was given. It keeps that reference without copying it, so later
     * changes to the list show only after a notify call.
     */
    public static class ShareItemViewAdapter extends RecyclerView.Adapter<ShareItemVH> {
        private List<ShareItem> shareItemList;
        private LayoutInflater inflater;
        private ShareItemListener mListener;

        public ShareItemViewAdapter(Context context, List<ShareItem> shareItemList, ShareItemListener listener) {
            this.shareItemList = shareItemList;
            inflater = LayoutInflater.from(context);
            mListener = listener;
        }

        @Override
        public ShareItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.view_share_item, parent, false);
            ShareItemVH viewHolder = new ShareItemVH(itemView);
            // Set once per holder at creation, since one listener serves every item.
            viewHolder.setActionListener(mListener);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ShareItemVH holder, int position) {
            holder.setContent(shareItemList.get(position));
        }

        @Override
        public int getItemCount() {
            return shareItemList.size();
        }
    }

    /**
     * Data for one cell: platform tells the listener which action to take, icon is a drawable
     * resource and label is the visible text.
     */
    public static class ShareItem {
        public SharePlatform platform;
        public String label;
        @DrawableRes
        public int icon;

        public ShareItem(SharePlatform platform, int icon, String label) {
            this.platform = platform;
            this.icon = icon;
            this.label = label;
        }
    }

    /**
     * Platforms a ShareItem can name; the listeners in UmengShare branch on these values.
     */
    public enum SharePlatform {
        WEIXIN,
        WEIXIN_CIRCLE,
        WEIXIN_FAVORITE,
        SINA,
        QQ,
        QZONE,
        DINGTALK,
        ALIPAY,
        SMS,
        COPY,
        MORE,
    }
}
