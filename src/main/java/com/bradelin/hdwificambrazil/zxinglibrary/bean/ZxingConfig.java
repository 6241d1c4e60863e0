package com.bradelin.hdwificambrazil.zxinglibrary.bean;

import com.bradelin.hdwificambrazil.R;

import java.io.Serializable;

/**
 * How CaptureActivity scans (passed as the "zxingConfig" extra): beep and vibrate on a result,
 * whether bar codes are read besides QR codes, and the colour resources of the scan frame and
 * its scan line.
 */
public class ZxingConfig implements Serializable {
    /**
     * By default beep, vibration and bar codes are on, and both colours are the app's primary
     * colour.
     */
    private boolean playBeep = true;
    private boolean shake = true;
    private boolean decodeBarCode = true;
    /**
     * These are colour resource ids, not colour values; CaptureActivity resolves them with
     * ContextCompat.getColor.
     */
    private int reactColor = R.color.colorPrimary;
    private int scanLineColor = R.color.colorPrimary;

    public boolean isPlayBeep() {
        return playBeep;
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public boolean isShake() {
        return shake;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public boolean isDecodeBarCode() {
        return decodeBarCode;
    }

    public void setDecodeBarCode(boolean decodeBarCode) {
        this.decodeBarCode = decodeBarCode;
    }

    public int getReactColor() {
        return reactColor;
    }

    public void setReactColor(int reactColor) {
        this.reactColor = reactColor;
    }

    public int getScanLineColor() {
        return scanLineColor;
    }

    public void setScanLineColor(int scanLineColor) {
        this.scanLineColor = scanLineColor;
    }
}
