/*
 * Drives the OSD and privacy-mask settings screens against the camera that SettingScreenTest
 * starts and signs in to before each test. Each test edits fields as a user would and presses
 * buttons found by their shown text. It then reads back what the camera holds with a separate GET,
 * so a pass shows the screen both checked the input and sent it.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.view.CustomRectView;

import org.dom4j.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What is drawn over the picture: the OSD name and time, and the privacy mask over the live picture. */
@RunWith(RobolectricTestRunner.class)
public class OverlaySettingsTest extends SettingScreenTest {

    @Test
    public void osdNeedsNameAndOffsetsInRangeThenIsSaved() throws Exception {
        OSDSettingActivity screen = open(OSDSettingActivity.class);
        EditText name = screen.findViewById(R.id.et_osd_name);
        // The name field holds the camera's current name once the screen's first load is answered;
        // the edits below start only after that, so they act on a loaded screen.
        waitFor(() -> "IPC-StandIn".equals(name.getText().toString()));

        // An empty name is refused with the input_device_name toast.
        name.setText("");
        click(screen, R.string.ok);
        waitForToast(screen.getString(R.string.input_device_name));
        name.setText("Porch");
        EditText x = screen.findViewById(R.id.et_name_x);
        // With a valid name but an X offset of 704, the screen shows param_error, and the stored
        // name is still the old one, so nothing was written.
        x.setText("704");
        click(screen, R.string.ok);
        waitForToast(screen.getString(R.string.param_error));
        assertEquals("IPC-StandIn", stored("/Pictures/1/OSD").element("DisplayName").elementText("Name"));

        name.setText("Porch");
        x.setText("20");
        click(screen, R.string.ok);
        // stored waits for the save's loading dialog to close before it issues its own GET.
        Element shown = stored("/Pictures/1/OSD").element("DisplayName");
        assertEquals("Porch", shown.elementText("Name"));
        assertEquals("20", shown.elementText("PosX"));
    }

    @Test
    public void privacyRegionDrawnOverLivePictureIsSavedAndCleared() throws Exception {
        PrivacySettingActivity screen = open(PrivacySettingActivity.class);
        Spinner enable = screen.findViewById(R.id.spinner_privacy);
        waitFor(() -> enable.getAdapter() != null);
        // The mask starts off: the spinner shows the disable label.
        assertEquals(screen.getString(R.string.dev_email_disable), enable.getSelectedItem());

        // Entry 0 turns the mask on, as the saved Enable of true confirms.
        select(enable, 0);
        CustomRectView rect = screen.findViewById(R.id.rect);
        long now = SystemClock.uptimeMillis();
        // A drag from the view's top-left corner to half its width and its full height; only the
        // two end points are sent, with no moves between.
        rect.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        rect.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, rect.getWidth() / 2f, rect.getHeight(), 0));
        click(screen, R.string.ok);
        Element mask = stored("/Pictures/1/Mosaic");
        assertEquals("true", mask.elementText("Enable"));
        Element region = mask.element("MosaicRegionList").element("Region");
        assertEquals("351", region.elementText("BottomRightX")); // half of 703
        // The full view height maps to 575, the bottom edge of the picture.
        assertEquals("575", region.elementText("BottomRightY"));

        // Clear drops the drawn region, so saving afterwards leaves the region list empty.
        click(screen, R.string.adv_clear);
        click(screen, R.string.ok);
        assertEquals(0, stored("/Pictures/1/Mosaic").element("MosaicRegionList").elements().size());
    }
}
