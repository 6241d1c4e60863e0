/*
 * Converts between sp, dp and pixel sizes using display metrics, rounding each result to the
 * nearest integer by adding 0.5 before truncation.
 */
package com.bradelin.hdwificambrazil.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * <p>描述：与设备屏幕有关的，但是和图片无关的屏幕适配工具类</p>
 * <pre>
 * <p>
 * </pre>
 * <p>
 */
public class DensityUtils {
	/**
	 * Read once from the system resources when the class loads, so later density or font-scale
	 * changes are not seen.
	 */
	private static float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
	private static float densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;

	/**
	 * 将sp值转换为px值，保证文字大小不变
	 *
	 */
	public static int sp2px(float spValue){
		return  (int)(spValue * scaledDensity + 0.5F);
	}

	/**
	 * 将px值转换为sp值，保证文字大小不变
	 *
	 */
	public static int px2sp(float pxValue) {
		return (int) (pxValue / scaledDensity + 0.5F);
	}

	/**
	 * 将dp值转换为px
	 */
	public static int dp2px(float dipValue) {
		float densityDpi = DensityUtils.densityDpi;
		// densityDpi / 160 gives the scale factor; e.g. 10dp at 480 dpi is 10 × 3.0 + 0.5 = 30.5,
		// truncated to 30.
		return (int)(dipValue * (densityDpi / DisplayMetrics.DENSITY_DEFAULT) + 0.5f);
	}

	/**
	 * 将dp值转换为pix
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// e.g. 30dp at 3.0 gives 90px.
		return (int) (dpValue * scale + 0.5f);
	}
}
