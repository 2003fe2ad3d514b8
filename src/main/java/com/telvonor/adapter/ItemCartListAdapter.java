/*
 * Adapter for the category list. It holds CateListItemBean entries in a LinkedList and shows each
 * one's name in a newly inflated row. Whenever the first position is drawn, that row gets the
 * normal_white background. Contents change only through addItem, removeItem and clearItem, none of
 * which notify the list view, so the caller must refresh it.
 */
package com.telvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvonor.R;
import com.telvonor.bean.CateListItemBean;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * 分类列表适配器
 * </p>
 */
public class ItemCartListAdapter extends BaseAdapter {
	private Context mContext = null;
	private View.OnClickListener mOnClickListener;
	private List<CateListItemBean> listItemMain;

	public ItemCartListAdapter(Context context) {
		this.mContext = context;
		listItemMain = new LinkedList<CateListItemBean>();
	}

	@Override
	public int getCount() {
		return listItemMain.size();
	}

	@Override
	public CateListItemBean getItem(int position) {

		CateListItemBean mItemMain = null;
		// Out-of-range positions give null, and getView then leaves the row unbound.
		if (position >= 0 && getCount() > position) {
			// LinkedList.get walks the list, so its cost grows with the position.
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

	public void addItem(CateListItemBean itemMain) {
		listItemMain.add(itemMain);
	}

	public void removeItem(CateListItemBean itemMain) {
		// Removes the first entry equal to the argument under CateListItemBean's equals.
		listItemMain.remove(itemMain);
	}

	public void clearItem() {
		listItemMain.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A new row is inflated on every call and convertView is ignored, so every row starts from
		// the layout's own background.
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.item_cate_list_item, null);
		viewHolder = new ViewHolder();
		viewHolder.tvName = (TextView) convertView
				.findViewById(R.id.tvCateItemTitle);
		convertView.setTag(viewHolder);

		CateListItemBean mItemMain = getItem(position); // 获取当前得到的数据
		if (mItemMain != null) {
			viewHolder.tvName.setText(mItemMain.getName());
			// Only position 0 gets the white background. Because rows are never reused, no other
			// row can inherit it.
			if (position == 0)
				convertView.setBackgroundResource(R.drawable.normal_white);
			
		}

		return convertView;
	}

	public static class ViewHolder {
		public TextView tvName;
	}
}
