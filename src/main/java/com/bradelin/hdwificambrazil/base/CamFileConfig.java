package com.bradelin.hdwificambrazil.base;

import com.bradelin.hdwificambrazil.HdwificambrazilApplication;

import java.io.File;

/**
 * The folders, under the app's own storage, that hold recordings, pictures and the devices'
 * thumbnails; init makes them.
 */
public class CamFileConfig {
    private static String rootDir;

    /**
     * Must run before any getter, or the getters' paths start with "null".
     */
    public static void init() {
        File root = HdwificambrazilApplication.Instance().getExternalFilesDir(null);
        // Null when shared storage is unavailable; app-internal storage is used then.
        if (root == null) {
            root = HdwificambrazilApplication.Instance().getFilesDir();
        }
        rootDir = root.getAbsolutePath();
        // mkdirs leaves existing folders as they are.
        new File(getVideoDir()).mkdirs();
        new File(getImageDir()).mkdirs();
        new File(getDeviceImageDir()).mkdirs();
    }

    public static String getVideoDir() {
        return rootDir + "/video";
    }

    public static String getImageDir() {
        return rootDir + "/image";
    }

    public static String getDeviceImageDir() {
        return rootDir + "/device";
    }
}
