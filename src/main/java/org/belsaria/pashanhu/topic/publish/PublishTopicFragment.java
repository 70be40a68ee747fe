/*
 * Runs the editor screen for a new post, with a title field and a rich HTML body. Picked gallery
 * images go into the body as local paths. The post's owner project comes from the page URL's
 * owner_type and owner_id, or from ChooseProjectFragment through a JMFBus event. publish validates
 * the input, hands a TopicDraft to PublishService and finishes the activity. Title and body are
 * saved as a Hawk draft under draft.topic on every pause unless the user declined on back, and are
 * restored in onViewCreated.
 */
package org.belsaria.pashanhu.topic.publish;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.squareup.otto.Subscribe;
import com.wq.photo.widget.PickConfig;
import com.yalantis.ucrop.UCrop;

import im.ycz.zrouter.Nav;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.belsaria.pashanhu.common.api.ExceptionAction;
import org.belsaria.pashanhu.common.bus.JMFBus;
import org.belsaria.pashanhu.common.utils.FragmentKeyCallback;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.common.utils.PermissionHelper;
import org.belsaria.pashanhu.common.utils.ViewUtil;
import org.belsaria.pashanhu.topic.R;
import org.belsaria.pashanhu.topic.data.source.TopicRepository;
import org.belsaria.pashanhu.uikit.RxEditText;

public class PublishTopicFragment extends NativePage implements FragmentKeyCallback {
    /**
     * Project lookup started from owner_id; disposed in onDetach so its callback no longer reaches
     * the views.
     */
    Disposable projectDetailDisposable;
    private RxEditText titleEdt;
    private TouchRichEditor richContentEdt;
    private String ownerId;
    private String ownerType;
    private TextView relatedProjectTv;

