/*
 * Supplies shopping-cart rows to an Android list: getView gets a ViewHolder for the
 * item_shopping_cart_item layout, reusing a recycled row when given one, reads the
 * ItemShoppingCartItem at that position from mDatas and writes its title and price into the row.
 * getCount, getItem and getItemId return fixed values without reading mDatas.
 */
package com.telvonor.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvonor.R;
import com.telvonor.bean.ItemShoppingCartItem;

import java.util.List;

public class ViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ItemShoppingCartItem> mDatas;

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int iPosition, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, iPosition, R.layout.item_shopping_cart_item);
		ItemShoppingCartItem cartItem = mDatas.get(iPosition);
		
		TextView tvGoodTitle = holder.getView(R.id.tvGoodTitle);
		tvGoodTitle.setText(cartItem.strGoodsTitle);
		TextView tvPrice = holder.getView(R.id.tvPrice);
		// The price is formatted with String.valueOf alone, so no currency sign or fixed decimal
		// places are added.
		tvPrice.setText(String.valueOf(cartItem.fGoodsPrice));
		return holder.getConvertView();
	}

}
