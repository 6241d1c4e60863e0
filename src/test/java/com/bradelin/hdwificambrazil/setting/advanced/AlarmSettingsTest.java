/*
 * Drives the alarm screen through the helpers of SettingScreenTest and checks the XML elements
 * saved under /Pictures/1/Motion and /Pictures/1/PeopleDetect. Spinners are set by index, the OK
 * button saves, and stored reads the element back for the assertions. The region test draws with
 * synthetic touch events.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.view.CustomRectView;
import com.bradelin.hdwificambrazil.view.FlowLayout;

import org.dom4j.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The alarm screen: motion detection with its actions and week schedule, people detection with its regions. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest extends SettingScreenTest {

    @Test
    public void motionDetectionActionsAndScheduleAreSaved() throws Exception {
        AlarmSettingActivity screen = open(AlarmSettingActivity.class);
        Spinner enable = screen.findViewById(R.id.spinner_detection_enable);
        // Waits for the spinner to get its adapter before reading its selection.
        waitFor(() -> enable.getAdapter() != null);
        assertEquals(screen.getString(R.string.dev_email_disable), enable.getSelectedItem()); // the stand-in's default
        assertEquals(View.GONE, screen.findViewById(R.id.ll_content).getVisibility());

        // Index 0 enables detection and, on the sensitivity spinner, is saved as "high".
        select(enable, 0);
        select(screen.findViewById(R.id.spinner_sensitivity), 0);
        select(screen.findViewById(R.id.spinner_defense_time), 1); // custom: the week grid shows
        FlowLayout actions = screen.findViewById(R.id.flow);
        assertEquals("AlarmOut", ((TextView) actions.getChildAt(0)).getText().toString());
        // The first action chip is AlarmOut; clicking it turns that trigger on.
        actions.getChildAt(0).performClick();
        GridView week = screen.findViewById(R.id.gv_time);
        assertEquals(View.VISIBLE, week.getVisibility());
        // The grid cell is built at position 1 with no recycled view and is clicked at that same
        // position.
        View sundayMidnight = week.getAdapter().getView(1, null, week);
        week.performItemClick(sundayMidnight, 1, 1); // Sunday 00:00 off
        click(screen, R.string.ok);

        Element motion = stored("/Pictures/1/Motion");
        assertEquals("true", motion.elementText("Enable"));
        assertEquals("high", motion.elementText("Senstive"));
        assertEquals("true", motion.element("Trigger").element("AlarmOut").elementText("Enable"));
        Element schedule = motion.element("Schedule");
        assertEquals("false", schedule.elementText("AllDay"));
        // Clearing the cell changes the start of TimeBlock_0, while TimeBlock_1 keeps its
        // untouched start.
        assertTrue(schedule.element("TimeBlockList").elementText("TimeBlock_0").startsWith("00FF"));
        assertTrue(schedule.element("TimeBlockList").elementText("TimeBlock_1").startsWith("FFFF"));
    }

    @Test
    public void peopleDetectionRegionDrawnOnThePreviewIsSaved() throws Exception {
        AlarmSettingActivity screen = open(AlarmSettingActivity.class);
        stored("/Pictures/1/Motion"); // after the screen's first read
        // The screen retitles for people detection, and that section is read before detection is
        // enabled.
        click(screen, R.string.dev_motion_people);
        assertEquals(screen.getString(R.string.dev_motion_people), ((TextView) screen.findViewById(R.id.tv_function_name)).getText());
        stored("/Pictures/1/PeopleDetect");
        select(screen.findViewById(R.id.spinner_detection_enable), 0);
        click(screen, R.string.adv_regions);

        Dialog preview = ShadowDialog.getLatestDialog();
        CustomRectView rect = preview.findViewById(R.id.rect);
        // The drag needs the view's size, which is zero until the view is laid out.
        waitFor(() -> rect.getWidth() > 0);
        // Drags from a quarter to a half of the view; the end corner becomes 703 / 2 = 351.5 and
        // 575 / 2 = 287.5, saved as 351 and 287, so fractions are dropped.
        drag(rect, rect.getWidth() / 4, rect.getHeight() / 4, rect.getWidth() / 2, rect.getHeight() / 2);
        // Confirm closes the region dialog, and OK on the screen then saves the region.
        preview.findViewById(R.id.tv_confirm).performClick();
        click(screen, R.string.ok);

        Element region = stored("/Pictures/1/PeopleDetect").element("PeopleDetectRegionList").element("Region");
        assertEquals("175", region.elementText("TopLeftX")); // a quarter of 703
        assertEquals("143", region.elementText("TopLeftY")); // a quarter of 575
        assertEquals("351", region.elementText("BottomRightX"));
        assertEquals("287", region.elementText("BottomRightY"));
    }

    /**
     * Sends down at the start point, then move and up at the end point, all with one timestamp, so
     * the view sees one straight drag.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
