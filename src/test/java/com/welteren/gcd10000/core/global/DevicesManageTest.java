package com.welteren.gcd10000.core.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;

import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.SettingListener;
import com.welteren.gcd10000.core.entity.RecordListVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import standin.camera.Camera;

/** The device jobs through DevicesManage as the app calls them, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DevicesManageTest {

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
        System.setProperty("ppcs." + did, "127.0.0.1:" + camera.getPort());
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"GET_DEVICES_STATE", "RET_AUTH", "RET_DEVICEINFO", "GET_SET_CONFIG_BY_HTTP",
                "RET_GET_WIFI_INFO", "RET_SET_WIFI_INFO"}) {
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
        manage.disconnectDevice(did);
        camera.close();
    }

    @Test
    public void checkStatusConnectsAndVerificationChecksPassword() throws Exception {
        manage.checkStatus(did);
        assertEquals(1, next("GET_DEVICES_STATE").getIntExtra("status", 0));
        manage.verification(did, "admin", "wrong");
        assertEquals("failed", next("RET_AUTH").getStringExtra("result"));
        manage.verification(did, "admin", "secret");
        assertEquals("ok", next("RET_AUTH").getStringExtra("result"));
    }

    @Test
    public void getDeviceInfoGivesChannelCount() throws Exception {
        login();
        manage.getDeviceInfo(did);
        assertEquals("1", next("RET_DEVICEINFO").getStringExtra("channel")); // the stand-in has one channel
    }

    @Test
    public void openVideoStreamDecodesFramesForListener() throws Exception {
        login();
        AtomicReference<int[]> frame = new AtomicReference<>();
        AtomicReference<byte[]> picture = new AtomicReference<>();
        IAVListener listener = new AVListener() {
            @Override
            public void updateMoreYUVFrame(String d, int channel, byte[] yuv, int width, int height, int bitrate, String key) {
                picture.set(yuv.clone());
                frame.set(new int[]{channel, width, height});
            }
        };
        manage.regAVListener(did, 0, listener);
        manage.openVideoStream(did, "0", "5", "yes");
        int[] got;
        try {
            got = poll(frame::get);
        } finally {
            manage.closeVideoStream(did, "0"); // its reader would outlive the session
        }
        assertEquals(0, got[0]);
        assertEquals(320, got[1]); // the stand-in's /Streams/1 size
        assertEquals(240, got[2]);
        byte[] yuv = picture.get();
        // the top row is the stand-in's grey ramp: dark on the left, light on the right
        assertTrue((yuv[0] & 0xFF) < 40);
        assertTrue((yuv[319] & 0xFF) > 150);
    }

    @Test
    public void cmd902PutChangesWhatGetReturns() throws Exception {
        login();
        manage.cmd902(did, "GET /Images/1/Color", "color");
        Intent first = next("GET_SET_CONFIG_BY_HTTP");
        assertEquals("color", first.getStringExtra("tag"));
        assertTrue(first.getStringExtra("http").contains("<Brightness>50</Brightness>"));
        manage.cmd902(did, "PUT /Images/1/Color\r\n\r\n<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
                + "<Color Version=\"1.0\"><Brightness>80</Brightness></Color>", "");
        assertTrue(next("GET_SET_CONFIG_BY_HTTP").getStringExtra("http").contains("<StatusCode>0</StatusCode>"));
        manage.cmd902(did, "GET /Images/1/Color", "");
        String http = next("GET_SET_CONFIG_BY_HTTP").getStringExtra("http");
        assertTrue(http.contains("<Brightness>80</Brightness>"));
        assertTrue(http.contains("<Contrast>50</Contrast>"));
    }

    @Test
    public void commandWithNonAsciiTextArrivesWhole() throws Exception {
        login();
        manage.getWifiInfo(did, "");
        Intent info = next("RET_GET_WIFI_INFO");
        manage.setWifiInfo(did, info.getStringExtra("mac"), "Café 咖啡", info.getStringExtra("random"), "pässword");
        assertEquals("Café 咖啡", next("RET_SET_WIFI_INFO").getStringExtra("ssid"));
    }

    @Test
    public void getRecordInfoByDayListsTodaysRecords() throws Exception {
        login();
        Date now = new Date();
        AtomicReference<List<RecordListVO>> records = new AtomicReference<>();
        manage.getRecordInfoByDay(did, "0", "all", new SimpleDateFormat("yyyy", Locale.ENGLISH).format(now),
                new SimpleDateFormat("M", Locale.ENGLISH).format(now), new SimpleDateFormat("d", Locale.ENGLISH).format(now),
                new DevRetCallback.GetRecordInfoByDayListener() {
                    @Override
                    public void onSuccess(List<RecordListVO> list) {
                        records.set(list);
                    }

                    @Override
                    public void onFail() {
                        records.set(null);
                    }
                });
        List<RecordListVO> list = poll(records::get);
        assertEquals(1, list.size()); // the stand-in has recorded since it started
        String today = new SimpleDateFormat("yyyyMMdd ", Locale.ENGLISH).format(now);
        assertTrue(list.get(0).getStart_time().startsWith(today));
        assertTrue(list.get(0).getEnd_time().startsWith(today));
        assertEquals("timing", list.get(0).getType());
    }

    /** Connects and signs in as the device list does. */
    private void login() throws InterruptedException {
        manage.checkStatus(did);
        next("GET_DEVICES_STATE");
        manage.verification(did, "admin", "secret");
        assertEquals("ok", next("RET_AUTH").getStringExtra("result"));
    }

    /** Waits for the next broadcast of the action and takes it and those before it off the list. */
    private Intent next(String action) throws InterruptedException {
        Intent intent = poll(() -> {
            for (int i = 0; i < broadcasts.size(); i++) {
                if ((ConstantsCore.PACKAGE_NAME + action).equals(broadcasts.get(i).getAction())) {
                    Intent found = broadcasts.get(i);
                    broadcasts.subList(0, i + 1).clear();
                    return found;
                }
            }
            return null;
        });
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

    private abstract static class AVListener implements IAVListener {
        @Override
        public void updateAVInfo(String did, int videoType, int audioType, int cnt, String way) {
        }

        @Override
        public void updateMoreVFrame(String did, int channel, Bitmap bitmap) {
        }

        @Override
        public void updateMoreDataAVInfo(String did, int channel, byte[] data, int dataLength, int frameType, int width,
                                         int height, int startCodeLen, int codecId) {
        }

        @Override
        public void updateMoreDataAVInfoDate(String did, int channel, int timestamp, byte reserved) {
        }
    }
}
