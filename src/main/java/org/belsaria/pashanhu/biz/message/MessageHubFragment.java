/*
 * Shows the signed-in user's messages in a timeline list, with a header that opens the system
 * message list. Each time the fragment resumes or changes hidden state, it checks login state.
 * Signed out, it clears the list and shows a login prompt. Signed in, it reloads page one through
 * onRefresh. latest and more supply pages from MessageRepository and share the page counter, and
 * each onRefreshed posts a MessageNotifyEvent on JMFBus. Load subscriptions go into one
 * CompositeDisposable that is cleared when the view is destroyed.
 */
package org.belsaria.pashanhu.biz.message;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import im.ycz.zrouter.Nav;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.bus.JMFBus;
import org.belsaria.pashanhu.common.fragment.timeline.TimelineFragment;
import org.belsaria.pashanhu.message.MsgUnreadCounter;
import org.belsaria.pashanhu.message.SystemMsgListFragment;
import org.belsaria.pashanhu.message.data.MessageRepository;
import org.belsaria.pashanhu.message.data.Msg;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

public class MessageHubFragment extends TimelineFragment<Msg> {


    /**
     * Set in createHeaderView; refreshPageByLoginState uses it without a null check, so it must
     * exist before the first resume or hidden change.
     */
    private View headerView;
    private View systemRedot;
    /**
     * Holds refresh subscriptions; clearing it in onDestroyView keeps later results from reaching
     * mRefreshLayout or the adapter.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Last page requested: latest resets it to 1 and more pre-increments it, so successive more
     * calls ask for pages 2, 3 and so on.
     */
    int page = 1;

    public static MessageHubFragment newInstance(String url, boolean showToolbar) {
        MessageHubFragment fragment = new MessageHubFragment();
        fragment.setArguments(url, showToolbar);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, not its view's, and paired with unregister
        // in onDestroy.
        JMFBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JMFBus.get().unregister(this);
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTitle("消息");

        getToolbar().setNavigationIcon(null);

        final View statusBar = view.findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        statusBar.setBackgroundColor(Color.WHITE);
        view.findViewById(R.id.toolbar_placeholder).setVisibility(View.VISIBLE);
        // Size the toolbar placeholder to cover both the status bar and the toolbar
        statusBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                ViewGroup.LayoutParams layoutParams = getToolbarPlaceholder().getLayoutParams();
                // Measured heights exist only after layout, so this runs in the layout callback;
                // for example, a 24 px status bar and a 56 px toolbar give an 80 px placeholder.
                layoutParams.height = statusBar.getMeasuredHeight() + getToolbar().getMeasuredHeight();
                getToolbarPlaceholder().setLayoutParams(layoutParams);
                // Removing the listener makes the sizing run once; left attached, it would run
                // after every layout pass.
                statusBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The success and error handlers in onRefresh both turn this spinner off.
        mRefreshLayout.setRefreshing(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        LoginComponentService service = ServiceHub.getInstance().getComponentService(LoginComponentService.class);
        refreshPageByLoginState(service.isLogin());
    }

    /**
     * Switches between the signed-out prompt and the loaded list, based on the login state the
     * caller passes in.
     */
    private void refreshPageByLoginState(boolean loggedIn) {
        if (!loggedIn) {
            headerView.setVisibility(View.GONE);
            // Clearing the data first means onRefreshed(null) finds an empty list, shows the empty
            // view and posts MessageNotifyEvent before the login prompt is set up.
            getData().clear();
            onRefreshed(null);
            showErrorView(null, "登录后查看消息 ~", "登录/注册", "/static/m/login.html");
            // With pull-to-refresh disabled, no pull can start msgbox, which reads the current
            // user's name.
            mRefreshLayout.setEnabled(false);
        } else {
            mRefreshLayout.setEnabled(true);
            headerView.setVisibility(View.VISIBLE);
            hideEmptyView();
            refreshMessages();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LoginComponentService service = ServiceHub.getInstance().getComponentService(LoginComponentService.class);
        refreshPageByLoginState(service.isLogin());
    }

    private void refreshMessages() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        disposables.add(latest().subscribe(new Consumer<List<Msg>>() {
            @Override
            public void accept(@NonNull List<Msg> data) throws Exception {
                // A null or empty result keeps the old list; only a non-empty page replaces it.
                if (data != null && !data.isEmpty()) {
                    getData().clear();
                    getData().addAll(data);
                    getTimelineAdapter().notifyDataSetChanged();
                    // Fewer than 10 items, for example 7, is treated as the last page and the
                    // footer is removed; exactly 10 keeps it.
                    if ( data.size() < 10 ){
                        mWrappedAdapter.removeFooterView();
                    }
                }
                mRefreshLayout.setRefreshing(false);
                onRefreshed(data);
                // Also removes the footer when the list is still empty, for example when a first
                // load returns nothing.
                if ( getData() == null || getData().isEmpty() ){
                    mWrappedAdapter.removeFooterView();
                }
            }
        }, new ExceptionAction(getContext()) {
            @Override public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                // The error path stops the spinner but does not call onRefreshed, so the empty
                // view and the bus event are not updated.
                mRefreshLayout.setRefreshing(false);
            }
        }));

        // The unread check starts with every refresh, whether or not the load succeeds.
        MsgUnreadCounter.getInstance().checkUnread();
    }

    @Override
    public int getInflateLayout() {
        return R.layout.fragment_timeline_list;
    }



    @Override
    public boolean shouldShowToolbar() {
        return true;
    }

    @Override
    public View createHeaderView(LayoutInflater inflater, ViewGroup container) {
        // With a null parent, the layout params on the root of header_message_hub are not applied.
        this.headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_message_hub, null, false);
        this.headerView.findViewById(R.id.ll_system_message).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Nav.from(getContext()).toFragment(SystemMsgListFragment.class);
            }
        });
        systemRedot = this.headerView.findViewById(R.id.reddot_system);

        return this.headerView;
    }

    @Override
    public RecyclerView.Adapter buildListAdapter() {
        return new MsgAdapter(getContext(), getData());
    }

    @Override
    public Observable<List<Msg>> latest() {
        page = 1;
        return msgbox(1);
    }

    @Override
    public Observable<List<Msg>> more(Msg lastItem) {
        return msgbox(++page);
    }

    /**
     * The current user's system box, delivered on the main thread.
     */
    private Observable<List<Msg>> msgbox(int page) {
        // The current user is read on each call and not null-checked, so this needs a signed-in
        // user.
        LoginComponentService service = ServiceHub.getInstance().getComponentService(LoginComponentService.class);
        // The request runs on the io scheduler, and results arrive on the main thread, where the
        // onRefresh handlers touch views.
        return MessageRepository.getInstance().msgbox(service.getCurrentUser().getUserName(), page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onRefreshed(List<Msg> feeds) {
        super.onRefreshed(feeds);
        // The empty view depends on the whole list, not on feeds, so a null feeds after a clear
        // still shows the empty message.
        if( getData() != null && !getData().isEmpty() ){
            hideEmptyView();
        } else {
            showEmptyView("暂时没有消息");
        }


        // Posted on each pass through onRefreshed, including the signed-out path.
        JMFBus.get().post(new MessageNotifyEvent());
    }
}
