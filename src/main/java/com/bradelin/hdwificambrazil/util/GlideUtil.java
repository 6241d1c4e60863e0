package com.bradelin.hdwificambrazil.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GlideUtil {

    /**
     * Writes the bitmap as a JPEG to path, making its folder when missing; returns path, or ""
     * when the file could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        // mkdirs returning false ends the save before any file is opened.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return "";
        }
        // The stream is closed on every path, but a failure after opening can leave a partial or
        // empty file at path.
        try (OutputStream out = new FileOutputStream(file)) {
            // 100 is the highest JPEG quality; compress returns false when it could not encode or
            // write.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return "";
            }
        } catch (IOException e) {
            LogUtil.e(e);
            // The error is only logged; the caller sees just "".
            return "";
        }
        return path;
    }
}
