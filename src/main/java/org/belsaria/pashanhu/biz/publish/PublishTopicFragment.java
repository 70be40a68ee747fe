/*
 * Hosts the topic-posting screen: a title field, a rich-text body with inline images, and a list
 * of PDF, Word or PowerPoint attachments, all sent to PublishService when the user publishes. The
 * image and attachment buttons first ask for storage read permission, then open a single-photo
 * picker or the system file chooser; chosen files come back through onActivityResult and become
 * rows in attachment_list, each tagged with a Bundle holding its path and MIME type. Title and
 * body are kept as a draft through Hawk under the keys "title" and "content": they are loaded in
 * initView, overridden by saved instance state in onActivityCreated, and written or deleted in
 * onDestroy depending on willDraft. Keyboard show and hide callbacks adjust the editor's bottom
 * margin so the button bar and attachment panel do not cover it.
 */
package org.belsaria.pashanhu.biz.publish;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.wq.photo.widget.PickConfig;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.biz.publish.helper.TouchRichEditor;
import org.belsaria.pashanhu.common.utils.FileUtils;
import org.belsaria.pashanhu.common.utils.PermissionHelper;
import org.belsaria.pashanhu.common.utils.ScreenUtils;
import org.belsaria.pashanhu.common.widget.KeyboardAwareLinearLayout;
import org.json.JSONArray;

public class PublishTopicFragment extends PublishFragment {


    public static final String TAG = PublishTopicFragment.class.getName();
    public static final int REQUEST_CODE_GALLERY = 0x1001;
    public static final int REQUEST_CODE_CAMERA = 0x1002;
    /**
     * Matched in onActivityResult to recognise the file chooser result started by addAttachment.
     */
    public static final int REQUEST_CODE_FILE = 0x2001;
    public static final int type_pdf = 0x1001;
    public static final int type_ppt = 0x1002;
    public static final int type_pptx = 0x1003;
    public static final int type_doc = 0x1004;
    public static final int type_docx = 0x1005;
    private View contentView;
    private PublishActivity mActivity;
    private ViewGroup mContainer;
    private View mRootView;
    private LinearLayout attachment_list;
    private ScrollView attachment_scrollview;
    private ProgressDialog progressDialog;

    private TouchRichEditor rich_editor;
    private EditText title_edittext;
    private int notifyID = 200;
    private RelativeLayout editor_buttons;
    private RelativeLayout editor_layout;
    private View editor_touchcontainer;
    /**
     * Filled with attachment file paths only in requestService, just before the service is
     * started, and sent as its JSON string.
     */
    private JSONArray attachments = new JSONArray();
    private String HTML;
    private String title;

