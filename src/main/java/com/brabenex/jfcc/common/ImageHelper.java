/*
 * Shrinks bitmaps to a maximum side length and writes bitmaps as files in a folder under the
 * shared Pictures directory; the two methods share no state.
 */
package com.brabenex.jfcc.common;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageHelper {

    // keeps the aspect ratio, longest side at most max
    public Bitmap resizeBitmapImage(Bitmap source, int max) {
        int width = source.getWidth();
        int height = source.getHeight();
        int longest = Math.max(width, height);
        // The source itself is returned when it already fits, so callers cannot assume they
        // received a new bitmap.
        if (longest <= max)
            return source;

        // For example, 4000x3000 with max 1000 gives a rate of 0.25 and a 1000x750 result.
        float rate = max / (float) longest;
        return Bitmap.createScaledBitmap(source, Math.round(width * rate), Math.round(height * rate), true);
    }

    // saves into the public pictures folder (plus path); the file's path, or null on failure
    public String saveBitmapToFileCache(Bitmap bitmap, String path, String fileName, Bitmap.CompressFormat format) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), path);
        // mkdirs also creates missing parent folders; if creation fails, nothing is written.
        if (!dir.isDirectory() && !dir.mkdirs())
            return null;

        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A false result from compress returns null, though the file may already exist partly
            // written.
            if (!bitmap.compress(format, 100, out))
                return null;
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, including the early null return.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
