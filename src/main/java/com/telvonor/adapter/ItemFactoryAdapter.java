/*
 * Feeds a list of selectable factory rows, where each ItemFactoryInfo supplies a title, sales
 * count, gift rule and packing unit, and its isChecked flag picks the check image. Callers change
 * the backing list with addItem, updateItem, removeItem or clearItem. The list view then reads
 * rows through getView, which recycles inflated rows through the ViewHolder tag.
 */
package com.telvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvonor.R;

import java.util.LinkedList;
import java.util.List;

public class ItemFactoryAdapter extends BaseAdapter {

	private Context mContext;
	private View.OnClickListener mOnClickListener;

	private List<ItemFactoryInfo> listItemFactory;

	public ItemFactoryAdapter(Context context) {
		mContext = context;
		listItemFactory = new LinkedList<ItemFactoryInfo>();
	}

	public void setOnClickListener(View.OnClickListener l) {
		this.mOnClickListener = l;
	}

	public void addItem(ItemFactoryInfo item) {
		listItemFactory.add(item);
	}

	/**
	 * Removes the item by equals and then appends it, so an updated item moves to the end of the
	 * list; an item not yet present is simply added. ItemFactoryInfo does not override equals, so
	 * only the same instance is matched.
	 */
	public void updateItem(ItemFactoryInfo item) {
		removeItem(item);
		addItem(item);
	}

	public void removeItem(ItemFactoryInfo item) {
		listItemFactory.remove(item);
	}

	public void clearItem() {
		listItemFactory.clear();
	}

	@Override
	public int getCount() {
		return listItemFactory.size();
	}

	@Override
	public ItemFactoryInfo getItem(int pos) {
		ItemFactoryInfo itemInfo = null;
		// Out-of-range positions yield null, and getView then leaves the row's previous text in
		// place.
		if ((pos >= 0) && (getCount() > pos)) {
			itemInfo = listItemFactory.get(pos);
		}
		return itemInfo;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_factory, null);

			viewHolder.ivCheckImg = (ImageView) convertView
					.findViewById(R.id.ivCheckImg);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			viewHolder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			viewHolder.tvManSong = (TextView) convertView
					.findViewById(R.id.tvManSong);
			viewHolder.tvPackUnit = (TextView) convertView
					.findViewById(R.id.tvPackUnit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ItemFactoryInfo item = getItem(pos);
		if (item != null) {
			viewHolder.tvTitle.setText(item.strTitle);
			viewHolder.tvNum.setText(item.strNum);
			viewHolder.tvManSong.setText(item.strManSong);
			viewHolder.tvPackUnit.setText(item.strPackUnit);
			// Both branches set the background, so a recycled row never keeps the check state of
			// the item it showed before.
			if (item.isChecked) {
				// 选中状态
				viewHolder.ivCheckImg
						.setBackgroundResource(R.drawable.roundd_check);
			} else {
				// 非选中状态
				viewHolder.ivCheckImg.setBackgroundResource(R.drawable.roundd);
			}
		}
		return convertView;
	}

	public static class ItemFactoryInfo {

		public boolean isChecked; // 是否选中
		public String id;
		public String strTitle;
		public String strNum;
		public String strManSong;
		public String strPackUnit;

		/**
		 * New entries start unchecked until a caller sets isChecked.
		 */
		public ItemFactoryInfo() {
			this.isChecked = false;
		}

	}

	public static class ViewHolder {
		private ImageView ivCheckImg;// 选择图片
		private TextView tvTitle;// 工厂标题
		private TextView tvNum;// 销售数量
		private TextView tvManSong;// 满送规则
		private TextView tvPackUnit;// 包装单位
	}


}
