/*
 * Binds goods rows from a list of Items with the same row layout as ItemOrderListItemAdapter,
 * showing an image from a URI string plus price, count, name and type. Unlike that adapter, it
 * looks up the title and count views under the ids tvGoodTitle and tvCount, and it keeps its views
 * in private holder fields. The list is filled through addItem, removeItem and clearItem, none of
 * which notifies observers.
 */
package com.telvonor.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telvonor.R;
import com.telvonor.bean.Item;

import java.util.LinkedList;
import java.util.List;

public class ItemOrderListSubAdapter extends BaseAdapter {
	private List<Item> listItem;
	private Context mContext;
	private OnClickListener mOnClickListener;

	public ItemOrderListSubAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		listItem = new LinkedList<Item>();
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Item getItem(int position) {
		Item item = null;
		// Out-of-range positions give null, and getView then binds nothing.
		if (position >= 0 && getCount() > position) {
			item = listItem.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	public void addItem(Item item) {
		listItem.add(item);
	}

	public void removeItem(Item item) {
		// Only the first equal Item is removed, and an absent one is ignored.
		listItem.remove(item);
	}

	public void clearItem() {
		listItem.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_order_list_sub, null);

			// The holder fields are private, yet this code may set them because ViewHolder is
			// nested inside this adapter.
			viewHolder.ivItemConformItemSubImg = (SimpleDraweeView) convertView.findViewById(R.id.ivGoodsListImg);
			viewHolder.tvItemConformItemTitle = (TextView) convertView.findViewById(R.id.tvGoodTitle);
			viewHolder.tvItemConformItemPrice = (TextView) convertView.findViewById(R.id.tvOrderPrice);
			viewHolder.tvItemConformItemCount = (TextView) convertView.findViewById(R.id.tvCount);
			viewHolder.tvOrderItemType = (TextView) convertView.findViewById(R.id.tvOrderItemType);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null item leaves a recycled row showing what it last held.
		if (item != null) {
			SimpleDraweeView ivPicture = viewHolder.ivItemConformItemSubImg;
			// getStrSrc() feeds Uri.parse directly, so a null there throws before any text is set.
			Uri uri = Uri.parse(item.getStrSrc());
			ivPicture.setImageURI(uri);
			viewHolder.tvItemConformItemPrice.setText(item.getStrPrice());//商品的单价
			viewHolder.tvItemConformItemCount.setText(item.getStrCount());//商品数量
			viewHolder.tvItemConformItemTitle.setText(item.getStrName());
			viewHolder.tvOrderItemType.setText(item.getStrType());//订单商品类型
		}
			return convertView;
	}

	public static class ViewHolder {
		private TextView tvItemConformItemSpecText, tvItemConformItemCount,
				tvOrderItemType,tvItemConformItemPrice, tvItemConformItemTitle;
		private float fCountPrice;
		private SimpleDraweeView ivItemConformItemSubImg;
	}
}
