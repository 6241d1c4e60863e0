/*
 * Builds settings screens that need no camera connection and checks what each returns, saves to
 * preferences or loads. The QR test pushes synthetic preview frames into the scanner and hands its
 * result back to the device edit screen. List screens are laid out by hand so their rows exist to
 * inspect and click.
 */
package com.bradelin.hdwificambrazil.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.model.DeviceModel;
import com.bradelin.hdwificambrazil.setting.model.HelpModel;
import com.bradelin.hdwificambrazil.util.SPUtil;
import com.bradelin.hdwificambrazil.util.ToastUtil;
import com.bradelin.hdwificambrazil.zxinglibrary.android.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Settings screens that work on the phone alone: the QR scan, PTZ step size, help, security. */
@RunWith(RobolectricTestRunner.class)
public class LocalSettingScreensTest {

    /** Lays the screen out as a phone does, so list rows exist. */
    private static RecyclerView rows(Activity screen) {
        // Runs queued work first so the list has its adapter before the window is measured and
        // laid out at 720 by 1280.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        return screen.findViewById(R.id.recyclerView);
    }

    /** A camera preview frame (NV21: a luminance plane, then grey chroma) showing the code's modules. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A null text gives an empty matrix, which is a frame with no code; otherwise the encoder
        // scales the code to the full preview size.
        BitMatrix code = text == null ? new BitMatrix(size.width, size.height)
                : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds width times height luminance bytes and half as many chroma bytes, so a 640 by
        // 480 preview takes 307200 plus 153600, or 460800 bytes; filling with 128 leaves the
        // chroma neutral.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane is written: set modules become dark 16 and the rest
                // light 235.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 16 : 235);
            }
        }
        return frame;
    }

    @Test
    public void qrCodeScannedByCameraComesBackToTheEditScreen() throws Exception {
        ToastUtil.cancelToast(); // its Toast outlives the test's Application
        String did = "QRCD-000001-TESTS";
        DeviceCache.Instance().addDevice(new DeviceModel(did, "Door camera"));
        // The camera permission is granted up front so the scanner can open its camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        UpadateDeviceActivity screen = Robolectric.buildActivity(UpadateDeviceActivity.class,
                new Intent().putExtra("did", did)).setup().get();
        DeviceSettingScreensTest.tap(screen, R.string.update_device_qr);
        // The request intent is kept because receiveResult below matches the result to it.
        Intent scanning = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(scanning.hasExtra("zxingConfig"));

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanning).setup().get();
        // The scanner's private camera field is read by reflection so frames can be pushed through
        // its preview callback.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(frame(camera, null)); // nothing in view yet
        assertFalse(capture.isFinishing());
        // A frame holding a code finishes the scanner with RESULT_OK and the decoded text in
        // "codedContent".
        shadowOf(camera).invokePreviewCallback(frame(camera, "VIEW-123456-ABCDE"));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("VIEW-123456-ABCDE", result.getStringExtra("codedContent"));

        shadowOf(screen).receiveResult(scanning, Activity.RESULT_OK, result);
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20); // ToastUtil shows it from a timer
        }
        // The toast shows the scanned text after a fixed prefix, which proves the edit screen
        // received it.
        assertEquals("扫描结果==VIEW-123456-ABCDE", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ptzStepSizeMarksTheCurrentStepAndReturnsThePickedOne() {
        // Step 3 is passed in; rows hold steps counted from 1, so step n sits at index n − 1.
        GimbalStepSizeActivity screen = Robolectric.buildActivity(GimbalStepSizeActivity.class,
                new Intent().putExtra("StepSpeed", 3)).setup().get();
        RecyclerView steps = rows(screen);
        int marked = ContextCompat.getColor(screen, R.color.colorPrimary);
        assertEquals(marked, ((TextView) steps.getChildAt(2)).getCurrentTextColor());
        assertFalse(marked == ((TextView) steps.getChildAt(3)).getCurrentTextColor());
        // Clicking index 6 picks step 7, which must come back both in the result intent and in the
        // preferences.
        steps.getChildAt(6).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(7, shadowOf(screen).getResultIntent().getIntExtra("StepSpeed", 0));
        assertEquals(7, SPUtil.getInt("StepSpeed", 0)); // the live screen's PTZ reads the pref
    }

    @Test
    public void helpTopicsOpenTheirShippedPages() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView topics = rows(help);
        assertEquals(11 + 1, topics.getChildCount()); // the topics, then the load-more row
        // Only the 11 topics are clicked; each one starts an intent with a HelpModel whose URL is
        // a page name.
        for (int i = 0; i < 11; i++) {
            topics.getChildAt(i).performClick();
            Intent opened = shadowOf(help).getNextStartedActivity();
            String page = ((HelpModel) opened.getSerializableExtra("helpModel")).getUrl();
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
            assertEquals("file:///android_asset/html_en/" + page,
                    shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
            // Opening each page from both asset folders throws, failing the test, if either
            // language's copy is missing; the streams are closed at once.
            help.getAssets().open("html_en/" + page).close();
            help.getAssets().open("html_zh/" + page).close();
        }
    }

    @Test
    public void languageListMarksThePhoneLanguage() {
        RecyclerView languages = rows(Robolectric.buildActivity(SystemActivity.class).setup().get());
        // Index 1 is the English row; it alone of the two shown rows is in the primary colour.
        TextView english = (TextView) languages.getChildAt(1);
        assertEquals(english.getContext().getString(R.string.language_set_en), english.getText().toString());
        assertEquals(ContextCompat.getColor(english.getContext(), R.color.colorPrimary), english.getCurrentTextColor());
        assertFalse(english.getCurrentTextColor() == ((TextView) languages.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void securityCanBeSwitchedOnlyWithASavedAccount() {
        CheckBox box = Robolectric.buildActivity(SecuritySetting.class).setup().get().findViewById(R.id.security_box);
        assertFalse(box.isEnabled());
        // Each screen reads the preferences when it is built, so the account is saved before a new
        // screen is built and checked.
        SPUtil.put("account", "user@example.com");
        box = Robolectric.buildActivity(SecuritySetting.class).setup().get().findViewById(R.id.security_box);
        assertTrue(box.isEnabled());
        box.performClick();
        // Clicking stores the switch as "securityEnable", and a third fresh screen shows it
        // checked.
        assertTrue((boolean) SPUtil.get("securityEnable", false));
        box = Robolectric.buildActivity(SecuritySetting.class).setup().get().findViewById(R.id.security_box);
        assertTrue(box.isChecked());
    }
}
