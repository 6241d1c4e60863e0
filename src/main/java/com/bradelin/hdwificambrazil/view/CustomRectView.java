/*
 * Lets the user drag out up to four rectangles over the view, and converts them to and from region
 * models in a fixed 703 by 575 coordinate space. A touch down records the start corner, each move
 * redraws the rectangle being dragged, and a touch up stores it if it runs right and downward.
 * Regions passed in before the first layout are kept until the global-layout listener has captured
 * the view size, because scaling needs a width and height. getList reverses the scaling and rounds
 * each ratio to two decimals.
 */
package com.bradelin.hdwificambrazil.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.alibaba.fastjson.JSONObject;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.setting.model.RectModel;
import com.bradelin.hdwificambrazil.setting.model.RegionModel;
import com.bradelin.hdwificambrazil.util.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 绘制矩形区域;
 */
public class CustomRectView extends View {
    /**
     * Rectangles in view pixels; they are drawn on every frame and are the source for getList.
     */
    private List<RectModel> list = new ArrayList<>();
    private int mParentWidth, mParentHeight;
    /**
     * Corners of the rectangle being dragged; when all four are zero, no drag is in progress.
     */
    private int preX;
    private int preY;
    private int curX;
    private int curY;
    /**
     * View size captured after the first layout; both zero means the view has not been laid out
     * yet.
     */
    private int height;
    private int width;
    private List<RegionModel> regions = new ArrayList<>();

    public CustomRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener removes itself after the first layout and converts any regions queued by
        // setList.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                height = getHeight();
                width = getWidth();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initRect(regions);

            }
        });
    }

    private void drawRects(List<RectModel> rects, Canvas canvas, Paint p) {

        for (int i = 0; i < rects.size(); i++) {
            RectModel r = rects.get(i);

            canvas.drawRect(r.x0, r.y0, r.x1, r.y1, p);

        }
    }

    public void clearList() {
        this.list = new ArrayList<>();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.blue));
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        if (list.size() > 0) {
            drawRects(list, canvas, paint);
        }
        // All-zero corners mean no drag is in progress, so only the stored rectangles are drawn.
        if (preX == 0 && preY == 0 && curX == 0 && curY == 0) {
            return;
        }
        canvas.drawRect(preX, preY, curX, curY,
                paint);
        LogUtil.e("dev_" + (preX + ":" + preY + ":" + curX + ":" + curY));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        ViewGroup vg = (ViewGroup) getParent();
        if (vg != null) {
            mParentWidth = vg.getWidth();
            mParentHeight = vg.getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        curX = ((int) event.getX());
        curY = ((int) event.getY());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                preX = curX;
                preY = curY;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamping to the view size applies to the right and bottom edges.
                if (curX > getWidth()) {
                    curX = getWidth();
                }
                if (curY > getHeight()) {
                    curY = getHeight();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP: {
                if (curX > getWidth()) {
                    curX = getWidth();
                }
                if (curY > getHeight()) {
                    curY = getHeight();
                }
                RectModel myRect = new RectModel();
                myRect.x0 = preX;//最小X
                myRect.x1 = curX;//最大X
                myRect.y0 = preY;//最小Y
                myRect.y1 = curY;//最大Y
                // Only rectangles dragged right and downward are stored; other drags return early.
                if (myRect.x0 > myRect.x1) {
                    return true;
                }
                if (myRect.y0 > myRect.y1) {
                    return true;
                }
                // At most four rectangles are kept. A fifth is not stored, but the drag state is
                // still reset.
                if (list.size() < 4) {
                    list.add(myRect);
                    LogUtil.e("myRect == " + JSONObject.toJSONString(list));
                }
                // Zeroing the corners hides the drag rectangle on the next draw.
                preX = 0;
                preY = 0;
                curX = 0;
                curY = 0;

                invalidate();
            }
            return true;
            default:
                return true;
        }
    }

    /**
     * 选中全部
     */
    public void selectAll() {
        // Replaces all rectangles with one that covers the whole view.
        RectModel myRect = new RectModel();
        myRect.x0 = 0;
        myRect.y0 = 0;
        myRect.x1 = getWidth();
        myRect.y1 = getHeight();
        list = new ArrayList<>();
        list.add(myRect);
        invalidate();
    }

    public void setList(List<RegionModel> regions) {
        if (regions == null || regions.size() == 0) {
            return;
        }
        // A null or empty list leaves the current rectangles unchanged. Before layout, the list is
        // stored for the layout listener to convert later.
        if (width == 0 && height == 0) {
            this.regions = regions;
            return;
        }
        initRect(regions);
    }

    private void initRect(List<RegionModel> regions) {
        list = new ArrayList<>();
        for (int i = 0; i < regions.size(); i++) {
            RegionModel regionModel = regions.get(i);
            RectModel rect = new RectModel();
            // Region coordinates are decimal strings scaled from 703 by 575 to pixels; a
            // non-numeric string throws NumberFormatException. Example: TopLeftX "351" on a view
            // 1406 px wide gives 702.
            rect.x0 = (int) (Integer.parseInt(regionModel.TopLeftX) / 703f * width);
            rect.y0 = (int) (Integer.parseInt(regionModel.TopLeftY) / 575f * height);
            rect.x1 = (int) (Integer.parseInt(regionModel.BottomRightX) / 703f * width);
            rect.y1 = (int) (Integer.parseInt(regionModel.BottomRightY) / 575f * height);
            list.add(rect);
        }
        invalidate();
    }

    public List<RegionModel> getList() {
        List<RegionModel> regionModelList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                RectModel rectModel = list.get(i);
                RegionModel regionModel = new RegionModel();
                // Region ids are the 1-based positions in the list.
                regionModel.ID = "" + (i + 1);//设置id，从 1 开始
                regionModel.TopLeftX = String.valueOf(getXY(rectModel.x0, width, 703f));
                regionModel.TopLeftY = String.valueOf(getXY(rectModel.y0, height, 575f));
                regionModel.BottomRightX = String.valueOf(getXY(rectModel.x1, width, 703f));
                regionModel.BottomRightY = String.valueOf(getXY(rectModel.y1, height, 575f));
                regionModelList.add(regionModel);
            }
        }
        return regionModelList;
    }

    private int getXY(int num, int total, float vpnum) {
        // The ratio is rounded half-up to two decimals before scaling, then the result is
        // truncated. Example: x 700 on width 1406 gives 0.4979, which rounds to 0.50; times 703 is
        // 351.5, which becomes 351.
        BigDecimal bd = new BigDecimal((float) num / (float) total);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        double newNum = bd.doubleValue() * vpnum;
        return (int) newNum;
    }
}
