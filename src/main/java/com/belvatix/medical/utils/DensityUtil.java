/*
 * Converts between dp and px with the display density, rounding half up.
 */
package com.belvatix.medical.utils;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DensityUtil {

	/**
	 * dp 转 px，四舍五入，如密度 3 时 120dp 为 360px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px 转 dp，四舍五入
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// With density 3, 100px gives 33.33 + 0.5, which truncates to 33dp.
		return (int) (pxValue / scale + 0.5f);
	}
}
