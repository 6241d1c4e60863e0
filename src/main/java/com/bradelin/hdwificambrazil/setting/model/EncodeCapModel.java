/*
 * Holds one encoding capability as strings: a width, a height and a maximum frame rate, plus an
 * id. EncodeConfigModel.setEncodeCapModels joins the width and height into a "width*height" option
 * and parses maxFrameRate with Integer.parseInt, so maxFrameRate must hold a decimal integer by
 * then.
 */
package com.bradelin.hdwificambrazil.setting.model;

public class EncodeCapModel {

    private String id;
    public String resolutionWidth;
    public String resolutionHeight;
    /**
     * Public like the two resolution fields, so callers can read or write it directly as well as
     * through the accessors.
     */
    public String maxFrameRate;

    public EncodeCapModel() {

    }

    public EncodeCapModel(String id, String resolutionWidth, String resolutionHeight, String maxFrameRate) {
        this.id = id;
        this.resolutionWidth = resolutionWidth;
        this.resolutionHeight = resolutionHeight;
        this.maxFrameRate = maxFrameRate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResolutionHeight() {
        return resolutionHeight;
    }

    public void setResolutionHeight(String resolutionHeight) {
        this.resolutionHeight = resolutionHeight;
    }

    public String getResolutionWidth() {
        return resolutionWidth;
    }

    public void setResolutionWidth(String resolutionWidth) {
        this.resolutionWidth = resolutionWidth;
    }

    public String getMaxFrameRate() {
        return maxFrameRate;
    }

    public void setMaxFrameRate(String maxFrameRate) {
        this.maxFrameRate = maxFrameRate;
    }
}
