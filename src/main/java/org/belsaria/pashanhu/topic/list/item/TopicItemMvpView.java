/*
 * Defines what a topic cell offers its presenter: navigation to detail, the related owner, a
 * profile and login, comment dialogs, like display, image preview, messages and a comment menu.
 */
package org.belsaria.pashanhu.topic.list.item;

import java.util.List;

import org.belsaria.pashanhu.common.ui.framework.mvp.BaseView;
import org.belsaria.pashanhu.topic.data.model.Topic;

public interface TopicItemMvpView extends BaseView {

    void viewTopicDetail(Topic topic);

    void viewWoDetail(Topic.Relationship relation);

    void viewUserProfile(String username);

    void showTopic(Topic topic);

    void showCommentInputView(Topic topic);

    /**
     * The second form opens the dialog as a reply to the given comment.
     */
    void showCommentInputView(Topic topic, Topic.CommentInfo replyed);

    void updateLike(int count, boolean newState);

    void previewImages(List<String> imgs, int position);

    void toLogin();

    void showErrorMessage(String message);

    void showCommentOperationMenu(Topic.CommentInfo comment);
}
