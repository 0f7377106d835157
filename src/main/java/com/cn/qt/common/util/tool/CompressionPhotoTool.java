/*
 * Compresses an existing image file into a JPEG copy with the CompressHelper library, at quality
 * 60, under the app's Android/data images folder on external storage, with a name of QA_ plus the
 * current time in milliseconds.
 */
package com.cn.qt.common.util.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nanchen.compresshelper.CompressHelper;

import java.io.File;

public class CompressionPhotoTool {

    public static File Compression(Context context,String filePath) {
        File file = new File(filePath);
        // Returns null when the path does not name a regular file, such as a directory or a
        // missing path, so callers must handle null.
        if (!file.isFile()) return null;
        return new CompressHelper.Builder(context)
                .setFileName("QA_" + System.currentTimeMillis())
                .setQuality(60)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setDestinationDirectoryPath(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +"Android/data/" +context.getPackageName() +"/images")
                .build()
                .compressToFile(file);
    }

}
