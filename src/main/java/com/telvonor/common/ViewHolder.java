/*
 * Caches the views of one inflated list row so an adapter can recycle rows: the constructor
 * inflates the layout and stores itself as the row's tag, get either builds a holder or recovers
 * that tag, and getView memoises findViewById lookups per id.
 */
package com.telvonor.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {

	private SparseArray<View> mViews;
	private int iPosition;
	private View mConvertView;

	public ViewHolder(Context context, ViewGroup parent, int iLayoutId, int iPosition) {
		this.iPosition = iPosition;
		mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(iLayoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int iPosition, int iLayoutId) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder(context, parent, iLayoutId, iPosition);
		}else{
			// A non-null convertView must have been made by this class; otherwise the cast fails
			// or, with no tag, the next line throws NullPointerException.
			holder = (ViewHolder)convertView.getTag();
			holder.iPosition = iPosition;
		}
		return holder;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int iViewId){
		View view = mViews.get(iViewId);
		if(view == null){
			view = mConvertView.findViewById(iViewId);
			mViews.put(iViewId, view);
		}
		return (T)view;
	}
	
	public View getConvertView(){
		return mConvertView;
	}
	
}
