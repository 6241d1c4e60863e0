package com.velleno.pushcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.torbemex.ppcs_api.ZWDPSService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.push.PushServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app's Application is not in the build yet
public class PushManagerTest {

    private static final String DID = "VIEW-012345-ABCDE";

    private final List<String> got = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            got.add(msg.what + ":" + msg.getData().getString("sub_did"));
        }
    };

    @Test
    public void initTakesDpsTokenThenSubscribesAndUnsubscribesDevice() {
        Application app = RuntimeEnvironment.getApplication();
        PushManager.getInstance().init(app, handler);
        shadowOf(Looper.getMainLooper()).idle();
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString(PushConstants.TOKEN_SAVE_NAME, "");
        assertEquals(32, token.length());
        assertEquals(PushConstants.INIT_SUCCESS + ":null", got.get(0));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ZWDPSService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);

        PushManager.getInstance().subOrUnSub(app, handler, "HDCamPro", DID, true, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PushConstants.SUB_SUCCESS + ":" + DID, got.get(1));
        List<PushServer.Subscription> subs = PushServer.subscriptions(DID);
        assertEquals(1, subs.size());
        assertEquals(token, subs.get(0).token);
        assertEquals("DPS", subs.get(0).agent);
        assertEquals("HDCamPro", subs.get(0).app);

        PushManager.getInstance().subOrUnSub(app, handler, "HDCamPro", DID, false, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PushConstants.SUB_SUCCESS + ":" + DID, got.get(2));
        assertTrue(PushServer.subscriptions(DID).isEmpty());
    }

    @Test
    public void checkDidValidWantsTypeOneEntryWithAddressAndKey() {
        PushManager push = PushManager.getInstance();
        assertTrue(push.checkDidValid("0,a,b;1,host#1,KEY"));
        assertFalse(push.checkDidValid("1,host,KEY"));
        assertFalse(push.checkDidValid("1,host#1,"));
        assertFalse(push.checkDidValid("2,host#1,KEY"));
    }
}
