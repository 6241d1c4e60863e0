package com.bradelin.hdwificambrazil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bradelin.hdwificambrazil.add.AddActivity;
import com.bradelin.hdwificambrazil.add.AddByLanActivity;
import com.bradelin.hdwificambrazil.base.CamFileConfig;
import com.bradelin.hdwificambrazil.main.LivePreviewActivity;
import com.bradelin.hdwificambrazil.main.MainActivity;
import com.bradelin.hdwificambrazil.main.RemotePlaybackActivity;
import com.bradelin.hdwificambrazil.main.VideoFragment;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.google.android.material.navigation.NavigationView;
import com.welteren.gcd10000.core.SettingListenerByProcotol;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.MonitorView;
import com.welteren.gcd10000.core.shake.ShakeManager;
import com.welteren.gcd10000.core.shake.ShakeThread;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import standin.camera.Camera;

/** A "p6s---ip:port" device as a user goes through it: added by its id, online, live, played back, recorded. */
@RunWith(RobolectricTestRunner.class)
public class P6sDeviceJobTest {

    /**
     * Camera server for the current test, started in setUp and closed in tearDown.
     */
    private Camera camera;
    /**
     * Device id the app uses for the server: the p6s prefix plus the loopback address and the
     * server's port.
     */
    private String id;

    @Before
    public void setUp() throws Exception {
        SettingListenerByProcotol.mcontext = RuntimeEnvironment.getApplication(); // it outlives each Application
        // The last argument is 0 and the port is read back with getPort, so no test assumes a
        // fixed port; the password given here is the one the tests save or type.
        camera = Camera.start("P6SCAM-000001-TESTS", "admin", "secret", 0);
        id = "p6s---127.0.0.1:" + camera.getPort();
    }

