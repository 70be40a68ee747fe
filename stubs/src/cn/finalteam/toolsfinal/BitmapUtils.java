// Stand-in for toolsfinal's BitmapUtils (not served by any registry): JPEG re-compression of an
// image file down to a size limit with BitmapFactory and Bitmap.compress.
package cn.finalteam.toolsfinal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /** The limit for compressing a file in place. */
    private static final long DEFAULT_MAX_BYTES = 512 * 1024;
    private static final int MIN_QUALITY = 30;

    /** Compresses the file in place when it is larger than DEFAULT_MAX_BYTES. */
    public static boolean compressImage(String path) {
        if (new File(path).length() <= DEFAULT_MAX_BYTES) {
            return true;
        }
        return compressImage(path, path, true, DEFAULT_MAX_BYTES);
    }

    /**
     * Writes src as a JPEG of at most maxBytes to dst, lowering the quality step by step; when the
     * lowest quality is still too big and scale is true, the picture is halved until it fits.
     * Returns false when src cannot be decoded or dst cannot be written.
     */
    public static boolean compressImage(String src, String dst, boolean scale, long maxBytes) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        while (true) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() <= maxBytes) {
                break;
            }
            if (quality > MIN_QUALITY) {
                quality -= 10;
            } else if (scale && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
                Bitmap smaller = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                bitmap.recycle();
                bitmap = smaller;
            } else {
                break;
            }
        }
        bitmap.recycle();
        try (FileOutputStream file = new FileOutputStream(dst)) {
            out.writeTo(file);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
