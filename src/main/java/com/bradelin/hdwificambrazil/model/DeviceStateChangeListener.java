/*
 * Callbacks that DeviceCache fires with a did on update, add or removal.
 */
package com.bradelin.hdwificambrazil.model;

public interface DeviceStateChangeListener {
    void onDeviceUpdate(String did);
    void onDeviceAdd(String did);
    void onDeviceRemove(String did);
}
