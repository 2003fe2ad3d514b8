/*
 * Adapter for the category sub-items. It holds CateListSubBean entries in a LinkedList and binds
 * each one to a reused row that has a Fresco image and a name. The image is loaded from the URI in
 * getPic through SimpleDraweeView, which depends on Fresco having been initialized at start-up.
 * Callers fill the list through addItem, removeItem and clearItem and must notify the list view
 * themselves, since these methods do not.
 */
package com.telvonor.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telvonor.R;
import com.telvonor.bean.CateListSubBean;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * 分类子项列表适配器
 * </p>
 */
public class ItemCartListSubAdapter extends BaseAdapter {
	private Context mContext = null;
	private View.OnClickListener mOnClickListener;
	private List<CateListSubBean> listItemMain;

	public ItemCartListSubAdapter(Context context) {
		this.mContext = context;
		listItemMain = new LinkedList<CateListSubBean>();
	}

	@Override
	public int getCount() {
		return listItemMain.size();
	}

	@Override
	public CateListSubBean getItem(int position) {

		CateListSubBean mItemMain = null;
		// Out-of-range positions give null instead of throwing.
		if (position >= 0 && getCount() > position) {
			mItemMain = listItemMain.get(position);
		}

		return mItemMain;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}

	public void addItem(CateListSubBean itemMain) {
		listItemMain.add(itemMain);
	}

	public void removeItem(CateListSubBean itemMain) {
		listItemMain.remove(itemMain);
	}

	public void clearItem() {
		listItemMain.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A new row is built only when there is none to reuse; after that, the holder's views are
		// found through the tag.
		if (convertView == null) { // 如果缓存convertView为空，则需要创建View
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_cate_list_right, null);
			viewHolder.ivImg = (SimpleDraweeView) convertView
					.findViewById(R.id.ivImgContent);

			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tvCartItemTitle);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CateListSubBean mItemMain = getItem(position); // 获取当前得到的数据
		SimpleDraweeView ivImgTemp = viewHolder.ivImg;
		// If the item is null, a recycled row keeps the previous item's image and name.
		if (mItemMain != null) {

			Uri uri = Uri.parse(mItemMain.getPic());

			// Setting a new URI on a reused view replaces the image request of the row's previous
			// item.
			ivImgTemp.setImageURI(uri);

			viewHolder.tvName.setText(mItemMain.getName());
		}

		return convertView;
	}

	public static class ViewHolder {
		public SimpleDraweeView ivImg;
		public TextView tvName;
	}
}
