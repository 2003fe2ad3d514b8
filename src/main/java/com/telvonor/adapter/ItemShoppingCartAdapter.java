/*
 * Renders a shopping cart grouped by agent: each outer row shows the agent name, a price sum and a
 * nested ListView of that group's Items, displayed by the inner ItemShoppingCartItemAdapter.
 * getView creates a fresh inner adapter for every outer row, copies the group's Items into it and
 * attaches it to the row's ListView. getTotalPrice works apart from the rows, summing
 * getCheckedPrice() over groups whose getIsCheckAll() is true and rounding the result to two
 * decimals.
 */
package com.telvonor.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telvonor.R;
import com.telvonor.bean.Items;
import com.telvonor.bean.ShoppingCartItemBean;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class ItemShoppingCartAdapter extends BaseAdapter {
	private List<ShoppingCartItemBean> listShoppingCartItemBean;
	private Context mContext;
	private OnClickListener mOnClickListener;
	private ItemShoppingCartItemAdapter mItemShoppingCartItemAdapter;

	public ItemShoppingCartAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		listShoppingCartItemBean = new LinkedList<ShoppingCartItemBean>();
		mItemShoppingCartItemAdapter = new ItemShoppingCartItemAdapter(
				mContext);
	}

	

	/**
	 * Groups whose getIsCheckAll() is false add nothing, and an empty cart gives 0.0. Checked
	 * groups of 12.5 and 7.25 give 19.75.
	 */
	public float getTotalPrice() {
		float sumPrice = 0.0f;
		for (ShoppingCartItemBean shoppingCartItemBean : listShoppingCartItemBean) {
			if (shoppingCartItemBean.getIsCheckAll()) {
				sumPrice += shoppingCartItemBean.getCheckedPrice();
			}
		}
		// new BigDecimal(float) takes the float's exact binary value before HALF_UP rounding. A
		// sum equal to 2.675f, which lies slightly below 2.675, therefore rounds to 2.67, while
		// 3.456 rounds to 3.46.
		return new BigDecimal(sumPrice).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	

	@Override
	public int getCount() {
		return listShoppingCartItemBean.size();
	}

	@Override
	public ShoppingCartItemBean getItem(int position) {
		ShoppingCartItemBean item = null;
		if (position >= 0 && getCount() > position) {
			item = listShoppingCartItemBean.get(position);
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
	 * Like removeItem and clearItem, this leaves notifying observers to the caller.
	 */
	public void addItem(ShoppingCartItemBean item) {
		listShoppingCartItemBean.add(item);
	}

	public void removeItem(ShoppingCartItemBean item) {
		listShoppingCartItemBean.remove(item);
	}

	public void clearItem() {
		listShoppingCartItemBean.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each outer row gets a new inner adapter because the loop below appends to it. The field
		// keeps only the adapter of the row bound last.
		mItemShoppingCartItemAdapter = new ItemShoppingCartItemAdapter(mContext);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_shopping_cart, null);
			viewHolder.tvAgentName = (TextView) convertView
					.findViewById(R.id.tvAgentName);
			viewHolder.lvShoppingCartItem = (ListView) convertView
					.findViewById(R.id.lvShoppingCartItem);
			viewHolder.tvSumPrice = (TextView) convertView
					.findViewById(R.id.tvSumPrice);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ShoppingCartItemBean shoppingCartItemBean = getItem(position);
		if (shoppingCartItemBean != null) {
			viewHolder.tvAgentName.setText(shoppingCartItemBean
					.getStrAgentName());
			// The group's sum is a plain float sum of getPrice(). Unlike getTotalPrice it is not
			// rounded, and it is printed through Float.toString, so prices 12.5 and 7.5 show as
			// 20.0.
			float sumPrice = 0.0f;
			for (Items item : shoppingCartItemBean.getItems()) {
				sumPrice+=item.getPrice();
				mItemShoppingCartItemAdapter.addItem(item);
			}
			viewHolder.tvSumPrice.setText(sumPrice + "");
			viewHolder.tvAgentName.setText(shoppingCartItemBean.getStrAgentName());
			viewHolder.lvShoppingCartItem.setAdapter(mItemShoppingCartItemAdapter);
		}
		mItemShoppingCartItemAdapter.notifyDataSetChanged();
		return convertView;
	}

	/**
	 * As a non-static inner class, every instance holds a reference to its enclosing
	 * ItemShoppingCartAdapter and must be created through one, as getView does.
	 */
	public class ItemShoppingCartItemAdapter extends BaseAdapter {
		private List<Items> listItems;
		/**
		 * This mContext shadows the outer adapter's field of the same name.
		 */
		private Context mContext;
		private OnClickListener mOnClickListener;

		public ItemShoppingCartItemAdapter(Context mContext) {
			super();
			this.mContext = mContext;
			listItems = new LinkedList<Items>();
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Items getItem(int position) {
			Items item = null;
			// Positions outside the list give null, and getView then leaves the row as it was.
			if (position >= 0 && getCount() > position) {
				item = listItems.get(position);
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

		public void addItem(Items item) {
			listItems.add(item);
		}

		public void removeItem(Items item) {
			listItems.remove(item);
		}

		public void clearItem() {
			listItems.clear();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_shopping_cart_item, null);
				viewHolder.ivSquareCheck = (ImageView) convertView
						.findViewById(R.id.ivSquareCheck);
				viewHolder.ivGoodsImg = (SimpleDraweeView) convertView
						.findViewById(R.id.ivGoodsImg);
				viewHolder.ivMinus = (ImageView) convertView
						.findViewById(R.id.ivMinus);
				viewHolder.ivPlus = (ImageView) convertView
						.findViewById(R.id.ivPlus);
				viewHolder.tvGoodTitle = (TextView) convertView
						.findViewById(R.id.tvGoodTitle);
				viewHolder.tvPrice = (TextView) convertView
						.findViewById(R.id.tvPrice);
				viewHolder.tvCount = (TextView) convertView
						.findViewById(R.id.tvCount);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Items item = getItem(position);
			SimpleDraweeView ivImgTemp = viewHolder.ivGoodsImg;
			if (item != null) {

				// A null getStrSpecGoodsPic() makes Uri.parse throw before any text is set.
				Uri uri = Uri.parse(item.getStrSpecGoodsPic());
				ivImgTemp.setImageURI(uri);
				viewHolder.tvGoodTitle.setText(item
						.getStrSpecGoodsName());
				viewHolder.tvPrice.setText(item
						.getStrSpecPrice());
				viewHolder.tvCount
						.setText(item.getStrSpecNumber());
			}
			return convertView;
		}

		/**
		 * Inside this inner adapter the name ViewHolder means this class, not the outer static
		 * one, so the tag cast in its getView targets this type.
		 */
		public class ViewHolder {
			public ImageView ivSquareCheck, ivMinus, ivPlus;
			public TextView tvGoodTitle, tvPrice;
			public SimpleDraweeView ivGoodsImg;
			public int position;
			public TextView tvCount;
		}
	}

	/**
	 * Holds the outer row's views, found once per inflated view and kept in its tag.
	 */
	public static class ViewHolder {
		public TextView tvAgentName, tvSumPrice;
		public ListView lvShoppingCartItem;
		public int position;
	}

	

}
