package com.telvonor.uitl;

import android.content.Context;

public class Dp2Px {

	private static Dp2Px mDp2Px = null;

	public static synchronized Dp2Px getInstance() {
		if (mDp2Px == null) {
			mDp2Px = new Dp2Px();
		}
		return mDp2Px;
	}

	/**
	 * dp to pixels at the screen's density, rounded.
	 */
	public int ConvertDp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
