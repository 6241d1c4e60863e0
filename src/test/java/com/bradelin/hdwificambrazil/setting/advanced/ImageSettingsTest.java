/*
 * Opens the colour, mirror and night vision screens and checks what each sends under /Images/1.
 * Colour and mirror changes are sent as soon as a control moves, while night vision waits for OK.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradelin.hdwificambrazil.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The picture screens: colour (over the live picture), mirror and night vision. */
@RunWith(RobolectricTestRunner.class)
public class ImageSettingsTest extends SettingScreenTest {

    @Test
    public void colourBarShowsAndSendsTheCameraValue() throws Exception {
        ImageSettingActivity screen = open(ImageSettingActivity.class);
        TextView brightness = screen.findViewById(R.id.tv_brightness);
        // Waits for the camera's brightness, 50, to reach the label before moving the bar.
        waitFor(() -> "50".equals(brightness.getText().toString()));
        ((SeekBar) screen.findViewById(R.id.seekbar_brightness)).setProgress(70);
        // No OK is pressed: moving the bar to 70 is enough to send the value.
        assertEquals("70", stored("/Images/1/Color").elementText("Brightness"));
    }

    @Test
    public void mirrorBoxSendsItsFlipMode() throws Exception {
        MirrorSettingActivity screen = open(MirrorSettingActivity.class);
        stored("/Images/1/Basic"); // after the screen's own read: the stand-in starts at "close"
        // Checking left-right sends FlipMode "leftright" at once.
        screen.findViewById(R.id.cb_left_right).performClick();
        assertEquals("leftright", stored("/Images/1/Basic").elementText("FlipMode"));

        // A new screen shows the box checked once it reads the saved mode back.
        MirrorSettingActivity again = open(MirrorSettingActivity.class);
        CheckBox leftRight = again.findViewById(R.id.cb_left_right);
        waitFor(leftRight::isChecked);
    }

    @Test
    public void nightVisionModeShowsAndIsSaved() throws Exception {
        NightVisionSettingActivity screen = open(NightVisionSettingActivity.class);
        TextView switchTime = screen.findViewById(R.id.tv_time);
        // The switch time of 5 showing marks the read as done.
        waitFor(() -> "5".equals(switchTime.getText().toString()));
        Spinner mode = screen.findViewById(R.id.spinner_ircut_mode);
        assertEquals(screen.getString(R.string.dev_ircut_mode_auto_passive), mode.getSelectedItem());
        // Index 2 of the mode spinner is saved as "night".
        select(mode, 2);
        click(screen, R.string.ok);
        assertEquals("night", stored("/Images/1/IrCutFilter").elementText("Mode"));
    }
}
