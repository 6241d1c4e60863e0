/*
 * Robolectric tests of the push flow against local servers: a camera server, which a system
 * property makes reachable for each device id, and PushServer, which keeps subscriptions and takes
 * alarms. The first test lets the device list sign a device in and checks the subscription that
 * results. The second subscribes directly and follows an alarm through the push services to a
 * stored notice, a sticky event and a notification. The third checks that unsubscribing removes
 * the subscription. Each test uses its own device id, so subscriptions made by other tests do not
 * interfere.
 */
package com.bradelin.hdwificambrazil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.bradelin.hdwificambrazil.add.Base64Util;
import com.bradelin.hdwificambrazil.base.BaseEvent;
import com.bradelin.hdwificambrazil.greendao.GreenDaoUtilsWrapper;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.model.DeviceModel;
import com.greendao.gen.NoticeModel;
import com.torbemex.ppcs_api.ZWDPSService;
import com.velleno.pushcore.PushManager;
import com.welteren.gcd10000.core.global.DevicesManage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.camera.Camera;
import standin.push.PushServer;

/** The push job as the app runs it: subscribe at sign-in, an alarm to a notice, unsubscribe. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /**
     * The Robolectric application, cast to the app's class for its handler.
     */
    private final HdwificambrazilApplication app = (HdwificambrazilApplication) RuntimeEnvironment.getApplication();

    /**
     * Polls up to 200 times at 50 ms, about 10 s, idling the main looper each round so posted UI
     * work runs, and fails unless the condition holds at the end.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Class name of the service an intent resolves to, so services are compared by name.
     */
    private String service(Intent intent) {
        return app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
    }

    @Test
    public void signedInDeviceIsSubscribedAndMarkedRegistered() throws Exception {
        String did = "VIEW-000101-PUSHS";
        Camera camera = Camera.start(did, "admin", "secret", 0);
        // Maps this device id to the local server's address and port for the connection code.
        System.setProperty("ppcs." + did, "127.0.0.1:" + camera.getPort());
        try {
            StartJobTest.startLocal("[" + StartJobTest.saved(did, "secret") + "]"); // the device list signs it in
            // isRegister is expected to turn true once the signed-in device has been subscribed.
            waitFor(() -> DeviceCache.Instance().getDeviceItem(did).isRegister());
        } finally {
            // Runs even when the wait fails, so no session or server is left over for later tests.
            DevicesManage.getInstance().disconnectDevice(did);
            camera.close();
        }
        List<PushServer.Subscription> subs = PushServer.subscriptions(did);
        assertEquals(1, subs.size());
        // The subscription must carry the token the app saved under sub_token.
        assertEquals(PreferenceManager.getDefaultSharedPreferences(app).getString("sub_token", ""), subs.get(0).token);
        assertEquals("DPS", subs.get(0).agent);
        assertEquals("HDCamPro", subs.get(0).app);
    }

    @Test
    public void alarmOfSubscribedDeviceBecomesNoticeAndNotification() throws Exception {
        String did = "VIEW-000102-PUSHS";
        // Adds the device to the cached list without connecting to it; this test needs only a
        // subscription.
        DeviceCache.Instance().getDeviceList().add(new DeviceModel(did));
        PushManager.getInstance().subOrUnSub(app, app.mHandler, "HDCamPro", did, true, "");
        // the DPS service the Application started, and the app's receiving service, running
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ZWDPSService.class.getName(), service(started));
        // Services do not start by themselves under Robolectric, so both are created explicitly
        // from the intent and the class.
        ServiceController<ZWDPSService> dps = Robolectric.buildService(ZWDPSService.class, started).create();
        Robolectric.buildService(HdwificambrazilService.class).create();
        // Clears any sticky event left over, so the one read at the end comes from this alarm.
        EventBus.getDefault().removeStickyEvent(BaseEvent.class);
        try {
            // Exactly one delivery is expected, to the subscription made above; the message is
            // Base64 text with '#'-separated fields, one of them naming this device.
            assertEquals(1, PushServer.postAlarm(did, "Motion", Base64Util.encode(("1#2#DID=" + did + ",0#3").getBytes())));
            waitFor(() -> !GreenDaoUtilsWrapper.queryNoticeListByDeviceId(did, 1, 10).isEmpty());
        } finally {
            dps.destroy(); // ends its receive thread
        }
        NoticeModel notice = GreenDaoUtilsWrapper.queryNoticeListByDeviceId(did, 1, 10).get(0);
        assertEquals(1, (int) notice.getType());
        // removeStickyEvent both returns the event and clears it, leaving nothing for later tests.
        assertEquals(10003, EventBus.getDefault().removeStickyEvent(BaseEvent.class).code);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
        // The notification title is the alarm text passed to postAlarm.
        assertEquals("Motion", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // ZWDPSService keeps the receiving service up through the action the Application gave it
        assertEquals(HdwificambrazilService.class.getName(), service(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void unsubscribeRemovesSubscription() {
        String did = "VIEW-000103-PUSHS";
        PushManager.getInstance().subOrUnSub(app, app.mHandler, "HDCamPro", did, true, "");
        assertEquals(1, PushServer.subscriptions(did).size());
        // The same call with false unsubscribes the id that was subscribed just above.
        PushManager.getInstance().subOrUnSub(app, app.mHandler, "HDCamPro", did, false, "");
        assertTrue(PushServer.subscriptions(did).isEmpty());
    }
}
