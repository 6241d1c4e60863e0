package com.bradelin.hdwificambrazil.model.advance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeBlockBeanTest {

    @Test
    public void cellCodeFollowsItsCheckedState() {
        TimeBlockBean off = new TimeBlockBean("00");
        assertFalse(off.isChecked());
        off.setChecked(true);
        assertEquals("FF", off.getStatus());

        TimeBlockBean part = new TimeBlockBean("0F");
        assertTrue(part.isChecked());
        part.setChecked(true);
        assertEquals("0F", part.getStatus());
        part.setChecked(false);
        assertEquals("00", part.getStatus());
    }
}
