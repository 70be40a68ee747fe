/*
 * Shows and manages the attachment list for one publicity item. It reads publicityId from the
 * launching Uri, asks AttachmentsPresenter for the server list, then appends uploads cached in
 * Hawk under "uploading_attachments". An image from the photo picker or any file from
 * ACTION_GET_CONTENT goes through onAttachmentPicked, which renames duplicates, rejects files over
 * 20 MB, inserts a row and hands the upload to the presenter. The presenter calls back with
 * progress, completion, failure, cancel and delete results, and each handler finds its row in
 * attachmentList by id. attachmentList is the same instance the adapter reads, so each change is
 * paired with a notify call, and the upload button is disabled when the list holds exactly five
 * entries.
 */
package org.belsaria.pashanhu.topic.attachment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.wq.photo.widget.PickConfig;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.belsaria.pashanhu.common.ui.activity.BaseActivity;
import org.belsaria.pashanhu.common.utils.FileUtils;
import org.belsaria.pashanhu.common.utils.RxBus;
import org.belsaria.pashanhu.topic.R;
import org.belsaria.pashanhu.topic.attachment.api.model.Attachment;
import org.belsaria.pashanhu.topic.view.BottomSheetMenuDialog;

public class AttachmentsActivity extends BaseActivity implements AttachmentsView {
    /**
     * Request code that onActivityResult checks to recognise the file chooser result; results with
     * any other code are ignored.
     */
    private static final int PICK_FILE_REQUEST = 901;
    /**
     * Shared by reference with AttachmentAdapter, which is constructed with this list and does not
     * copy it; a change made without a notify call leaves the RecyclerView showing stale rows.
     */
    private List<Attachment> attachmentList = new ArrayList<>();
    private RecyclerView attachmentsRv;
    private ProgressBar loadingView;
    /**
     * Created only when the Uri carries publicityId, so it stays null on the finish() path, which
     * is why onDestroy checks it.
     */
    private AttachmentsPresenter presenter;
    private int publicityId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_publicity_attachment_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("附件管理");
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);

        loadingView = findViewById(R.id.pb_loading);
        attachmentsRv = findViewById(R.id.rv_attachments);
        attachmentsRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // 设置分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_line_attachment));
        attachmentsRv.addItemDecoration(dividerItemDecoration);
        // A zero change duration makes notifyItemChanged, used when an upload completes, replace
        // the row immediately instead of animating the change.
        attachmentsRv.getItemAnimator().setChangeDuration(0);
        AttachmentAdapter adapter = new AttachmentAdapter(attachmentList);
        // Row actions go straight to the presenter; the row itself disappears later, when the
        // presenter calls onAttachmentDeleted or onAttachmentCanceled.
        adapter.setOnActionListener(new AttachmentHolder.AttachmentActionListener() {
            @Override
            public void onCancelUploadAction(long attachmentId) {
                presenter.cancelUploadingAttachment(attachmentId);
            }

            @Override
            public void onDeleteAction(long attachmentId) {
                presenter.deleteAttachment(attachmentId);
            }
        });
        attachmentsRv.setAdapter(adapter);

        findViewById(R.id.btn_attachment_upload).setOnClickListener((v) -> showPickDialog());

        // getData() is used without a null check, so this activity must be started with a data
        // Uri.
        Uri uri = getIntent().getData();
        if(uri.getQueryParameterNames().contains("publicityId")) {
            // Integer.valueOf throws NumberFormatException if the query value is not a decimal
            // integer.
            publicityId = Integer.valueOf(uri.getQueryParameter("publicityId"));
            presenter = new AttachmentsPresenter();
            presenter.attachView(this);
            presenter.fetchAttachments(publicityId);
            // Upload progress, completion, failure and cancel events from the upload service reach
            // this view only after this RxBus subscription is made.
            presenter.subscribeUploadingEvent();
        } else {
            Toast.makeText(this, "获取不到公示索引", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void showPickDialog() {
        // The click position follows this array: 0 opens the single-image picker and 1 opens the
        // system file chooser.
        final BottomSheetMenuDialog menuDialog = new BottomSheetMenuDialog(this, new String[] {"上传图片", "上传文件"});
        menuDialog.setOnItemClickListener((position) -> {
            if(position == 0) {
                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                options.setCompressionQuality(80);
                new PickConfig.Builder(this)
                        .isneedcamera(false)
                        .spanCount(3)
                        .pickMode(PickConfig.MODE_SINGLE_PICK)
                        .responseCallback((photos) -> {
                            // In single-pick mode only the first path is used, and a null or empty
                            // result does nothing.
                            if(photos != null && photos.size() > 0) {
                                // 转换uri为android uri
                                Uri uri = FileUtils.getFileUri(this, new File(photos.get(0)));
                                onAttachmentPicked(uri);
                            }
                        }).build();
            } else if(position == 1){
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                startActivityForResult(intent, PICK_FILE_REQUEST);
            }
        });
        menuDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no Intent or no Uri are dropped. resultCode is not checked, so any result
        // that carries a Uri is accepted.
        if(requestCode == PICK_FILE_REQUEST && data != null && data.getData() != null) {
            onAttachmentPicked(data.getData());
        }
    }

    /**
     * 显示附件容量可视UI
     */
    private void updateAttachmentCapacityView() {
        // The cap is five. Exactly 5 entries disables the upload button, and any other count,
        // including after a removal, enables it again.
        if(attachmentList.size() == 5) {
            showAttachmentCapacityFull();
        } else {
            showAttachmentCapacityAvailable();
        }
    }

    @Override
    public void showResult(List<Attachment> attachments) {
        if(attachmentList == null) {
            attachmentList = new ArrayList<>();
        }
        // Server results are appended rather than replacing the list, and the cached uploads are
        // appended after them, so rows from the server come first.
        attachmentList.addAll(attachments);
        attachmentsRv.getAdapter().notifyDataSetChanged();

        // 合并后台上传中的任务
        appendCachedWorkingAttachments();

        updateAttachmentCapacityView();
    }

    /**
     * 将后台上传中的任务，追加到附件列表中
     */
    private void appendCachedWorkingAttachments() {
        // The list stored under this key is also edited by
        // AttachmentsPresenter.removeUploadingAttachment. When nothing is stored, the empty
        // default makes the loop do nothing.
        List<Attachment> workingAttachments = Hawk.get("uploading_attachments", new ArrayList<>());
        if(workingAttachments.size() != 0) {
            for(Attachment item : workingAttachments) {
                // The item count is read before the add, so it equals the new item's position.
                // With 3 rows, the item goes in at index 3.
                int index = attachmentsRv.getAdapter().getItemCount();
                attachmentList.add(item);
                attachmentsRv.getAdapter().notifyItemInserted(index);
            }
        }
    }

    /**
     * 增加上传中的附件
     * @param uri
     */
    @Override
    public void appendUploadingAttachment(Uri uri) {
        // The duplicate rename runs before the list holds the new attachment, so its name is
        // compared only with rows that already exist.
        Attachment attachment = Attachment.createFromFile(uri);

        // 自动重命名文件名
        updateAttachmentNameIfDuplicated(attachment);

        // The limit is 20 * 1024 * 1024 = 20,971,520 bytes. A larger file only produces a message
        // and is never added, but the capacity view is still refreshed.
        if(attachment.size > 20 * 1024 * 1024) {
            showMessage("文件不能超过 20 M");
        } else {
            int index = attachmentsRv.getAdapter().getItemCount();
            attachmentList.add(attachment);
            attachmentsRv.getAdapter().notifyItemInserted(index);

            // The upload starts 300 ms after the row is inserted. The Handler uses this thread's
            // looper, and presenter is read when the delayed task runs.
            new Handler().postDelayed(() -> {
                presenter.uploadAttachment(this, attachment, publicityId);
            }, 300);
        }
        updateAttachmentCapacityView();
    }

    /**
     * 如果附件名和已存在附件名冲突，自动重命名
     * @param attachment
     */
    private void updateAttachmentNameIfDuplicated(Attachment attachment) {
        if(isAttachmentExisted(attachment)) {

            // Group 1 is the base name (lazy), group 2 an optional "(n)" counter, and group 3 the
            // extension from the last dot. For "a.b.c", group 1 is "a.b" and group 3 is ".c".
            String regex = "(.*?)(?:\\((\\d+)\\))?(\\.[^.]*)?";
            Matcher m = Pattern.compile(regex).matcher(attachment.name);
            // Every part after group 1 is optional, so any name without line breaks matches.
            if(m.matches()) {
                String name = m.group(1);
                String counter = m.group(2);
                String ext = m.group(3);
                if(ext == null) {
                    ext = "";
                }

                int nextCounter = 0;
                if(counter != null) {
                    nextCounter = Integer.parseInt(counter);
                }
                // Worked example: if "report.pdf" exists, the loop tries "report(1).pdf", then
                // "report(2).pdf" if that exists too. A clash on "report(3).pdf" starts at
                // "report(4).pdf". "notes" with no extension becomes "notes(1)".
                do {
                    nextCounter += 1;
                    attachment.name = name + "(" + nextCounter + ")" + ext;
                } while (isAttachmentExisted(attachment));
            }
        }
    }

    private boolean isAttachmentExisted(Attachment attachment) {
        for(Attachment item : attachmentList) {
            // The comparison is exact and case-sensitive, so "A.pdf" and "a.pdf" are not treated
            // as duplicates.
            if(item.name.equals(attachment.name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttachmentProgressChange(long attachmentId, int progress) {
        // The loop does not stop at a match, so every row with this id is updated. The adapter is
        // not notified; the changed item is posted on RxBus instead.
        for(int i = 0; i < attachmentList.size(); i++) {
            Attachment item = attachmentList.get(i);
            if(item.id == attachmentId) {
                item.progress = progress;
                // 上传中
                item.state = Attachment.UPLOADING;
                RxBus.instance().send(item);
            }
        }
    }

    @Override
    public void onAttachmentCompleted(long attachmentId, Attachment result) {
        int oldIndex = -1;
        // There is no break here, so if two rows share the id the last one is replaced.
        for(int i = 0; i < attachmentList.size(); i++) {
            Attachment item = attachmentList.get(i);
            if(item.id == attachmentId) {
                oldIndex = i;
            }
        }

        // When no row has the id, the server result is dropped. Otherwise the local placeholder
        // object is replaced by the server's attachment at the same position.
        if(oldIndex != -1) {
            // 获取到新的附件
            attachmentList.set(oldIndex, result);

            // 更新ui
            attachmentsRv.getAdapter().notifyItemChanged(oldIndex);
        }
    }

    @Override
    public void onAttachmentFailed(long attachmentId, String msg) {
        // A failed upload removes its row exactly as a delete does, and an empty message shows no
        // Snackbar.
        onAttachmentDeleted(attachmentId);
        if(!TextUtils.isEmpty(msg)) {
            Snackbar.make(attachmentsRv.getRootView(), msg, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * 删除本地附件记录
     * @param attachmentId
     */
    @Override
    public void onAttachmentDeleted(long attachmentId) {
        // The search stops at the first row with the id, so only one row is removed per call.
        int index = -1;
        for(int i = 0; i < attachmentList.size(); i++) {
            Attachment item = attachmentList.get(i);
            if(item.id == attachmentId) {
                index = i;
                break;
            }
        }

        if(index != -1) {
            attachmentList.remove(index);
            // 更新ui
            attachmentsRv.getAdapter().notifyItemRemoved(index);
        }
        // The capacity check runs even when no row matched, so the button state always reflects
        // the current list size.
        updateAttachmentCapacityView();
    }

    @Override
    public void onAttachmentCanceled(long attachmentId) {
        onAttachmentDeleted(attachmentId);
    }

    @Override
    public void onAttachmentPicked(Uri uri) {
        if(uri != null) {
            appendUploadingAttachment(uri);
        } else {
            showMessage("文件获取失败");
        }
    }

    @Override
    public void showAttachmentCapacityFull() {
        findViewById(R.id.btn_attachment_upload).setEnabled(false);
    }

    @Override
    public void showAttachmentCapacityAvailable() {
        findViewById(R.id.btn_attachment_upload).setEnabled(true);
    }

    @Override
    public void showMessage(String msg) {
        Snackbar.make(attachmentsRv.getRootView(), msg, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showLoadingView(boolean show) {
        if(show) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            // Hiding fades alpha to 0 over 200 ms, then sets GONE and restores alpha to 1, because
            // showing again only sets VISIBLE and relies on the alpha already being opaque.
            loadingView.animate()
                    .alpha(0.f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            loadingView.setVisibility(View.GONE);
                            loadingView.setAlpha(1.f);
                        }
                    })
                    .start();
        }
    }

    /**
     * Reads the list passed in by reference. The listener is attached only in onCreateViewHolder,
     * so it must be set before the first holders are created, as onCreate does before setAdapter.
     */
    public static class AttachmentAdapter extends RecyclerView.Adapter<AttachmentHolder> {
        private List<Attachment> attachments;
        private AttachmentHolder.AttachmentActionListener actionListener;

        public AttachmentAdapter(List<Attachment> attachments) {
            this.attachments = attachments;
        }

        @Override
        public AttachmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AttachmentHolder holder = new AttachmentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publicity_attachment, parent, false));
            holder.setOnActionListener(actionListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(AttachmentHolder holder, int position) {
            holder.bindData(attachments.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return attachments != null ? attachments.size() : 0;
        }

        public void setOnActionListener(AttachmentHolder.AttachmentActionListener listener) {
            this.actionListener = listener;
        }

        @Override
        public void onViewRecycled(AttachmentHolder holder) {
            holder.onRecycled();
            super.onViewRecycled(holder);
        }
    }
}
