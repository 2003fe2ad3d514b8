package com.telvonor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The goods page carousel: a SlideShowView that can be turned to a given picture and emptied.
 */
public class CopyOfSlideShowView extends SlideShowView {

	/**
	 * Number of goods pictures in front of the spec pictures; set by GoodsInfoActivity.
	 */
	public int iGoodsImgCount = 0;

	public CopyOfSlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows picture position; a position outside the pictures is ignored.
	 */
	public void setCurrentItem(int position) {
		if (position >= 0 && position < mViewFlipper.getChildCount()) {
			mViewFlipper.setDisplayedChild(position);
		}
	}

	/**
	 * Detaches every picture from its image and removes them all.
	 */
	public void destoryBitmaps() {
		for (int i = 0; i < mViewFlipper.getChildCount(); i++) {
			View child = mViewFlipper.getChildAt(i);
			if (child instanceof SimpleDraweeView) {
				((SimpleDraweeView) child).setController(null);
			}
		}
		mViewFlipper.removeAllViews();
	}
}
