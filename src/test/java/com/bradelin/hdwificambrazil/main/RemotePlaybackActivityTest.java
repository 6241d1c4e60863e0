/*
 * Drives remote playback under Robolectric against a Camera on loopback, reaching it the way a
 * user does. openPlayback saves a device in prefs, logs in locally and waits for the connection.
 * It then opens playback from the drawer, picks the device's first channel and waits until the add
 * button hides. The tests check the day's records, pause and seek, a day change, and a recording
 * that ends up as an MP4 that VideoActivity plays. A last test backs out with nothing picked; the
 * device tests close their camera at their end.
 */
package com.bradelin.hdwificambrazil.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.CamFileConfig;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.picture.VideoActivity;
import com.bradelin.hdwificambrazil.user.LogingActivity;
import com.bradelin.hdwificambrazil.util.SPUtil;
import com.google.android.material.navigation.NavigationView;
import com.welteren.gcd10000.core.SettingListener;
import com.welteren.gcd10000.core.device.custom.Monitor;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.camera.Camera;

/** Remote (SD card) playback as the user runs it from the drawer, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemotePlaybackActivityTest {

    /**
     * Static, so the field initializer below gives each new test instance its own DID, the first
     * RPLAY01-000001-PBACK.
     */
    private static int cameras;
    private final String did = "RPLAY0" + (++cameras) + "-000001-PBACK";
    private Camera camera;
    private MainActivity main;

    /** From the drawer's playback entry, the device picked; once the day's records came. */
    private ActivityController<RemotePlaybackActivity> openPlayback() throws Exception {
        // Each test calls this itself, so each starts its own camera on a free port.
        camera = Camera.start(did, "admin", "secret", 0);
        System.setProperty("ppcs." + did, "127.0.0.1:" + camera.getPort());
        SettingListener.mcontext = RuntimeEnvironment.getApplication();
        // The saved password secret matches the camera's, so the device connects.
        SPUtil.put("deviceList", "[{\"did\":\"" + did + "\",\"psw\":\"secret\",\"admin\":\"admin\"}]");
        // Re-reads the prefs just written, so the cache holds this device.
        DeviceCache.Instance().init();
        Activity login = Robolectric.buildActivity(LogingActivity.class).setup().get();
        login.findViewById(R.id.tv_login_local).performClick();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Playback is opened only once the device reached state 2.
        waitFor(() -> DeviceCache.Instance().getDeviceItem(did).getState() == 2);

        // the drawer's playback entry; no device is picked yet, so the screen offers to add one
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_share, 0);
        ActivityController<RemotePlaybackActivity> controller =
                Robolectric.buildActivity(RemotePlaybackActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RemotePlaybackActivity playback = controller.get();
        View add = playback.findViewById(R.id.iv_add_monitor);
        // A visible add button means no device has been picked yet.
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        ActivityController<SelectDeviceForRemotePlayBackActivity> picker =
                Robolectric.buildActivity(SelectDeviceForRemotePlayBackActivity.class, shadowOf(playback).getNextStartedActivity()).setup();
        // Playback is paused while the picker is in front, so the resume below runs as on return
        // from it.
        controller.pause();
        ExpandableListView list = picker.get().findViewById(R.id.select_device_list);
        list.expandGroup(0);
        // Flat position 0 is the expanded group, so 1 is its first child.
        list.performItemClick(null, 1, 0); // the device's first channel
        assertTrue(picker.get().isFinishing());
        controller.resume();
        // The add button hides only after playback took the device, which needs the camera's
        // replies.
        waitFor(() -> add.getVisibility() == View.GONE);
        return controller;
    }

    @Test
    public void playbackListsTheDayAndPauseShowsItsState() throws Exception {
        // Taken before openPlayback starts the camera, so it bounds the first record's time from
        // below.
        long started = System.currentTimeMillis();
        // The ENGLISH locale keeps the digits plain for comparison with the screen text.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(started);
        ActivityController<RemotePlaybackActivity> controller = openPlayback();
        RemotePlaybackActivity playback = controller.get();
        View add = playback.findViewById(R.id.iv_add_monitor);

        // playback runs from the day's first record, which began with the camera
        Monitor monitor = playback.findViewById(R.id.single_monitor);
        TextView time = playback.findViewById(R.id.tv_play_back_time);
        // Waits for the monitor to take 320-pixel-wide frames and for the time label to show
        // today.
        waitFor(() -> monitor.m_width == 320 && time.getText().toString().startsWith(day));
        long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(time.getText().toString()).getTime();
        // The label keeps whole seconds, so the bound allows 1 s below started: a start at
        // 12:00:00.700 reads back as 12:00:00.000, 700 ms earlier.
        assertTrue(at >= started - 1000 && at <= System.currentTimeMillis());
        ImageView play = playback.findViewById(R.id.remote_playback_controlbar_play);
        // The first click switches the icon to pause and the second back to play, read through the
        // drawable's resource ID.
        playback.findViewById(R.id.ll_remote_playback_controlbar_play).performClick();
        assertEquals(R.drawable.local_playback_controlbar_pause_white, shadowOf(play.getDrawable()).getCreatedFromResId());
        playback.findViewById(R.id.ll_remote_playback_controlbar_play).performClick();
        assertEquals(R.drawable.local_playback_controlbar_play_white, shadowOf(play.getDrawable()).getCreatedFromResId());

        // a tap on the rule view seeks there; the camera's reply to the un-pause shows playing
        View rule = playback.findViewById(R.id.remote_ruleview);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap at (10, 10), near the rule view's
        // left edge.
        rule.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        rule.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        // The pause icon comes back only after the camera answers, so this waits rather than
        // checks at once.
        waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.local_playback_controlbar_pause_white);

        // an earlier day (the last of last year) in the date dialog closes today's playback: the
        // camera's reply to the close brings back the add button
        time.performClick();
        // The click on the time label opened this dialog, the latest one shown.
        Dialog dates = ShadowDialog.getLatestDialog();
        ((DatePicker) dates.findViewById(R.id.time_selector_date)).updateDate(Integer.parseInt(day.substring(0, 4)) - 1, 11, 31);
        // DatePicker months count from 0, so the 11 above is December: for a year Y the dialog now
        // holds December 31 of Y-1.
        dates.findViewById(R.id.time_selector_ok).performClick();
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        controller.pause().stop().destroy();
        camera.close();
    }

    @Test
    public void recordingBecomesListedMp4ThatVideoActivityPlays() throws Exception {
        ActivityController<RemotePlaybackActivity> controller = openPlayback();
        Monitor monitor = controller.get().findViewById(R.id.single_monitor);
        // Waits for the first decoded frames before recording starts.
        waitFor(() -> monitor.m_yuvDatas != null);
        View record = controller.get().findViewById(R.id.ll_remote_playback_controlbar_record);
        record.performClick();
        // About 2 s of recording, which the duration check below expects to exceed 1000 ms.
        Thread.sleep(2000);
        record.performClick();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_slideshow, 0);
        // Idles so the switch to the video list takes effect.
        shadowOf(Looper.getMainLooper()).idle();
        // get throws NoSuchElementException if no VideoFragment is in the manager.
        View videos = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof VideoFragment).findFirst().get().getView();
        // Laid out at 1080 by 1920 so its RecyclerView makes rows.
        videos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        videos.layout(0, 0, 1080, 1920);
        View row = ((ViewGroup) videos.findViewById(R.id.recyclerView)).getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.local_item_title)).getText().toString();
        // The name, also the assertion message, is expected as the DID, an underscore, and a .mp4
        // ending.
        assertTrue(name, name.startsWith(did + "_") && name.endsWith(".mp4"));
        File mp4 = new File(CamFileConfig.getVideoDir(), name);
        // Waits up to about 20 s for the conversion before the MP4 is read.
        waitFor(() -> !new File(mp4.getPath().replace(".mp4", ".prv")).exists()); // removed once the MP4 is complete
        // jcodec reads the first video track's metadata from the file.
        DemuxerTrackMeta video = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4)).getVideoTracks().get(0).getMeta();
        assertEquals(320, video.getVideoCodecMeta().getSize().getWidth());
        // Total duration is in seconds; times 1000 gives milliseconds, e.g. 2.04 s becomes 2040.
        int length = (int) (video.getTotalDuration() * 1000);
        assertTrue(length > 1000);

        // the row opens VideoActivity, which plays the file once its surface is there
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp4.getPath()), new ShadowMediaPlayer.MediaInfo(length, 0));
        // The media info registered just above gives Robolectric's MediaPlayer this duration for
        // the file's path.
        row.performClick();
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SurfaceView surface = player.get().findViewById(R.id.videoView);
        // Robolectric makes no real surface, so each callback is told by hand that the surface
        // exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The seek bar's maximum equals the registered duration in milliseconds.
        assertEquals(length, ((SeekBar) player.get().findViewById(R.id.videoSeekBar)).getMax());
        player.pause().stop().destroy();
        controller.pause().stop().destroy();
        camera.close();
    }

    @Test
    public void backingOutWithNoDevicePicked() {
        // Built without an intent, so no device is picked.
        ActivityController<RemotePlaybackActivity> controller = Robolectric.buildActivity(RemotePlaybackActivity.class).setup();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.iv_add_monitor).getVisibility());
        // With no device, the record and play clicks must not throw; the test then goes on to the
        // home button.
        controller.get().findViewById(R.id.ll_remote_playback_controlbar_record).performClick(); // nothing to record
        controller.get().findViewById(R.id.ll_remote_playback_controlbar_play).performClick();
        controller.get().findViewById(R.id.home_icon).performClick();
        // The home button closes the screen.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * Up to 400 rounds of a 50 ms sleep then a main-looper idle, about 20 s; unlike StartJobTest's
     * helper, there is no idle after the final check.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
