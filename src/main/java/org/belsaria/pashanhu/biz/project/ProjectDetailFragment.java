/*
 * Shows a project's detail as a hybrid web page with native toolbar actions. Once the view exists,
 * the project id is read from the page URL's fragment and the detail is loaded off the main
 * thread. The first result inflates the toolbar menu with follow count, danmu switch and share;
 * later results only refresh the count. Scrolling restyles those items, and following or
 * unfollowing goes through the repository before the view changes. getURL asks the page for an
 * overlaid title bar, and a bridge handler lets the page read the danmu switch.
 */
package org.belsaria.pashanhu.biz.project;

import android.arch.lifecycle.Lifecycle;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle2.LifecycleProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.core.ApiExceptionConsumer;
import org.belsaria.pashanhu.api.model.Project;
import org.belsaria.pashanhu.common.hybrid.HybridPage;
import org.belsaria.pashanhu.data.ProjectRepository;
import org.belsaria.pashanhu.hybrid.bridge.JsBridgeModule;
import org.belsaria.pashanhu.share.JMFShareSDK;
import org.belsaria.pashanhu.view.CountableView;

public class ProjectDetailFragment extends HybridPage {
    private MenuItem shareMenuItem;
    private Project project;
    private int projectId;
    private CountableView favoriteView;
    private CheckedTextView danmuSwitch;

    /**
     * Ties each subscription below to the fragment's lifecycle, so it is disposed on the opposite
     * event and its callbacks do not reach a destroyed view.
     */
    private final LifecycleProvider<Lifecycle.Event> provider = AndroidLifecycle.createLifecycleProvider(this);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Observable
                .create((ObservableEmitter<Integer> emitter) -> {
                    // With URL .../index.html?titlebar=overlay#/project/123 the fragment is
                    // /project/123, which splits into empty, project and 123, so the id is 123. A
                    // missing fragment or a non-number throws inside create, which RxJava passes
                    // to the error consumer.
                    projectId = Integer.valueOf(Uri.parse(getURL()).getFragment().split("/")[2]);
                    emitter.onNext(projectId);
                })
                .flatMap((projectId) -> ProjectRepository.detail(projectId))
                .compose(provider.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((project) -> {
                            this.project = project;
                            updateFollowingCount(project);
                        },
                        new ApiExceptionConsumer(getContext()));

        getWebView().registerHandler("setMenuItems", null);
        getWebView().registerHandler("isProjectDanmuOn", (data, callback) -> {
            // Without the switch in the menu yet, danmu counts as on
            JsBridgeModule.JSBridgeResponse response = new JsBridgeModule.JSBridgeResponse(
                    Boolean.valueOf(danmuSwitch == null ? true : danmuSwitch.isChecked()));
            callback.callback(response);
        });
    }

    @Override
    public void onScrollInTopArea(boolean overlay) {
        if (favoriteView != null) {
            favoriteView.setIcon(ContextCompat.getDrawable(getContext(),
                    overlay ? R.drawable.project_menu_ic_favorite
                            : R.drawable.project_menu_ic_favorite_dark));
            // White while overlay is true, dark grey otherwise.
            favoriteView.setTextColor(overlay ? 0xFFFFFFFF : 0xFF444444);
            // danmuSwitch is assigned together with favoriteView, so the one null check above
            // covers both.
            danmuSwitch.setTextColor(overlay ? 0xFFFFFFFF : 0xFF444444);
        }
        if (shareMenuItem != null) {
            shareMenuItem.setIcon(overlay ? R.drawable.ic_menu_action_share_light : R.drawable.ic_menu_action_share);
            // The listener is replaced on each call, and tapping share does nothing until the
            // detail has loaded and set project.
            shareMenuItem.setOnMenuItemClickListener((item) -> {
                if (project != null) {
                    JMFShareSDK.shareLink(
                            getActivity(),
                            getURL(),
                            project.title,
                            project.slogan,
                            BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_square));
                }
                return true;
            });
        }
    }

    private void updateFollowingCount(Project project) {
        // The menu is built only once: both fields stay non-null afterwards, so later calls go
        // straight to refreshing the count.
        if (null == favoriteView || null == shareMenuItem) {
            getAppBar().getToolbar().inflateMenu(R.menu.project_detail);
            Menu menu = getAppBar().getToolbar().getMenu();
            MenuItem followMenuItem = menu.findItem(R.id.action_follow_project);
            shareMenuItem = menu.findItem(R.id.action_share_project);

            danmuSwitch = (CheckedTextView) menu.findItem(R.id.action_toggle_project_danmu).getActionView().findViewById(R.id.ctv_project_danmu);
            favoriteView = (CountableView) followMenuItem.getActionView().findViewById(R.id.crv_project_follower_count);
            favoriteView.setOnClickListener((v) -> {
                // Unfollowing asks for confirmation first; following starts the request at once.
                if (favoriteView.isChecked()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("取消关注后，将不再接收项目更新推送")
                            .setPositiveButton("取消关注", ((dialog, which) -> {
                                toggleStar();
                            }))
                            .setNegativeButton("暂不", null)
                            .create().show();
                } else {
                    toggleStar();
                }
            });
            danmuSwitch.setOnClickListener((v) -> {
                // Only flips the local state; the page reads it through the isProjectDanmuOn
                // handler.
                danmuSwitch.setChecked(!danmuSwitch.isChecked());
            });
            // The page opens at its top under the overlaid title bar: style the new items for it
            // and attach the share listener. Scrolling restyles them from then on.
            onScrollInTopArea(true);
        }
        favoriteView.setCount(project.favorites);
        favoriteView.setChecked(project.favorited);
    }

    private void toggleStar() {
        ProjectRepository.star(projectId)
                .compose(provider.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The view changes only after the request succeeds; a failed request leaves it
                    // as it was.
                    favoriteView.onClick(favoriteView);
                }, throwable -> {
                });
    }

    @Override
    public String getURL() {
        String url = super.getURL();
        // Adds the parameter once. The builder puts the query before the fragment, so
        // .../index.html#/project/123 becomes .../index.html?titlebar=overlay#/project/123, and
        // the id parse still finds the fragment.
        if (!url.contains("titlebar=overlay")) {
            url = Uri.parse(url).buildUpon()
                    .appendQueryParameter("titlebar", "overlay")
                    .build()
                    .toString();
        }
        return url;
    }

}
