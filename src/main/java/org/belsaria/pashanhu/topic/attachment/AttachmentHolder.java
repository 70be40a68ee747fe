/*
 * Binds one Attachment to a list row: its name, a type icon chosen by file extension, and either
 * size with upload time or an upload status with a progress bar. While bound, the holder listens
 * on RxBus for Attachment objects with the same id in the UPLOADING state and updates progress
 * live; onRecycled drops those subscriptions. Tapping the row previews the attachment's url, and
 * the overflow button opens a bottom sheet whose choice reaches the AttachmentActionListener as an
 * attachment id.
 */
package org.belsaria.pashanhu.topic.attachment;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;

import org.apache.commons.io.FilenameUtils;
import org.belsaria.pashanhu.common.utils.RxBus;
import org.belsaria.pashanhu.common.utils.TimeUtil;
import org.belsaria.pashanhu.topic.R;
import org.belsaria.pashanhu.topic.attachment.api.model.Attachment;
import org.belsaria.pashanhu.topic.utils.AttachmentViewer;
import org.belsaria.pashanhu.topic.utils.FileHelper;
import org.belsaria.pashanhu.topic.view.BottomSheetMenuDialog;

public class AttachmentHolder extends RecyclerView.ViewHolder {
    /**
     * Extension lists, lower case and without the dot, compared with the file name's extension in
     * getTypeIconFromFileName. An extension found in no checked list gets the default icon.
     */
    private static final String[] WORD_FORMAT = new String[]{"doc", "docx", "docm", "wps"};
    private static final String[] EXCEL_FORMAT = new String[]{"xls", "xlsx", "et"};
    private static final String[] POWERPOINT_FORMAT = new String[]{"ppt", "pptx", "dps"};
    private static final String[] PDF_FORMAT = new String[]{"pdf"};
    private static final String[] TXT_FORMAT = new String[]{"txt", "md"};
    private static final String[] RTF_FORMAT = new String[]{"rtf"};
    private static final String[] CSV_FORMAT = new String[]{"csv"};
    private static final String[] IMAGE_FORMAT = new String[]{"png", "jpg", "jpeg", "bmp"};
    private static final String[] VIDEO_FORMAT = new String[]{"mp4", "avi", "m4v", "3gp", "mpeg", "mov", "mkv", "flv", "rmvb", "f4v"};


    protected TextView nameTv;
    protected TextView metaTv;
    protected ImageView typeIndicatorIv;
    protected ImageView moreBtn;
    public ProgressBar progressBar;

