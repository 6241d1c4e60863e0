/*
 * Draws indicator dots sized from the view's height. Callers set the page and the count with
 * setPageInfo, which stores both and redraws.
 */
package com.bradelin.hdwificambrazil.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bradelin.hdwificambrazil.R;

/**
 * A row of dots, one per page, centred; the current page's dot is filled in the app colour.
 */
public class PageIndicatorsView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentPage;
    private int pageCount;

    public PageIndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageInfo(int currentPage, int pageCount) {
        this.currentPage = currentPage;
        this.pageCount = pageCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount <= 0) {
            return;
        }
        // The radius is a quarter of the height and centres are four radii apart. With height 20,
        // width 200 and 3 pages: radius 5, step 20, and the first centre at (200 - 40) / 2 = 80,
        // so the dots sit at 80, 100 and 120.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float x = (getWidth() - step * (pageCount - 1)) / 2f;
        for (int i = 0; i < pageCount; i++) {
            // A currentPage outside 0..pageCount-1 leaves every dot in the normal colour.
            paint.setColor(ContextCompat.getColor(getContext(), i == currentPage ? R.color.colorPrimary : R.color.indicator_normal));
            canvas.drawCircle(x + step * i, getHeight() / 2f, radius, paint);
        }
    }
}
