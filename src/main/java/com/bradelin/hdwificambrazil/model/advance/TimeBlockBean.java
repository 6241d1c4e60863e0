package com.bradelin.hdwificambrazil.model.advance;

/**
 * One cell of a week schedule grid. A schedule cell holds the device's two-character code of one
 * hour: "00" is off, any other code is on. Label cells (hours, week days) hold their text.
 */
public class TimeBlockBean {
    /**
     * Any code other than exactly "00" counts as on, including null and label text.
     */
    private static final String OFF = "00";
    private static final String ON = "FF";

    private String status;

    public TimeBlockBean(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public boolean isChecked() {
        return !OFF.equals(status);
    }

    /**
     * Switching a cell on writes "FF" (the whole hour) and off writes "00"; a cell that keeps its
     * state keeps the code the device sent.
     */
    public void setChecked(boolean checked) {
        if (checked != isChecked()) {
            status = checked ? ON : OFF;
        }
    }
}
