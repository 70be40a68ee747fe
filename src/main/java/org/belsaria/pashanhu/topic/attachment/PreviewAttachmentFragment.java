/*
 * Fragment page that, once its view exists, reads the "attachment_url" argument and finds the
 * layout used as the preview container. getTypeIconFromFileName chooses a format icon for a file
 * name by its extension.
 */
package org.belsaria.pashanhu.topic.attachment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Arrays;

import org.apache.commons.io.FilenameUtils;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.topic.R;

public class PreviewAttachmentFragment extends NativePage {
    /**
     * Entries must be lowercase and have no dot, because they are compared with the lowercased
     * result of FilenameUtils.getExtension. The lists share no extension, so the order of the
     * checks does not change the result.
     */
    private static final String[] WORD_FORMAT = new String[] {"doc", "docx", "docm", "wps"};
    private static final String[] EXCEL_FORMAT = new String[] {"xls", "xlsx", "et"};
    private static final String[] POWERPOINT_FORMAT = new String[] {"ppt", "pptx", "dps"};
    private static final String[] PDF_FORMAT = new String[] {"pdf"};
    private static final String[] TXT_FORMAT = new String[] {"txt", "md"};
    private static final String[] RTF_FORMAT = new String[] {"rtf"};
    private static final String[] CSV_FORMAT = new String[] {"csv"};
    private static final String[] IMAGE_FORMAT = new String[] {"png", "jpg", "jpeg", "bmp"};
    private static final String[] VIDEO_FORMAT = new String[] {"mp4", "avi", "m4v", "3gp", "mpeg", "mov", "mkv", "flv", "rmvb", "f4v"};

    private String attachmentUrl;
    private LinearLayout previewContainer;

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_preview_attachment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previewContainer = (LinearLayout) view.findViewById(R.id.ll_preview_container);

        Bundle args = getArguments();
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments Bundle.
        attachmentUrl = args.getString("attachment_url");
    }

    private int getTypeIconFromFileName(String filename) {
        // getExtension returns the text after the last dot, or an empty string when there is none,
        // which falls through to the default icon. "Report.DOCX" becomes "docx" and gets the Word
        // icon.
        String extension = FilenameUtils.getExtension(filename).toLowerCase();
        if(Arrays.asList(WORD_FORMAT).contains(extension)) {
            return R.drawable.ic_attachment_format_doc;
        } else if(Arrays.asList(EXCEL_FORMAT).contains(extension)) {
            return R.drawable.ic_attachment_format_excel;
        } else if(Arrays.asList(POWERPOINT_FORMAT).contains(extension)) {
            return R.drawable.ic_attachment_format_ppt;
        } else if(Arrays.asList(PDF_FORMAT).contains(extension)) {
            // pdf, txt, md and csv each get their own check but return the same default icon as an
            // unknown extension.
            return R.drawable.ic_attachment_format_default;
        } else if(Arrays.asList(TXT_FORMAT).contains(extension)) {
            return R.drawable.ic_attachment_format_default;
        } else if(Arrays.asList(CSV_FORMAT).contains(extension)) {
            return R.drawable.ic_attachment_format_default;
        } else if(Arrays.asList(IMAGE_FORMAT).contains(extension)) {
            return R.drawable.ic_attachment_format_image;
        } else if(Arrays.asList(VIDEO_FORMAT).contains(extension)) {
            return R.drawable.ic_attachment_format_video;
        }
        return R.drawable.ic_attachment_format_default;
    }
}
