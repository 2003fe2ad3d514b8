/*
 * Adapter for the goods list on the order-confirmation page. It holds ItemShoppingCartItem entries
 * in a LinkedList and binds each one's image, title, price and count to a reused row. The image is
 * loaded through Fresco from strGoodsImgSrc, and the row total is computed from price and count.
 * Items are added, updated, removed or cleared through the public methods, none of which notify
 * the list view, so the caller must refresh it after changes.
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
import com.telvonor.bean.ItemShoppingCartItem;

import java.util.LinkedList;
import java.util.List;

/**
 * @ClassName: ItemConformItemAdapter
 * @Description: 订单提交页面商品列表的适配器
 */
public class ItemConformItemAdapter extends BaseAdapter {

	private Context mContext;
	private List<ItemShoppingCartItem> listItemShoppingCartItem;

	public ItemConformItemAdapter(Context context) {
		mContext = context;
		// 创建购物车商品对象集合
		listItemShoppingCartItem = new LinkedList<ItemShoppingCartItem>();
	}

	/** 添加购物车商品项 */
	public void addItem(ItemShoppingCartItem itemShoppingCartItem) {
		listItemShoppingCartItem.add(itemShoppingCartItem);
	}

	/** 更新购物车商品项 */
	public void updateItem(ItemShoppingCartItem itemShoppingCartItem) {
		// Removing and then adding moves the item to the end: updating A in [A, B, C] gives [B, C,
		// A]. An item that is not yet in the list is simply appended.
		removeItem(itemShoppingCartItem);
		addItem(itemShoppingCartItem);
	}

	/** 移除购物车商品项 */
	public void removeItem(ItemShoppingCartItem itemShoppingCartItem) {
		// Removes only the first entry equal to the argument under ItemShoppingCartItem's equals.
		listItemShoppingCartItem.remove(itemShoppingCartItem);
	}

	/** 清空购物车商品项 */
	public void clearItem() {
		listItemShoppingCartItem.clear();
	}

	@Override
	public int getCount() {
		return listItemShoppingCartItem.size();
	}

	@Override
	public ItemShoppingCartItem getItem(int position) {

		ItemShoppingCartItem item = null;
		// Out-of-range positions give null, and the row is then returned without being bound.
		if (position >= 0 && getCount() > position) {
			item = listItemShoppingCartItem.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ItemShoppingCartItem itemShoppingCartItem = getItem(position);

		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_conform_item_sub, null);

			viewHolder.ivItemConformItemSubImg = (SimpleDraweeView) convertView
					.findViewById(R.id.ivItemConformItemSubImg);

			viewHolder.tvItemConformItemTitle = (TextView) convertView
					.findViewById(R.id.tvItemConformItemTitle);

			viewHolder.tvItemConformItemSpecText = (TextView) convertView
					.findViewById(R.id.tvItemConformItemSpecText);

			viewHolder.tvItemConformItemPrice = (TextView) convertView
					.findViewById(R.id.tvItemConformItemPrice);

			viewHolder.tvItemConformItemCount = (TextView) convertView
					.findViewById(R.id.tvItemConformItemCount);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (itemShoppingCartItem != null) {

			SimpleDraweeView ivPicture = viewHolder.ivItemConformItemSubImg;
			Uri uri = Uri.parse(itemShoppingCartItem.strGoodsImgSrc);
			ivPicture.setImageURI(uri);

			// The float is turned into text by concatenation, so a price of 10 shows as "10.0" and
			// 12.5 as "12.5".
			viewHolder.tvItemConformItemPrice.setText(itemShoppingCartItem.fGoodsPrice
					+ "");
			viewHolder.tvItemConformItemCount.setText(itemShoppingCartItem.iCount
					+ "");

			viewHolder.tvItemConformItemTitle
					.setText(itemShoppingCartItem.strGoodsTitle);

			// Row total is price times count, for example 12.5 × 3 = 37.5.
			viewHolder.fCountPrice = itemShoppingCartItem.fGoodsPrice
					* itemShoppingCartItem.iCount;

		}
		return convertView;

	}

	/**
	 * Its fields are private, yet the adapter can still set them because the holder is nested
	 * inside the adapter class.
	 */
	public static class ViewHolder {
		private SimpleDraweeView ivItemConformItemSubImg;
		private TextView tvItemConformItemTitle;
		private TextView tvItemConformItemSpecText;
		private TextView tvItemConformItemPrice;
		private TextView tvItemConformItemCount;
		private float fCountPrice = 0.0f;
	}
}
