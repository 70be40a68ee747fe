/*
 * Drives a project search screen: search() starts a fresh query at page 0, nextPage() fetches the
 * next page for the same keyword, and getRecommendations() loads a fixed short list. Each request
 * remembers the searchId current when it started and drops its result if search() has run since.
 * Every subscription goes into a CompositeDisposable that attachView recreates and detachView
 * disposes, so attachView must run before any request is made.
 */
package org.belsaria.pashanhu.biz.project.search;

import android.text.TextUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.belsaria.pashanhu.biz.project.api.ProjectRepository;
import org.belsaria.pashanhu.biz.project.api.entity.Project;
import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.ui.framework.mvp.BasePresenter;

class ProjectSearchPresenter extends BasePresenter<ProjectSearchMvpView> {

    /**
     * Page size used for both offset and limit: page n asks for items starting at n * 20, so page
     * 2 starts at item 40.
     */
    private static final int DEFAULT_PAGE_COUNT = 20;
    private String keyword;
    private int page;
    /**
     * Generation counter that only search() increments; nextPage keeps it unchanged, so later
     * pages of the same keyword still pass the staleness check in the callbacks.
     */
    private int searchId;
    private ProjectRepository projectRepository = new ProjectRepository();

    private CompositeDisposable mCompositeDisposable;

    public ProjectSearchPresenter() {

    }

    @Override
    public void detachView() {
        super.detachView();
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void attachView(ProjectSearchMvpView mvpView) {
        super.attachView(mvpView);
        // Drops any subscriptions left over from an earlier attachment before a new composite
        // replaces it.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
        mCompositeDisposable = new CompositeDisposable();
    }

    public void search(String keyword) {
        this.keyword = keyword;
        page = 0;
        // Bumping the counter makes every in-flight query and recommendation request started
        // before this call discard its result.
        searchId++;
        query(keyword, page);
    }

    public void nextPage() {
        // Paging needs an earlier search with a non-empty keyword; before any search, or after an
        // empty one, this call does nothing.
        if (!TextUtils.isEmpty(keyword)) {
            page++;
            query(keyword, page);
        }
    }

    private void query(String keyword, final int page) {
        // Captured at request time and compared on delivery, so a slow reply from an older search
        // cannot overwrite newer results.
        final int id = searchId;
        final Disposable disposable = projectRepository
                .searchProjects(keyword, null, page * DEFAULT_PAGE_COUNT, DEFAULT_PAGE_COUNT)
                .subscribe(new Consumer<List<Project>>() {
                    @Override
                    public void accept(List<Project> projects) throws Exception {
                        if (id != searchId) {
                            return;
                        }
                        // Page 0 replaces the list and clears any error, showing the no-result
                        // state for a null or empty reply; later pages always append, even an
                        // empty one.
                        if (page == 0) {
                            getMvpView().hideError();
                            if (projects == null || projects.isEmpty()) {
                                getMvpView().showNoResult();
                            } else {
                                getMvpView().showResults(projects);
                            }
                        } else {
                            getMvpView().appendResults(projects);
                        }
                    }
                }, new ExceptionAction());

        // Tracked so that detachView cancels the request if the view goes away first.
        mCompositeDisposable.add(disposable);
    }

    public void getRecommendations() {
        // Also tagged with the search generation, so recommendations arriving after the user has
        // started a search are ignored.
        final int id = searchId;
        // Always asks for the first 10 recommendations; there is no paging here.
        final Disposable disposable = projectRepository.recommendationProjects(0, 10)
                .subscribe(new Consumer<List<Project>>() {
                    @Override
                    public void accept(List<Project> projects) throws Exception {
                        if (id != searchId) {
                            return;
                        }
                        getMvpView().hideError();
                        getMvpView().showRecommendations(projects);
                    }
                }, new ExceptionAction() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                    }
                });

        mCompositeDisposable.add(disposable);
    }
}
