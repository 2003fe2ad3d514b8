package com.telvonor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Pull-down-to-refresh container. When nothing inside can scroll further up, a downward drag
 * moves the content down by half the finger's travel; released past the refresh distance, it
 * stays pulled and calls onRefresh on the UI thread, until finishRefreshing puts it back.
 * Released short of it, it springs back.
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		/**
		 * Called on the UI thread; call finishRefreshing when done.
		 */
		void onRefresh();
	}

	private PullToRefreshListener mListener;
	private final int iTouchSlop;
	private final int iRefreshDistance;
	private float fDownY;
	private boolean bDragging = false;
	private boolean bRefreshing = false;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		iRefreshDistance = DensityUtil.dip2px(context, 60);
	}

	/**
	 * id tells refreshable views apart; this view keeps no state per id.
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	public void finishRefreshing() {
		bRefreshing = false;
		bDragging = false;
		scrollTo(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			fDownY = ev.getY();
			bDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(ev);
			break;
		default:
			break;
		}
		return bDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			fDownY = ev.getY();
			bDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(ev);
			if (bDragging) {
				int iPull = (int) Math.max(0, (ev.getY() - fDownY) / 2);
				scrollTo(0, -iPull);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (bDragging) {
				bDragging = false;
				if (-getScrollY() >= iRefreshDistance && mListener != null) {
					bRefreshing = true;
					mListener.onRefresh();
				} else {
					scrollTo(0, 0);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (bDragging) {
				bDragging = false;
				scrollTo(0, 0);
			}
			return true;
		default:
			return true;
		}
	}

	private void startDragIfPulled(MotionEvent ev) {
		if (!bDragging && !bRefreshing && ev.getY() - fDownY > iTouchSlop
				&& !canScrollUp(this)) {
			bDragging = true;
		}
	}

	/**
	 * True when some visible view inside group is not scrolled to its top.
	 */
	private static boolean canScrollUp(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (child.canScrollVertically(-1)) {
				return true;
			}
			if (child instanceof ViewGroup && canScrollUp((ViewGroup) child)) {
				return true;
			}
		}
		return false;
	}
}
