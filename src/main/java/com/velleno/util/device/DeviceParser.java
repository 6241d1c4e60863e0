package com.velleno.util.device;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a decoded device string into entries. Entries are separated by ';' and hold
 * "type,address,key"; a missing field stays null, and the key keeps any further ','.
 * "1,host#port,KEY;2,other,K2" gives two entries.
 */
public class DeviceParser {

    public static List<DeviceEntry> parse(String text) {
        List<DeviceEntry> entries = new ArrayList<>();
        // A null text gives an empty list, never null.
        if (text == null) {
            return entries;
        }
        for (String item : text.split(";")) {
            // Blank items, as from a trailing ';' or ";;", are skipped.
            if (item.trim().length() == 0) {
                continue;
            }
            // Limit 3 keeps later commas in the key: "1,a,b,c" gives key "b,c".
            String[] fields = item.trim().split(",", 3);
            entries.add(new DeviceEntry(fields[0], fields.length > 1 ? fields[1] : null,
                    fields.length > 2 ? fields[2] : null));
        }
        return entries;
    }
}
