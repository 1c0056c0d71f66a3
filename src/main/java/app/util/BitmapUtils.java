/*
 * Decodes a local image file at a reduced size. A bounds-only pass reads its dimensions, then a
 * second pass decodes with a power-of-two sample size so both sides end up at most MAX_SIZE
 * pixels.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    // 读出的图片边长不超过这个值
    private static final int MAX_SIZE = 1280;

    /**
     * 按比例缩小后读出本地图片，读不出时返回 null
     */
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles until both scaled sides fit: e.g. 4000x3000 goes 1 → 2 (2000 still too wide) → 4
        // (1000x750). If the bounds pass could not read the file the sizes are not positive, so
        // sampleSize stays 1 and the second decode returns null.
        while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
