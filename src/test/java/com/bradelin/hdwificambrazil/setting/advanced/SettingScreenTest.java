/*
 * Gives the settings-screen tests a running camera server that each test signs in to through
 * DevicesManage before any screen opens, and tears both down afterwards. A receiver collects the
 * state, sign-in and config broadcasts into one list, which the waits poll and stored clears
 * before its own request. Screens open with the test's did as an extra. Helpers find buttons by
 * text, pick spinner items and pump the main looper until a condition holds or 20 seconds pass.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.util.ToastUtil;
import com.welteren.gcd10000.core.SettingListener;
import com.welteren.gcd10000.core.global.DevicesManage;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import standin.camera.Camera;

/**
 * A camera stand-in signed in to as the device list does, the settings screens opened on it with
 * its "did", and a second GET that reads what the camera stored.
 */
abstract class SettingScreenTest {

    /**
     * Counts sign-ins in this process so each test gets its own did.
     */
    private static int cameras;
    final HdwificambrazilApplication app = (HdwificambrazilApplication) RuntimeEnvironment.getApplication();
    String did;
    private Camera camera;
    /**
     * The receiver appends here while waits stream over the list; a copy-on-write list gives each
     * stream a fixed snapshot.
     */
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
    /**
     * Every controller that open builds, so teardown can close each screen.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        SettingListener.mcontext = app; // the listener outlives the test's Application
        ToastUtil.cancelToast(); // its Toast belongs to an earlier Application
        // The first sign-in gives VIEW-003001-ADVSET, the next VIEW-003002-ADVSET.
        did = "VIEW-00" + (3000 + ++cameras) + "-ADVSET";
        camera = Camera.start(did, "admin", "secret", 0);
        // Pairs the did with the camera's loopback address and the port it got from Camera.start.
        System.setProperty("ppcs." + did, "127.0.0.1:" + camera.getPort());
        IntentFilter filter = new IntentFilter("com.welteren.gcd10000.GET_DEVICES_STATE");
        filter.addAction("com.welteren.gcd10000.RET_AUTH");
        // The config action carries the http replies that stored and answer parse.
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        DevicesManage.getInstance().checkStatus(did);
        waitFor(() -> broadcasts.stream().anyMatch(i -> i.getAction().endsWith("GET_DEVICES_STATE")));
        // Credentials go only after a device-state broadcast has come, and the wait that follows
        // passes only on a RET_AUTH whose result is ok, so a refused sign-in fails setup.
        DevicesManage.getInstance().verification(did, "admin", "secret");
        waitFor(() -> broadcasts.stream().anyMatch(i -> "ok".equals(i.getStringExtra("result")) && i.getAction().endsWith("RET_AUTH")));
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy(); // the live screens close their streams
        }
        // The device is disconnected before the camera server closes.
        DevicesManage.getInstance().disconnectDevice(did);
        camera.close();
    }

    /** Opens a settings screen as the settings list does. */
    <T extends Activity> T open(Class<T> screen) {
        // setup() takes the screen through create, start and resume, so it is resumed when
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("did", did)).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The document the camera holds at a path, read with a GET once the screen's request is answered. */
    Element stored(String path) throws Exception {
        Dialog loading = ShadowDialog.getLatestDialog(); // the screen's loading dialog closes on the answer
        // With no dialog ever shown the latest is null and the wait passes at once.
        waitFor(() -> loading == null || !loading.isShowing());
        // Clearing first means the reply found can only answer this GET.
        broadcasts.clear();
        DevicesManage.getInstance().cmd902(did, "GET " + path, "");
        // Replies holding <ResponseStatus are skipped, so the first document without one is taken
        // as the GET's answer.
        return reply(i -> !i.getStringExtra("http").contains("<ResponseStatus"));
    }

    /** The camera's answer to what the screen sent to a path. */
    Element answer(String path) throws Exception {
        // Picks the reply that echoes the path in its RequestURL; the list is not cleared here, so
        // an earlier reply for the same path also matches.
        return reply(i -> i.getStringExtra("http").contains("<RequestURL>" + path + "</RequestURL>"));
    }

    private Element reply(Predicate<Intent> wanted) throws Exception {
        // Only broadcasts with an http extra count, and the first match in arrival order wins.
        Supplier<Optional<Intent>> found = () -> broadcasts.stream().filter(i -> i.hasExtra("http") && wanted.test(i)).findFirst();
        waitFor(() -> found.get().isPresent());
        String http = found.get().get().getStringExtra("http");
        // Parsing starts at the XML declaration so text ahead of it is dropped; a reply without
        // "<?xml" makes indexOf give -1 and substring throw.
        return DocumentHelper.parseText(http.substring(http.indexOf("<?xml"))).getRootElement();
    }

    /** Clicks the view that shows a text, as the user finds a button. */
    static void click(Activity screen, int text) {
        // Searches the screen's window for a view whose text equals the string exactly; no match
        // fails the assert.
        View view = find(screen.getWindow().getDecorView(), screen.getString(text));
        assertNotNull(view);
        // Idling afterwards runs what the click posted to the main looper.
        view.performClick();
        idle();
    }

    /**
     * Depth-first, parents before children: a matching TextView, buttons included, is returned
     * without looking inside it, and the first match in child order wins; null when none matches.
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

    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Idling lets the spinner's selection callback run before the test goes on.
        idle();
    }

    static void waitForToast(String text) throws InterruptedException {
        // True once any toast shown so far in the test has this text, not only the latest one.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each pass idles the main looper, so broadcasts and callbacks get delivered, then sleeps
        // 10 ms; after 20 seconds the loop stops.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(10);
        }
        // The condition is checked once more, so a timeout fails the test here.
        assertTrue(done.getAsBoolean());
    }
}
