package image;

import android.graphics.Bitmap;

/** Bitmap helpers; resizeBitmap scales an avatar so its longer side is the given size in pixels. */
public class ImageUtils {
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For example, 800x400 with maxSize 200 gives ratio 0.25 and a 200x100 result; smaller
        // images are enlarged.
        float ratio = (float) maxSize / Math.max(width, height);
        // Each side is at least 1 pixel.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)),
                Math.max(1, Math.round(height * ratio)), true);
    }
}
