/*
 * Shows gift entries as rows of name text and count-with-unit text, backed by an ArrayList that
 * callers fill through addItem, removeItem and clearItem. getView inflates the row layout once per
 * recycled view, keeps its two text views in a ViewHolder tag, and fills them from the
 * GiftListBean at that position.
 */
package com.telvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvonor.R;
import com.telvonor.bean.GiftListBean;

import java.util.ArrayList;
import java.util.List;

/** 礼品展示adapter */
public class ItemGiftAdapter extends BaseAdapter{

	private Context mContext;
	private View.OnClickListener mOnClickListener;
	private List<GiftListBean> giftList;

	public ItemGiftAdapter(Context context) {
		mContext = context;
		giftList = new ArrayList<GiftListBean>();
	}
	
	@Override
	public int getCount() {
		return giftList.size();
	}

	@Override
	public GiftListBean getItem(int pos) {
		GiftListBean itemInfo = null;
		// Positions outside the list return null, and getView skips null entries.
		if ((pos >= 0) && (getCount() > pos)) {
			itemInfo = giftList.get(pos);
		}
		return itemInfo;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setOnClickListener(View.OnClickListener l) {
		this.mOnClickListener = l;
	}

	public void addItem(GiftListBean item) {
		giftList.add(item);
	}

	/**
	 * Removal matches by equals and drops only the first equal entry.
	 */
	public void removeItem(GiftListBean item) {
		giftList.remove(item);
	}

	public void clearItem() {
		giftList.clear();
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gifts, null);

			viewHolder.tvGiftName = (TextView) convertView.findViewById(R.id.tvGiftName);
			// The count view is bound to the layout's tvCountAndUnit id, so getStrCount fills it
			// as one string.
			viewHolder.tvGiftCount = (TextView) convertView.findViewById(R.id.tvCountAndUnit);


			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GiftListBean info = getItem(pos);
		if (info != null) {
			viewHolder.tvGiftName.setText(info.getStrGiftName());
			viewHolder.tvGiftCount.setText(info.getStrCount());
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView tvGiftName;
		public TextView tvGiftCount;
	}
}
