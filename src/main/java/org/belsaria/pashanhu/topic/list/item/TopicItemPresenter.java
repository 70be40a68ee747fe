/*
 * Holds the topic bound to one list cell and turns the cell's clicks into view calls: navigation,
 * comment dialogs, image preview or a login redirect. Like, comment and reply first check login
 * through the service fetched from ServiceHub. The like round-trip through TopicRepository also
 * updates the held topic. bindData must run before the other handlers, because most of them read
 * mTopic without a null check.
 */
package org.belsaria.pashanhu.topic.list.item;

import android.text.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.ui.framework.mvp.BasePresenter;
import org.belsaria.pashanhu.servicehub.components.LoginComponentService;
import org.belsaria.pashanhu.servicehub.core.ServiceHub;
import org.belsaria.pashanhu.topic.data.model.Topic;
import org.belsaria.pashanhu.topic.data.source.TopicRepository;

public class TopicItemPresenter extends BasePresenter<TopicItemMvpView> {
    /**
     * Set only by bindData; it is the same object the cell shows, so changes made here stay on
     * that topic.
     */
    private Topic mTopic;

    public void bindData(Topic topic) {
        mTopic = topic;
        getMvpView().showTopic(mTopic);
    }

    public void onLikeClicked() {
        LoginComponentService loginComponentService = (LoginComponentService)
                ServiceHub.getInstance().getComponentService(LoginComponentService.class);
        if (loginComponentService.isLogin()) {
            // The request runs on the io scheduler and its result is handled on the main thread.
            // On success the local topic takes the returned state, so a later rebind keeps it.
            // Errors go to ExceptionAction.
            TopicRepository.getInstance().likeTopic(mTopic.id).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((value) -> {
                        // The count changes only when the returned state differs from the local one.
                        mTopic.voteCount += value == mTopic.bVote ? 0 : (value ? 1 : -1);
                        // Example: with the local state false and a count of 7, a true response
                        // gives 8, and a response equal to the local state leaves 7.
                        mTopic.bVote = value;
                        getMvpView().updateLike(mTopic.voteCount, value);
                    }, new ExceptionAction());
        } else {
            getMvpView().toLogin();
        }
    }

    public void onCommentClicked() {
        LoginComponentService loginComponentService = (LoginComponentService)
                ServiceHub.getInstance().getComponentService(LoginComponentService.class);
        if (loginComponentService.isLogin()) {
            getMvpView().showCommentInputView(mTopic);
        } else {
            getMvpView().toLogin();
        }
    }

    /**
     * Passes the tapped comment along, so the dialog opens as a reply to it.
     */
    public void onCommentItemClicked(Topic.CommentInfo comment) {
        LoginComponentService loginComponentService = (LoginComponentService)
                ServiceHub.getInstance().getComponentService(LoginComponentService.class);
        if (loginComponentService.isLogin()) {
            getMvpView().showCommentInputView(mTopic, comment);
        } else {
            getMvpView().toLogin();
        }
    }

    public void onItemClicked() {
        getMvpView().viewTopicDetail(mTopic);
    }

    public void onUserClicked() {
        // This is the only handler that checks for a missing topic or author, and it does nothing
        // in that case.
        if (mTopic != null && mTopic.author != null) {
            getMvpView().viewUserProfile(mTopic.author.username);
        }
    }

    public void onWoClicked() {
        if (mTopic.relations != null && !mTopic.relations.isEmpty()) {
            // Only the first relation is ever opened.
            getMvpView().viewWoDetail(mTopic.relations.get(0));
        }
    }

    public void onCommentItemLongClicked(Topic.CommentInfo comment) {
        getMvpView().showCommentOperationMenu(comment);
    }

    public void onImageClicked(int position) {
        // Empty entries are dropped with the same filter the cell uses before filling its grid, so
        // a tapped grid position points at the same picture here. These are the stored URLs, not
        // the resized ones the grid shows.
        List<String> originalPics = new ArrayList<>();
        if (mTopic.imgs != null) {
            for (String img : mTopic.imgs) {
                if (!TextUtils.isEmpty(img)) {
                    originalPics.add(img);
                }
            }
        }
        getMvpView().previewImages(originalPics, position);
    }
}