    private float editorTouchX;
    private float editorTouchY;
    /**
     * Starts true, so onDestroy stores a draft unless the discard button of the back dialog or a
     * successful publish has set it to false first.
     */
    private boolean willDraft = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host is kept as PublishActivity because the toolbar, the support action bar,
        // finishing and starting the service all go through it.
        mActivity = (PublishActivity) getActivity();
        if (!(mActivity instanceof PublishActivity)) {
            throw new IllegalArgumentException("This activity must be PublishActivity!");
        }
        //获取XML布局
        mContainer = container;
        // The layout must be inflated before the init methods run, since each of them looks views
        // up from mRootView.
        mRootView = inflater.inflate(R.layout.fragment_publish_topic, container, false);
        initTopBar();
        initView();
        initClick();
        return mRootView;
    }

    private void initTopBar() {
        Toolbar toolbar = (Toolbar) mActivity.findViewById(R.id.toolbar);
        toolbar.setTitle("发帖");
        mActivity.setSupportActionBar(toolbar);
        // The up arrow does not go through the activity's back handling; the listener below routes
        // it to this fragment's onBackPressed.
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishTopicFragment.this.onBackPressed();
                // When both fields are empty, onBackPressed shows no dialog, so the activity is
                // finished here; otherwise the draft dialog decides whether to finish.
                if (title_edittext.getText().toString().isEmpty() && rich_editor.getHtml() == null) {
                    mActivity.finish();
                }
            }
        });

    }

    private void initView() {

        //标题
        title_edittext = (EditText) mRootView.findViewById(R.id.title_edittext);

        //内容
        initRichText();

        //添加图片、文件
        editor_buttons = (RelativeLayout) mRootView.findViewById(R.id.editor_buttons);

        //ScrollView容器和容器
        attachment_list = (LinearLayout) mRootView.findViewById(R.id.attachment_list);
        attachment_scrollview = (ScrollView) mRootView.findViewById(R.id.attachment_scrollview);

        ((KeyboardAwareLinearLayout) mRootView).setOnSoftKeyboardListener(this);

        // Restores a stored draft; a missing title becomes an empty string, and the body is set
        // only when a "content" key exists.
        title_edittext.setText(Hawk.get("title", ""));
        if (Hawk.contains("content")) rich_editor.setHtml(Hawk.get("content"));
    }

    private void initRichText() {
        rich_editor = (TouchRichEditor) mRootView.findViewById(R.id.rich_editor);

        // The editor starts at a sixth of the screen height, for example 320 px on a 1920 px tall
        // screen.
        rich_editor.setEditorHeight(ScreenUtils.getScreenHeight(mActivity) / 6);
        rich_editor.setEditorFontSize(16);
        rich_editor.setEditorFontColor(Color.BLACK);
        rich_editor.setPadding(16, 16, 16, 16);
        rich_editor.setPlaceholder(getString(R.string.prompt_post_content));
        // Inline images whose alt text is XG_IMG are stretched to the editor's full width.
        rich_editor.addCSS("img[alt=XG_IMG]{width:100%}");

        //初始化编辑区中的几个布局
        editor_touchcontainer = mRootView.findViewById(R.id.editor_touchcontainer);
        editor_layout = (RelativeLayout) mRootView.findViewById(R.id.editor_layout);

    }

    private void initClick() {
        mRootView.findViewById(R.id.image_button).setOnClickListener(this);
        mRootView.findViewById(R.id.attachment_button).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard on return to the screen and then calls onKeyboardHidden by hand,
        // so the attachment panel and editor margin are laid out as if the keyboard had just
        // closed.
        imm.hideSoftInputFromWindow(rich_editor.getWindowToken(), 0);
        onKeyboardHidden();
    }

    /**
     * 插入一张图片
     */
    private void addImage() {
        // The keyboard is hidden before the picker opens so it does not stay over the picker
        // screen.
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rich_editor.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(80);
        // Opens a single-photo picker with a camera option and a three-column grid; the result
        // arrives in the callback instead of onActivityResult.
        new PickConfig.Builder(mActivity)
                .maxPickSize(1)
                .isneedcamera(true)
                .spanCount(3)
                .pickMode(PickConfig.MODE_SINGLE_PICK)
                .responseCallback(new PickConfig.IPhotoPickedCallback() {
                    @Override
                    public void onPhotoPicked(ArrayList<String> photos) {
                        Log.d("DEBUG", "photos: " + photos);
                        // The editor gets focus before inserting so each picked path is placed as
                        // an image inside the body content.
                        rich_editor.focusEditor();
                        for (String path : photos) {
                            rich_editor.insertImage(path);
                        }
                    }
                })
                .build();
    }

    /**
     * 添加附件
     */
    private void addAttachment() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rich_editor.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // The chooser is started from the fragment so the result comes back to this fragment's
            // onActivityResult with REQUEST_CODE_FILE.
            startActivityForResult(Intent.createChooser(intent, "选择附件"), REQUEST_CODE_FILE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mActivity, "没有找到系统文件管理器", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful file-chooser result with data is handled; cancelled picks and other
        // request codes are ignored.
        if (requestCode == REQUEST_CODE_FILE && resultCode == Activity.RESULT_OK && data != null) {
            Log.e(TAG, "select file");
            Uri uri = data.getData();
            String path = null;
            try {
                // Any exception while turning the URI into a path is caught and leaves path null,
                // which leads to the toast below instead of a crash.
                path = FileUtils.uriToPath(mActivity, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e(TAG, "uri = " + uri);
            Log.e(TAG, "path = " + path);
            if (path == null) {
                Toast.makeText(mActivity, "选择文件失败，请确认是否有文件访问权限", Toast.LENGTH_LONG).show();
            } else {
                insertAttachment(path);
            }
        }
    }

    /**
     * 将选中的文件显示在附件列表中
     *
     * @param path
     */
    private void insertAttachment(String path) {
        //判断文件是否重复
        for (int i = 0; i < attachment_list.getChildCount(); i++) {
            // Every row in attachment_list is created by this method with a Bundle tag, and the
            // null check skips any row without one.
            View child = attachment_list.getChildAt(i);
            Bundle data = (Bundle) child.getTag();
            if (data != null) {
                String filePath = data.getString("filePath");
                // Duplicates are found by exact path comparison, so picking the same file again
                // shows a toast and adds no second row.
                if (filePath.equals(path)) {
                    Toast.makeText(mActivity, "该附件已经添加", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        int icon;
        File file = new File(path);
        // The type comes from the file extension, not the file's contents; for example
        // "Slides.PPTX" gives a type that maps to the PowerPoint icon.
        String mimeType = getMimeType(file);
        Log.e(TAG, "mimeType = " + mimeType);
        if (mimeType.equals("application/msword")) {
            icon = R.drawable.ic_attachment_word;
        } else if (mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            icon = R.drawable.ic_attachment_word;
        } else if (mimeType.equals("application/vnd.ms-powerpoint")) {
            icon = R.drawable.ic_attachment_ppt;
        } else if (mimeType.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
            icon = R.drawable.ic_attachment_ppt;
        } else if (mimeType.equals("application/pdf")) {
            icon = R.drawable.ic_attachment_pdf;
        } else {
            Toast.makeText(mActivity, "附件类型错误，请选择PDF、DOC、PPT格式的文件", Toast.LENGTH_LONG).show();
            return;
        }
        //新建一个item
        RelativeLayout item = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.item_posts_attachment, null);

        //将文件路径记忆到item中
        Bundle data = new Bundle();
        // The path and type stored in the tag are later read for duplicate checks, for opening the
        // file, and for building the attachment list in requestService.
        data.putString("filePath", path);
        data.putString("mimeType", mimeType);
        item.setTag(data);
        //添加删除功能
        item.findViewById(R.id.del_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button sits directly inside the row's RelativeLayout, so its parent
                // is the row that gets removed.
                RelativeLayout parent = (RelativeLayout) v.getParent();
                attachment_list.removeView(parent);
                // The attachment panel is hidden once the last row is removed.
                if (attachment_list.getChildCount() == 0) attachment_scrollview.setVisibility(View.GONE);
            }
        });
        //添加预览事件
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = (Bundle) v.getTag();
                if (data != null) {
                    openAttachment(data);
                }
            }
        });
        //显示文件名
        TextView title = (TextView) item.findViewById(R.id.title);
        title.setText(file.getName());
        //显示文件大小
        long size = cn.finalteam.toolsfinal.io.FileUtils.sizeOf(file);
        TextView subtitle = (TextView) item.findViewById(R.id.subtitle);
        // Bytes are divided by 1024 twice and shown with two decimals, for example 1572864 bytes
        // gives "1.50 M".
        subtitle.setText(String.format("%.2f M", (float) size / 1024 / 1024));
        //显示文件类型图标
        ImageView icon_img = (ImageView) item.findViewById(R.id.icon);
        icon_img.setImageResource(icon);
        //将item显示在主界面
        attachment_list.addView(item);
        //当添加第一个附件时，调整展示附件的scrollview的高度
        if (attachment_list.getChildCount() == 1) {
            //添加一个附件时改变一次父容器的大小
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) attachment_scrollview.getLayoutParams();
            // The panel height is set only when the first row is added, to a sixth of the screen
            // height, and later rows scroll inside it.
            lParams.height = ScreenUtils.getScreenHeight(mActivity) / 6;
            attachment_scrollview.setLayoutParams(lParams);
        }
    }

    /**
     * 根据文件的后缀名，系统自己启动合适的应用程序预览文件
     *
     * @param data
     */
    private void openAttachment(Bundle data) {
        String filePath = data.getString("filePath");
        String mimeType = data.getString("mimeType");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file is opened by a plain file URI with the MIME type saved when it was added, so
        // the system picks a matching viewer.
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setDataAndType(uri, mimeType);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mActivity, "没有找到可以打开该附件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    private String getSuffix(File file) {
        String suffix = null;
        // A null, missing or directory file has no suffix and yields null.
        if (file == null || !file.exists() || file.isDirectory()) {
            return suffix;
        }

        String fileName = file.getName();
        // A name ending in a dot, such as "notes.", yields null rather than an empty suffix.
        if (fileName.equals("") || fileName.endsWith(".")) {
            return suffix;
        }

        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            // Text after the last dot is lower-cased with Locale.US, so "Report.PDF" gives "pdf"
            // and "a.b.docx" gives "docx"; a name without a dot stays null.
            suffix = fileName.substring(index + 1).toLowerCase(Locale.US);
        }
        return suffix;
    }

    public String getMimeType(File file) {
        String type;
        String suffix = getSuffix(file);
        if (suffix == null) {
            type = "file/*";
            return type;
        }

        MimeTypeMap singleton = MimeTypeMap.getSingleton();
        type = singleton.getMimeTypeFromExtension(suffix);

        if (type == null || type.isEmpty()) {
            type = "file/*";
        }
        return type;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_button:
                // Both buttons first ask for READ_EXTERNAL_STORAGE; the picker opens only from
                // onGranted, and a refusal does nothing.
                PermissionHelper.requestForPermission(mActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                addImage();
                            }

                            @Override
                            public void onResult(List<String> grantedPermissions, List<String> rejectedPermissions) {

                            }
                        });
                break;
            case R.id.attachment_button:
                PermissionHelper.requestForPermission(mActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                addAttachment();
                            }

                            @Override
                            public void onResult(List<String> grantedPermissions, List<String> rejectedPermissions) {

                            }
                        });
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An empty title together with a null body counts as nothing to keep, so no dialog is
        // shown.
        if (title_edittext.getText().toString().isEmpty() && rich_editor.getHtml() == null) super.onBackPressed();
        else {
            new AlertDialog.Builder(mActivity)
                    .setMessage("是否保存为草稿，方便下次继续编辑")
                    .setNegativeButton("不用了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing not to keep the draft sets willDraft false before
                            // finishing, so onDestroy deletes the stored title and content.
                            willDraft = false;
                            dialog.dismiss();
                            mActivity.finish();
                        }
                    }).setPositiveButton("暂存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Keeping the draft sets willDraft true, so onDestroy writes the
                            // current title and HTML to Hawk.
                            willDraft = true;
                            dialog.dismiss();
                            mActivity.finish();
                        }
                    }).create().show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title_edittext.getText().toString());
        // The body HTML is saved with the title so both survive recreation of the fragment.
        outState.putString("content", rich_editor.getHtml());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so saved instance values replace the Hawk draft loaded in
        // initView.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            HTML = savedInstanceState.getString("content");
            if (title != null) title_edittext.setText(title);
            if (HTML != null) rich_editor.setHtml(HTML);
        }
    }

    @Override
    public void onKeyboradShown() {
        // While the keyboard is up the attachment panel is hidden and the editor only leaves room
        // for the button bar.
        attachment_scrollview.setVisibility(View.GONE);
        LinearLayout.LayoutParams mParams
                = (LinearLayout.LayoutParams) editor_layout.getLayoutParams();
        mParams.bottomMargin = editor_buttons.getHeight();
        editor_layout.setLayoutParams(mParams);
    }

    @Override
    public void onKeyboardHidden() {
        // With no attachments the panel stays hidden and the margin set while the keyboard was
        // shown is left as it is.
        if (attachment_list.getChildCount() != 0) {
            attachment_scrollview.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams mParams
                    = (LinearLayout.LayoutParams) editor_layout.getLayoutParams();
            // The bottom margin covers both the button bar and the attachment panel so neither
            // overlaps the editor.
            mParams.bottomMargin = editor_buttons.getHeight() + attachment_scrollview.getHeight();
            editor_layout.setLayoutParams(mParams);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("DEBUG", "draft: " + willDraft);
        // A draft is saved on any destroy while willDraft is true and cleared only after the
        // discard choice or a publish.
        if (willDraft) {
            Hawk.put("title", title_edittext.getText().toString());
            Hawk.put("content", rich_editor.getHtml());
        } else {
            Hawk.delete("title");
            Hawk.delete("content");
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding the result lets PermissionHelper invoke the onGranted callback registered in
        // onClick.
        PermissionHelper.handleResult(requestCode, permissions, grantResults);
    }

    @Override
    public void publish() {
        Log.d(TAG, "html = " + rich_editor.getHtml());
        // Title and HTML are copied into fields because requestService reads them from there.
        title = title_edittext.getText().toString();
        HTML = rich_editor.getHtml();
        // Publishing stops with a toast if the title or the body is empty or null, so the service
        // is started only with both present.
        if (title == null || title.length() == 0) {
            Toast.makeText(mActivity, "请输入标题", Toast.LENGTH_LONG).show();
            return;
        }
        if (HTML == null || HTML.length() == 0) {
            Toast.makeText(mActivity, "请输入内容", Toast.LENGTH_LONG).show();
            return;
        }
        requestService();
    }

    private void requestService() {
        // Each row's tag holds its path, and the paths are appended to attachments in list order.
        for (int i = 0; i < attachment_list.getChildCount(); i++) {
            View item = attachment_list.getChildAt(i);
            Bundle data = (Bundle) item.getTag();
            String filePath = data.getString("filePath");
            attachments.put(filePath);
        }

        Intent postService = new Intent(mActivity, PublishService.class);
        postService.putExtra("HTML", HTML);
        postService.putExtra("title", title);
        postService.putExtra("attachments", attachments.toString());
        postService.putExtra("fragment", this.getClass().getName());
        // The owner values come from the fragment arguments and default to empty strings when a
        // key is missing.
        postService.putExtra("owner_type", getArguments().getString("owner_type", ""));
        postService.putExtra("owner_id", getArguments().getString("owner_id", ""));
        // Posting runs in PublishService in the background, so the screen closes right after
        // starting it.
        mActivity.startService(postService);
        Toast.makeText(mActivity, "发帖操作正在后台中运行...", Toast.LENGTH_SHORT).show();

        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        // Clearing willDraft here makes onDestroy delete the stored draft once the post has been
        // handed to the service.
        willDraft = false;
        MobclickAgent.onEvent(getContext(), "click_to_publish_topic");
        mActivity.finish();
    }

}
