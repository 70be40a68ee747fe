package org.belsaria.pashanhu.message;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.ui.framework.mvp.BasePresenter;
import org.belsaria.pashanhu.message.data.MessageRepository;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;

public class MessageHubPresenter extends BasePresenter<MessageHubView> {

    private MessageRepository repository = MessageRepository.getInstance();
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private int page;

    /**
     * Reloads from page 1 and resets the page counter. An empty result shows the empty view
     * instead of the list.
     */
    protected void latest() {
        LoginComponentService service
                = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
        // Precondition: a user is logged in. The fragment only refreshes after checking login
        // state.
        String userName = service.getCurrentUser().getUserName();

        page = 1;
        compositeDisposable.add(repository.msgbox(userName, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(msgs -> {
                    if (!msgs.isEmpty()) {
                        getMvpView().showItems(msgs);
                    } else {
                        getMvpView().showEmpty();
                    }
                    getMvpView().setRefreshing(false);
                    getMvpView().hideLoadingView(true);
                }, new ExceptionAction() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);

                        getMvpView().setRefreshing(false);
                        getMvpView().hideLoadingView(true);
                    }
                }));
    }

    protected void more() {
        LoginComponentService service
                = (LoginComponentService) ServiceHub.getInstance().getComponentService(LoginComponentService.class);
        String userName = service.getCurrentUser().getUserName();

        // page advances before the request is sent; a failed page is asked for again next time.
        Disposable disposable = repository.msgbox(userName, ++page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(msgs -> {
                    getMvpView().setLoadingMore(false);
                    getMvpView().appendItems(msgs);
                    // An empty page marks the end of the list.
                    if (msgs.isEmpty()) {
                        getMvpView().setEnd(true);
                    }
                }, new ExceptionAction() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        super.accept(throwable);

                        page--;
                        getMvpView().setLoadingMore(false);
                    }
                });

        compositeDisposable.add(disposable);
    }

    @Override
    public void detachView() {
        super.detachView();

        // Disposing cancels in-flight requests. A disposed CompositeDisposable also disposes
        // anything added later, so this presenter does not load again after detach.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }
}
