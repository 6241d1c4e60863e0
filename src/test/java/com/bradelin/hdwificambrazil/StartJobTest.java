/*
 * Drives the app's start under Robolectric against Camera servers on loopback and checks what the
 * screens show. A device test starts a Camera per DID and publishes the camera's port under a ppcs
 * system property. It then saves the devices in prefs, reloads DeviceCache, opens the launcher
 * activity and follows "local" into MainActivity. waitFor turns the asynchronous connection into a
 * bounded wait, and layOut measures the window so the RecyclerView makes its rows. tearDown closes
 * the recorded cameras and disconnects every DID that DeviceCache holds.
 */
package com.bradelin.hdwificambrazil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bradelin.hdwificambrazil.main.AlarmFragment;
import com.bradelin.hdwificambrazil.main.HomeFragment;
import com.bradelin.hdwificambrazil.main.MainActivity;
import com.bradelin.hdwificambrazil.main.ScreenshotFragment;
import com.bradelin.hdwificambrazil.main.SystemSettingsFragment;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.user.LogingActivity;
import com.bradelin.hdwificambrazil.util.SPUtil;
import com.google.android.material.navigation.NavigationView;
import com.welteren.gcd10000.core.SettingListener;
import com.welteren.gcd10000.core.global.DevicesManage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.camera.Camera;

