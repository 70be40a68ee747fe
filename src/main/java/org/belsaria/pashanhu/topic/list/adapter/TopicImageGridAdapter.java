/*
 * Supplies the image cells for a nine-grid of topic pictures. Each cell is an ImageView, reused
 * when the grid hands one back. Glide fills it from a URL string, or a gray drawable is shown for
 * an empty string. getView sizes the request from the screen width and the item count, while
 * onDataChanged reloads an existing cell with no size override.
 */
package org.belsaria.pashanhu.topic.list.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import org.belsaria.pashanhu.common.utils.ViewUtil;
import org.belsaria.pashanhu.topic.R;
import org.belsaria.pashanhu.topic.view.JMFNineGridView;

public class TopicImageGridAdapter extends JMFNineGridView.DefaultAdapter<String> {
    public TopicImageGridAdapter(Context context, List<String> data) {
        super(context, data);
    }

    @Override
    public View getView(int positon, View recycleView) {
        String url = getItem(positon);
        ImageView imageView;
        if (recycleView == null) {
            imageView = generialDefaultImageView();
        } else {
            imageView = (ImageView) recycleView;
        }

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // An empty entry gets a fixed gray drawable and skips Glide entirely.
        if (url.equals("")) {
            imageView.setImageResource(R.drawable.bg_gray_04);
        } else if (context instanceof Activity && !((Activity) context).isFinishing()) {
            int width = ViewUtil.getScreenWidth(context);

            // A lone image takes half the screen width and several take a third each, so a 1080 px
            // screen requests 540 or 360 px squares.
            if (data.size() == 1) {
                width = width / 2;
            } else {
                width = width / 3;
            }
            Glide.with(context).load(url).override(width, width)
                    .centerCrop().placeholder(R.color.gray_04)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }

        return imageView;
    }

    @Override
    public void onDataChanged(int positon, View view) {
        String url = getItem(positon);
        if (view != null && view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(url).placeholder(R.color.gray_04).into(imageView);
        }
    }
}
