/*
 * Checks cloud playback through DevicesManage against a local cloud server holding two recordings
 * on one day, half an hour apart. Results come back through an ObsRetListener whose callbacks only
 * store their argument, and poll pumps the main looper until one is set. The playback test chains
 * the calls in order: the day's list, the I-frame lookup for a time, prepare with the returned
 * file URL, start, then stop and unregister.
 */
package com.welteren.gcd10000.core.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.entity.RecordListVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import standin.cloud.CloudServer;

/** Cloud playback through DevicesManage's obs calls, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DevicesManageObsTest {

    private static final String DEVICE = "1001"; // obsPlaybackPrepare parses the device id as a number
    /**
     * Parses in the JVM's default time zone, so the recording times are local times.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.ENGLISH);
    private static CloudServer cloud;
    /**
     * Start times in epoch milliseconds, shared by every test along with the server.
     */
    private static long first;
    private static long second;

    private final DevicesManage manage = DevicesManage.getInstance();
    /**
     * These three each hold the last value their callback passed, null until it has run.
     */
    private final AtomicReference<List<RecordListVO>> records = new AtomicReference<>();
    private final AtomicReference<OBS_FILE> file = new AtomicReference<>();
    private final AtomicReference<String> month = new AtomicReference<>();
    private final ObsRetListener listener = new ObsRetListener() {
        @Override
        public void retObsRecordList(List<RecordListVO> recordList) {
            records.set(recordList);
        }

        @Override
        public void retObsFile(OBS_FILE obsFile) {
            file.set(obsFile);
        }

        @Override
        public void getInfoByMonth(String days) {
            month.set(days);
        }
    };

    @Before
    public void setUp() throws Exception {
        if (cloud == null) { // once a process: the core keeps the first storage client it is given
            cloud = CloudServer.start(0);
            // The credentials set on ObsOkhttpManager below must match this account.
            cloud.addAccount("viewer@example.com", "secret");
            first = TIME.parse("20240205 100000").getTime();
            second = TIME.parse("20240205 103000").getTime();
            cloud.addRecording(DEVICE, "0", "0", first, first + 5000); // I-frames at 0, 2 and 4 s
            // A second, one-second recording, so playback has a next file to run into.
            cloud.addRecording(DEVICE, "0", "0", second, second + 1000);
        }
        ObsOkhttpManager.userName = "viewer@example.com";
        ObsOkhttpManager.passwd = "secret";
        // Points the core at the server again for each test.
        manage.initObsServerIp(cloud.getUrl());
    }

    @Test
    public void recordListOfDayArrivesAtListener() throws Exception {
        // The whole day is asked for, so both recordings come back, earliest first.
        manage.obsGetRecordInfoByDay(DEVICE, "0", "0", "20240205 000000", "20240205 235959", 0, listener);
        List<RecordListVO> list = poll(records::get);
        assertEquals(2, list.size());
        // Start and end times come back as epoch-millisecond strings.
        assertEquals(String.valueOf(first), list.get(0).getStart_time());
        assertEquals(String.valueOf(first + 5000), list.get(0).getEnd_time());
        assertEquals(String.valueOf(second), list.get(1).getStart_time());
    }

    @Test
    public void monthCalendarListsStoredDay() throws Exception {
        // The default zone's offset at the first recording, in milliseconds and as text, so the
        // month is split into days in the same zone TIME parsed in.
        String utc = String.valueOf(TimeZone.getDefault().getOffset(first));
        manage.obsGetRecordInfoByMonth(DEVICE, "0", "0", "2024", "02", utc, listener);
        assertEquals("00001000000000000000000000000", poll(month::get)); // 29 days, the 5th recorded
    }

    @Test
    public void playbackFromIndexDecodesFramesForListener() throws Exception {
        manage.obsGetRecordInfoByDay(DEVICE, "0", "0", "20240205 000000", "20240205 235959", 0, listener);
        poll(records::get);
        // Asks for the I-frame at the time 4 s after the first recording's start, within the same
        // day range.
        manage.obsGetIFrameByTime(DEVICE, "0", "0", "20240205 100004", "20240205 000000", "20240205 235959", 0, listener);
        OBS_FILE start = poll(file::get);
        // beginTime is the start of the recording the I-frame is in.
        assertEquals(first, start.beginTime);
        assertTrue(start.pos > 0); // the I-frame 4 s in
        AtomicReference<byte[]> picture = new AtomicReference<>();
        AtomicReference<int[]> size = new AtomicReference<>();
        // The first and the latest timestamp seen, in seconds; compareAndSet keeps only the first
        // value.
        AtomicReference<Integer> firstSecond = new AtomicReference<>();
        AtomicReference<Integer> lastSecond = new AtomicReference<>();
        manage.obsRegAVListener(DEVICE, 0, new AVListener() {
            @Override
            public void updateMoreDataAVInfoDate(String did, int channel, int timestamp, byte reserved) {
                firstSecond.compareAndSet(null, timestamp);
                lastSecond.set(timestamp);
            }

            @Override
            public void updateMoreYUVFrame(String did, int channel, byte[] yuv, int width, int height, int bitrate, String key) {
                picture.compareAndSet(null, yuv.clone());
                size.compareAndSet(null, new int[]{width, height});
            }
        });
        // Prepare returns 0 once the file URL is accepted.
        assertEquals(0, manage.obsPlaybackPrepare(DEVICE, start.fileUrl));
        manage.obsPlaybackStart(DEVICE, "0");
        try {
            // Playback starts at the 4 s I-frame, so its first timestamp is the recording's start
            // second plus 4.
            assertEquals(first / 1000 + 4, (long) poll(firstSecond::get));
            // poll only stops on non-null, so the condition yields true or null; it holds once a
            // timestamp reaches the second recording's start second.
            poll(() -> lastSecond.get() != null && lastSecond.get() >= second / 1000 ? true : null); // on into the next file
        } finally {
            // The finally stops playback and drops the listener even when a wait fails.
            manage.obsPlaybackStop(DEVICE, "0");
            manage.obsUnregAVListener();
        }
        // Only the first decoded frame's size and picture were kept.
        assertEquals(320, size.get()[0]);
        assertEquals(240, size.get()[1]);
        byte[] yuv = picture.get();
        // the top row is the stand-in's grey ramp: dark on the left, light on the right
        assertTrue((yuv[0] & 0xFF) < 40);
        assertTrue((yuv[319] & 0xFF) > 150);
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

    /**
     * Empty bodies for the callbacks the test ignores, so the anonymous listener overrides only
     * the two it records.
     */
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
    }
}