    @After
    public void tearDown() throws Exception {
        // Ends the app's session with the device before its server is closed.
        DevicesManage.getInstance().disconnectDevice(id);
        camera.close();
        ShakeManager.getInstance().stopShaking(); // the add screen's LAN search
        StartJobTest.waitFor(() -> { // its socket closes within its 5 s receive timeout
            // Binding the search's listen port succeeds only after the search thread has released
            // it, so the next test can start its own search; try-with-resources frees the probe
            // socket at once.
            try (DatagramSocket free = new DatagramSocket(ShakeThread.LISTEN_PORT, InetAddress.getByName("255.255.255.255"))) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    /**
     * Clicks the first view whose text contains the given string resource; if none is on screen,
     * get(0) throws IndexOutOfBoundsException.
     */
    private static void click(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Text of the TextView with the given id inside a list row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Starts the main screen with the device already saved together with its password. It then
     * waits until the cached item reaches state 2, the state that typeIdShowsOnline checks
     * together with the connected label.
     */
    private MainActivity startOnline() throws Exception {
        MainActivity main = StartJobTest.startLocal("[" + StartJobTest.saved(id, "secret") + "]");
        StartJobTest.waitFor(() -> DeviceCache.Instance().getDeviceItem(id).getState() == 2);
        return main;
    }

    @Test
    public void typedIdShowsOnline() throws Exception {
        System.setProperty("hdwificam.search.address", "127.0.0.1"); // the LAN search the add screen starts
        // An empty saved list, so the device typed in below becomes row 0.
        MainActivity main = StartJobTest.startLocal("[]");
        main.findViewById(R.id.home_add).performClick();
        AddActivity add = Robolectric.buildActivity(AddActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        click(add, R.string.add_type_lan);
        AddByLanActivity lan = Robolectric.buildActivity(AddByLanActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        ((EditText) lan.findViewById(R.id.et_name)).setText("Garage");
        ((EditText) lan.findViewById(R.id.et_uid)).setText(id);
        ((EditText) lan.findViewById(R.id.et_psw)).setText("secret");
        // Confirming the form is expected to add the device and close the add screen.
        click(lan, R.string.ok);
        assertTrue(lan.isFinishing());
        // The device connects in the background, so row 0 is read only after its state reaches 2.
        StartJobTest.waitFor(() -> DeviceCache.Instance().getDeviceItem(id).getState() == 2);
        View row = ((ViewGroup) StartJobTest.layOut(main).findViewById(R.id.recyclerView)).getChildAt(0);
        assertEquals(id, text(row, R.id.home_item_did));
        assertEquals("Garage", text(row, R.id.home_item_name));
        assertEquals(main.getString(R.string.connstus_connected), text(row, R.id.home_item_state));
    }

    /** From the device list, the device's live view, once its first cell shows a picture. */
    private LivePreviewActivity openLive(MainActivity main) throws Exception {
        ((ViewGroup) StartJobTest.layOut(main).findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Robolectric does not launch started activities by itself, so the live screen is built
        // from the intent that the row click started.
        LivePreviewActivity live = Robolectric.buildActivity(LivePreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Monitor cell = live.findViewById(MonitorView.MONITOR_ID); // the first cell
        // The wait passes once a decoded frame has reached the cell.
        StartJobTest.waitFor(() -> cell.m_yuvDatas != null);
        assertEquals(320, cell.m_width); // the stand-in's picture
        assertEquals(240, cell.m_height);
        return live;
    }

    /** From the live view, the playback of the device, once it shows a picture. */
    private RemotePlaybackActivity openPlayback(MainActivity main) throws Exception {
        LivePreviewActivity live = openLive(main);
        // This control on the live screen opens remote playback, built below from the intent it
        // started.
        live.findViewById(R.id.ll_port_back).performClick();
        RemotePlaybackActivity playback = Robolectric.buildActivity(RemotePlaybackActivity.class, shadowOf(live).getNextStartedActivity()).setup().get();
        Monitor monitor = playback.findViewById(R.id.single_monitor);
        StartJobTest.waitFor(() -> monitor.m_yuvDatas != null);
        return playback;
    }

    @Test
    public void liveViewGoesOnAfterTheQualityChanges() throws Exception {
        LivePreviewActivity live = openLive(startOnline());
        live.findViewById(R.id.ll_quality).performClick();
        // Picks high quality in the popup that the quality control opened; Robolectric's shadow
        // keeps the latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_quality_high).performClick();
        Monitor cell = live.findViewById(MonitorView.MONITOR_ID);
        Thread.sleep(500); // the stream is reopened with the new quality
        // Clearing the frame after the switch makes the wait below pass only on a frame decoded
        // from the reopened stream.
        cell.m_yuvDatas = null;
        StartJobTest.waitFor(() -> cell.m_yuvDatas != null);
    }

    @Test
    public void playbackListsTheDayAndPlays() throws Exception {
        RemotePlaybackActivity playback = openPlayback(startOnline()); // it plays once the day's records came
        // Playback shows the same 320-pixel-wide picture as live view.
        assertEquals(320, ((Monitor) playback.findViewById(R.id.single_monitor)).m_width);
        TextView clock = playback.findViewById(R.id.tv_play_back_time); // the time of the frame shown
        // Passes once the clock shows a time in the current year; Locale.ENGLISH keeps the
        // formatted year in ASCII digits.
        StartJobTest.waitFor(() -> clock.getText().toString().startsWith(new SimpleDateFormat("yyyy-", Locale.ENGLISH).format(new Date())));
    }

    @Test
    public void playbackRecordingBecomesListedMp4() throws Exception {
        MainActivity main = startOnline();
        RemotePlaybackActivity playback = openPlayback(main);
        // The first click starts recording the playback, and the second click, two seconds later,
        // stops it.
        playback.findViewById(R.id.ll_remote_playback_controlbar_record).performClick();
        Thread.sleep(2000);
        playback.findViewById(R.id.ll_remote_playback_controlbar_record).performClick();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_slideshow, 0);
        shadowOf(Looper.getMainLooper()).idle();
        StartJobTest.layOut(main);
        VideoFragment videos = (VideoFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoFragment).findFirst().get();
        // The first row of the videos list is expected to be the recording, named after the device
        // id.
        String name = text(((ViewGroup) videos.getView().findViewById(R.id.recyclerView)).getChildAt(0), R.id.local_item_title);
        assertTrue(name, name.startsWith(id + "_") && name.endsWith(".mp4"));
        File mp4 = new File(CamFileConfig.getVideoDir(), name);
        // The .prv file has the MP4's path with only the extension changed.
        File prv = new File(mp4.getPath().replace(".mp4", ".prv"));
        StartJobTest.waitFor(() -> !prv.exists()); // removed once the MP4 file is complete
        // jcodec reads the finished file back, so its tracks are checked as stored rather than as
        // the app reports them.
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4));
        DemuxerTrackMeta video = demuxer.getVideoTracks().get(0).getMeta();
        assertEquals(320, video.getVideoCodecMeta().getSize().getWidth());
        assertTrue(video.getTotalFrames() > 10); // two seconds at 25 frames a second
        assertEquals(1, demuxer.getAudioTracks().size()); // the playback's sound
    }
}
