/*
 * Launches the system content chooser once on creation, limited to openable images, with
 * multi-select on only when the caller's pick mode is multiple. The chosen URIs come back in
 * onActivityResult. They are capped at the caller's maximum, turned into readable paths by
 * copyToCache, and passed to PickConfig.onPhotoPicked before the activity finishes.
 */
package org.belsaria.pashanhu.uikit.activity.photo;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wq.photo.widget.PhotoPickedEvent;
import com.wq.photo.widget.PickConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Picks images from the device through the system chooser and returns their local paths as a
 * PhotoPickedEvent. Each picked image is copied into the cache, so callers get a plain file path.
 * A cancelled pick returns nothing.
 */
public class PickPhotoActivity extends AppCompatActivity {
    private static final int REQUEST_PICK = 1;

    public PickPhotoActivity() {
        super();
    }

    public static void start() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The chooser is launched only on the first creation. After a recreation such as rotation,
        // the pending result is still delivered here, so launching again would open a second
        // chooser.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            boolean multiple = getIntent().getIntExtra(PickConfig.EXTRA_PICK_MODE, PickConfig.MODE_SINGLE_PICK) == PickConfig.MODE_MULTIP_PICK;
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
            startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            // The cap defaults to 9 and counts only successful copies. With 12 URIs, max 9 and the
            // second copy failing, the first ten URIs are tried to collect nine paths.
            int max = getIntent().getIntExtra(PickConfig.EXTRA_MAX_PICK_SIZE, 9);
            ArrayList<Uri> uris = new ArrayList<>();
            // Multi-select results arrive as ClipData, while a single pick may set only getData.
            // Both are read, and ClipData wins.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            for (Uri uri : uris) {
                if (paths.size() >= max) {
                    break;
                }
                String path = copyToCache(uri);
                if (path != null) {
                    paths.add(path);
                }
            }
        }
        // A cancel, no data, or every copy failing leaves the list empty, and then no event is
        // posted.
        if (!paths.isEmpty()) {
            PickConfig.onPhotoPicked(new PhotoPickedEvent(paths));
        }
        finish();
    }

    private String copyToCache(Uri uri) {
        // A file URI already names a local path, so it is returned without copying.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File dir = new File(getCacheDir(), "picked");
        dir.mkdirs();
        // The millisecond prefix keeps repeated picks of the same name apart. Slashes in the last
        // segment are replaced so the name stays inside the picked folder. A null segment becomes
        // the text null.
        File file = new File(dir, System.currentTimeMillis() + "_" + String.valueOf(uri.getLastPathSegment()).replace('/', '_') + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // A null stream from the resolver, or any exception while opening, reading or writing,
            // yields null, and the caller then skips this URI.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
