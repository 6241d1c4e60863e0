/*
 * Drives each device settings screen as a user would and checks what reaches a Camera whose
 * settings are read and written with 902 GET and PUT commands. signIn registers
 * MyBroadcastReceiver for the state, auth and device-info actions, adds a DeviceModel directly to
 * DeviceCache, and polls until its state reads 2. tearDown disconnects the device and closes the
 * camera. Screens are opened with the did extra and driven by tapping views found by their shown
 * text. Results are checked through the screen's own fields or through stored, which sends a GET
 * and waits for the GET_SET_CONFIG_BY_HTTP broadcast that carries the reply. Every wait goes
 * through poll, which idles the main looper between checks for up to 20 seconds.
 */
package com.bradelin.hdwificambrazil.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.model.DeviceModel;
import com.bradelin.hdwificambrazil.model.MyBroadcastReceiver;
import com.bradelin.hdwificambrazil.setting.advanced.SDCardSettingActivity;
import com.bradelin.hdwificambrazil.setting.advanced.SystemSettingActivity;
import com.bradelin.hdwificambrazil.setting.advanced.TimingCaptureSettingActivity;
import com.bradelin.hdwificambrazil.setting.advanced.VideotapeSettingActivity;
import com.bradelin.hdwificambrazil.setting.advanced.WiredSettingActivity;
import com.bradelin.hdwificambrazil.util.ToastUtil;
import com.contrarywind.view.WheelView;
import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.SettingListener;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import standin.camera.Camera;

