/*
 * Connects and signs in to a local camera server through DevicesManage, then runs a Wi-Fi get and
 * set round trip to check that non-ASCII text reaches the camera and comes back whole. A receiver
 * collects the core's broadcasts for four actions. next waits for one action and trims the list,
 * so each step reads only broadcasts that came after the one before.
 */
package com.welteren.gcd10000.core.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.welteren.gcd10000.core.SettingListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import standin.camera.Camera;

/** A command through DevicesManage as the app calls it, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DevicesManageTest {

    /**
     * Makes each did unique: the first is VIEW-000001-TESTS.
     */
    private static int cameras;
    private final List<Intent> broadcasts = new ArrayList<>();
    private String did;
    private Camera camera;
    private DevicesManage manage;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication(); // its initSDK has set the core up
        SettingListener.mcontext = app; // the listener outlives the test's Application
        manage = DevicesManage.getInstance();
        did = "VIEW-00000" + (++cameras) + "-TESTS";
        camera = Camera.start(did, "admin", "secret", 0);
        // Pairs the did with the camera server's loopback port.
        System.setProperty("ppcs." + did, "127.0.0.1:" + camera.getPort());
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"GET_DEVICES_STATE", "RET_AUTH", "RET_GET_WIFI_INFO",
                "RET_SET_WIFI_INFO"}) {
            // Each action is the core's package prefix plus the name that next is later called
            // with.
            filter.addAction(ConstantsCore.PACKAGE_NAME + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Disconnects before the camera server closes.
        manage.disconnectDevice(did);
        camera.close();
    }

    @Test
    public void commandWithNonAsciiTextArrivesWhole() throws Exception {
        login();
        // The reply brings the mac and random values that the set call sends back.
        manage.getWifiInfo(did, "");
        Intent info = next("RET_GET_WIFI_INFO");
        // Both the SSID and the password hold characters outside ASCII, in two scripts.
        manage.setWifiInfo(did, info.getStringExtra("mac"), "Café 咖啡", info.getStringExtra("random"), "pässword");
        assertEquals("Café 咖啡", next("RET_SET_WIFI_INFO").getStringExtra("ssid"));
    }

    /** Connects and signs in as the device list does. */
    private void login() throws InterruptedException {
        manage.checkStatus(did);
        next("GET_DEVICES_STATE");
        manage.verification(did, "admin", "secret");
        // A result other than ok fails the test before any command is sent.
        assertEquals("ok", next("RET_AUTH").getStringExtra("result"));
    }

    /** Waits for the next broadcast of the action and takes it and those before it off the list. */
    private Intent next(String action) throws InterruptedException {
        Intent intent = poll(() -> {
            for (int i = 0; i < broadcasts.size(); i++) {
                // Actions are compared with the prefix added, as they were registered.
                if ((ConstantsCore.PACKAGE_NAME + action).equals(broadcasts.get(i).getAction())) {
                    Intent found = broadcasts.get(i);
                    // With state, auth and wifi broadcasts queued, next("RET_AUTH") returns the
                    // second and leaves only the wifi one.
                    broadcasts.subList(0, i + 1).clear();
                    return found;
                }
            }
            return null;
        });
        // Replies name the device under DID or under deviceId; either way it must be this test's
        // did.
        assertEquals(did, intent.hasExtra("DID") ? intent.getStringExtra("DID") : intent.getStringExtra("deviceId"));
        return intent;
    }

    private static <T> T poll(Supplier<T> value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        T got;
        while ((got = value.get()) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(got);
        return got;
    }
}
