package com.torbemex.ppcs_api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.velleno.pushcore.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.push.PushServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app's Application is not in the build yet
public class ZWDPSServiceTest {

    private static final String DID = "VIEW-054321-EDCBA";

    @Test
    public void alarmOfSubscribedDeviceIsBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Handler handler = new Handler(Looper.getMainLooper());
        PushManager.getInstance().init(app, handler);
        PushManager.getInstance().subOrUnSub(app, handler, "HDCamPro", DID, true, "");
        final List<Intent> pushes = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pushes.add(intent);
            }
        }, new IntentFilter(DPS_CONSTANTS.PUSH_SUCCESS), Context.RECEIVER_NOT_EXPORTED);
        ServiceController<ZWDPSService> service = Robolectric.buildService(ZWDPSService.class).create();

        assertEquals(1, PushServer.postAlarm(DID, DID, "YWxhcm0="));
        for (int i = 0; i < 100 && pushes.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(DID, pushes.get(0).getStringExtra("content"));
        assertEquals("YWxhcm0=", pushes.get(0).getStringExtra("payload"));

        Thread receive = service.get().readthread;
        service.destroy();
        receive.join(5000);
    }
}