/** The device settings screens as a user drives them, against the camera stand-in's 902 store. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingScreensTest {

    /**
     * Robolectric property for real Spinner selection; signIn sets it and tearDown clears it so it
     * does not carry into other test classes.
     */
    private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";
    /**
     * Static so ids stay unique across the new instance JUnit makes per test, e.g.
     * "SETS-000001-TESTS" for the first.
     */
    private static int cameras;
    private final Application app = RuntimeEnvironment.getApplication();
    private String did;
    private Camera camera;
    /**
     * Kept so that tests can read the cached password after the screen changes it.
     */
    private DeviceModel device;

    @Before
    public void signIn() throws Exception {
        System.setProperty(REAL_SPINNER, "true"); // a selection is reported after layout, as on a phone
        SettingListener.mcontext = app; // the listener outlives the test's Application
        ToastUtil.cancelToast(); // its Toast outlives the test's Application too
        did = "SETS-00000" + (++cameras) + "-TESTS";
        camera = Camera.start(did, "admin", "secret", 0);
        System.setProperty("ppcs." + did, "127.0.0.1:" + camera.getPort());
        IntentFilter filter = new IntentFilter(); // what the home screen listens to
        filter.addAction(ConstantsCore.Action.GET_DEVICES_STATE);
        filter.addAction(ConstantsCore.Action.RET_AUTH);
        filter.addAction(ConstantsCore.Action.RET_DEVICEINFO);
        // Registered before the device is added, so the state broadcasts that follow addDevice
        // reach the cache.
        app.registerReceiver(new MyBroadcastReceiver(), filter);
        device = new DeviceModel(did, "Camera");
        device.setAdmin("admin");
        device.setPsw("secret");
        DeviceCache.Instance().addDevice(device);
        // Returns once the device's state reads 2; the returned model is not needed.
        poll(() -> device.getState() == 2 ? device : null);
    }

    @After
    public void tearDown() {
        System.clearProperty(REAL_SPINNER);
        DevicesManage.getInstance().disconnectDevice(did);
        camera.close();
    }

    private <T extends Activity> T open(Class<T> screen) {
        // setup takes the screen through create, start and resume, so it sends its first request
        // here.
        return Robolectric.buildActivity(screen, new Intent().putExtra("did", did)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for a view's text to be filled in from the camera's reply. */
    private static String shown(Activity activity, int id) throws InterruptedException {
        // Empty text maps to null, so poll keeps waiting until the camera's reply fills the field.
        return poll(() -> text(activity, id).isEmpty() ? null : text(activity, id));
    }

    /** Taps the view showing the text, as the user does. */
    static void tap(Activity activity, int text) {
        // Finds the view by its visible string; the assert on performClick also fails when that
        // view has no click listener.
        View view = find(activity.getWindow().getDecorView(), activity.getString(text));
        assertNotNull(view);
        assertTrue(view.performClick());
    }

    /**
     * Depth-first in child order, returning the first match; contentEquals also matches styled
     * text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first broadcast of the action for this device that matches, after send runs. */
    private Intent answer(String action, Runnable send, Predicate<Intent> which) throws InterruptedException {
        // Filled by the receiver on the main looper, which poll runs on this same thread, so no
        // locking is needed.
        List<Intent> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        };
        // Registered before send runs, so a reply that comes back quickly is still caught.
        app.registerReceiver(receiver, new IntentFilter(action));
        send.run();
        try {
            return poll(() -> got.stream().filter(which).findFirst().orElse(null));
        } finally {
            app.unregisterReceiver(receiver);
        }
    }

    /** A value of the camera's document at path, read after what the screen sent. */
    private String stored(String path, String... names) throws Exception {
        // A reply that contains "<ResponseStatus" is skipped, so only a reply that carries the
        // document is parsed.
        String http = answer(ConstantsCore.Action.GET_SET_CONFIG_BY_HTTP,
                () -> DevicesManage.getInstance().cmd902(did, "GET " + path, ""),
                reply -> !reply.getStringExtra("http").contains("<ResponseStatus")).getStringExtra("http");
        // Drops everything before the XML declaration, such as the HTTP status line and headers,
        // so dom4j gets a bare document.
        Element element = DocumentHelper.parseText(http.substring(http.indexOf("<?xml"))).getRootElement();
        // Walks child elements by name; a missing name makes element null, and getTextTrim then
        // throws.
        for (String name : names) {
            element = element.element(name);
        }
        return element.getTextTrim();
    }

    private void put(String path, String xml) {
        // Sends path, blank line, then body, laid out like an HTTP request; no reply is awaited.
        DevicesManage.getInstance().cmd902(did, "PUT " + path + "\r\n\r\n" + xml, "");
    }

    private String auth(String password) throws InterruptedException {
        // Returns the "result" of the first RET_AUTH broadcast after logging in as admin; the
        // tests expect "ok" or "failed".
        return answer(ConstantsCore.Action.RET_AUTH, () -> DevicesManage.getInstance().verification(did, "admin", password),
                intent -> true).getStringExtra("result");
    }

    private static String format(String pattern, Date date) {
        // An English locale keeps month names and digits the same whatever the default locale is.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    private static <T> T poll(Supplier<T> value) throws InterruptedException {
        // Twenty seconds; a null from the supplier means "not yet" and keeps the loop going.
        long deadline = System.currentTimeMillis() + 20000;
        T got;
        while ((got = value.get()) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(got);
        return got;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sdCardShowsTheCardAndFormatsIt() throws Exception {
        SDCardSettingActivity screen = open(SDCardSettingActivity.class);
        // 30436 MB / 1024 = 29.72 to two places, so the screen shows megabytes divided by 1024.
        assertEquals("29.72G", shown(screen, R.id.tv_total_capacity)); // 30436 MB on the stand-in
        assertEquals("SD", text(screen, R.id.tv_sdcard_name));
        Thread.sleep(1000); // the card has recorded since the camera started
        // Cut to whole seconds because record times carry only seconds ("HH:mm:ss"), so a
        // recording begun in the second of the tap still counts as at or after it.
        long tapped = System.currentTimeMillis() / 1000 * 1000;
        tap(screen, R.string.sdcard_format);
        AtomicReference<List<RecordListVO>> records = new AtomicReference<>();
        Date today = new Date(tapped);
        // Asks for today's records on channel "0", type "all", with month and day unpadded ("M",
        // "d").
        DevicesManage.getInstance().getRecordInfoByDay(did, "0", "all", format("yyyy", today), format("M", today),
                format("d", today), new DevRetCallback.GetRecordInfoByDayListener() {
                    @Override
                    public void onSuccess(List<RecordListVO> list) {
                        records.set(list);
                    }

                    @Override
                    public void onFail() {
                    }
                });
        // onFail leaves the reference null, so a failed query shows up as poll's timeout.
        String first = poll(records::get).get(0).getStart_time(); // recording starts again at the format
        assertTrue(first, new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.ENGLISH).parse(first).getTime() >= tapped);
    }

    @Test
    public void systemRestoresFactorySettings() throws Exception {
        put("/Images/1/Color", "<Color Version=\"1.0\"><Brightness>80</Brightness></Color>");
        // Confirms that the PUT took hold, so a 50 after the reset shows that the reset changed
        // it.
        assertEquals("80", stored("/Images/1/Color", "Brightness"));
        tap(open(SystemSettingActivity.class), R.string.system_factory_default);
        assertEquals("50", stored("/Images/1/Color", "Brightness"));
    }

    @Test
    public void timingCaptureKeepsFtpAndSdApart() throws Exception {
        TimingCaptureSettingActivity screen = open(TimingCaptureSettingActivity.class);
        // Waiting for the interval field means the screen has its reply before the edits below.
        assertEquals("60", shown(screen, R.id.et_ftp_interval));
        ((Spinner) screen.findViewById(R.id.spinner_ftp)).setSelection(0); // on
        ((EditText) screen.findViewById(R.id.et_ftp_interval)).setText("120");
        tap(screen, R.string.ok);
        assertEquals("true", stored("/Snapshot/TimedCaptureCfg", "TimedCaptureFTP", "Enable"));
        assertEquals("120", stored("/Snapshot/TimedCaptureCfg", "TimedCaptureFTP", "TimeInterval"));
        // Turning FTP on must leave the SD switch off in the saved document.
        assertEquals("false", stored("/Snapshot/TimedCaptureCfg", "TimedCaptureSD", "Enable"));
        // A new screen reads the settings from the camera again, not from the one that saved them.
        screen = open(TimingCaptureSettingActivity.class); // read back: each switch where it was set
        shown(screen, R.id.et_ftp_interval);
        assertEquals(0, ((Spinner) screen.findViewById(R.id.spinner_ftp)).getSelectedItemPosition());
        // Position 0 is on and 1 is off, as the setSelection(0) above shows.
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinner_sd)).getSelectedItemPosition());
        camera.close();
        tap(open(TimingCaptureSettingActivity.class), R.string.ok); // no answer came: nothing to send
    }

    @Test
    public void recordScheduleSavesAnHourTakenOff() throws Exception {
        VideotapeSettingActivity screen = open(VideotapeSettingActivity.class);
        GridView grid = screen.findViewById(R.id.gv_time);
        // The adapter is set once the schedule has been read.
        poll(() -> grid.getAdapter() != null ? grid : null);
        assertEquals(R.id.btn_main, ((RadioGroup) screen.findViewById(R.id.rg_tabs)).getCheckedRadioButtonId());
        // The grid has 8 columns, so the cell index is row × 8 + column: 1 × 8 + 1 = 9.
        int sundayOneOClock = 8 + 1; // row 1 (01:00), column 1 (the first day)
        grid.performItemClick(grid.getAdapter().getView(sundayOneOClock, null, grid), sundayOneOClock, sundayOneOClock);
        tap(screen, R.string.record_apply);
        // One hex byte per hour, 24 in all: "FF" for 00:00, "00" for the hour taken off, then 22
        // more "FF".
        assertEquals("FF00" + "FF".repeat(22), stored("/Record/1/RecordSchedule", "Schedule", "TimeBlockList", "TimeBlock_0"));
        assertEquals("FF".repeat(24), stored("/Record/1/RecordSchedule", "Schedule", "TimeBlockList", "TimeBlock_1"));
        idle(); // the screen got that read's answer too
        // 24 rows × 8 columns = 192 cells, so the grid is whole again after that read.
        assertEquals(192, ((GridView) screen.findViewById(R.id.gv_time)).getAdapter().getCount());
    }

    @Test
    public void wiredNetworkShowsAddressAndSavesDns() throws Exception {
        WiredSettingActivity screen = open(WiredSettingActivity.class);
        assertEquals("127.0.0.1", shown(screen, R.id.et_ip));
        idle();
        // Under DHCP the address field cannot be edited.
        assertFalse(screen.findViewById(R.id.et_ip).isEnabled()); // DHCP, the first choice
        ((Spinner) screen.findViewById(R.id.spinner_ip_type)).setSelection(1); // manual
        idle();
        assertTrue(screen.findViewById(R.id.et_ip).isEnabled());
        ((EditText) screen.findViewById(R.id.et_primary_dns)).setText("10.0.0.53");
        tap(screen, R.string.ok);
        // Choosing manual also saves DHCP off and keeps the mask as read, both checked below.
        assertEquals("10.0.0.53", stored("/Network/Interfaces/1", "IPAddress", "DNS", "PrimaryDNS"));
        assertEquals("255.0.0.0", stored("/Network/Interfaces/1", "IPAddress", "SubnetMask"));
        assertEquals("false", stored("/Network/Interfaces/1", "IPAddress", "DHCP", "Enable"));
    }

    @Test
    public void timeShowsTheDeviceClockAndSavesTimeServerAndDst() throws Exception {
        // Fully qualified because the unqualified TimeSettingActivity in this package is a
        // different screen, used in clockScreenSendsThePhoneTime.
        com.bradelin.hdwificambrazil.setting.advanced.TimeSettingActivity screen =
                open(com.bradelin.hdwificambrazil.setting.advanced.TimeSettingActivity.class);
        assertEquals("GMT+00:00:00", shown(screen, R.id.tv_device_time_zone));
        assertTrue(text(screen, R.id.tv_system_time).startsWith(format("yyyy-MM-dd", new Date())));
        ((Spinner) screen.findViewById(R.id.spinner_model_type)).setSelection(2); // time server
        ((Spinner) screen.findViewById(R.id.spinner_ntp_server)).setSelection(1);
        // Lets the selection listeners run; with real spinner selection they are reported only
        // after layout.
        idle();
        tap(screen, R.string.time_save);
        assertEquals("time.windows.com", stored("/System/NTP", "ServerName"));
        assertEquals("CST-00:00:00", stored("/System/NTP", "TimeZone"));

        tap(screen, R.string.time_tab_dst);
        ((Spinner) screen.findViewById(R.id.spinner_dist_enable)).setSelection(0); // on
        idle();
        screen.findViewById(R.id.tv_dst_start_time).performClick(); // March, last week, Sunday, 2:00
        WheelView month = ShadowDialog.getLatestDialog().findViewById(R.id.wheel_dst_one);
        // The wheel is zero-based, so index 2 is March.
        assertEquals(2, month.getCurrentItem());
        tap(screen, R.string.time_save);
        assertEquals("true", stored("/System/DST", "Enable"));
        // The saved string lists the start time in the order of the comment above, with the month
        // as 3, not as wheel index 2.
        assertEquals("3-5-0-2-0-0", stored("/System/DST", "WeekModeStart"));
    }

    @Test
    public void clockScreenSendsThePhoneTime() throws Exception {
        // Sets the camera clock to a known past time so that the phone-time result below is
        // clearly different.
        put("/System/Time", "<Time Version=\"1.0\"><SystemTime>20010203T040506</SystemTime></Time>");
        TimeSettingActivity screen = open(TimeSettingActivity.class);
        assertTrue(shown(screen, R.id.time_setting_current_time).startsWith("2001-02-03 04:05"));
        tap(screen, R.string.time_phone_time);
        poll(() -> screen.isFinishing() ? screen : null);
        // Only the date part is compared, which a minute-long wait cannot change except across
        // midnight.
        assertTrue(stored("/System/Time", "SystemTime").startsWith(format("yyyyMMdd", new Date())));
    }

    @Test
    public void p2pPasswordChecksTheFieldsThenChangesTheCameraPassword() throws Exception {
        UpdateP2PPasswordActivity screen = open(UpdateP2PPasswordActivity.class);
        // The screen is returned only once the loading dialog is no longer showing.
        poll(() -> ShadowDialog.getLatestDialog().isShowing() ? null : screen); // the user record has come
        EditText old = screen.findViewById(R.id.update_p2p_old_password);
        EditText fresh = screen.findViewById(R.id.update_p2p_new_password);
        EditText again = screen.findViewById(R.id.update_p2p_confirm_password);
        old.setText("wrong");
        fresh.setText("n3w-secret");
        again.setText("n3w-secret");
        tap(screen, R.string.ok);
        // A wrong old password is refused on the phone with a toast.
        assertEquals(screen.getString(R.string.tips_wifi_wrongpassword), poll(ShadowToast::getTextOfLatestToast));
        old.setText("secret");
        again.setText("other");
        tap(screen, R.string.ok);
        // A mismatch is caught before sending, and the screen stays open.
        assertEquals(screen.getString(R.string.tips_new_passwords_do_not_match), poll(ShadowToast::getTextOfLatestToast));
        assertFalse(screen.isFinishing());

        // The '&' has to reach the camera unchanged, which the login with it below proves.
        fresh.setText("n3w&secret");
        again.setText("n3w&secret");
        tap(screen, R.string.ok);
        poll(() -> screen.isFinishing() ? screen : null);
        // After the change, the cache holds the new password and only that password logs in.
        assertEquals("n3w&secret", device.getPsw());
        assertEquals("failed", auth("secret"));
        assertEquals("ok", auth("n3w&secret"));
    }

    @Test
    public void p2pPasswordStaysWhenTheCameraRefusesTheChange() throws Exception {
        UpdateP2PPasswordActivity screen = open(UpdateP2PPasswordActivity.class);
        poll(() -> ShadowDialog.getLatestDialog().isShowing() ? null : screen); // the user record has come
        ((EditText) screen.findViewById(R.id.update_p2p_old_password)).setText("secret");
        ((EditText) screen.findViewById(R.id.update_p2p_new_password)).setText("n3w-secret");
        ((EditText) screen.findViewById(R.id.update_p2p_confirm_password)).setText("n3w-secret");
        camera.close(); // the camera's refusal below is the only answer
        tap(screen, R.string.ok);
        // Sends a 401 reply for this device as the answer to the change request.
        app.sendBroadcast(new Intent(ConstantsCore.Action.GET_SET_CONFIG_BY_HTTP).setPackage(app.getPackageName())
                .putExtra("deviceId", did).putExtra("http", "HTTP/1.1 401 Unauthorized\r\n\r\n"));
        poll(() -> screen.getString(R.string.modify_error).equals(ShadowToast.getTextOfLatestToast()) ? screen : null);
        assertFalse(screen.isFinishing());
        // A refused change leaves both the screen and the cached password as they were.
        assertEquals("secret", device.getPsw());
    }

    @Test
    public void infraredShowsAndSavesTheFilter() throws Exception {
        InfraredSettingActivity screen = open(InfraredSettingActivity.class);
        // Waits for exactly "50", as the field may show another value before the reply arrives.
        assertEquals("50", poll(() -> text(screen, R.id.sensitivity).equals("50") ? "50" : null));
        assertEquals("5", text(screen, R.id.switching_time));
        CheckBox reverse = screen.findViewById(R.id.infrared_setting_ircut_reverse);
        assertFalse(reverse.isChecked());
        reverse.setChecked(true);
        ((SeekBar) screen.findViewById(R.id.seekbar1)).setProgress(70);
        ((Spinner) screen.findViewById(R.id.spinner_ir_cut_mode)).setSelection(4); // by time of day
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.infrared_setting_layout).getVisibility());
        tap(screen, R.string.ok);
        poll(() -> screen.isFinishing() ? screen : null);
        assertEquals("time", stored("/Images/1/IrCutFilter", "Mode"));
        assertEquals("70", stored("/Images/1/IrCutFilter", "Sensitivity"));
        InfraredSettingActivity again = open(InfraredSettingActivity.class);
        // Reopening shows the saved sensitivity and the reverse box as set, so both went to the
        // camera.
        poll(() -> text(again, R.id.sensitivity).equals("70") ? again : null);
        assertTrue(((CheckBox) again.findViewById(R.id.infrared_setting_ircut_reverse)).isChecked());
    }
}