    /**
     * Decides in onPause whether the draft is saved or deleted; only the back dialog's decline
     * sets it false.
     */
    private boolean willDraft = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so values kept across recreation overwrite those restored from
        // the Hawk draft.
        if(savedInstanceState != null){
            String title = savedInstanceState.getString("title");
            String content = savedInstanceState.getString("content");
            if(title != null){
                titleEdt.setText(title);
            }
            if(content != null){
                richContentEdt.setHtml(content);
            }
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_publish_topic;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateTitle("发布动态");
        getToolbar().setNavigationIcon(R.drawable.ic_nav_close);

        titleEdt = (RxEditText) view.findViewById(R.id.title_edittext);
        richContentEdt = (TouchRichEditor) view.findViewById(R.id.rich_editor);

        // Editor height is a sixth of the screen height.
        richContentEdt.setEditorHeight(ViewUtil.getScreenHeight(getActivity()) / 6);
        richContentEdt.setEditorFontSize(16);
        richContentEdt.setEditorFontColor(Color.BLACK);
        richContentEdt.setPadding(16, 16, 16, 16);
        richContentEdt.setPlaceholder(getString(R.string.prompt_post_content));

        // Matches the alt text TouchRichEditor gives inserted images, so pictures fill the
        // editor's width.
        richContentEdt.addCSS("img[alt=XG_IMG]{width:100%}");

        // Warns from 20 characters on, while publish refuses only titles longer than 20, so
        // exactly 20 warns and still passes.
        titleEdt.getTextWatchObservable().subscribe(event -> {
            if(event.length() >= 20){
                Toast.makeText(getActivity(), "标题不能超过 20 个字", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.image_button).setOnClickListener(v -> {
            // Only a granted read permission opens the picker; the result arrives through
            // onRequestPermissionsResult.
            PermissionHelper.requestForPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionHelper.PermissionCallback() {
                @Override
                public void onResult(List<String> grantedPermissions, List<String> rejectedPermissions) {
                }

                @Override
                public void onGranted() {
                    addImage();
                }
            });
        });

        relatedProjectTv = (TextView) view.findViewById(R.id.tv_related_project);
        relatedProjectTv.setOnClickListener(l -> {
            // Passes the current owner parsed as an integer, or 0 when none is set; the choice
            // comes back through onProjectSelected.
            Nav.from(getContext())
                    .extra("projectId", ownerId == null ? 0 : Integer.valueOf(ownerId))
                    .toFragment(ChooseProjectFragment.class);
        });

        Uri uri = Uri.parse(getURL());
        // Owner values in the page URL's query preset the post's owner.
        if(uri.getQueryParameterNames().contains("owner_type")){
            ownerType = uri.getQueryParameter("owner_type");
        }
        if(uri.getQueryParameterNames().contains("owner_id")){
            ownerId = uri.getQueryParameter("owner_id");
            projectDetailDisposable = TopicRepository.getInstance()
                    .getProject(Integer.valueOf(ownerId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(project -> {
                        // A project fixed by the URL shows its title, and the chooser is disabled
                        // with its icon removed, so it cannot be changed.
                        relatedProjectTv.setText(project.getTitle());
                        relatedProjectTv.setEnabled(false);
                        relatedProjectTv.setCompoundDrawables(null, null, null, null);
                    }, new ExceptionAction());
        }

        restoreDraft();
    }

    /**
     * Otto delivers this while registered between onAttach and onDetach. A null project clears the
     * owner and restores the prompt text; otherwise the owner becomes type project with the
     * project's id.
     */
    @Subscribe
    public void onProjectSelected(ChooseProjectEvent event){
        relatedProjectTv.setText(event.getProject() != null ? event.getProject().getTitle() : "选择所属项目");
        ownerType = event.getProject() != null ? "project" : null;
        ownerId = event.getProject() != null ? String.valueOf(event.getProject().getId()) : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the soft keyboard closed whenever the page comes back, such as after the picker.
        hideKeyboard();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        JMFBus.get().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        JMFBus.get().unregister(this);

        if(projectDetailDisposable != null && !projectDetailDisposable.isDisposed()){
            projectDetailDisposable.dispose();
        }
    }

    @Override
    public int getToolbarMenu() {
        return R.menu.menu_posts;
    }

    @Override
    public boolean onToolbarMenuSelected(MenuItem item) {
        // The post action publishes, and the item still goes on to the superclass.
        if (item.getItemId() == R.id.action_posts) {
            publish();
        }
        return super.onToolbarMenuSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated.
        outState.putString("title", titleEdt.getText().toString());
        outState.putString("content", richContentEdt.getHtml());
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs a focused view for its window token; without one nothing is hidden.
        if(imm != null && getActivity().getCurrentFocus() != null){
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    private void addImage() {
        hideKeyboard();

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(80);

        // Up to nine images, no camera, three per row. Each picked path goes into the focused
        // editor as a local file, which PublishService uploads later.
        new PickConfig.Builder(getActivity())
                .maxPickSize(9)
                .isneedcamera(false)
                .spanCount(3)
                .pickMode(PickConfig.MODE_MULTIP_PICK)
                .responseCallback(photos -> {
                    richContentEdt.focusEditor();
                    if (photos != null && !photos.isEmpty()) {
                        for (String path : photos) {
                            richContentEdt.insertImage(path);
                        }
                    }
                })
                .build();
    }

    public void publish() {
        String title = titleEdt.getText().toString();
        String content = richContentEdt.getHtml();

        // The body check counts HTML characters, so markup counts toward the minimum of five.
        if(title.length() > 20){
            Toast.makeText(getContext(), "标题不能太长", Toast.LENGTH_LONG).show();
        }else if(content == null || content.length() < 5){
            new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle("提示")
                    .setMessage("既然是写文章，字数就不要太少哦 ^^")
                    .setPositiveButton("知道了", null)
                    .create()
                    .show();
        }else{
            // The draft travels as a Serializable extra. Finishing pauses this fragment, which
            // saves the draft again because willDraft is still true; PublishService deletes it
            // only on success.
            TopicDraft topic = new TopicDraft(title, content, ownerType, ownerId);
            Intent intent = new Intent(getContext(), PublishService.class);
            intent.putExtra("topic", topic);
            getContext().startService(intent);

            getActivity().finish();
        }
    }

    private void saveDraft(){
        String title = titleEdt.getText().toString();
        String content = richContentEdt.getHtml();
        // Only title and body are kept; the owner is not part of the draft.
        TopicDraft topic = new TopicDraft(title, content, null, null);
        Hawk.put("draft.topic", topic);
    }

    public void clearDraft(){
        Hawk.delete("draft.topic");
    }

    private void restoreDraft(){
        // Empty draft fields leave the views unchanged.
        TopicDraft topic = Hawk.get("draft.topic");
        if(topic != null){
            if(!TextUtils.isEmpty(topic.title)){
                titleEdt.setText(topic.title);
            }
            if(!TextUtils.isEmpty(topic.content)){
                richContentEdt.setHtml(topic.content);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(willDraft){
            saveDraft();
        }else{
            clearDraft();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        PermissionHelper.handleResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back with a non-empty title or any body HTML asks whether to keep a draft. Either
            // answer sets willDraft and finishes, and onPause then saves or clears the draft.
            // Returning true consumes the key; false lets normal back handling run.
            if(!titleEdt.getText().toString().isEmpty() || richContentEdt.getHtml() != null){
                new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setMessage("是否保存为草稿，方便下次继续编辑")
                        .setNegativeButton("不用了", (dialog, which) -> {
                            willDraft = false;
                            dialog.dismiss();
                            getActivity().finish();
                        })
                        .setPositiveButton("暂存", (dialog, which) -> {
                            willDraft = true;
                            dialog.dismiss();
                            getActivity().finish();
                        })
                        .create()
                        .show();
                return true;
            }
        }
        return false;
    }
}