/** The start as a user goes through it: the launcher, "local", the device list, the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * Static, so the count carries over the new instance JUnit makes for each test; with it at 0
     * the device test below gets VIEW-001001-START and VIEW-001002-START.
     */
    private static int dids;
    private final HdwificambrazilApplication app = (HdwificambrazilApplication) RuntimeEnvironment.getApplication();
    /**
     * Every Camera a test starts is added here so tearDown can close it even after a failed
     * assertion.
     */
    private final List<Camera> cameras = new ArrayList<>();

    /** A camera stand-in (user admin, password secret) on a free port, with a DID of its own. */
    static Camera camera(String did) throws Exception {
        // Port 0 lets the system pick a free port, read back through getPort.
        Camera camera = Camera.start(did, "admin", "secret", 0);
        // Keyed by DID, so several cameras can run side by side in one test, each reached at its
        // own loopback port.
        System.setProperty("ppcs." + did, "127.0.0.1:" + camera.getPort());
        return camera;
    }

    /** A device as the app saves it in prefs "deviceList". */
    static String saved(String did, String psw) {
        // Plain concatenation with no escaping, so did and psw must hold no quotes or backslashes;
        // saved("X", "secret") gives {"did":"X","psw":"secret","admin":"admin"}.
        return "{\"did\":\"" + did + "\",\"psw\":\"" + psw + "\",\"admin\":\"admin\"}";
    }

    /** The activity that the manifest's launcher entry names, started with the launcher's intent. */
    static Activity launch() throws Exception {
        // setPackage limits resolution to this app, so no other installed launcher activity can be
        // picked.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // With no launcher entry in the manifest, resolveActivity returns null and the test ends
        // in a NullPointerException.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        // Makes the intent explicit, so the activity receives the action, category and component a
        // launcher would send.
        intent.setClassName(info.packageName, info.name);
        // asSubclass throws ClassCastException if the resolved class is not an Activity; setup
        // takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
    }

    /** Starts the app with these saved devices (a JSON list) and presses "local" on the login screen. */
    static MainActivity startLocal(String devices) throws Exception {
        // Must come before the launch so the screens find the list; devices is a JSON array, "[]"
        // for none.
        SPUtil.put("deviceList", devices);
        DeviceCache.Instance().init(); // the Application read the prefs before they held the list
        SettingListener.mcontext = RuntimeEnvironment.getApplication(); // the listener outlives each Application
        Activity login = launch();
        login.findViewById(R.id.tv_login_local).performClick();
        // Pressing "local" must close the login screen before its started intent is used below.
        assertTrue(login.isFinishing());
        // getNextStartedActivity hands over the intent "local" fired and removes it from the
        // queue, so MainActivity gets the extras it carried.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * Checks up to 400 times, idling the main looper and sleeping 50 ms between checks, so the
     * final assertion fails after about 20 s.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Idling lets callbacks posted from connection threads run, since Robolectric's main
        // looper does not run them by itself.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
        // A last idle runs whatever the final state change posted before the caller reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the screen out at the display's size, as a frame would. */
    static View layOut(Activity activity) {
        // Robolectric draws no frames, so without this measure and layout the RecyclerView would
        // hold no child rows.
        View screen = activity.getWindow().getDecorView();
        DisplayMetrics size = activity.getResources().getDisplayMetrics();
        // EXACTLY forces the decor to the full display size rather than letting its content
        // choose.
        screen.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, size.widthPixels, size.heightPixels);
        return screen;
    }

    /**
     * Throws ClassCastException if id is not a TextView and NullPointerException if the row lacks
     * it.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Throws NullPointerException for a DID that is not cached, so waitFor only asks for DIDs the
     * test saved.
     */
    private static int state(String did) {
        return DeviceCache.Instance().getDeviceItem(did).getState();
    }

    /** The one fragment on screen (Glide adds a fragment of its own, without a view). */
    private static Class<?> shown(MainActivity main) {
        // Collects every match so that two visible fragments fail the assertion instead of passing
        // unnoticed.
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Hidden fragments stay in the manager after a switch, and the view check drops
            // Glide's viewless one.
            if (!fragment.isHidden() && fragment.getView() != null) {
                shown.add(fragment.getClass());
            }
        }
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /**
     * Runs the menu item's action as a drawer tap would, then idles so the fragment transaction it
     * commits takes effect before shown looks.
     */
    private static void select(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Cameras close first; the loop below then drops each cached device's connection by DID.
        for (Camera camera : cameras) {
            camera.close();
        }
        // The list and its size are read again on every pass, so the loop follows the list as it
        // stands.
        for (int i = 0; i < DeviceCache.Instance().getDeviceList().size(); i++) {
            DevicesManage.getInstance().disconnectDevice(DeviceCache.Instance().getDeviceList().get(i).getDid());
        }
    }

    @Test
    public void launcherOpensLoginScreen() throws Exception {
        Activity login = launch();
        assertTrue(login instanceof LogingActivity);
        assertTrue(login.findViewById(R.id.login_phone).isShown());
        assertTrue(login.findViewById(R.id.tv_login_local).isShown());
    }

    @Test
    public void localShowsSavedDevicesOnlineOrRefused() throws Exception {
        // The pair shares one dids value; the refused DID differs only in its 002 part.
        String online = "VIEW-00" + (++dids) + "001-START";
        String refused = "VIEW-00" + dids + "002-START";
        cameras.add(camera(online));
        cameras.add(camera(refused));
        // The refused device is saved with password wrong while its camera expects secret.
        MainActivity main = startLocal("[" + saved(online, "secret") + "," + saved(refused, "wrong") + "]");
        // State 2 is the one the row then shows as connstus_connected, and -2 the one it shows as
        // tips_wifi_wrongpassword, as asserted below.
        waitFor(() -> state(online) == 2 && state(refused) == -2);
        ViewGroup list = layOut(main).findViewById(R.id.recyclerView);
        Map<String, String> states = new HashMap<>();
        // Rows are keyed by their DID text because their order in the list is not checked.
        for (int i = 0; i < list.getChildCount(); i++) {
            states.put(text(list.getChildAt(i), R.id.home_item_did), text(list.getChildAt(i), R.id.home_item_state));
        }
        assertEquals(app.getString(R.string.connstus_connected), states.get(online));
        assertEquals(app.getString(R.string.tips_wifi_wrongpassword), states.get(refused));
        // A size of 2 also shows no rows beyond the two saved devices.
        assertEquals(2, states.size());
    }

    @Test
    public void drawerAndFooterSwitchFragments() throws Exception {
        // An empty list means no connections; only navigation is checked.
        MainActivity main = startLocal("[]");
        assertEquals(HomeFragment.class, shown(main));
        select(main, R.id.nav_gallery);
        assertEquals(ScreenshotFragment.class, shown(main));
        select(main, R.id.nav_tools);
        assertEquals(AlarmFragment.class, shown(main));
        // The footer's settings entry is a plain view click, not a menu action, so the looper is
        // idled by hand next.
        main.findViewById(R.id.footer_item_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SystemSettingsFragment.class, shown(main));
        select(main, R.id.nav_home);
        assertEquals(HomeFragment.class, shown(main));

        // A second MainActivity from the same intent, so the first one's fragment state plays no
        // part in the rotation check.
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        select(turned.get(), R.id.nav_gallery);
        turned.recreate(); // as on rotation, the fragment manager brings back the fragments it held
        // After recreation the activity shows Home again, not the gallery picked before it.
        assertEquals(HomeFragment.class, shown(turned.get()));
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity main = startLocal("[]");
        // Only key-down events are sent; the first press must leave the activity open.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
