/*
 * Builds a full-width dropdown popup offering low, mid and high quality choices, highlighting the
 * current one. The constructor inflates the layout, colours the selected option, optionally wires
 * all three to one listener, then sets the window content and size.
 */
package com.welteren.gcd10000.core.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradelin.hdwificambrazil.R;

public class PopQuality extends PopupWindow
{
    private View mainView;
    private TextView tv_quality_low;
    private TextView tv_quality_mid;
    private TextView tv_quality_high;

    public PopQuality(Context context, View.OnClickListener clickListener, int model)
    {
        super(context);
        mainView = LayoutInflater.from(context).inflate(R.layout.layout_pop_quality, null);
        tv_quality_low = (TextView) mainView.findViewById(R.id.tv_quality_low);
        tv_quality_mid = (TextView) mainView.findViewById(R.id.tv_quality_mid);
        tv_quality_high = (TextView) mainView.findViewById(R.id.tv_quality_high);
        // The model picks which option to highlight: 0 colours low, 1 mid and 2 high; any other
        // value leaves all three in their layout colour.
        if(model == 0)
        {
            tv_quality_low.setTextColor(context.getResources().getColor(pub.devrel.easypermissions.R.color.colorPrimary));
        } else if(model == 1)
        {
            tv_quality_mid.setTextColor(context.getResources().getColor(pub.devrel.easypermissions.R.color.colorPrimary));
        } else if(model == 2)
        {
            tv_quality_high.setTextColor(context.getResources().getColor(pub.devrel.easypermissions.R.color.colorPrimary));
        }
        // A null listener leaves the options without click handlers, so tapping them does nothing.
        if(clickListener != null)
        {
            tv_quality_low.setOnClickListener(clickListener);
            tv_quality_mid.setOnClickListener(clickListener);
            tv_quality_high.setOnClickListener(clickListener);
        }
        setContentView(mainView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
