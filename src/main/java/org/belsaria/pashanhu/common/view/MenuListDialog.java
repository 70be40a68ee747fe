package org.belsaria.pashanhu.common.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A dialog listing the menus as rows. Tapping a row dismisses the dialog and reports that row's
 * index.
 */
public class MenuListDialog {

    private Context context;
    private String[] menus;
    private OnMenuDialogItemClickListener listener;

    public MenuListDialog(Context context, String[] menus) {
        this.context = context;
        this.menus = menus;
    }

    public void setOnMenuDialogItemClickListener(OnMenuDialogItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setItems(menus, (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemClick(which);
                    }
                })
                .show();
    }

    public interface OnMenuDialogItemClickListener {
        void onItemClick(int index);
    }
}
