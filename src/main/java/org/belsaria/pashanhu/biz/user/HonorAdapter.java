/*
 * Binds a list of Honor certificates into fixed-width RecyclerView cards. Each card shows a
 * resized thumbnail loaded with Glide, while its download button fetches the full-size image into
 * the public DCIM folder and hands it to the media scanner. The nested item decoration spaces
 * cards evenly and widens the outer margins of the first and last cards. Card width and spacing
 * are supplied by the caller rather than computed here.
 */
package org.belsaria.pashanhu.biz.user;

import android.app.ProgressDialog;
import android.arch.lifecycle.LifecycleOwner;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.model.Honor;
import org.belsaria.pashanhu.common.utils.JMFDownloader;

public class HonorAdapter extends RecyclerView.Adapter<HonorAdapter.HonorCardHolder> {
    private List<Honor> honors;
    private int itemWidth;

    /**
     * The list is held as given; itemWidth becomes the width of every card and its image.
     */
    public HonorAdapter(List<Honor> honors, int itemWidth) {
        this.honors = honors;
        this.itemWidth = itemWidth;
    }

    @NonNull
    @Override
    public HonorCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_fragment_honor_card, parent, false);
        return new HonorCardHolder(view, itemWidth);
    }

    @Override
    public void onBindViewHolder(@NonNull HonorCardHolder viewHolder, int i) {
        viewHolder.setItem(honors.get(i));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no binding or getItem call happens for it.
        return honors == null ? 0 : honors.size();
    }

    public Honor getItem(int position) {
        return honors.get(position);
    }

    public static class HonorCardDividerItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public HonorCardDividerItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Inner gaps are spacing/2 per side, so adjacent cards sit a full spacing apart, while
            // the first card's left edge and the last card's right edge get 2 * spacing. With
            // spacing 36px: 36px between cards, 72px at the ends; a single card gets 72px on both
            // sides because it is both first and last.
            int position = parent.getChildAdapterPosition(view);
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
            if (position == 0) {
                outRect.left = spacing * 2;
            }
            if (position == (parent.getAdapter().getItemCount() - 1)) {
                outRect.right = spacing * 2;
            }
        }
    }

    static class HonorCardHolder extends RecyclerView.ViewHolder {
        private ImageView cardV;
        private ImageView downloadV;

        /**
         * Forces both the row and the certificate image to exactly itemWidth, overriding whatever
         * width the inflated layout declared.
         */
        public HonorCardHolder(View itemView, int itemWidth) {
            super(itemView);
            cardV = itemView.findViewById(R.id.user_honor_img_certificate_card);
            downloadV = itemView.findViewById(R.id.user_honor_iv_card_download);
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = itemWidth;
            itemView.setLayoutParams(lp);

            lp = cardV.getLayoutParams();
            lp.width = itemWidth;
            cardV.setLayoutParams(lp);
        }

        public void setItem(final Honor honor) {
            // Display uses the resized thumbnail URL, whereas the download below fetches the
            // original cardImageUrl.
            Glide.with(itemView.getContext())
                    .load(getCertificateImageThumbnail(honor.cardImageUrl))
                    .placeholder(android.R.color.background_light)
                    .into(cardV);

            // Shows a progress dialog, downloads the original image on the IO scheduler, and names
            // the file from the holder's real name, honor name and creation time. Results come
            // back on the main thread and are bound to the lifecycle of the item's context, which
            // must be a LifecycleOwner or the cast throws.
            downloadV.setOnClickListener(view -> {
                final ProgressDialog pd = new ProgressDialog(itemView.getContext());
                pd.setMessage("正在下载..");
                pd.show();
                JMFDownloader.downloadAsync(honor.cardImageUrl, honor.realName + "_" + honor.name + "_" + honor.createdAt + ".jpg",
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(AndroidLifecycle.createLifecycleProvider((LifecycleOwner) itemView.getContext()).bindToLifecycle())
                        .subscribe(f -> {
                            // Registering the file with the media scanner lets gallery apps see
                            // the new image without a rescan of storage.
                            MediaScannerConnection.scanFile(itemView.getContext().getApplicationContext(),
                                    new String[]{f.getAbsolutePath()}, new String[]{"image/*"}, null);

                            Snackbar.make(itemView.getRootView(), "已保存到相册", Snackbar.LENGTH_SHORT).show();
                            pd.dismiss();
                        }, throwable -> {
                            // The dialog is dismissed on both success and failure paths so it
                            // never stays on screen after a finished download.
                            pd.dismiss();
                            Toast.makeText(itemView.getContext(), "下载失败: " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        });
            });
        }

        private String getCertificateImageThumbnail(String originalUrl) {
            // 缩小到宽度750像素,质量Q100,输出为jpg
            return originalUrl + "?x-oss-process=image/resize,w_750,limit_0/format,jpg/quality,Q_100";
        }
    }
}
