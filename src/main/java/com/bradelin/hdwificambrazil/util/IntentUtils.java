/*
 * Shares an image or video file through the system chooser. Both public methods pass their MIME
 * type to one private sender, which builds an ACTION_SEND intent carrying the file's Uri.
 */
package com.bradelin.hdwificambrazil.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class IntentUtils {

    public static void shareImage(Context context, File file, String title) {
        share(context, file, "image/*", title);
    }

    public static void shareVideo(Context context, File file, String title) {
        share(context, file, "video/*", title);
    }

    /** Opens the system chooser to send the file to another app. */
    private static void share(Context context, File file, String type, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // The chooser shows the title and lets the user pick the receiving app each time.
        context.startActivity(Intent.createChooser(intent, title));
    }
}
