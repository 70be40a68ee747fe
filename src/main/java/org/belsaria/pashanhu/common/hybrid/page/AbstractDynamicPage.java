/*
 * Fragment base that inflates a shared layout holding an error label, a loading spinner and a
 * swipe-refresh layout, and places the view returned by the subclass's createContainer inside that
 * refresh layout. The order is onCreateView, then createView and createContainer, then
 * onViewCreated and init, then onActivityCreated. load() runs from onActivityCreated when the
 * fragment is visible, or from setUserVisibleHint once the view exists. The first crossfade marks
 * the data as initiated, which stops later visibility changes from loading again. Subclasses
 * report page progress through showProgress, showError, setRefreshing and crossfade.
 */
package org.belsaria.pashanhu.common.hybrid.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.fragment.BaseFragment;
import org.belsaria.pashanhu.common.hybrid.h5.PageLoadListener;
import org.belsaria.pashanhu.common.widget.JMFSwipeRefreshLayout;

/**
 * 动态页面的容器
 */
abstract class AbstractDynamicPage extends BaseFragment implements PageLoadListener,
        SwipeRefreshLayout.OnRefreshListener {

    public static final int TYPE_H5 = 1;
    public static final int TYPE_WEEX = 2;

    protected JMFSwipeRefreshLayout mRefreshLayout;
    private TextView mErrorView;
    private ProgressBar mLoadingView;
    protected View rootView;
    private View mContainer;

    /**
     * isViewInitiated is set at the end of createView and isDataInitiated by crossfade;
     * setUserVisibleHint combines both with isVisibleToUser to decide whether to load.
     */
    protected boolean isViewInitiated;
    protected boolean isVisibleToUser;
    protected boolean isDataInitiated;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = View.inflate(getActivity(), R.layout.fragment_container, null);
        createView();

        return rootView;
    }

    protected void createView() {
        mErrorView = (TextView) rootView.findViewById(R.id.wx_error_view);
        mLoadingView = (ProgressBar) rootView.findViewById(R.id.loading_spinner);

        mErrorView.setVisibility(View.GONE);

        mRefreshLayout = (JMFSwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_webview);
        mRefreshLayout.setOnRefreshListener(this);

        // mContainer must be assigned before addView because getContainer reads this field; the
        // subclass view fills the whole refresh layout.
        mContainer = createContainer();
        mRefreshLayout.addView(
                getContainer(),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        setHasOptionsMenu(true);
        isViewInitiated = true;
    }

    public abstract View createContainer();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
    }

    protected abstract void init();

    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a visibility hint that arrived before the view existed, when setUserVisibleHint
        // could not load; unlike that path, this one does not check isDataInitiated.
        if (getUserVisibleHint()) {
            load();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // For example, a hint of true that arrives before onCreateView is skipped here and
        // onActivityCreated loads instead; after the first crossfade no hint reloads.
        if (isVisibleToUser && isViewInitiated && !isDataInitiated) {
            load();
        }
    }

    public JMFSwipeRefreshLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    public View getRootView() {
        return rootView;
    }

    public View getContainer() {
        return mContainer;
    }

    public void setRefreshing(boolean refresh) {
        // Setting a SwipeRefreshLayout to refreshing from code does not notify its
        // OnRefreshListener, so the reload is started by hand before the indicator is shown.
        if (refresh) {
            onRefresh();
        }
        mRefreshLayout.setRefreshing(refresh);
    }


    public void showProgress(boolean show) {
        mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showError(String message) {
        this.mErrorView.setText(message);
        this.mErrorView.setVisibility(View.VISIBLE);
    }

    public void crossfade() {
        // The refresh layout fades in from fully transparent while the spinner fades out and is
        // hidden when its animation ends; setListener(null) drops any listener left on the reused
        // animator.
        int animationDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        mRefreshLayout.setAlpha(0f);
        mRefreshLayout.setVisibility(View.VISIBLE);

        mRefreshLayout.animate()
                .alpha(1f)
                .setDuration(animationDuration)
                .setListener(null);

        mLoadingView.animate()
                .alpha(0f)
                .setDuration(animationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                });
        // Marking the data as initiated here stops setUserVisibleHint from loading again on later
        // visibility changes.
        isDataInitiated = true;
    }
}
