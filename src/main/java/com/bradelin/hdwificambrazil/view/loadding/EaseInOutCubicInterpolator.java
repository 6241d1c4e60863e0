/*
 * Maps animation progress from 0 to 1 onto an ease-in-out cubic curve that starts slow, speeds up
 * in the middle and ends slow; 0.5 maps to 0.5.
 */
package com.bradelin.hdwificambrazil.view.loadding;

import android.animation.TimeInterpolator;

public class EaseInOutCubicInterpolator  implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        input *= 2;
        if (input < 1) {
            return 0.5f * input * input * input;
        } else {
            input -= 2;
            return 0.5f * (input * input * input + 2);
        }
    }
}
