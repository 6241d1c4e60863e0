/*
 * Checks the encoder screen's main-stream spinners and the /Streams/1 stream list it saves, then
 * checks that switching to the sub stream refills the same resolution spinner.
 */
package com.bradelin.hdwificambrazil.setting.advanced;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.bradelin.hdwificambrazil.R;

import org.dom4j.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The encoder screen: the main stream's settings from the camera's capabilities, saved one stream at a time. */
@RunWith(RobolectricTestRunner.class)
public class EncoderSettingTest extends SettingScreenTest {

    @Test
    public void mainStreamResolutionIsShownAndSaved() throws Exception {
        EncoderSettingActivity screen = open(EncoderSettingActivity.class);
        Spinner resolution = screen.findViewById(R.id.spinner_resolutions);
        waitFor(() -> resolution.getAdapter() != null);
        assertEquals("320*240", resolution.getSelectedItem()); // main stream 1 of the stand-in
        assertEquals("25", ((Spinner) screen.findViewById(R.id.spinner_frame_rates)).getSelectedItem());
        assertEquals(screen.getString(R.string.dev_stream_quality_2), ((Spinner) screen.findViewById(R.id.spinner_fixed_quality)).getSelectedItem());

        // Index 0 holds 640*480, which is saved as width 640.
        select(resolution, 0);
        assertEquals("640*480", resolution.getSelectedItem());
        // Frame rates count up from 1, since index 14 gives 15.
        select(screen.findViewById(R.id.spinner_frame_rates), 14);
        click(screen, R.string.ok);
        Element streams = stored("/Streams/1").element("StreamConfigList");
        // The first element of the list is the main stream and the second is the sub stream, which
        // saving the main one leaves as it was.
        Element main = (Element) streams.elements().get(0);
        assertEquals("640", main.elementText("ResolutionWidth"));
        assertEquals("15", main.elementText("FrameRate"));
        assertEquals("512", ((Element) streams.elements().get(1)).elementText("Bitrate")); // the sub stream as it was

        click(screen, R.string.adv_sub_stream);
        // The same spinner now holds the sub stream's sizes.
        assertEquals(1, resolution.getCount()); // the sub stream's one size
    }
}
