/*
 * Stand-in for the Android-PickerView wheel library's OnItemSelectedListener (com.contrarywind,
 * not served by any registry): told the index a WheelView stops on.
 */
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
