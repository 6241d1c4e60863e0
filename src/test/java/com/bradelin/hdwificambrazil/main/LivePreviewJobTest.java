/*
 * Exercises the live preview under Robolectric, from opening a camera's stream to the local
 * pictures and recordings it saves. setUp gives each test a fresh device id and a Camera for it,
 * signs in locally, and waits until the cached device's state reads 2. openLiveAndPickDevice opens
 * the live grid from the drawer, taps its first cell and picks the device. The tests then
 * snapshot, record, stop all or play all, and read the results back through MainActivity's gallery
 * and slideshow lists. Frames arrive on other threads, so waitFor alternates short sleeps with
 * draining the main looper, and tearDown disconnects the device before closing its camera.
 */
package com.bradelin.hdwificambrazil.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.picture.PicturePreviewActivity;
import com.bradelin.hdwificambrazil.user.LogingActivity;
import com.bradelin.hdwificambrazil.util.SPUtil;
import com.google.android.material.navigation.NavigationView;
import com.welteren.gcd10000.core.SettingListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.MonitorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.camera.Camera;

/** Live preview and the local pictures and recordings it makes, driven from the screens. */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewJobTest {

    /**
     * Counts tests across the JVM so each gets its own device id; it is static because JUnit
     * builds a new instance for every test.
     */
    private static int cameras;
    private String did;
    private Camera camera;
    private MainActivity main;
    /**
     * Set only by openLiveAndPickDevice, as is cell, so a test must call that helper before it
     * reads either.
     */
    private ActivityController<LivePreviewActivity> live;
    private Monitor cell;

    /**
     * Runs every task now queued on the main looper; under Robolectric's paused looper, posted UI
     * work waits until this is called.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks up to 200 times, 50 ms apart (about 10 s), idling the main looper between checks; the
     * final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        SettingListener.mcontext = RuntimeEnvironment.getApplication(); // the listener outlives the test's Application
        // The count of 19 holds only while the counter is one digit: with cameras at 1 this is
        // "LIVEPV-000301-TESTS", and a tenth test in one JVM would give 20 characters.
        did = "LIVEPV-00030" + (++cameras) + "-TESTS"; // 19 characters: a recording's name starts with it
        camera = Camera.start(did, "admin", "secret", 0);
        // Records the camera's loopback address and port under a "ppcs." property keyed by the
        // device id, before the device list is loaded.
        System.setProperty("ppcs." + did, "127.0.0.1:" + camera.getPort());
        // DeviceCache.init on the next line reads this one-device list, so the list must be stored
        // first.
        SPUtil.put("deviceList", "[{\"did\":\"" + did + "\",\"psw\":\"secret\",\"admin\":\"admin\"}]");
        DeviceCache.Instance().init();
        LogingActivity login = Robolectric.buildActivity(LogingActivity.class).setup().get();
        login.findViewById(R.id.tv_login_local).performClick();
        // Local sign-in starts MainActivity; the started intent is replayed to build it.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        waitFor(() -> DeviceCache.Instance().getDeviceItem(did).getState() == 2);
    }

    @After
    public void tearDown() {
        DevicesManage.getInstance().disconnectDevice(did);
        camera.close();
    }

    /**
     * Fires a drawer item as if the user chose it, then idles so the fragment change or activity
     * start it posts is applied.
     */
    private void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** From the drawer, the empty cell of the live grid is given the device in the picker. */
    private void openLiveAndPickDevice() {
        drawer(R.id.nav_live_preview);
        live = Robolectric.buildActivity(LivePreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        cell = (Monitor) live.get().findViewById(MonitorView.MONITOR_ID); // cell 0
        long now = SystemClock.uptimeMillis();
        // A down and an up at (5,5), 50 ms apart, make one tap on the cell.
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Moving the looper clock on lets the single-tap callback fire, and that callback starts
        // the device picker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // past the double-tap wait
        Intent pick = shadowOf(live.get()).getNextStartedActivity();
        SelectDeviceForRemotePlayBackActivity picker = Robolectric.buildActivity(SelectDeviceForRemotePlayBackActivity.class, pick).setup().get();
        ExpandableListView devices = picker.findViewById(R.id.select_device_list);
        // Clicks the first row, this test's only device; the assert below proves the choice closed
        // the picker.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        assertTrue(picker.isFinishing());
        // Pausing and resuming the live screen replays the return from the picker.
        live.pause().resume();
    }

    /** The list fragment the drawer item shows, laid out. */
    private View list(int item) {
        drawer(item);
        View shown = null;
        for (Object fragment : main.getSupportFragmentManager().getFragments()) {
            // Keeps the last visible LocalListFragment; if none is visible, shown stays null and
            // measure throws.
            if (fragment instanceof LocalListFragment && !((LocalListFragment<?>) fragment).isHidden()) {
                shown = ((LocalListFragment<?>) fragment).getView();
            }
        }
        // A layout at 1080x1920 makes the RecyclerView create its rows; without it, getChildAt(0)
        // in firstRow returns null.
        shown.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        shown.layout(0, 0, 1080, 1920);
        return shown;
    }

    private View firstRow(int item) {
        return ((RecyclerView) list(item).findViewById(R.id.recyclerView)).getChildAt(0);
    }

    @Test
    public void streamReachesMonitorAndSnapshotLandsInScreenshots() throws Exception {
        openLiveAndPickDevice();
        // A set YUV buffer on the cell means at least one frame has been decoded.
        waitFor(() -> cell.m_yuvDatas != null);
        assertEquals(320, cell.m_width); // the stand-in's picture
        assertEquals(240, cell.m_height);

        live.get().findViewById(R.id.ll_capture).performClick();
        View row = firstRow(R.id.nav_gallery);
        assertEquals(did, ((TextView) row.findViewById(R.id.local_item_title)).getText().toString());
        ImageView thumbnail = row.findViewById(R.id.local_item_image);
        // Waits for a decoded bitmap that was not made from the default device image, i.e. the
        // saved snapshot itself.
        waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                && shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.home_device_default);
        // Tapping the row starts PicturePreviewActivity, which is built from that intent.
        row.performClick();
        ImageView shown = Robolectric.buildActivity(PicturePreviewActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get().findViewById(R.id.img);
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable);
        assertEquals(320, shown.getDrawable().getIntrinsicWidth()); // the picture, not the error image
        assertEquals(240, shown.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void recordingPlaysBackInPrvVideoPlayActivity() throws Exception {
        openLiveAndPickDevice();
        waitFor(() -> cell.m_yuvDatas != null);
        live.get().findViewById(R.id.ll_record).performClick();
        Thread.sleep(1500); // the recording starts at the I-frame the record button asks for
        live.get().findViewById(R.id.ll_record).performClick();
        idle();

        View row = firstRow(R.id.nav_slideshow);
        assertTrue(((TextView) row.findViewById(R.id.local_item_title)).getText().toString().startsWith(did));
        row.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PrvVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        ActivityController<PrvVideoPlayActivity> player = Robolectric.buildActivity(PrvVideoPlayActivity.class, play).setup();
        Monitor screen = player.get().findViewById(R.id.localplayback_monitor);
        try {
            waitFor(() -> screen.m_yuvDatas != null);
            long now = SystemClock.uptimeMillis();
            long tapped = System.currentTimeMillis();
            // Two taps 100 ms apart; the elapsed-time assert below proves dispatch returns within
            // 300 ms, so the zoom does not block the caller.
            for (int tap = 0; tap < 2; tap++) { // a double tap zooms in while the touch thread goes on
                screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * tap, MotionEvent.ACTION_DOWN, 5, 5, 0));
                screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * tap + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            }
            assertTrue(System.currentTimeMillis() - tapped < 300);
            // The renderer's rate reaching 25 shows that playback of the file is under way.
            waitFor(() -> screen.glRenderer.m_rate == 25);
        } finally {
            player.pause().stop().destroy(); // stops the file reader
        }
        // Frame size is read after destroy; it keeps the last decoded frame's values.
        assertEquals(320, screen.m_width);
        assertEquals(240, screen.m_height);
    }

    @Test
    public void stopAllWhileRecordingKeepsTheRecordingAndPlayAllReopensTheStream() throws Exception {
        openLiveAndPickDevice();
        waitFor(() -> cell.m_yuvDatas != null);
        live.get().findViewById(R.id.ll_record).performClick();
        Thread.sleep(1500);
        // Stop all while recording must still close and keep the file, which the slideshow row
        // then shows.
        live.get().findViewById(R.id.ll_all_stop).performClick();
        idle();
        View row = firstRow(R.id.nav_slideshow);
        assertTrue(((TextView) row.findViewById(R.id.local_item_title)).getText().toString().startsWith(did));

        // Clears the buffer so that the wait below can only pass on a frame decoded after play
        // all.
        cell.m_yuvDatas = null;
        live.get().findViewById(R.id.ll_all_stop).performClick(); // the same button now plays all
        waitFor(() -> cell.m_yuvDatas != null);
    }

    @Test
    public void snapshotBeforeAnyFrameFailsAndStoresNoPicture() throws Exception {
        camera.close(); // the device stays listed online, but no frame will come
        openLiveAndPickDevice();
        // With no frame decoded yet, the capture must fail rather than save a picture.
        live.get().findViewById(R.id.ll_capture).performClick();
        RecyclerView rows = list(R.id.nav_gallery).findViewById(R.id.recyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) { // other tests' pictures may be listed
            TextView title = rows.getChildAt(i).findViewById(R.id.local_item_title);
            assertTrue(title == null || !did.equals(title.getText().toString()));
        }
    }
}
