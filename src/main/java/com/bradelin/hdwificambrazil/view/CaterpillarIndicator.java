/*
 * Tab strip bound to a ViewPager. It lays out one equally weighted tab per title and draws a line
 * beneath the tabs that follows page swipes. init builds the tabs from a TitleInfo list and
 * registers the indicator as the pager's page-change listener, so init must run before any scroll
 * or layout callback reads mViewPager. Scroll callbacks turn the pager position into a pixel
 * offset stored in mCurrentScroll, and selection callbacks move mSelectedTab. onDraw combines the
 * two values to place the line. In caterpillar mode the line stretches toward the neighbouring tab
 * during the first half of a swipe and shrinks from the trailing side in the second half;
 * otherwise a fixed-width line slides.
 */
package com.bradelin.hdwificambrazil.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bradelin.hdwificambrazil.R;

import java.util.List;

public class CaterpillarIndicator extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final String TAG = "CaterpillarIndicator";

    /**
     * Added to each tab index to form the title TextView's id, and subtracted again in onClick to
     * recover the index.
     */
    private static final int BASE_ID = 0xffff00;
    private boolean isRoundRectangleLine;//底部线条是圆角还是直角
    private boolean isCaterpillar;// 如果该值为true，则为毛毛虫动画效果,如果不是则为普通的下划线效果

    private ViewPager mViewPager;
    private List<TitleInfo> mTitles;

    private int mItemCount = 0;
    /**
     * Pager scroll position scaled to this view's width: page index times (width plus page
     * margin), plus the scaled in-page pixel offset.
     */
    private int mCurrentScroll = 0;
    private int mSelectedTab = 0;

    private Paint mPaintFooterLine;
    private static final int FOOTER_COLOR = 0xFFFFC445;
    private int mFootLineColor;

    private int mFooterLineHeight;
    private int linePaddingBottom = 0;

    private int mTextSizeSelected;
    private int mTextSizeNormal;

    private static final int ITEM_TEXT_COLOR_SELECT = 0xFFFFC445;
    private int mTextColorSelected;

    private static final int ITEM_TEXT_COLOR_NORMAL = 0xFF333333;
    private int mTextColorNormal;

    private RectF drawLineRect;
    /**
     * Configured line width; onDraw clamps it to one tab's width and stores the clamped value back
     * into this field.
     */
    private int mItemLineWidth;//内层线条的宽度

    /**
     * Set by a tab click so that the next onDraw returns without drawing the line.
     */
    private boolean isNewClick;

    private static final int TEXT_CENTER = 0;//文字居中显示
    private static final int LINE_CENTER = 1;//线条居中显示
    /**
     * Either TEXT_CENTER or LINE_CENTER; it is read only in add, so it affects only tabs created
     * after it is set.
     */
    private int textCenterFlag;


    public CaterpillarIndicator(Context context) {
        this(context, null);
    }

    public CaterpillarIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);

        // Attributes are read by raw index into the CaterpillarIndicator styleable, so the order
        // of that declaration decides which attribute each index reads.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CaterpillarIndicator);
        mFootLineColor = array.getColor(2, FOOTER_COLOR);
        mTextSizeNormal = array.getDimensionPixelSize(11, dip2px(15));
        // The selected size defaults to the normal size, so selected tabs change size only when a
        // separate selected size is configured.
        mTextSizeSelected = array.getDimensionPixelSize(12, mTextSizeNormal);
        mFooterLineHeight = array.getDimensionPixelOffset(3, dip2px(3));
        mTextColorSelected = array.getColor(10, ITEM_TEXT_COLOR_SELECT);
        mTextColorNormal = array.getColor(9, ITEM_TEXT_COLOR_NORMAL);
        isCaterpillar = array.getBoolean(0, true);

        isRoundRectangleLine = array.getBoolean(6, true);
        mItemLineWidth = (int) array.getDimension(4, dip2px(24));
        linePaddingBottom = (int) array.getDimension(5, 0);

        textCenterFlag = array.getInt(7, TEXT_CENTER);

        // LinearLayout skips onDraw by default; clearing this flag lets the line be drawn.
        setWillNotDraw(false);
        initDraw();
        array.recycle();
    }


    /**
     * Takes dp and converts it to pixels, unlike setLinePaddingBottom, which stores its argument
     * as pixels.
     */
    public void setFooterLineHeight(int mFooterLineHeight) {
        this.mFooterLineHeight = dip2px(mFooterLineHeight);
        invalidate();
    }

    public void setLinePaddingBottom(int linePaddingBottom) {
        this.linePaddingBottom = linePaddingBottom;
        invalidate();
    }

    public void setTextCenterFlag(int textCenterFlag) {
        this.textCenterFlag = textCenterFlag;
        invalidate();
    }

    public void setItemLineWidth(int mItemLineWidth) {
        this.mItemLineWidth = dip2px(mItemLineWidth);
        invalidate();
    }

    public void setCaterpillar(boolean isCaterpillar) {
        this.isCaterpillar = isCaterpillar;
        invalidate();
    }

    public void setRoundRectangleLine(boolean isRoundRectangleLine) {
        this.isRoundRectangleLine = isRoundRectangleLine;
    }


    private void initDraw() {
        this.mPaintFooterLine = new Paint();
        this.mPaintFooterLine.setAntiAlias(true);
        this.mPaintFooterLine.setStyle(Paint.Style.FILL);
        drawLineRect = new RectF(0, 0, 0, 0);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Ratio of indicator width to pager width, so a full-page swipe moves the offset by one
        // indicator width. Example: both widths 1080, no margin, page 1 with 540 px offset gives
        // 1080 + 540 = 1620.
        final float scrollOffset = ((float) getWidth()) / mViewPager.getWidth();
        final int currentScroll = (int) ((getWidth() + mViewPager.getPageMargin()) * position + positionOffsetPixels * scrollOffset);
        onScrolled(currentScroll);
    }

    @Override
    public void onPageSelected(int position) {
        onSwitched(position);
    }

    public void setFootLineColor(int pFootLineColor) {
        this.mFootLineColor = pFootLineColor;
        invalidate();
    }

    /**
     * The text setters take dp, convert it where needed, and restyle the tabs that already exist.
     */
    public void setTextSizeNormal(int textSizeNormal) {
        this.mTextSizeNormal = dip2px(textSizeNormal);
        updateItemText();
    }

    public void setTextSizeSelected(int textSizeSelected) {
        this.mTextSizeSelected = dip2px(textSizeSelected);
        updateItemText();
    }

    public void setTextColorNormal(int textColorNormal) {
        this.mTextColorNormal = textColorNormal;
        updateItemText();
    }

    public void setTextColorSelected(int textColorSelected) {
        this.mTextColorSelected = textColorSelected;
        updateItemText();
    }

    /**
     * setTabTextSize restyles the FrameLayout tabs built by add, based on the index. The TextView
     * branch applies only to children that are themselves TextViews, and it chooses a style from
     * their selected state.
     */
    private void updateItemText() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            setTabTextSize(child, i == mSelectedTab);
            if (child instanceof TextView) {
                TextView txtTab = (TextView) child;
                if (txtTab.isSelected()) {
                    txtTab.setTextColor(mTextColorSelected);
                    txtTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeSelected);
                } else {

                    txtTab.setTextColor(mTextColorNormal);
                    txtTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeNormal);
                }
            }
        }
    }


    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel, using the system
     * display density. Example: 15 dp at density 3.0 gives 45.5, which becomes 45.
     */
    private int dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The first draw after a tab click is skipped and the flag is cleared.
        if (this.isNewClick) {
            this.isNewClick = false;
            return;
        }

        int itemWidth;
        float currentScroll;

        if (mItemCount != 0) {
            // currentScroll is the drag distance away from the selected page, divided by the tab
            // count with integer division, which turns it into indicator pixels. Example: width
            // 1000, 4 tabs, selected tab 1, halfway to page 2 (mCurrentScroll 1500) gives
            // (1500-1000)/4 = 125, half of a 250 px tab.
            itemWidth = getWidth() / mItemCount;
            currentScroll = (mCurrentScroll - mSelectedTab * getWidth()) / mItemCount;
        } else {
            itemWidth = getWidth();
            currentScroll = mCurrentScroll;
        }

        mItemLineWidth = mItemLineWidth > itemWidth ? itemWidth : mItemLineWidth;

        int landScroll = 0;
        int curLeft = 0;
        int curRight = itemWidth;
        if (mItemLineWidth < itemWidth) {
            landScroll = (itemWidth - mItemLineWidth) / 2;
            curLeft += landScroll;
            curRight = itemWidth - landScroll;
        }

        // True during the first half-tab of movement, when only the leading edge stretches; past
        // half a tab the trailing edge starts to follow.
        boolean isPrevious = Math.abs(currentScroll) < (itemWidth / 2);

        mPaintFooterLine.setColor(mFootLineColor);
        float mLeftScreen = 0, mRightScreen = 0;

        if (isCaterpillar) {
            // Leftward swipe: in the first half the left edge moves at twice the offset and
            // reaches the previous tab at half a tab; in the second half the right edge retracts.
            // Example: tab 250, selected 1, currentScroll -50 gives left 250-100+89 = 239 and
            // right 250+161 = 411.
            if (currentScroll < 0) {
                if (isPrevious) {
                    mLeftScreen = mSelectedTab * itemWidth + currentScroll * 2 + curLeft;
                    mRightScreen = mSelectedTab * itemWidth + curRight;
                } else {
                    mLeftScreen = (mSelectedTab - 1) * itemWidth + curLeft;
                    mRightScreen = mSelectedTab * itemWidth + curRight + (currentScroll + itemWidth / 2) * 2;
                }
            } else if (currentScroll > 0) {
                if (isPrevious) {
                    mLeftScreen = mSelectedTab * itemWidth + curLeft;
                    mRightScreen = mSelectedTab * itemWidth + curRight + currentScroll * 2;
                } else {
                    mLeftScreen = mSelectedTab * itemWidth + curLeft + (currentScroll - itemWidth / 2) * 2;
                    mRightScreen = (mSelectedTab + 1) * itemWidth + curRight;
                }
            } else {
                mLeftScreen = mSelectedTab * itemWidth + curLeft;
                mRightScreen = mSelectedTab * itemWidth + curRight;
            }
        } else {
            // Without caterpillar mode the line keeps its width and shifts by the offset.
            mLeftScreen = mSelectedTab * itemWidth + currentScroll + curLeft;
            mRightScreen = mSelectedTab * itemWidth + currentScroll + curRight;
        }

        // The line's bottom sits linePaddingBottom pixels above the view's bottom edge, and the
        // line is mFooterLineHeight tall.
        float top = getHeight() - linePaddingBottom;
        int height = mFooterLineHeight;

        drawLineRect.left = mLeftScreen;
        drawLineRect.right = mRightScreen;
        drawLineRect.bottom = top;
        drawLineRect.top = top - height;

        int roundValue = 0;// 如果值为0则为方形
        if (isRoundRectangleLine) {
            // A corner radius of half the height gives fully rounded ends.
            roundValue = (int) (height / 2.0f);// 圆弧
        }

        canvas.drawRoundRect(drawLineRect, roundValue, roundValue, mPaintFooterLine);
    }

    private void onScrolled(int xOffset) {
        mCurrentScroll = xOffset;
        invalidate();
    }

    public synchronized void onSwitched(int position) {
        // Selecting the current tab again does nothing.
        if (mSelectedTab == position) return;
        setCurrentTab(position);
    }

    /**
     * 初始化
     *
     * @param titles    显示标题
     * @param viewPager ViewPager
     */
    public void init(int select, List<TitleInfo> titles, ViewPager viewPager) {
        // Clearing the children lets init be called again with a new title list.
        this.removeAllViews();

        this.mSelectedTab = select;
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        this.mTitles = titles;
        mItemCount = this.mTitles.size();
        // The weight sum equals the tab count and each tab has weight 1, so the tabs share the
        // width equally.
        this.setWeightSum(mItemCount);

        if (mSelectedTab > titles.size()) {
            mSelectedTab = titles.size();
        }
        for (int i = 0; i < mItemCount; i++) {
            add(titles.get(i), i);
        }
        // Moves the pager to the initial selection so the page and the tab match.
        viewPager.setCurrentItem(mSelectedTab);
        invalidate();
        this.requestLayout();

    }

    protected void add(TitleInfo title, int index) {
        // Tabs are FrameLayouts, which is the type setTabTextSize checks for when restyling.
        FrameLayout convertView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.common_indicator_layout, null);
        TextView txtTab = convertView.findViewById(R.id.hander_label_title);
        TextView txtCount = convertView.findViewById(R.id.hander_label_count);
        convertView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        if (textCenterFlag == LINE_CENTER) {
            txtTab.setPadding(0, 0, 0, linePaddingBottom);//让文字显示出线条的居中位置
        }
        txtTab.setText(title.getName());

        // Visibility is first set from the flag, but the count then decides: the badge shows only
        // when the count is positive.
        txtCount.setVisibility(title.isVisibility() ? View.VISIBLE : View.GONE);
        if (title.getCount() > 0) {
            txtCount.setText(String.valueOf(title.getCount()));
            txtCount.setVisibility(View.VISIBLE);
        } else {
            txtCount.setVisibility(View.GONE);
        }
        setTabTextSize(convertView, index==mSelectedTab?true:false);
        // Only the title TextView gets the id and the click listener, so the view passed to
        // onClick is always that TextView.
        txtTab.setId(index + BASE_ID);
        txtTab.setOnClickListener(this);
        addView(convertView);

    }

    @Override
    public void onClick(View v) {
        // Reverses the id offset. The pager switch then comes back through onPageScrolled and
        // onPageSelected, which move the line and the selection.
        int tabNumber = v.getId() - BASE_ID;
        this.isNewClick = true;
        mViewPager.setCurrentItem(tabNumber, true);

    }

    public int getTitleCount() {
        return mTitles != null ? mTitles.size() : 0;
    }

    public synchronized void setCurrentTab(int tab) {
        // Out-of-range indexes are ignored, including every index when no titles are set.
        if (tab < 0 || tab >= getTitleCount()) return;

        // Deselects the old tab before selecting the new one, so only one child is in the selected
        // state.
        View tabView = getChildAt(mSelectedTab);
        if (tabView != null) {
            tabView.setSelected(false);
            setTabTextSize(tabView, false);
        }

        mSelectedTab = tab;
        tabView = getChildAt(mSelectedTab);
        if (tabView != null) {
            tabView.setSelected(true);
            setTabTextSize(tabView, true);
        }
    }

    /**
     * The count badge gets a fixed white 8 sp style. Every other TextView in the tab gets the
     * selected or normal size and colour.
     */
    private void setTabTextSize(View view, boolean isSelected) {
        if (view instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) view;
            for(int j=0;j<frameLayout.getChildCount();j++){
                View textView=frameLayout.getChildAt(j);
                if (textView instanceof TextView) {
                    TextView txtTab = (TextView) textView;
                    if(textView.getId()==R.id.hander_label_count){
                        txtTab.setTextSize(8);
                        txtTab.setTextColor(getResources().getColor(R.color.white));
                    }else{
                        txtTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, isSelected ? mTextSizeSelected : mTextSizeNormal);
                        txtTab.setTextColor(isSelected?mTextColorSelected:mTextColorNormal);
                    }

                }
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Before any scroll event arrives, the offset is derived from the initial selection so the
        // line starts under it. This needs init to have set mViewPager. Example: width 1080, tab
        // 2, no margin gives 2160.
        if (mCurrentScroll == 0 && mSelectedTab != 0) {
            mCurrentScroll = mSelectedTab * (getWidth() + mViewPager.getPageMargin());
        }
    }

    /**
     * Holds a tab's title, badge count and badge flag. add reads it only while building tabs, so
     * later changes show only after init runs again.
     */
    public static class TitleInfo {
        String name;

        public TitleInfo(String name,int count,boolean isVisibility) {
            this.name = name;
            this.count = count;
            this.isVisibility = isVisibility;
        }

        public boolean isVisibility() {
            return isVisibility;
        }

        public void setVisibility(boolean visibility) {
            isVisibility = visibility;
        }

        boolean isVisibility;
        int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
