/*
 * Shows the system notification list page on top of NativePage, giving it its layout and, once the
 * view is created, setting the page title and the message the ErrorView shows when there are no
 * results.
 */
package org.belsaria.pashanhu.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.uikit.ErrorView;

public class SystemMsgListFragment extends NativePage {

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_system_message_list;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTitle("系统通知");
        ((ErrorView) view.findViewById(R.id.ev_empty_result)).setMessage("暂时没有系统通知");
    }
}
