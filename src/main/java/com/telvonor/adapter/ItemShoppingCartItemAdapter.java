/*
 * Shows shopping-cart lines in a list, building each row from the item_shopping_cart_item layout
 * and reusing rows through a ViewHolder kept in the view's tag. The plus, minus and check buttons
 * change the item bound to the row in place and redraw that row's count or check background. Count
 * changes also send the unit price to AppData's alterPrice, with true for an increase and false
 * for a decrease. addItem, updateItem, removeItem and clearItem only change the backing list, and
 * nothing here calls notifyDataSetChanged, so callers must do that before the list redraws.
 */
package com.telvonor.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telvonor.AppData;
import com.telvonor.R;
import com.telvonor.bean.ItemShoppingCartItem;

import java.util.LinkedList;
import java.util.List;

public class ItemShoppingCartItemAdapter extends BaseAdapter{
	private List<ItemShoppingCartItem> listItemShoppingCartItem;
	private Context mContext;
	private View.OnClickListener mOnClickListener;
	public float fTotalPrice = 0;

	public ItemShoppingCartItemAdapter(Context context){
		this.mContext = context;
		this.listItemShoppingCartItem = new LinkedList<ItemShoppingCartItem>();
	}
	public void setOnClickListener(View.OnClickListener l){
		this.mOnClickListener = l;
	}
	public void addItem(ItemShoppingCartItem item){
		listItemShoppingCartItem.add(item);
	}
	/**
	 * ItemShoppingCartItem has no equals, so remove matches by identity. The same object therefore
	 * moves to the end of the list, and a different object with equal fields is simply appended.
	 */
	public void updateItem(ItemShoppingCartItem item){
		removeItem(item);
		addItem(item);
	}
	public void removeItem(ItemShoppingCartItem item){
		listItemShoppingCartItem.remove(item);
	}
	public void clearItem(){
		listItemShoppingCartItem.clear();
	}
	@Override
	public int getCount() {
		return listItemShoppingCartItem.size();
	}

	@Override
	public ItemShoppingCartItem getItem(int position) {
		ItemShoppingCartItem item = null;
		// A position outside 0..size-1 gives null instead of throwing, for example position 3 in a
		// two-item list.
		if(position>=0 && getCount()>position){
			item = listItemShoppingCartItem.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent) {
		final ItemShoppingCartItem item = getItem(position);
		ViewHolder viewHolder = null;
		// Listeners are attached only when a row is inflated. They read holder.item at click time,
		// so after a recycled row is rebound below they act on its new item.
		if(null == convertView){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shopping_cart_item, null);
			viewHolder.ivGoodsImg = (SimpleDraweeView)convertView.findViewById(R.id.ivGoodsImg);
			viewHolder.tvCount = (TextView)convertView.findViewById(R.id.tvCount);
			viewHolder.tvGoodsPrice = (TextView)convertView.findViewById(R.id.tvPrice);
			viewHolder.tvGoodsTitle = (TextView)convertView.findViewById(R.id.tvGoodTitle);
			viewHolder.ivMinus = (ImageView)convertView.findViewById(R.id.ivMinus);
			viewHolder.ivPlus = (ImageView)convertView.findViewById(R.id.ivPlus);
			viewHolder.ivSquareCheck = (ImageView)convertView.findViewById(R.id.ivSquareCheck);
			
			// The listeners act on the item that the row shows now, kept in its holder.
			final ViewHolder holder = viewHolder;
			final TextView tv = viewHolder.tvCount;
			viewHolder.ivPlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// There is no upper limit on the count, and each tap adds one unit price to
					// AppData.
					holder.item.iCount++;
					setCount(tv, holder.item.iCount);
					AppData.getInstance().alterPrice(true,holder.item.fGoodsPrice);
				}
			});
			viewHolder.ivMinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The count stops at zero, so a tap at 0 neither changes the count nor calls
					// alterPrice.
					if(holder.item.iCount>0){
						holder.item.iCount--;
						setCount(tv, holder.item.iCount);
						AppData.getInstance().alterPrice(false,holder.item.fGoodsPrice);
					}
				}
			});
			final ImageView ivCheck = viewHolder.ivSquareCheck;
			viewHolder.ivSquareCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.item.isChecked = !holder.item.isChecked;
					setCheck(ivCheck,holder.item.isChecked);
				}
			});
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// For a null item nothing is rebound, so a recycled row keeps its previous contents and
		// its previous holder.item.
		if( null != item){
			viewHolder.item = item;
			SimpleDraweeView ivPicture = viewHolder.ivGoodsImg;
			Uri uri = Uri.parse(item.strGoodsImgSrc);
			ivPicture.setImageURI(uri);
			// The float prints through default string conversion, so 2.5 shows as "2.5" and 3
			// shows as "3.0".
			viewHolder.tvGoodsPrice.setText(item.fGoodsPrice+"");
			viewHolder.tvCount.setText(item.iCount+"");
			viewHolder.tvGoodsTitle.setText(item.strGoodsTitle);
			viewHolder.fCountPrice = item.iCount*item.fGoodsPrice;
			// This does the same drawing as setCheck, so a freshly bound row matches what a click
			// would show.
			if(item.isChecked){
				viewHolder.ivSquareCheck.setBackgroundResource(R.drawable.square_checked);
			}else{
				viewHolder.ivSquareCheck.setBackgroundResource(R.drawable.square_check);
			}
		}
		return convertView;
	}
	private void setCount(TextView tv,int count){
		tv.setText(count+"");
	}
	private void setCheck(ImageView view,boolean isCheck){
		if(isCheck){
			view.setBackgroundResource(R.drawable.square_checked);
		}else{
			view.setBackgroundResource(R.drawable.square_check);
		}
	}
	/**
	 * Holds a row's views and the item shown in it, so the click listeners and the rebinding in
	 * getView share one reference.
	 */
	public static class ViewHolder{
		private SimpleDraweeView ivGoodsImg;
		private TextView tvGoodsTitle;
		private TextView tvGoodsPrice;
		private TextView tvCount;
		private ImageView ivPlus;
		private ImageView ivMinus;
		private ImageView ivSquareCheck;
		private float fCountPrice = 0;
		private ItemShoppingCartItem item;
	}
}
