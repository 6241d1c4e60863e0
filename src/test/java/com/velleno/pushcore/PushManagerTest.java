package com.velleno.pushcore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @Test
    public void checkDidValidWantsTypeOneEntryWithAddressAndKey() {
        PushManager push = PushManager.getInstance();
        assertTrue(push.checkDidValid("0,a,b;1,host#1,KEY"));
        assertFalse(push.checkDidValid("1,host,KEY"));
        assertFalse(push.checkDidValid("1,host#1,"));
        assertFalse(push.checkDidValid("2,host#1,KEY"));
    }
}
