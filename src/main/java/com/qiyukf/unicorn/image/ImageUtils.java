/*
 * Prepares images for display and upload: it loads bundled drawables as bitmaps, reads EXIF
 * orientation, and writes downscaled JPEG copies into the file cache. makeThumbnail gets a target
 * size from computeFitSize, decodes with a sample size, then crops, scales and rotates before
 * writing at quality 60. compressTempImage caps the pixel count at 1080×1080 worth of pixels and
 * writes at quality 80. Both use getExifRotation, so written files carry the rotation in their
 * pixels, except on the out-of-memory fallback in compressToFile. Caught failures come back as
 * null or false and are printed rather than rethrown.
 */
package com.qiyukf.unicorn.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.qiyukf.nimlib.SdkContext;
import com.qiyukf.nimlib.net.http.file.FileStore;
import com.qiyukf.uikit.session.viewholder.MsgViewHolderThumbBase;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.util.file.ImageFormatUtil;
import com.qiyukf.unicorn.util.storage.CacheFileNamer;
import com.qiyukf.unicorn.util.storage.CacheFileType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public final class ImageUtils {

    /**
     * Mutable width/height pair; compressThumbnail overwrites both fields with crop dimensions
     * after computeFitSize returns one.
     */
    public static final class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Returns the failure placeholder as an immutable ARGB_8888 copy, or null when it cannot be
     * loaded; a drawable that is not a BitmapDrawable gives a null bitmap whose copy call throws,
     * and that is caught here.
     */
    public static Bitmap loadFailPlaceholder() {
        try {
            Resources resources = SdkContext.getContext().getResources();
            return loadBitmapFromResources(resources, R.drawable.ysf_image_placeholder_fail);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the drawable's bitmap, so callers get a new immutable ARGB_8888 bitmap rather than
     * the one backing the drawable.
     */
    private static Bitmap loadBitmapFromResources(Resources res, int resId) {
        Drawable drawable = res.getDrawable(resId);
        Bitmap bitmap = drawableToBitmap(drawable);
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Only BitmapDrawable yields a bitmap; null or any other drawable type gives null.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /**
     * Returns the bitmap turned upright per the file's EXIF orientation. When a rotated copy is
     * made, the input is recycled, so callers must use only the returned value. With no rotation,
     * or on out-of-memory, the input comes back unchanged. An empty path or a null bitmap gives
     * null.
     */
    public static Bitmap rotateByExif(String filePath, Bitmap bitmap) {
        if (TextUtils.isEmpty(filePath) || bitmap == null) {
            return null;
        }
        try {
            int rotation = getExifRotation(filePath);
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                if (result != null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmap = result;
                }
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees; normal, flipped or transposed
     * orientations, a missing tag, an empty path and any read error all give 0.
     */
    public static int getExifRotation(String file) {
        int rotation = 0;
        try {
            if (TextUtils.isEmpty(file)) {
                return rotation;
            }
            int orientation = new ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            default:
                break;
            }
        } catch (Exception ignored) {
        }
        return rotation;
    }

    /**
     * Writes a JPEG thumbnail of input into the thumbnail cache and returns its generated cache
     * name, not a path. Returns null when no cache file can be obtained or compression fails, and
     * a failed write deletes the file. Edge limits come from MsgViewHolderThumbBase.
     */
    public static String makeThumbnail(File input) {
        String thumbnail = CacheFileNamer.generate(input.getName(), CacheFileType.TYPE_THUMB_IMAGE);
        File file = FileStore.getFile(thumbnail);
        if (file == null) {
            return null;
        }
        Boolean success = compressThumbnail(input, file, MsgViewHolderThumbBase.getImageMaxEdge(), MsgViewHolderThumbBase.getImageMinEdge(), Bitmap.CompressFormat.JPEG);
        if (!success) {
            FileStore.deleteFile(thumbnail);
            return null;
        }
        return thumbnail;
    }

    /**
     * Decodes src subsampled, crops and scales it to the fit size's aspect ratio, applies EXIF
     * rotation and writes it at quality 60. Returns false on a null decode, an IOException or
     * out-of-memory; the finally block closes the stream and recycles both bitmaps.
     */
    private static Boolean compressThumbnail(File src, File dst, int maxSize, int minSize, Bitmap.CompressFormat format) {
        OutputStream stream = null;
        Boolean success = false;
        Size size;
        Bitmap temp = null;
        Bitmap result = null;
        try {
            int[] bounds = BitmapDecoder.getBounds(src.getPath());
            // The target keeps the source orientation, with its long edge at most maxSize and its
            // short edge at least minSize.
            size = ImageUtils.computeFitSize(bounds[0], bounds[1], maxSize, minSize);

            int[] decodeBounds = BitmapDecoder.getBounds(src.getPath());
            temp = BitmapDecoder.decode(src.getPath(), SampleSizeCalculator.calculate(decodeBounds[0], decodeBounds[1], size.width, size.height), false);
            int rotation = getExifRotation(src.getAbsolutePath());
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            if (temp == null) {
                return success;
            }
            // scale stays 1, and size stays the fit size, when every decoded edge already lies
            // within [minSize, maxSize] or the decode exactly matches the target.
            float scale = 1.0f;
            // Crop the decoded bitmap to the target aspect ratio and scale it to the target size
            if (!(temp.getWidth() >= minSize && temp.getWidth() <= maxSize && temp.getHeight() >= minSize && temp.getHeight() <= maxSize)
                    && !(temp.getWidth() == size.width && temp.getHeight() == size.height)) {
                // The larger ratio is taken so the crop fits inside the decode; size becomes a
                // top-left crop region in decoded pixels with the target's aspect ratio. Example
                // with maxSize 300 and minSize 100: a 2400x60 source gets a 300x100 target. If it
                // decodes at full size, widthScale is 0.125 and heightScale about 1.667, so the
                // crop is about 180x60, and scaling by 1.667 gives about 300x100.
                float widthScale = (float) size.width / (float) temp.getWidth();
                float heightScale = (float) size.height / (float) temp.getHeight();
                if (widthScale >= heightScale) {
                    scale = widthScale;
                    size.width = temp.getWidth();
                    size.height = (int) ((float) size.height / scale);
                } else {
                    scale = heightScale;
                    size.width = (int) ((float) size.width / scale);
                    size.height = temp.getHeight();
                }
            }
            matrix.postScale(scale, scale);
            // With no rotation and no scaling, result aliases temp, which is why the finally block
            // checks isRecycled before recycling result.
            if (rotation == 0 && scale == 1.0f) {
                result = temp;
            } else {
                // Cuts the size.width x size.height region at the origin and applies rotation and
                // scale with filtering.
                result = Bitmap.createBitmap(temp, 0, 0, size.width, size.height, matrix, true);
            }

            stream = new BufferedOutputStream(new FileOutputStream(dst));
            result.compress(format, 60, stream);
            stream.flush();
            success = true;
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (temp != null && !temp.isRecycled()) {
                temp.recycle();
            }
            if (result != null && !result.isRecycled()) {
                result.recycle();
            }
        }
        return success;
    }

    /**
     * Fits an image into edge limits while keeping its orientation: the short edge is raised to
     * minEdge or the long edge lowered to maxEdge, the other edge scales proportionally, and then
     * it is clamped too. Non-positive input gives a minEdge square. Example with maxEdge 300 and
     * minEdge 100: 1000x400 becomes 300x120 and 400x1000 becomes 120x300.
     */
    public static Size computeFitSize(float width, float height, float maxEdge, float minEdge) {
        if (width <= 0 || height <= 0) {
            return new Size((int) minEdge, (int) minEdge);
        }
        boolean portrait = true;
        // After this swap, width is the short edge and height the long one, so the branches below
        // handle a single orientation.
        if (height < width) {
            portrait = false;
            float temp = width;
            width = height;
            height = temp;
        }
        float finalWidth;
        float finalHeight;
        if (width < minEdge) {
            finalWidth = minEdge;
            finalHeight = (finalWidth / width) * height;
            if (finalHeight > maxEdge) {
                finalHeight = maxEdge;
            }
        } else if (height > maxEdge) {
            finalHeight = maxEdge;
            finalWidth = (finalHeight / height) * width;
            if (finalWidth < minEdge) {
                finalWidth = minEdge;
            }
        } else {
            finalWidth = width;
            finalHeight = height;
        }
        // portrait means no swap happened. Together with the Size(finalHeight, finalWidth)
        // argument order, this maps the edges back to the input's orientation in both cases.
        if (portrait) {
            float temp = finalWidth;
            finalWidth = finalHeight;
            finalHeight = temp;
        }
        return new Size((int) finalHeight, (int) finalWidth);
    }

    /**
     * Writes a downscaled, upright JPEG copy of src into the temp cache and returns it. Returns
     * null when suffix contains none of jpg, jpeg, png, bmp or gif, when no cache file is
     * available, or when compression fails. The name keeps src's extension even though the content
     * is always JPEG.
     */
    public static File compressTempImage(File src, String suffix) {
        String name = src.getPath();
        suffix = suffix.toLowerCase();
        boolean supported = suffix.contains("jpg") || suffix.contains("jpeg") || suffix.toLowerCase().contains("png")
                || suffix.toLowerCase().contains("bmp") || suffix.toLowerCase().contains("gif");
        if (!supported) {
            return null;
        }
        String extension = ImageFormatUtil.getExtension(name);
        // A random UUID gives each call a distinct temp name, even for the same source.
        String tempImage = "temp_image_" + UUID.randomUUID().toString() + '.' + extension;
        File temp = FileStore.getFile(CacheFileNamer.generate(tempImage, CacheFileType.TYPE_TEMP));
        if (temp == null) {
            return null;
        }
        Boolean success = compressToFile(src, temp, Bitmap.CompressFormat.JPEG);
        if (success) {
            return temp;
        }
        return null;
    }

    /**
     * Decodes src with a sample size, rotates it upright and scales it down to about threshold
     * pixels, then writes it at quality 80. Returns false on a null decode or any Exception.
     */
    private static Boolean compressToFile(File src, File dst, Bitmap.CompressFormat format) {
        boolean success = false;
        try {
            int sampleSize = SampleSizeCalculator.getSampleSize(src.getAbsolutePath());
            Bitmap temp = BitmapDecoder.decode(src.getPath(), sampleSize, false);
            if (temp == null) {
                return success;
            }
            int rotation = getExifRotation(src.getAbsolutePath());
            // Scale down to at most this many pixels
            float threshold = 1.1664E06F;
            // Both edges take this factor, so the pixel count shrinks by its square. A 2160x2160
            // decode has 4,665,600 pixels, giving sqrt(0.25) = 0.5 and a 1080x1080 result. A
            // factor of 1 or more means the image is already under the cap, and it is never
            // enlarged.
            float scale = (float) Math.sqrt(threshold / ((float) temp.getWidth() * temp.getHeight()));
            Bitmap result;
            if (rotation == 0 && scale >= 1.0f) {
                result = temp;
            } else {
                try {
                    Matrix matrix = new Matrix();
                    if (rotation != 0) {
                        matrix.postRotate(rotation);
                    }
                    if (scale < 1.0f) {
                        matrix.postScale(scale, scale);
                    }
                    result = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
                } catch (OutOfMemoryError e) {
                    // Not enough memory to transform: store the decoded bitmap unchanged
                    try (OutputStream stream = new BufferedOutputStream(new FileOutputStream(dst))) {
                        temp.compress(format, 80, stream);
                        stream.flush();
                    }
                    success = true;
                    if (!temp.isRecycled()) {
                        temp.recycle();
                    }
                    return success;
                }
            }

            try (OutputStream stream = new BufferedOutputStream(new FileOutputStream(dst))) {
                result.compress(format, 80, stream);
                stream.flush();
            }
            success = true;
            // result may be temp itself, so the second isRecycled check keeps it from being
            // recycled twice.
            if (!temp.isRecycled()) {
                temp.recycle();
            }
            if (!result.isRecycled()) {
                result.recycle();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return success;
    }

    /**
     * Same loading path as loadFailPlaceholder for any drawable id, giving null on failure or when
     * the drawable is not a BitmapDrawable.
     */
    public static Bitmap loadBitmapById(int id) {
        try {
            Resources resources = SdkContext.getContext().getResources();
            return loadBitmapFromResources(resources, id);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
