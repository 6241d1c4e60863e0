/*
 * Checks the byte form of a default ShakePacket.
 */
package com.welteren.gcd10000.core.shake;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the packet needs none of the app's start-up
public class ShakePacketTest {

    @Test
    public void searchBroadcastIsTypeIdFlagsSequence() {
        // A fresh packet's toBytes must give exactly these eight bytes, so a change to the field
        // order, sizes or default values fails here.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 2, 91}, ShakePacket.toBytes(new ShakePacket()));
    }
}
