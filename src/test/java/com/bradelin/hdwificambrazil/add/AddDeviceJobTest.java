package com.bradelin.hdwificambrazil.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.ServerConfig;
import com.bradelin.hdwificambrazil.main.MainActivity;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.model.DeviceModel;
import com.bradelin.hdwificambrazil.user.LogingActivity;
import com.bradelin.hdwificambrazil.util.ToastUtil;
import com.welteren.gcd10000.core.SettingListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.shake.ShakeManager;
import com.welteren.gcd10000.core.shake.ShakeThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.function.Supplier;

import standin.account.AccountServer;
import standin.camera.Camera;

/** Adding a camera from the home screen: LAN search, typed UID (logged out and in), Wi-Fi setup. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobTest {

    /**
     * Static so each new test instance gets a new number; the first setUp makes VIEW-000201-ADDCM,
     * the second VIEW-000202-ADDCM.
     */
    private static int cameras;
    private String did;
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        // Set before any activity starts, so the LAN search goes to loopback, where answerSearch
        // makes the camera reply.
        System.setProperty("hdwificam.search.address", "127.0.0.1");
        SettingListener.mcontext = RuntimeEnvironment.getApplication(); // the listener outlives the test's Application
        ToastUtil.cancelToast(); // its one Toast belongs to an earlier Application
        did = "VIEW-00020" + (++cameras) + "-ADDCM";
        // An empty password: adds that type "" connect, while "wrong" is refused, as the logged-in
        // test relies on.
        camera = Camera.start(did, "admin", "", 0);
        System.setProperty("ppcs." + did, "127.0.0.1:" + camera.getPort());
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the search first lets it release its sockets, which the poll below waits for.
        ShakeManager.getInstance().stopShaking();
        DevicesManage.getInstance().disconnectDevice(did);
        camera.close();
        // Returns true once the listen port binds and null while it is still taken, so poll keeps
        // trying for up to 20 s.
        poll(() -> { // the search's sockets close within its 5 s receive timeout
            // The probe socket closes at once through try-with-resources, so it does not hold the
            // port itself.
            try (DatagramSocket free = new DatagramSocket(ShakeThread.LISTEN_PORT, InetAddress.getByName("255.255.255.255"))) {
                return true;
            } catch (Exception e) {
                return null;
            }
        });
    }

    @Test
    public void lanSearchFillsFormWithStandInCamera() throws Exception {
        // The camera replies to searches on the app's client port; without this the UID field
        // would stay empty.
        camera.answerSearch(ShakeThread.CLIENT_PORT);
        AddByLanActivity lan = addScreen(home(), R.string.add_type_lan, AddByLanActivity.class).get();
        // Filling is asynchronous, so poll waits for the UID field before the name is read.
        poll(() -> did.equals(text(lan, R.id.et_uid)) ? true : null);
        // The name is expected to be characters 7 to 12 of the DID; for VIEW-000201-ADDCM that is
        // 0201-A.
        assertEquals(did.substring(7, 13), text(lan, R.id.et_name));
    }

    @Test
    public void typedAddLoggedOutIsStoredAndConnects() throws Exception {
        MainActivity main = home();
        AddByLanActivity lan = typeDevice(main, did, "Hall", "");
        assertTrue(lan.isFinishing());
        DeviceModel stored = DeviceCache.Instance().getDeviceItem(did);
        // With no user logged in, the entry is a local one, not a server one.
        assertFalse(stored.isServer());
        // poll stops only on non-null, hence true or null.
        poll(() -> stored.getState() == 2 ? true : null);
        // Read after the state reached 2, when the home row shows the connected text.
        assertEquals(lan.getString(R.string.connstus_connected), text(homeRow(main, did), R.id.home_item_state));
    }

    @Test
    public void typedAddOfListedUidIsRefused() throws Exception {
        MainActivity main = home();
        // The first add, named Hall, is accepted; the second repeats the UID with another name.
        typeDevice(main, did, "Hall", "");
        AddByLanActivity again = typeDevice(main, did, "Porch", "");
        assertFalse(again.isFinishing());
        // The toast comes after the check, so poll waits for its text.
        poll(() -> again.getString(R.string.dev_has_been_exist).equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // The cached entry keeps the first name, read through getSid, so the duplicate changed
        // nothing.
        assertEquals("Hall", DeviceCache.Instance().getDeviceItem(did).getSid());
    }

    @Test
    public void typedAddLoggedInReachesAccountServerThenEditSendsModifyAndUpdatesTheList() throws Exception {
        // Port 0 picks a free port; the URL the server reports then becomes the app's server
        // address.
        AccountServer server = AccountServer.start(0);
        ServerConfig.SERVER_URL = server.getUrl();
        server.addAccount("adder" + cameras + "@example.com", "pw");
        try {
            LogingActivity login = Robolectric.buildActivity(LogingActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.login_phone)).setText("adder" + cameras + "@example.com");
            ((EditText) login.findViewById(R.id.login_password)).setText("pw");
            // Submitting logs in against the AccountServer; the next started intent, polled for,
            // opens the home screen.
            click(login, R.string.login_submit);
            Intent next = poll(() -> shadowOf(login).getNextStartedActivity());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // The password wrong differs from the camera's empty one, so the connection is refused
            // while the entry is still made.
            AddByLanActivity lan = typeDevice(main, did, "Hall", "wrong");
            // The entry appears only after the server answered, so poll waits for it.
            DeviceModel stored = poll(() -> DeviceCache.Instance().getDeviceItem(did));
            assertTrue(stored.isServer()); // only a code-0 answer of addDevice makes a server entry
            assertTrue(lan.isFinishing());
            poll(() -> stored.getState() == -2 ? true : null); // the camera refuses the password
            // editing it (the home list's "modify", extra did) sends modify, found by its did
            AddByLanActivity edit = Robolectric.buildActivity(AddByLanActivity.class,
                    new Intent(main, AddByLanActivity.class).putExtra("did", did)).setup().get();
            ((EditText) edit.findViewById(R.id.et_name)).setText("Porch");
            ((EditText) edit.findViewById(R.id.et_psw)).setText("");
            // An empty password now matches the camera's, so after modify the device connects.
            click(edit, R.string.ok);
            poll(() -> edit.isFinishing() ? true : null);
            // Read right after the screen finishes, while the edit's toast is the latest.
            assertEquals(edit.getString(R.string.tips_edit_camera_ok), ShadowToast.getTextOfLatestToast());
            poll(() -> stored.getState() == 2 ? true : null);
            View row = homeRow(main, did);
            // The edited name in the row shows the home list took the change.
            assertEquals("Porch", text(row, R.id.home_item_name));
            assertEquals(main.getString(R.string.connstus_connected), text(row, R.id.home_item_state));
        } finally {
            // Runs even after a failure: the server closes and the logged-in user is cleared, so
            // later tests start logged out.
            server.close();
            HdwificambrazilApplication.Instance().setUserModel(null);
        }
    }

    @Test
    public void wifiSetupLeavesChosenSsidOnCamera() throws Exception {
        // The Wi-Fi path also finds the camera by search, so the camera must answer.
        camera.answerSearch(ShakeThread.CLIENT_PORT);
        ActivityController<AddByWifiActivity> wifi = addScreen(home(), R.string.add_type_ap, AddByWifiActivity.class);
        click(wifi.get(), R.string.add_wifi_next); // opens the phone's Wi-Fi settings
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(wifi.get()).getNextStartedActivity().getAction());
        wifi.pause().resume(); // back from joining the camera's hotspot: the search runs
        // The search that runs on resume leads to the next screen; poll waits for its intent.
        Intent next = poll(() -> shadowOf(wifi.get()).getNextStartedActivity());
        assertEquals(SetWifiForDeviceActivity.class.getName(), next.getComponent().getClassName());
        SetWifiForDeviceActivity set = Robolectric.buildActivity(SetWifiForDeviceActivity.class, next).setup().get();
        Spinner spinner = set.findViewById(R.id.spinner1);
        // The spinner's adapter is set later, from what the camera reports, so poll waits for it.
        poll(() -> spinner.getAdapter());
        spinner.setSelection(1); // the camera's second network
        click(set, R.string.ok); // no password yet
        assertEquals(set.getString(R.string.add_type_ap_wifi_tip2), poll(ShadowToast::getTextOfLatestToast));
        ((EditText) set.findViewById(R.id.et_psw)).setText("guest-pass");
        click(set, R.string.ok);
        // The screen finishes once the setting went through; only then is the camera's SSID read.
        poll(() -> set.isFinishing() ? true : null);
        assertEquals("StandIn-Guest", camera.getWifiSsid());
    }

    /** The home screen as "local" from the login screen opens it. */
    private static MainActivity home() {
        // setup runs the login screen to resume, so its click listener is in place before the
        // click.
        LogingActivity login = Robolectric.buildActivity(LogingActivity.class).setup().get();
        login.findViewById(R.id.tv_login_local).performClick();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Home's "add", then one of the add screen's doors. */
    private static <T extends Activity> ActivityController<T> addScreen(MainActivity main, int door, Class<T> type) {
        main.findViewById(R.id.home_add).performClick();
        // Builds AddActivity from the intent home's add button fired.
        AddActivity add = Robolectric.buildActivity(AddActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // door is a string resource, so the button is found by its text rather than an ID.
        click(add, door);
        Intent next = shadowOf(add).getNextStartedActivity();
        // Fails early if the door opened a different screen than the caller expects.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Returned as a controller so a caller can drive the lifecycle, as the Wi-Fi test does
        // with pause and resume.
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Types a camera into the LAN add screen and confirms. */
    private static AddByLanActivity typeDevice(MainActivity main, String uid, String name, String password) {
        AddByLanActivity lan = addScreen(main, R.string.add_type_lan, AddByLanActivity.class).get();
        ((EditText) lan.findViewById(R.id.et_uid)).setText(uid);
        ((EditText) lan.findViewById(R.id.et_name)).setText(name);
        ((EditText) lan.findViewById(R.id.et_psw)).setText(password);
        click(lan, R.string.ok);
        // Idles so whatever OK posted runs before the caller checks isFinishing.
        shadowOf(Looper.getMainLooper()).idle();
        return lan;
    }

    private static void click(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        // Finds views whose text contains the string, ignoring case, anywhere in the window.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match in traversal order; with none, get throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The device's row in the home list. */
    private static View homeRow(MainActivity main, String did) {
        // A fixed 1080 by 1920 layout makes the RecyclerView create rows; only rows that fit that
        // screen can be found.
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (did.equals(text(row, R.id.home_item_did))) {
                return row;
            }
        }
        // Null when the DID has no laid-out row; a caller reading text from it then fails with
        // NullPointerException.
        return null;
    }

    private static <T> T poll(Supplier<T> value) throws InterruptedException {
        // The deadline is 20 s from the first call; each pass idles the main looper and sleeps 10
        // ms.
        long deadline = System.currentTimeMillis() + 20000;
        T got;
        // The value is taken before the deadline check, so the supplier runs at least once.
        while ((got = value.get()) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A timeout ends in this assertion; otherwise the first non-null value is returned.
        assertNotNull(got);
        return got;
    }
}
