/*
 * Shows a bottom sheet that lists the given strings as tappable rows; tapping a row closes the
 * sheet and then reports that row's position to an optional listener. The constructor builds a
 * vertical RecyclerView around a private adapter and resolves the theme's selectable-item
 * background, which the adapter applies to each row it creates. The listener is stored on the
 * adapter and read only when a row is clicked, so it can be set any time before the user taps.
 */
package org.belsaria.pashanhu.topic.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.belsaria.pashanhu.common.utils.ViewUtil;

public class BottomSheetMenuDialog extends BottomSheetDialog {

    /**
     * Holds the list so the listener setter can reach its adapter later.
     */
    private RecyclerView menuRv;
    /**
     * Theme resource id for the pressed-state background of rows, or 0 if the theme does not
     * supply one.
     */
    private int selectableItemBackground;

    public BottomSheetMenuDialog(@NonNull Context context, String[] menus) {
        super(context);
        menuRv = new RecyclerView(context);
        menuRv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        menuRv.setAdapter(new MenuAdapter(menus));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Adds 8dp of space above and below the list inside the sheet.
        params.topMargin = ViewUtil.dp2px(8);
        params.bottomMargin = params.topMargin;
        setContentView(menuRv, params);
        TypedValue outValue = new TypedValue();
        // Rows are created when the list is laid out after the constructor returns, so they see
        // this resolved value. The 0 check in the adapter covers the case where no resource id is
        // found.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        selectableItemBackground = outValue.resourceId;
    }

    /**
     * The cast holds because the constructor always installs a MenuAdapter.
     */
    public void setOnItemClickListener(OnMenuItemClickListener listener) {
        ((MenuAdapter) menuRv.getAdapter()).setOnItemClickListener(listener);
    }

    private static class MenuItemViewHolder extends RecyclerView.ViewHolder {

        public MenuItemViewHolder(View itemView) {
            super(itemView);
        }

        public void setText(String text) {
            ((TextView) itemView).setText(text);
        }
    }

    /**
     * Inner (non-static) class so rows can read the dialog's background id and dismiss the dialog.
     */
    private class MenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {

        @NonNull
        private String[] menus;
        private OnMenuItemClickListener onItemClickListener;

        public MenuAdapter(@NonNull String[] menus) {
            this.menus = menus;
        }

        @Override
        public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
            // The stock list-item layout is not clickable by default, so it is made clickable here
            // to show press feedback.
            view.setClickable(true);
            if (selectableItemBackground != 0) {
                view.setBackgroundResource(selectableItemBackground);
            }
            final MenuItemViewHolder holder = new MenuItemViewHolder(view);
            holder.itemView.setOnClickListener(v -> {
                // Closes the sheet before notifying, so the callback runs with the sheet already
                // dismissed.
                BottomSheetMenuDialog.this.dismiss();
                if (null != onItemClickListener) {
                    // The position is read at click time, so it matches the row's index in menus.
                    onItemClickListener.onClick(holder.getAdapterPosition());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(MenuItemViewHolder holder, int position) {
            // Each row shows the string at the same index in the array passed to the constructor.
            holder.setText(menus[position]);
        }

        @Override
        public int getItemCount() {
            return menus.length;
        }

        public void setOnItemClickListener(OnMenuItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }
    }

    public interface OnMenuItemClickListener {
        void onClick(int position);
    }
}
