package org.belsaria.pashanhu.message;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.belsaria.pashanhu.common.bus.JMFBus;
import org.belsaria.pashanhu.common.ui.paginating.PaginateListFragment;
import org.belsaria.pashanhu.message.data.Msg;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

public class MessageHubFragment extends PaginateListFragment implements MessageHubView {

    private MessageHubPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new MessageHubPresenter();
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching disposes the presenter's pending requests, so no result reaches this view
        // after destroy.
        presenter.detachView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateTitle("消息");

        getToolbar().setNavigationIcon(null);

        // set toolbar status bar color
        final View statusBar = view.findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        statusBar.setBackgroundColor(Color.WHITE);

        View toolbarPlaceholder = view.findViewById(R.id.toolbar_placeholder);
        toolbarPlaceholder.setVisibility(View.VISIBLE);

        hideLoadingView(false);

        // size the placeholder to status bar plus toolbar once laid out
        statusBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams layoutParams = getToolbarPlaceholder().getLayoutParams();
                layoutParams.height = statusBar.getMeasuredHeight() + getToolbar().getMeasuredHeight();
                getToolbarPlaceholder().setLayoutParams(layoutParams);

                statusBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        setRefreshing(true);
    }

    @Override
    public void registerAdapterItems(MultiTypeAdapter adapter) {
        adapter.register(Msg.class, new MsgViewBinder());
    }

    @Override
    public boolean shouldShowToolbar() {
        return true;
    }

    /**
     * Login state is rechecked on every resume and on every hide or show change, so a login or
     * logout elsewhere shows when the page comes back.
     */
    @Override
    public void onResume() {
        super.onResume();

        LoginComponentService loginService
                = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
        refreshPageByLoginState(loginService.isLogin());
    }

    private void refreshPageByLoginState(boolean isLogin) {
        // When logged out, the list is emptied, pull-to-refresh is disabled and the error view
        // links to the login page.
        if (!isLogin) {
            showEmpty();
            showErrorView(null, "登录后查看消息 ~", "登录/注册", "/app/login.html");
            setRefreshable(false);
        } else {
            setRefreshable(true);
            hideErrorView();

            // refresh message
            refreshMessages();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        LoginComponentService loginService
                = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
        refreshPageByLoginState(loginService.isLogin());
    }

    private void refreshMessages() {
        onRefresh();
    }

    @Override
    public void latest() {
        presenter.latest();
    }

    @Override
    public void more() {
        presenter.more();
    }

    @Override
    public void showItems(@NonNull List items) {
        super.showItems(items);
        // A list found after an empty one replaces the empty notice.
        hideErrorView();

        // Each delivered first page posts MessageNotifyEvent so subscribers can react to new
        // messages.
        JMFBus.get().post(new MessageNotifyEvent());
    }

    /**
     * Adds a retry button to the empty state; tapping it restarts the refresh.
     */
    @Override
    public void showEmpty() {
        super.showEmpty();
        showErrorView(R.drawable.img_empty_view, "暂时没有消息", "刷新", view -> {
            setRefreshing(true);
            onRefresh();
        });
    }
}
