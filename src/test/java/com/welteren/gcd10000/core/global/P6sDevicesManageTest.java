/*
 * Addresses a camera by a "p6s---" id that holds its IP and port, instead of a did, and walks
 * DevicesManage through status, sign-in and device info for it. A port with nothing listening
 * gives the offline status and the camera server's port gives status 1. A wrong password fails and
 * the right one passes before device info is read. Broadcasts are matched on both action and DID,
 * so replies for the two ids can't be confused.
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

import com.welteren.gcd10000.core.SettingListenerByProcotol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import standin.camera.Camera;

/** A "p6s---ip:port" device through DevicesManage as the app calls it, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class P6sDevicesManageTest {

    private final List<Intent> broadcasts = new ArrayList<>();
    private final DevicesManage manage = DevicesManage.getInstance();
    private Camera camera;
    private String id;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingListenerByProcotol.mcontext = app; // the listener outlives the test's Application
        // The camera server is started with its own did, but the test reaches it only through the
        // id built from its port.
        camera = Camera.start("P6SCAM-000002-TESTS", "admin", "secret", 0);
        id = "p6s---127.0.0.1:" + camera.getPort();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"GET_DEVICES_STATE", "RET_AUTH", "RET_DEVICEINFO"}) {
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
        manage.disconnectDevice(id);
        camera.close();
    }

    @Test
    public void statusAndSignInFollowTheDevice() throws Exception {
        int closed;
        // Binding port 0 takes a free port; the socket closes when the block ends, so nothing
        // listens there for checkStatus.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        manage.checkStatus("p6s---127.0.0.1:" + closed);
        assertEquals(2, next("GET_DEVICES_STATE", "p6s---127.0.0.1:" + closed).getIntExtra("status", 0)); // offline
        manage.checkStatus(id);
        // The listening camera reports status 1.
        assertEquals(1, next("GET_DEVICES_STATE", id).getIntExtra("status", 0));
        manage.verification(id, "admin", "wrong");
        // A wrong password yields the result failed rather than no broadcast.
        assertEquals("failed", next("RET_AUTH", id).getStringExtra("result"));
        manage.verification(id, "admin", "secret");
        // The same device then accepts the right password.
        assertEquals("ok", next("RET_AUTH", id).getStringExtra("result"));
        manage.getDeviceInfo(id);
        Intent info = next("RET_DEVICEINFO", id);
        // Model and channel count both come back as strings.
        assertEquals("IPC-StandIn", info.getStringExtra("model"));
        assertEquals("1", info.getStringExtra("channel"));
    }

    /** Waits for the next broadcast of the action for the device and takes it and those before it off the list. */
    private Intent next(String action, String did) throws InterruptedException {
        return poll(() -> {
            for (int i = 0; i < broadcasts.size(); i++) {
                Intent intent = broadcasts.get(i);
                if ((ConstantsCore.PACKAGE_NAME + action).equals(intent.getAction()) && did.equals(intent.getStringExtra("DID"))) {
                    // The match and everything before it leave the list, so later calls see only
                    // newer broadcasts.
                    broadcasts.subList(0, i + 1).clear();
                    return intent;
                }
            }
            return null;
        });
    }

    private static <T> T poll(Supplier<T> value) throws InterruptedException {
        // Idles the main looper and sleeps 10 ms per pass, gives up after 20 seconds and fails on
        // null.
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
