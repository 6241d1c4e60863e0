/*
 * Describes a rectangular region by its top-left and bottom-right corners plus an ID, all held as
 * strings. The fields are public and capitalised, so they can be read or set directly as well as
 * through the accessors.
 */
package com.bradelin.hdwificambrazil.setting.model;

public class RegionModel {

    public String ID;
    public String TopLeftX;
    public String TopLeftY;
    public String BottomRightX;
    public String BottomRightY;

    /**
     * Leaves every field null until it is set.
     */
    public RegionModel() {
    }

    /**
     * Arguments go in the order id, top-left x and y, then bottom-right x and y.
     */
    public RegionModel(String id, String topLeftX, String topLeftY, String bottomRightX, String bottomRightY) {
        ID = id;
        TopLeftX = topLeftX;
        TopLeftY = topLeftY;
        BottomRightX = bottomRightX;
        BottomRightY = bottomRightY;
    }

    public String getBottomRightX() {
        return BottomRightX;
    }

    public void setBottomRightX(String bottomRightX) {
        BottomRightX = bottomRightX;
    }

    public String getBottomRightY() {
        return BottomRightY;
    }

    public void setBottomRightY(String bottomRightY) {
        BottomRightY = bottomRightY;
    }

    public String getID() {
        return ID;
    }

    public void setID(String id) {
        ID = id;
    }

    public String getTopLeftX() {
        return TopLeftX;
    }

    public void setTopLeftX(String topLeftX) {
        TopLeftX = topLeftX;
    }

    public String getTopLeftY() {
        return TopLeftY;
    }

    public void setTopLeftY(String topLeftY) {
        TopLeftY = topLeftY;
    }
}
