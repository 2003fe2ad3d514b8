/*
 * Keeps one lazily made instance whose method passes straight to DensityUtil.dip2px, so both give
 * the same rounded pixel count.
 */
package com.telvonor.uitl;

import android.content.Context;

import com.telvonor.widget.DensityUtil;

public class Dp2Px {

	private static Dp2Px mDp2Px = null;

	public static synchronized Dp2Px getInstance() {
		if (mDp2Px == null) {
			mDp2Px = new Dp2Px();
		}
		return mDp2Px;
	}

	public int ConvertDp2Px(Context context, float dp) {
		return DensityUtil.dip2px(context, dp);
	}
}
