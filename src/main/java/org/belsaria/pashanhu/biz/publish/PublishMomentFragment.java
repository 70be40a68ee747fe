/*
 * Edits a short post of text plus picked images and hands it to PublishService. onCreateView binds
 * to the hosting PublishActivity, sets up its toolbar and wires the AddImageLayout so item clicks
 * come back here. A click on a slot without a bitmap opens a single-photo picker, and a long click
 * on a filled slot removes it; both first hide the soft keyboard. publish() gathers the text and
 * the non-empty image paths, starts the service with them and closes the activity. The toolbar
 * back arrow and the back key recycle the layout's bitmaps before finishing.
 */
package org.belsaria.pashanhu.biz.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.wq.photo.widget.PickConfig;

import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.widget.AddImageLayout;
import org.json.JSONArray;

public class PublishMomentFragment extends PublishFragment implements AddImageLayout.IImageItemListener {
    private PublishActivity mActivity;
    private View mRootView;
    private ViewGroup mContainer;

    private AddImageLayout mAddImageLayout;
    private EditText mEditText;
    private String mContent;
    /**
     * Replaced with a fresh array on each publish call, filled with the image paths and sent to
     * the service as a JSON string.
     */
    private JSONArray mImageArray = new JSONArray();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PublishMomentFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = (PublishActivity) getActivity();
        if (!(mActivity instanceof PublishActivity)) {
            throw new IllegalArgumentException("This activity must be PublishActivity!");
        }
        mContainer = container;
        mRootView = inflater.inflate(R.layout.fragment_publish_moment, container, false);
        // initTopBar looks the toolbar up in the activity layout, not in mRootView. The navigation
        // listener it installs uses mAddImageLayout, which initView assigns before any click can
        // arrive.
        initTopBar();
        initView();
        return mRootView;
    }


    private void initTopBar() {
        Toolbar toolbar = (Toolbar) mActivity.findViewById(R.id.toolbar);
        toolbar.setTitle("动态");
        mActivity.setSupportActionBar(toolbar);
        mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAddImageLayout.recycleAllBitmap();
                mActivity.finish();
            }
        });
    }

    private void initView() {
        mEditText = (EditText) mRootView.findViewById(R.id.content_edittext);
        mAddImageLayout = (AddImageLayout) mRootView.findViewById(R.id.add_image_layout);
        mAddImageLayout.setItemHolderListener(this);
    }

    @Override
    public void onImageItemClick(int index, View view, List<AddImageLayout.ItemHolder> srcList) {
        InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The edit text's window token is used, so no focused view is needed.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        addImage(index, srcList);
    }

    @Override
    public void onImageItemLongClick(int index, View view, List<AddImageLayout.ItemHolder> srcList) {
        InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // A slot is deleted only if its bitmap reference still resolves to a bitmap; a long click
        // on an empty slot does nothing.
        AddImageLayout.ItemHolder itemHolder = srcList.get(index);
        if(itemHolder.bitmapRef != null && itemHolder.bitmapRef.get() != null) {
            mAddImageLayout.deleteItem(index);
        }
    }


    private void addImage(final int index, final List<AddImageLayout.ItemHolder> srcList) {
        AddImageLayout.ItemHolder itemHolder = srcList.get(index);
        // The picker opens only for a slot with no loaded bitmap, so clicking a filled slot does
        // nothing.
        if(itemHolder.bitmapRef == null || itemHolder.bitmapRef.get() == null) {
            new PickConfig.Builder(mActivity)
                    .maxPickSize(1)
                    .isneedcamera(true)
                    .spanCount(3)
                    .pickMode(PickConfig.MODE_SINGLE_PICK)
                    .responseCallback(new PickConfig.IPhotoPickedCallback() {
                        @Override
                        public void onPhotoPicked(ArrayList<String> photos) {
                            // maxPickSize(1) with single-pick mode means only the first returned
                            // path is used; it goes into the clicked slot index.
                            mAddImageLayout.addImage(index, photos.get(0));
                        }
                    }).build();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        mAddImageLayout.recycleAllBitmap();
        super.onBackPressed();
    }

    public void publish() {
        mContent = mEditText.getText().toString();
        List<AddImageLayout.ItemHolder> list = mAddImageLayout.getItemHolderList();

        // rebuilt on every attempt so a retry doesn't add the same images twice
        mImageArray = new JSONArray();
        for (AddImageLayout.ItemHolder item : list) {
            // Null or empty paths are skipped, so three holders with one empty path give a
            // two-element array.
            if (item.imagePath != null && !item.imagePath.isEmpty()) {
                mImageArray.put(item.imagePath);
            }
        }
        // Empty text blocks publishing even when images were picked, and the activity stays open
        // so the user can type.
        if (mContent == null || mContent.length() == 0) {
            Toast.makeText(mActivity, "请输入内容", Toast.LENGTH_LONG).show();
        } else {
            Intent postService = new Intent(mActivity, PublishService.class);

            postService.putExtra("HTML", mContent);
            postService.putExtra("attachments", mImageArray.toString());
            // The service uses this class name to send the post as a moment and to compress each
            // attachment before uploading it.
            postService.putExtra("fragment", getClass().getName());
            mActivity.startService(postService);
            Toast.makeText(mActivity, "发帖操作正在后台中运行...", Toast.LENGTH_SHORT).show();
            MobclickAgent.onEvent(getContext(), "click_to_publish_moment");
            // The activity closes at once. Uploading and the publish request continue in the
            // service, which reports the result with its own toasts and notifications.
            mActivity.finish();
        }

    }

    @Override
    public void onKeyboradShown(){

    }

    @Override
    public void onKeyboardHidden(){

    }
}
