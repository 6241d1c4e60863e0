/*
 * Lays out children left to right and wraps to a new row when the next child would cross the right
 * padding edge. onMeasure measures the children and calls compute. compute gives each child a
 * rectangle, stored as the child's tag, and totals the space used; onMeasure then picks the final
 * size from the measure modes. onLayout places each child at its tagged rectangle, so it depends
 * on onMeasure having run first. Margins are counted because layout params are created as
 * MarginLayoutParams.
 */
package com.bradelin.hdwificambrazil.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int sizeWidth, int sizeHeight) {
		// 测量所有子View
		measureChildren(sizeWidth, sizeHeight);
		// 获取当前容器的测量宽度值
		int measureWidth = MeasureSpec.getSize(sizeWidth);
		// 获取当前容器的测量高度值
		int measureHeight = MeasureSpec.getSize(sizeHeight);

		// Available width stops at the right padding; compute starts placing children from the
		// left padding.
		Map<String, Integer> map = compute(measureWidth - getPaddingRight());
		int width = 0, height = 0;
		int widthModel = MeasureSpec.getMode(sizeWidth);
		// AT_MOST fits the content: the width of the single row, or the full available width once
		// any row has wrapped.
		switch (widthModel) {
		case MeasureSpec.EXACTLY:
			width = measureWidth;
			break;
		case MeasureSpec.UNSPECIFIED:
			break;
		case MeasureSpec.AT_MOST:
			width = map.get("allChildWidth");
			break;

		default:
			break;
		}
		int heightModel = MeasureSpec.getMode(sizeHeight);
		switch (heightModel) {
		case MeasureSpec.EXACTLY:
			height = measureHeight;
			break;
		case MeasureSpec.UNSPECIFIED:
			height = map.get("allChildHeight");
			break;
		case MeasureSpec.AT_MOST:
			height = map.get("allChildHeight");
			break;

		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View childView = getChildAt(i);
			// This rectangle was computed by compute during measurement.
			Rect rect = (Rect) getChildAt(i).getTag();
			childView.layout(rect.left, rect.top, rect.right, rect.bottom);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Ensures child params are MarginLayoutParams, which compute casts to.
		return new MarginLayoutParams(getContext(), attrs);
	}

	/**
	 * 计算
	 * 
	 * @param maxWidth 最大宽度
	 */
	private Map<String, Integer> compute(int maxWidth) {
		int left = getPaddingLeft();// 已经使用宽度
		int top = getPaddingTop();// 已经使用高度
		int maxLineHeight = 0;//当前行的最大高度
		boolean oneLine = true;//判断是否只是一行

		for (int k = 0; k < getChildCount(); k++) {
			View childView = getChildAt(k);
			// 子View的宽高已经在onMeasure里面测量好，后面可通过childView.getMeasuredWidth()调用
			int childWidth = childView.getMeasuredWidth();
			int childHeight = childView.getMeasuredHeight();

			MarginLayoutParams params = (MarginLayoutParams) childView.getLayoutParams();
			if (params != null) {
				childWidth += params.leftMargin + params.rightMargin;
				childHeight += params.topMargin + params.bottomMargin;
			}
			maxLineHeight = Math.max(maxLineHeight, childHeight);

			/*
			 * 如果已经使用宽度+当前childView的宽度大于最大允许宽度(实际宽度-mPaddingRight)
			 * 则新起一行，将childView设在下一行的起点位置
			 * 否则在当前行开始绘制
			 */
			if (left + childWidth > maxWidth) {
				//换行
				left = getPaddingLeft();
				// The row advances by maxLineHeight, and the new row's height starts again from
				// this child.
				top += maxLineHeight;
				maxLineHeight = childHeight;
				oneLine = false;
			}
			left += childWidth;
			// The stored rectangle excludes margins. Example: left padding 10, child 100 wide with
			// 5 px margins on each side gives childWidth 110, left 120, and a rectangle from 15 to
			// 115.
			Rect tag = new Rect(left - childWidth + params.leftMargin, top + params.topMargin, left - params.rightMargin,
					top + childHeight - params.bottomMargin);
			childView.setTag(tag);
		}
		Map<String, Integer> map = new HashMap<>();
		if (oneLine) {
			// The width of a single row is the right edge of the last child, which already
			// includes the left padding.
			map.put("allChildWidth", left);
		} else {
			map.put("allChildWidth", maxWidth);
		}
		// Height is the top of the last row plus that row's height plus the bottom padding.
		map.put("allChildHeight", top + maxLineHeight + getPaddingBottom());
		return map;
	}

}
