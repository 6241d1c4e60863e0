/*
 * Builds the button's background in code as a state list of three rounded shapes, one colour per
 * state, and sets white text. All three shapes take their corner radius from one dimension
 * resource.
 */
package com.bradelin.hdwificambrazil.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.bradelin.hdwificambrazil.R;

/**
 * A rounded button in the app colour that turns grey while disabled, so a count-down or an
 * unavailable action shows at a glance.
 */
public class ButtonBgUi extends AppCompatButton {

    public ButtonBgUi(Context context, AttributeSet attrs) {
        super(context, attrs);
        StateListDrawable bg = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so disabled comes first and wins
        // even while pressed. The empty state set comes last and is the fallback for every other
        // state.
        bg.addState(new int[]{-android.R.attr.state_enabled}, shape(R.color.button_disabled));
        bg.addState(new int[]{android.R.attr.state_pressed}, shape(R.color.colorPrimaryDark));
        bg.addState(new int[]{}, shape(R.color.colorPrimary));
        setBackground(bg);
        setTextColor(ContextCompat.getColor(context, R.color.white));
    }

    private GradientDrawable shape(int colorRes) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(getContext(), colorRes));
        drawable.setCornerRadius(getResources().getDimension(R.dimen.button_corner));
        return drawable;
    }
}
