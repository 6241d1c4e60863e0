package com.bradelin.hdwificambrazil.util;

import java.util.UUID;

public class DeviceUtil {
    private static final String KEY = "deviceId";

    /**
     * An id for this installation, made once and kept in the preferences; sent as "mid" on login.
     */
    public static String getDeviceID() {
        // The stored value must be a String, or this cast throws.
        String id = (String) SPUtil.get(KEY, "");
        if (StringUtil.isEmpty(id)) {
            // 32 hex characters: the 36-character UUID without its 4 dashes. Clearing the
            // preferences makes a new id.
            id = UUID.randomUUID().toString().replace("-", "");
            SPUtil.put(KEY, id);
        }
        return id;
    }
}
