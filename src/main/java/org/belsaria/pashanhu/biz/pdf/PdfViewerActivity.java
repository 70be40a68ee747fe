/*
 * Builds its whole UI in code, a grey vertical LinearLayout inside a ScrollView. It then uses the
 * platform PdfRenderer to draw every page of the file into a screen-wide bitmap shown by its own
 * ImageView. All pages are rendered up front in onCreate on the main thread, and every bitmap
 * stays in memory. Any IO or runtime failure shows a short toast and closes the screen.
 */
package org.belsaria.pashanhu.biz.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Shows a downloaded PDF (intent data: the local file's Uri; extra "title") page by page.
 */
public class PdfViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        pages.setBackgroundColor(Color.GRAY);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(pages);
        setContentView(scrollView);

        // A missing data Uri throws NullPointerException, a RuntimeException, so it lands in the
        // catch below and the screen closes.
        File file = new File(getIntent().getData().getPath());
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows only one open page at a time, so try-with-resources closes
                // each page before the next openPage.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Keeps the page's aspect ratio at screen width, e.g. width 1080 and a 612×792
                    // page give 1080*792/612 = 1397 (integer division). The inner max avoids
                    // dividing by zero, the outer one a zero height that createBitmap rejects.
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // Pages are drawn onto the bitmap as they are, so it is filled white first;
                    // otherwise transparent areas would show the grey background.
                    bitmap.eraseColor(Color.WHITE);
                    // Null clip and transform scale the whole page to fill the bitmap.
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView imageView = new ImageView(this);
                    imageView.setAdjustViewBounds(true);
                    imageView.setImageBitmap(bitmap);
                    pages.addView(imageView);
                }
            }
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "无法打开文件", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
