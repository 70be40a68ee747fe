/*
 * Loads the projects offered for choice and hands them to the attached ChooseProjectView.
 * loadProjects shows loading, fetches from TopicRepository on the io scheduler, wraps each Project
 * in a ProjectChoice, and delivers the list on the main thread, where a null or empty list leads
 * to showNoProjects instead of showProjects. Each subscription goes into one CompositeDisposable,
 * which detachView disposes.
 */
package org.belsaria.pashanhu.topic.publish;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.ui.framework.mvp.BasePresenter;
import org.belsaria.pashanhu.topic.data.source.TopicRepository;

public class ChooseProjectPresenter extends BasePresenter<ChooseProjectView> {

    private final TopicRepository topicRepository;
    /**
     * After it is disposed, RxJava disposes any subscription added to it at once, so a
     * loadProjects call after detachView is cancelled straight away.
     */
    private CompositeDisposable mCompositeDisposable;

    public ChooseProjectPresenter() {
        this.topicRepository = TopicRepository.getInstance();
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void detachView() {
        super.detachView();

        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
    }

    public void loadProjects() {

        // Needs an attached view; the fragment attaches itself in onAttach.
        getMvpView().showLoading();
        // flatMap turns each emitted List<Project> into one List<ProjectChoice> in the same order.
        Disposable disposable = topicRepository.relatedProjects()
                .flatMap(projects -> Observable.fromIterable(projects)
                        .map(project -> new ChooseProjectFragment.ProjectChoice(project))
                        .toList()
                        .toObservable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(projects -> {
                    getMvpView().hideLoading();
                    if (projects == null || projects.isEmpty()) {
                        getMvpView().showNoProjects();
                    } else {
                        getMvpView().showProjects(projects);
                    }
                }, new ExceptionAction() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);
                        getMvpView().hideLoading();
                    }
                });
        mCompositeDisposable.add(disposable);
    }

}
