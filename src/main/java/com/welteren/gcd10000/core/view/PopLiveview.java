/*
 * Builds a full-width dropdown popup holding four layout-choice images (one, four, nine and hex
 * pages) for the live preview screen. The constructor inflates the layout, looks up the images,
 * and, when given a listener, wires each image to it and hands all four to the activity so the
 * activity can change them later.
 */
package com.welteren.gcd10000.core.view;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.main.LivePreviewActivity;

public class PopLiveview extends PopupWindow
{
    private View mainView;
    private ImageView liveview_page_one_img;
    private ImageView liveview_page_four_img;
    private ImageView liveview_page_nine_img;
    private ImageView liveview_page_hex_img;

    public PopLiveview(LivePreviewActivity activity, View.OnClickListener clickListener, int liveModel,
            int liveMActivityCount)
    {
        super(activity);
        // Inflating with a null parent means the root's XML layout parameters are dropped, so the
        // window's width and height below decide the popup's size.
        mainView = LayoutInflater.from(activity).inflate(R.layout.layout_pop_liveview, null);
        liveview_page_one_img = (ImageView) mainView.findViewById(R.id.liveview_page_one_img);
        liveview_page_four_img = (ImageView) mainView.findViewById(R.id.liveview_page_four_img);
        liveview_page_nine_img = (ImageView) mainView.findViewById(R.id.liveview_page_nine_img);
        liveview_page_hex_img = (ImageView) mainView.findViewById(R.id.liveview_page_hex_img);
        // With a null listener the images get no click handler and the activity never receives
        // references to them.
        if(clickListener != null)
        {
            liveview_page_one_img.setOnClickListener(clickListener);
            liveview_page_four_img.setOnClickListener(clickListener);
            liveview_page_nine_img.setOnClickListener(clickListener);
            liveview_page_hex_img.setOnClickListener(clickListener);
            activity.setLiveView(liveview_page_one_img, liveview_page_four_img, liveview_page_nine_img,
                    liveview_page_hex_img);
        }
        setContentView(mainView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent background means only the inflated layout's own drawing shows
        // through the window.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
