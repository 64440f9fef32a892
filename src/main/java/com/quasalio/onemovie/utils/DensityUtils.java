package com.quasalio.onemovie.utils;

import android.content.Context;

/**
 * dp、sp 与 px 的换算
 */
public class DensityUtils {

	/** dp 转 px（四舍五入） */
	public static int dp2px(Context context, float dpVal) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to nearest: 3 dp at density 1.5 is
		// 4.5 + 0.5, which becomes 5 px.
		return (int) (dpVal * density + 0.5f);
	}

	/** sp 转 px（四舍五入），随系统字体缩放 */
	public static int sp2px(Context context, float spVal) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spVal * scaledDensity + 0.5f);
	}
}
