// Stand-in for com.nanchen.compresshelper.CompressHelper (CompressHelper library): scales an image down with
// BitmapFactory and writes it again with Bitmap.compress (own code written from the app's callers).
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads an image file, shrinks it to fit within 720 x 960 pixels (either way round, keeping its
 * proportions and turning it upright by its EXIF orientation) and writes it in the chosen format
 * and quality into the destination folder.
 */
public class CompressHelper {

    private static final int MAX_SHORT_SIDE = 720;
    private static final int MAX_LONG_SIDE = 960;

    private final Context context;
    private final String fileName;
    private final int quality;
    private final Bitmap.CompressFormat format;
    private final String destinationDirectoryPath;

    private CompressHelper(Builder b) {
        context = b.context;
        fileName = b.fileName;
        quality = b.quality;
        format = b.format;
        destinationDirectoryPath = b.destinationDirectoryPath;
    }

    /**
     * @return the compressed copy, or null when the file can't be decoded as an image or written
     */
    public File compressToFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int srcShort = Math.min(bounds.outWidth, bounds.outHeight);
        int srcLong = Math.max(bounds.outWidth, bounds.outHeight);
        float scale = Math.min(1f, Math.min(MAX_SHORT_SIDE / (float) srcShort, MAX_LONG_SIDE / (float) srcLong));

        BitmapFactory.Options opts = new BitmapFactory.Options();
        int sample = 1;
        while (srcLong / (sample * 2) >= srcLong * scale) {
            sample *= 2;
        }
        opts.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        if (decoded == null) {
            return null;
        }
        int targetW = Math.max(1, Math.round(bounds.outWidth * scale));
        int targetH = Math.max(1, Math.round(bounds.outHeight * scale));
        Matrix matrix = new Matrix();
        matrix.postScale(targetW / (float) decoded.getWidth(), targetH / (float) decoded.getHeight());
        int degrees = exifDegrees(file);
        if (degrees != 0) {
            matrix.postRotate(degrees);
        }
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);

        File dir = new File(destinationDirectoryPath != null ? destinationDirectoryPath
                : context.getCacheDir().getAbsolutePath());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            recycle(decoded, result);
            return null;
        }
        String name = fileName != null ? fileName : file.getName();
        if (name.indexOf('.') < 0) {
            name = name + extension();
        }
        File out = new File(dir, name);
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            if (!result.compress(format, quality, os)) {
                out.delete();
                return null;
            }
            return out;
        } catch (IOException e) {
            out.delete();
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                    // already written or failed above
                }
            }
            recycle(decoded, result);
        }
    }

    private String extension() {
        if (format == Bitmap.CompressFormat.PNG) {
            return ".png";
        }
        if (format == Bitmap.CompressFormat.WEBP) {
            return ".webp";
        }
        return ".jpg";
    }

    private static int exifDegrees(File file) {
        try {
            int o = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (o == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            }
            if (o == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            }
            if (o == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException ignored) {
            // no EXIF: leave as is
        }
        return 0;
    }

    private static void recycle(Bitmap a, Bitmap b) {
        if (b != null && b != a) {
            b.recycle();
        }
        if (a != null) {
            a.recycle();
        }
    }

    public static class Builder {
        private final Context context;
        private String fileName;
        private int quality = 80;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        private String destinationDirectoryPath;

        public Builder(Context context) {
            this.context = context;
        }

        /** Name of the written file; the format's extension is added when it has none. */
        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /** 0 to 100; ignored for PNG. */
        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            if (format != null) {
                this.format = format;
            }
            return this;
        }

        /** Folder for the written file, made when missing. Default: the app's cache folder. */
        public Builder setDestinationDirectoryPath(String path) {
            this.destinationDirectoryPath = path;
            return this;
        }

        public CompressHelper build() {
            return new CompressHelper(this);
        }
    }
}
