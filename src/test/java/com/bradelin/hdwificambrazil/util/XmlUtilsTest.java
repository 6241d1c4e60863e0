/*
 * Checks how XmlUtils.parseCAP turns a capability document into a DeviceCapBean: fields come from
 * the one channel, the SD-card list and the general function list, and a root other than Device
 * gives null.
 */
package com.bradelin.hdwificambrazil.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bradelin.hdwificambrazil.model.advance.DeviceCapBean;

import org.dom4j.DocumentHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the parser needs none of the app's start-up
public class XmlUtilsTest {

    /**
     * One channel with ID 1; flag values are written True, TRUE and true, and some entries are
     * plain text such as 1 and yes, so the asserts show how each is carried over.
     */
    private static final String CAP = "<Device>"
            + "<FunctionListAboutChannel><ChannelList><Channel ID=\"1\">"
            + "<ColorNight>True</ColorNight><ColorNightDetail>auto</ColorNightDetail>"
            + "<MotionSenstive><High>true</High><Low>false</Low></MotionSenstive>"
            + "<IrCutMode><VariableWhite>TRUE</VariableWhite></IrCutMode>"
            + "<ImageMode enable=\"true\"><Normal>true</Normal></ImageMode>"
            + "<SmartEvent><PeopleDetect>true</PeopleDetect></SmartEvent>"
            + "<AudioAlarmType><dog>true</dog></AudioAlarmType>"
            + "</Channel></ChannelList></FunctionListAboutChannel>"
            + "<FunctionListSdCard><fast_playback>true</fast_playback></FunctionListSdCard>"
            + "<FunctionList><AudioAlarm>1</AudioAlarm><cloud_upgrade>yes</cloud_upgrade></FunctionList>"
            + "</Device>";

    @Test
    public void parsesCapabilityDocument() throws Exception {
        DeviceCapBean cap = XmlUtils.parseCAP(DocumentHelper.parseText(CAP).getRootElement());

        // ChannelID comes from the Channel element's ID attribute.
        assertEquals("1", cap.ChannelID);
        // The capitalised True still reads as a true boolean.
        assertTrue(cap.ColorNight);
        assertEquals("auto", cap.ColorNightDetail);
        // High and Low are the children of MotionSenstive.
        assertTrue(cap.High);
        assertFalse(cap.Low);
        // The document's TRUE comes back as lower-case text.
        assertEquals("true", cap.IrCutMode_VariableWhite);
        // A flag the document leaves out gives an empty string, not null.
        assertEquals("", cap.IrCutMode_VariableInfrared);
        // This one comes from ImageMode's enable attribute rather than a child element.
        assertEquals("true", cap.ImageMode_enable);
        assertEquals("true", cap.ImageMode_Normal);
        assertEquals("true", cap.SmartEvent_PeopleDetect);
        assertEquals("true", cap.AudioAlarmType_dog);
        // fastPlayback is taken from FunctionListSdCard.
        assertTrue(cap.fastPlayback);
        // FunctionList values stay text as written.
        assertEquals("1", cap.AudioAlarm);
        assertEquals("yes", cap.cloud_upgrade);
    }

    @Test
    public void otherRootGivesNull() throws Exception {
        // A root named Channel is not a device document.
        assertNull(XmlUtils.parseCAP(DocumentHelper.parseText("<Channel/>").getRootElement()));
    }
}
