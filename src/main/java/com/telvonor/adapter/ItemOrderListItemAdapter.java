/*
 * Supplies the goods rows of one order's nested list, each row showing an image loaded from a URI
 * string plus name, price, type and count. ItemOrderListAdapter builds one instance per order row,
 * appends that order's Items with addItem and attaches it to the row's ListView.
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

public class ItemOrderListItemAdapter extends BaseAdapter {
	private List<Item> mItems;
	private Context mContext;
	private OnClickListener mOnClickListener;

	public ItemOrderListItemAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mItems = new LinkedList<Item>();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Item getItem(int position) {
		Item item = null;
		// Positions outside the list give null, which makes getView leave the row unbound.
		if (position >= 0 && getCount() > position) {
			item = mItems.get(position);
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

	/**
	 * addItem, removeItem and clearItem do not notify observers, so the owner calls
	 * notifyDataSetChanged after filling the adapter, as ItemOrderListAdapter does.
	 */
	public void addItem(Item item) {
		mItems.add(item);
	}

	/**
	 * Removes only the first Item equal to the argument, and an absent one is ignored.
	 */
	public void removeItem(Item item) {
		mItems.remove(item);
	}

	public void clearItem() {
		mItems.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_order_list_sub, null);
			viewHolder.ivGoodsListImg = (SimpleDraweeView) convertView.findViewById(R.id.ivGoodsListImg);
			viewHolder.tvOrderItemType = (TextView) convertView.findViewById(R.id.tvOrderItemType);
			viewHolder.tvOrderPrice = (TextView) convertView.findViewById(R.id.tvOrderPrice);
			viewHolder.tvOrderItemCount = (TextView) convertView.findViewById(R.id.tvOrderItemCount);
			viewHolder.tvOrderItemTitle = (TextView) convertView.findViewById(R.id.tvOrderItemTitle);
			// Storing the holder in the tag lets a recycled view skip the five lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// With a null item nothing below runs, so a recycled row keeps the image and texts of its
		// previous position.
		SimpleDraweeView ivImgTemp = viewHolder.ivGoodsListImg;
		if(item != null) {
			// getStrSrc() must not return null, or Uri.parse throws. Uri.parse does not validate
			// its text, so a malformed address only gives an image that does not load.
			Uri uri = Uri.parse(item.getStrSrc());
			ivImgTemp.setImageURI(uri);
			viewHolder.tvOrderItemTitle.setText(item.getStrName());//订单商品标题
			viewHolder.tvOrderPrice.setText(item.getStrPrice());//商品价格
			viewHolder.tvOrderItemType.setText(item.getStrType());//商品的类型
			viewHolder.tvOrderItemCount.setText(item.getStrCount());//商品数量
		}
			return convertView;
	}

	public static class ViewHolder {
		//订单商品的图片、标题、类型、价格、数量
		public SimpleDraweeView ivGoodsListImg;
		public TextView tvOrderItemTitle, tvOrderItemType,tvOrderPrice, tvOrderItemCount;
	}
}
