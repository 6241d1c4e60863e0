/*
 * Logs in locally, opens the device dialog and then its settings against a camera listening on a
 * loopback port, and checks that the settings rows open exactly the device-side screens declared
 * in the manifest. Preferences and the device cache are filled before any screen is built, since
 * the home screen lists what the cache holds. The finally block disconnects the device and closes
 * the camera even when an assertion fails.
 */
package com.bradelin.hdwificambrazil.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.main.MainActivity;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.user.LogingActivity;
import com.bradelin.hdwificambrazil.util.SPUtil;
import com.welteren.gcd10000.core.SettingListener;
import com.welteren.gcd10000.core.global.DevicesManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import standin.camera.Camera;

/** The home screen's device dialog opens the device's settings, whose rows reach every settings screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingDoorTest {

    /** Opened from the app's own settings (SystemSettingsFragment, HelpActivity), not from a device. */
    private static final Set<String> APP_SIDE = new HashSet<>(Arrays.asList("HelpActivity", "WebViewActivity",
            "SecuritySetting", "SystemActivity", "DeviceSettingActivity"));

    /**
     * Tries up to 400 passes, each running queued main-looper work and then sleeping 50 ms, so
     * about 20 seconds in all, then fails unless the condition holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void advancedButtonOpensTheDeviceSettingsAndEveryScreen() throws Exception {
        String did = "DOOR-000001-TESTS";
        Camera camera = Camera.start(did, "admin", "secret", 0);
        // The key is "ppcs." plus the device id, and the value is the loopback address with the
        // camera's port; it is set before any connection is tried.
        System.setProperty("ppcs." + did, "127.0.0.1:" + camera.getPort());
        try {
            SettingListener.mcontext = RuntimeEnvironment.getApplication();
            // The saved list must exist before init loads it, so the cache holds just this device,
            // with the camera's credentials.
            SPUtil.put("deviceList", "[{\"did\":\"" + did + "\",\"psw\":\"secret\",\"admin\":\"admin\"}]");
            DeviceCache.Instance().init();
            Activity login = Robolectric.buildActivity(LogingActivity.class).setup().get();
            login.findViewById(R.id.tv_login_local).performClick();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
            waitFor(() -> DeviceCache.Instance().getDeviceItem(did).getState() == 2);
            View decor = main.getWindow().getDecorView();
            RecyclerView devices = main.findViewById(R.id.recyclerView);
            // Views are not laid out by themselves here, so each pass lays the window out at 720
            // by 1280 until the list has a row.
            waitFor(() -> {
                decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, 720, 1280);
                return devices.getChildCount() > 0;
            });
            devices.getChildAt(0).findViewById(R.id.home_item_setting).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View advanced = dialog.findViewById(R.id.advanced_setting);
            assertEquals(View.VISIBLE, advanced.getVisibility()); // the device is online
            advanced.performClick();

            // The advanced entry must start DeviceSettingActivity carrying the device id, and that
            // intent then builds the settings screen.
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(DeviceSettingActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(did, opened.getStringExtra("did"));
            DeviceSettingActivity settings = Robolectric.buildActivity(DeviceSettingActivity.class, opened).setup().get();
            ListView rows = settings.findViewById(R.id.device_setting_list);
            Set<String> reached = new TreeSet<>();
            PackageManager manager = settings.getPackageManager();
            // getNextStartedActivity removes what it returns, so each pass sees only its own row's
            // intent. A row that starts nothing yields null and fails the test, and
            // resolveActivity fails, naming the class, for a screen not in the manifest.
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                Intent screen = shadowOf(settings).getNextStartedActivity();
                assertEquals(did, screen.getStringExtra("did"));
                assertNotNull(screen.getComponent().getClassName(), manager.resolveActivity(screen, 0));
                reached.add(screen.getComponent().getClassName());
            }
            // Takes the manifest activities under the settings package, subpackages included,
            // minus the app-side ones matched by simple name.
            Set<String> screens = new TreeSet<>();
            for (ActivityInfo activity : manager.getPackageInfo(settings.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                String name = activity.name;
                if (name.startsWith(DeviceSettingActivity.class.getPackage().getName() + ".")
                        && !APP_SIDE.contains(name.substring(name.lastIndexOf('.') + 1))) {
                    screens.add(name);
                }
            }
            // Equal sets mean every device screen has a row and no row opens anything else.
            assertEquals(screens, reached);
        } finally {
            DevicesManage.getInstance().disconnectDevice(did);
            camera.close();
        }
    }
}