    private Attachment attachment;
    /**
     * Holds the bus subscriptions made by bindData. onRecycled clears it, and the container stays
     * usable for the next bind.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public AttachmentHolder(View itemView) {
        super(itemView);
        nameTv = itemView.findViewById(R.id.tv_attachment_name);
        metaTv = itemView.findViewById(R.id.tv_attachment_meta);
        typeIndicatorIv = itemView.findViewById(R.id.iv_attachment_type);
        progressBar = itemView.findViewById(R.id.pr_attachment_progress);
        moreBtn = itemView.findViewById(R.id.btn_attachment_operation);
        // The overflow button does nothing until bindData has set an attachment.
        moreBtn.setOnClickListener(view -> {
            if (attachment != null) {
                showActionDialog();
            }
        });
        // A null or empty url skips the preview.
        itemView.setOnClickListener(view -> {
            if (TextUtils.isEmpty(attachment.url)) {
                return;
            }
            AttachmentViewer.preview(view.getContext(), attachment.url, attachment.name);
        });
    }

    public void bindData(Attachment item) {
        attachment = item;
        nameTv.setText(item.name);
        typeIndicatorIv.setImageResource(getTypeIconFromFileName(item.name));
        // The default meta line joins the formatted size with an upload-time label and a relative
        // time. The two upload states below replace it with a waiting or an uploading label.
        metaTv.setText(FileHelper.formatFileSizeAsDisplayString(item.size) + ", 上传时间 " + TimeUtil.getTimeAgo(item.createdAt));
        if (item.state == Attachment.UPLOAD_WAITING) {
            metaTv.setText("等待上传");
        } else if (item.state == Attachment.UPLOADING) {
            metaTv.setText("正在上传...");
        }
        // The bar is shown only while uploading; every other state hides it, whatever progress is
        // stored.
        progressBar.setProgress(item.progress);
        progressBar.setVisibility(item.state == Attachment.UPLOADING ? View.VISIBLE : View.GONE);
        // Each bind adds one more subscription to the container, so onRecycled is what removes the
        // subscriptions of earlier binds.
        subscribeStateChangeEvent();
    }

    public void onRecycled() {
        // clear rather than dispose, because a disposed CompositeDisposable would at once dispose
        // any subscription added to it later.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.clear();
        }
    }

    public void subscribeStateChangeEvent() {
        // The filter reads the attachment field when an event arrives, so it follows whichever
        // item is bound at that moment. Only UPLOADING updates are applied; events in other states
        // are ignored here.
        Disposable disposable = RxBus.instance().asFlowable()
                .ofType(Attachment.class)
                .filter(item -> item.id == attachment.id && item.state == Attachment.UPLOADING)
                .subscribe(item -> {
                    metaTv.setText("正在上传...");
                    progressBar.setProgress(item.progress);
                    progressBar.setVisibility(View.VISIBLE);
                }, err -> {});
        compositeDisposable.add(disposable);
    }

    /**
     * Offers delete for a NORMAL attachment and cancel upload for one being uploaded; any other
     * state shows no menu. Each menu has a single entry, so the handler ignores which and passes
     * the id to the listener if one is set.
     */
    public void showActionDialog() {
        if (attachment.state == Attachment.NORMAL) {
            BottomSheetMenuDialog menuDialog = new BottomSheetMenuDialog(itemView.getContext(), new String[]{
                    "删除"
            });
            menuDialog.setOnItemClickListener(which -> {
                if (actionListener != null) {
                    actionListener.onDeleteAction(attachment.id);
                }
            });
            menuDialog.show();
        } else if (attachment.state == Attachment.UPLOADING) {
            BottomSheetMenuDialog menuDialog = new BottomSheetMenuDialog(itemView.getContext(), new String[]{
                    "取消上传"
            });
            menuDialog.setOnItemClickListener(which -> {
                if (actionListener != null) {
                    actionListener.onCancelUploadAction(attachment.id);
                }
            });
            menuDialog.show();
        }
    }

    private AttachmentActionListener actionListener;
    public void setOnActionListener(AttachmentActionListener listener) {
        this.actionListener = listener;
    }


    /**
     * Takes the extension after the last dot and lower-cases it. For example, "Report.DOCX" gives
     * "docx" and the Word icon, while a name with no dot gives an empty extension and the default
     * icon.
     */
    private int getTypeIconFromFileName(String fileName) {
        String extension = FilenameUtils.getExtension(fileName).toLowerCase();
        if (Arrays.asList(WORD_FORMAT).contains(extension)) {
            return R.drawable.ic_attachment_format_doc;
        } else if (Arrays.asList(EXCEL_FORMAT).contains(extension)) {
            return R.drawable.ic_attachment_format_excel;
        } else if (Arrays.asList(POWERPOINT_FORMAT).contains(extension)) {
            return R.drawable.ic_attachment_format_ppt;
        } else if (Arrays.asList(PDF_FORMAT).contains(extension)) {
            // PDF, text and CSV names each return the same default icon as unknown types.
            return R.drawable.ic_attachment_format_default;
        } else if (Arrays.asList(TXT_FORMAT).contains(extension)) {
            return R.drawable.ic_attachment_format_default;
        } else if (Arrays.asList(CSV_FORMAT).contains(extension)) {
            return R.drawable.ic_attachment_format_default;
        } else if (Arrays.asList(IMAGE_FORMAT).contains(extension)) {
            return R.drawable.ic_attachment_format_image;
        } else if (Arrays.asList(VIDEO_FORMAT).contains(extension)) {
            return R.drawable.ic_attachment_format_video;
        } else {
            return R.drawable.ic_attachment_format_default;
        }
    }


    /**
     * Receives menu choices from showActionDialog; each method gets the bound attachment's id.
     */
    public interface AttachmentActionListener {
        void onDeleteAction(long attachmentId);
        void onCancelUploadAction(long attachmentId);
    }
}
