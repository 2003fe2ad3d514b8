/*
 * Lists goods from ItemGoodBean entries, one row per bean, with a Fresco image, name, description,
 * brand text and a struck-through old price. Callers manage the LinkedList through addItem,
 * removeItem and clearItem. getView inflates the campaign row once per recycled view and fills it
 * from the bean at that position. A bean flag of "1" hides the price and description views while
 * keeping their space.
 */
package com.telvonor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telvonor.R;
import com.telvonor.bean.ItemGoodBean;

import java.util.LinkedList;
import java.util.List;

public class ItemGoodInfoAdapter extends BaseAdapter {
	private Context mContext;
	private View.OnClickListener mOnClickListener;
	private List<ItemGoodBean> listItemMain;

	public ItemGoodInfoAdapter(Context context) {
		mContext = context;
		listItemMain = new LinkedList<ItemGoodBean>();
	}

	@Override
	public int getCount() {
		return listItemMain.size();
	}

	@Override
	public ItemGoodBean getItem(int pos) {
		ItemGoodBean itemInfo = null;
		if ((pos >= 0) && (getCount() > pos)) {
			itemInfo = listItemMain.get(pos);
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

	public void addItem(ItemGoodBean item) {
		listItemMain.add(item);
	}

	public void removeItem(ItemGoodBean item) {
		listItemMain.remove(item);
	}

	public void clearItem() {
		listItemMain.clear();
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		// Looked up before inflation; a null result still returns a row showing whatever the new
		// or recycled view already holds.
		ItemGoodBean mItemMain = getItem(pos);
		ViewHolder viewHolder;
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_campaign, null);

			// 获取ListView子项控件对象
			viewHolder.ivImg = (SimpleDraweeView) convertView
					.findViewById(R.id.ivGoodInfoImg);
			viewHolder.tvGoodInfoTitle = (TextView) convertView
					.findViewById(R.id.tvGoodInfoTitle);
			viewHolder.tvGoodInfoStyle = (TextView) convertView
					.findViewById(R.id.tvGoodInfoStyle);
			viewHolder.tvPrice = (TextView) convertView
					.findViewById(R.id.tvPrice);
			viewHolder.tvOldPrice = (TextView) convertView
					.findViewById(R.id.tvOldPrice);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SimpleDraweeView picture = viewHolder.ivImg;
		if (mItemMain != null) {
			// Uri.parse needs a non-null string, so getPic must return one for every bean placed
			// in the list.
			Uri uri = Uri.parse(mItemMain.getPic());
			picture.setImageURI(uri);
			viewHolder.tvGoodInfoTitle.setText(mItemMain.getName());
			viewHolder.tvGoodInfoStyle.setText(mItemMain.getDescription());
			viewHolder.tvPrice.setText(mItemMain.getBrand());
			// The old price is struck through by the flags set after this call. setFlags replaces
			// the paint's whole flag set, so anti-aliasing has to be named along with it.
			viewHolder.tvOldPrice.setText(mItemMain.getOldPrice());
			// 中划线
			viewHolder.tvOldPrice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			// The null check comes first, so a missing flag counts as not "1". INVISIBLE keeps the
			// row height, and the else branch makes the views visible again because a recycled row
			// may have hidden them.
			if (mItemMain.getFlag() != null && mItemMain.getFlag().equals("1")) {
				viewHolder.tvOldPrice.setVisibility(View.INVISIBLE);
				viewHolder.tvPrice.setVisibility(View.INVISIBLE);
				viewHolder.tvGoodInfoStyle.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.tvOldPrice.setVisibility(View.VISIBLE);
				viewHolder.tvPrice.setVisibility(View.VISIBLE);
				viewHolder.tvGoodInfoStyle.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView tvGoodInfoTitle;
		public TextView tvGoodInfoStyle;
		public TextView tvPrice;
		public TextView tvOldPrice;
		public SimpleDraweeView ivImg;
		public ImageView ivLJQG;
		public int position;
	}

}
