package com.telvonor.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Picture carousel: one SimpleDraweeView per url, one shown at a time; a horizontal swipe shows
 * the next or the previous picture, wrapping round at the ends.
 */
public class SlideShowView extends FrameLayout {

	protected ViewFlipper mViewFlipper;
	private GestureDetector mGestureDetector;

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewFlipper = new ViewFlipper(context);
		addView(mViewFlipper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		final int iMinFling = DensityUtil.dip2px(context, 30);
		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						// A sideways drag is the carousel's, not the enclosing scroll view's.
						if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
							getParent().requestDisallowInterceptTouchEvent(true);
						}
						return false;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						if (e1 == null || mViewFlipper.getChildCount() < 2) {
							return false;
						}
						float dx = e2.getX() - e1.getX();
						float dy = e2.getY() - e1.getY();
						if (Math.abs(dx) < iMinFling || Math.abs(dx) < Math.abs(dy)) {
							return false;
						}
						if (dx < 0) {
							mViewFlipper.showNext();
						} else {
							mViewFlipper.showPrevious();
						}
						return true;
					}
				});
	}

	/**
	 * Replaces the pictures with one per url, in order, and shows the first. A null url keeps its
	 * place as an empty picture.
	 */
	public void initImgView(String[] urls) {
		mViewFlipper.removeAllViews();
		for (String url : urls) {
			SimpleDraweeView draweeView = new SimpleDraweeView(getContext());
			if (url != null) {
				draweeView.setImageURI(Uri.parse(url));
			}
			mViewFlipper.addView(draweeView, new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
