/*
 * Shows a list of plain text menu entries in a bottom sheet and reports which row was tapped. The
 * constructor builds a vertical RecyclerView backed by an inner adapter and makes it the sheet's
 * content. It also reads the theme's selectable item background once, for the adapter to put on
 * each row. A caller registers an OnMenuItemClickListener, which is forwarded to the adapter.
 * Tapping a row dismisses the dialog first and then passes the row's position to that listener.
 */
package org.belsaria.pashanhu.common.view;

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

  private RecyclerView menuRv;
  /**
   * Resource id of the theme's selectableItemBackground, or 0 when the attribute did not resolve
   * to a resource.
   */
  private int selectableItemBackground;

  public BottomSheetMenuDialog(@NonNull Context context, String[] menus) {
    super(context);
    menuRv = new RecyclerView(context);
    menuRv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    menuRv.setAdapter(new MenuAdapter(menus));

    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                      ViewGroup.LayoutParams.WRAP_CONTENT);
    // The top and bottom margins are equal, so the list has the same space above and below inside
    // the sheet.
    params.topMargin = ViewUtil.dp2px(8);
    params.bottomMargin = params.topMargin;
    setContentView(menuRv, params);

    // RecyclerView creates row views during layout, after this constructor ends, so this field is
    // set before onCreateViewHolder reads it.
    TypedValue outValue = new TypedValue();
    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
    selectableItemBackground = outValue.resourceId;
  }

  /**
   * Casting is sound because the constructor always installs a MenuAdapter. A listener set later
   * replaces the earlier one.
   */
  public void setOnItemClickListener(BottomSheetMenuDialog.OnMenuItemClickListener listener) {
    ((MenuAdapter)menuRv.getAdapter()).setOnItemClickListener(listener);
  }

  private class MenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {

    @NonNull
    private String[] menus;
    private OnMenuItemClickListener onItemClickListener;

    public MenuAdapter(@NonNull String[] menus) {
      this.menus = menus;
    }

    @Override public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
                                .inflate(android.R.layout.simple_list_item_1, parent, false);
      view.setClickable(true);
      // When the theme gives no resource id, the row keeps the layout's own background.
      if (selectableItemBackground != 0) {
        view.setBackgroundResource(selectableItemBackground);
      }
      final MenuItemViewHolder holder = new MenuItemViewHolder(view);
      holder.itemView.setOnClickListener((v) -> {
        // The dialog is dismissed before the listener runs, so a listener that opens another
        // dialog does so after this sheet is closing.
        dismiss();
        if (onItemClickListener != null) {
          // getAdapterPosition can return RecyclerView.NO_POSITION while adapter changes are still
          // waiting for layout.
          onItemClickListener.onClick(holder.getAdapterPosition());
        }
      });
      return holder;
    }

    @Override public void onBindViewHolder(MenuItemViewHolder holder, int position) {
      // Each row inflates simple_list_item_1, whose root is a TextView, which setText relies on
      // when it casts itemView.
      holder.setText(menus[position]);
    }

    @Override public int getItemCount() {
      return menus.length;
    }

    public void setOnItemClickListener(OnMenuItemClickListener onItemClickListener) {
      this.onItemClickListener = onItemClickListener;
    }
  }

  private static class MenuItemViewHolder extends RecyclerView.ViewHolder {

    public MenuItemViewHolder(View itemView) {
      super(itemView);
    }

    public void setText(String text) {
      ((TextView)itemView).setText(text);
    }
  }

  public interface OnMenuItemClickListener {
    void onClick(int position);
  }
}
