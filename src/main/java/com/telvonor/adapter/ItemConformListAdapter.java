/*
 * Builds the order-confirmation list, where each outer row shows one ShoppingCartItemBean with its
 * agent name, a rounded subtotal, and a nested ListView of that entry's Items fed by the inner
 * ItemShoppingCartItemAdapter. Callers fill the outer list with addItem, removeItem or clearItem,
 * and the host list view pulls rows through getCount, getItem and getView. Each outer getView
 * builds a fresh inner adapter, copies the entry's items into it and attaches it. It then fixes
 * the nested list's height from its row count. The select-all controls of the outer row and the
 * plus, minus and check controls of the inner rows are hidden when a row is inflated.
 */
package com.telvonor.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telvonor.R;
import com.telvonor.bean.Items;
import com.telvonor.bean.ShoppingCartItemBean;
import com.telvonor.uitl.Dp2Px;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * 订单确认的Listview
 * 
 */
public class ItemConformListAdapter extends BaseAdapter {

	private Context mContext;
	private View.OnClickListener mOnClickListener;

	private List<ShoppingCartItemBean> listShoppingCartItemBean;
	/**
	 * Set each time an outer row is inflated, so it points at the sum view of the most recently
	 * inflated row.
	 */
	private TextView tvSumPrice;
	/**
	 * Replaced by a new instance on every outer getView call, so the instance made in the
	 * constructor only lives until the first row is drawn.
	 */
	private ItemShoppingCartItemAdapter mItemShoppingCartItemAdapter;

	public ItemConformListAdapter(Context context) {
		mContext = context;
		listShoppingCartItemBean = new LinkedList<ShoppingCartItemBean>();
		mItemShoppingCartItemAdapter = new ItemShoppingCartItemAdapter(mContext);
	}

	/** 获取选中商品的总价格 */
	public float getTotalPrice() {
		// Adds the checked price of every entry whose getIsCheckAll or getHaveItem is true, then
		// rounds half-up to two decimals; an empty list gives 0. For example, 4.5 + 5.627 sums to
		// about 10.127 and returns 10.13.
		float price = 0;
		for (ShoppingCartItemBean mItem : listShoppingCartItemBean) {
			if (mItem.getIsCheckAll()) {
				price = price + mItem.getCheckedPrice();
			} else if (mItem.getHaveItem()) {
				price = price + mItem.getCheckedPrice();
			}
		}
		// new BigDecimal(float) takes the float's exact binary value, so a sum such as 2.675 can
		// round to 2.67 when its binary form lies just below the half.
		BigDecimal itemPrice = new BigDecimal(price);
		BigDecimal priceDecimal = itemPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
		price = priceDecimal.floatValue();
		return price;
	}

	@Override
	public int getCount() {
		return listShoppingCartItemBean.size();
	}

	@Override
	public ShoppingCartItemBean getItem(int pos) {
		ShoppingCartItemBean itemInfo = null;
		// Positions outside 0..count-1 give null rather than throwing, and getView checks for that
		// null.
		if (pos >= 0 && this.getCount() > pos) {
			itemInfo = listShoppingCartItemBean.get(pos);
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
	public View getView(int pos, View convertView, ViewGroup parent) {

		final ShoppingCartItemBean info = getItem(pos);
		// Because a new inner adapter is made per call, the nested list never keeps items from an
		// entry that this recycled row showed before.
		mItemShoppingCartItemAdapter = new ItemShoppingCartItemAdapter(mContext);
		ViewHolder viewHolder;
		// Only freshly inflated rows look up their views and hide the select-all controls.
		// Recycled rows reuse the holder stored as the tag, and the hidden state stays with the
		// view.
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shopping_cart, null);

			viewHolder.tvAgentName = (TextView) convertView.findViewById(R.id.tvAgentName);
			viewHolder.lvShoppingCartItem = (ListView) convertView.findViewById(R.id.lvShoppingCartItem);
			viewHolder.tvSumPrice = (TextView) convertView.findViewById(R.id.tvSumPrice);
			viewHolder.ivCheckItemAll1 = (ImageView) convertView.findViewById(R.id.ivCheckItemAll1);
			viewHolder.ivCheckItemAll = (RelativeLayout) convertView.findViewById(R.id.ivCheckItemAll);
			setInvisible(viewHolder.ivCheckItemAll1);
			setInvisible(viewHolder.ivCheckItemAll);
			tvSumPrice = (TextView) convertView.findViewById(R.id.tvSumPrice);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (info != null) {
			viewHolder.tvAgentName.setText(info.getStrAgentName());
			float price = 0;
			// Sums the entry's item prices while copying each item into the inner adapter; an
			// entry with no items shows 0.0.
			for (int i = 0; i < info.getItems().size(); i++) {

				price += info.getItems().get(i).getPrice();
				mItemShoppingCartItemAdapter.addItem(info.getItems().get(i));
			}

			BigDecimal itemPrice = new BigDecimal(price);
			BigDecimal priceDecimal = itemPrice.setScale(2, BigDecimal.ROUND_HALF_UP);
			price = priceDecimal.floatValue();

			// Concatenation uses Float.toString, so 3.5 is shown as 3.5, not 3.50.
			viewHolder.tvSumPrice.setText("" + price);
			viewHolder.tvAgentName.setText(info.getStrAgentName());
			// The adapter must be attached before the height is set, because
			// setListViewHeightBasedOnChildren reads the row count from the list's adapter and
			// returns early when there is none.
			viewHolder.lvShoppingCartItem.setAdapter(mItemShoppingCartItemAdapter);
			setListViewHeightBasedOnChildren(viewHolder.lvShoppingCartItem);
		}
		mItemShoppingCartItemAdapter.notifyDataSetChanged();
		return convertView;
	}

	/** 设置为不可见 */
	private void setInvisible(View view) {
		// Uses GONE rather than INVISIBLE, so hidden controls take no space in the row; the inner
		// adapter also calls this on its own row views.
		view.setVisibility(View.GONE);
	
	}

	private void setCount(TextView tv, String count) {
		tv.setText(count + "");
	}

	public class ViewHolder {
		public TextView tvAgentName;
		public ListView lvShoppingCartItem;
		public TextView tvSumPrice;
		public ImageView ivCheckItemAll1;// 选中
		public RelativeLayout ivCheckItemAll;
		public int position;
	}

	/**
	 * 按子项数量设置ListView高度
	 * 
	 * @param mListView
	 */
	public void setListViewHeightBasedOnChildren(ListView mListView) {
		ListAdapter listAdapter = mListView.getAdapter();
		// Every nested row is counted at a fixed 93dp; the heights of the inflated rows are not
		// measured.
		int itemHeight = Dp2Px.getInstance().ConvertDp2Px(mContext, 93);
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		int totalHeight = 0;
		// Each row adds one fixed height plus one divider. If 93dp converts to 186px and the
		// divider is 1px, three rows give 3 × 187 = 561px; no rows give a height of 0.
		for (int i = 0; i < listAdapter.getCount(); i++) {
			totalHeight += itemHeight;
			totalHeight += mListView.getDividerHeight();
		}

		// Writing the height back through setLayoutParams makes the new size take effect on the
		// next layout pass.
		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		params.height = totalHeight;
		mListView.setLayoutParams(params);
	}

	/** 购物车商品 */
	public class ItemShoppingCartItemAdapter extends BaseAdapter {

		private Context mContext;
		private View.OnClickListener mOnClickListener;

		/**
		 * Filled by the outer getView with one entry's items, in their order.
		 */
		private List<Items> listItems;

		public ItemShoppingCartItemAdapter(Context context) {
			mContext = context;
			listItems = new LinkedList<Items>();
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Items getItem(int pos) {
			Items itemInfo = null;
			if (pos >= 0 && this.getCount() > pos) {
				itemInfo = listItems.get(pos);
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
		public View getView(int pos, View convertView, ViewGroup parent) {

			final Items info = getItem(pos);
			// Refers to the inner class's own ViewHolder, which hides the outer class's ViewHolder
			// of the same name.
			ViewHolder viewHolder;
			if (convertView == null) {

				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shopping_cart_item, null);

			
				viewHolder.ivSquareCheck = (ImageView) convertView.findViewById(R.id.ivSquareCheck);
				viewHolder.rlSquareCheck = (RelativeLayout) convertView.findViewById(R.id.rlSquareCheck);
				viewHolder.ivGoodsImg = (SimpleDraweeView) convertView.findViewById(R.id.ivGoodsImg);
				viewHolder.ivMinus = (ImageView) convertView.findViewById(R.id.ivMinus);
				viewHolder.ivPlus = (ImageView) convertView.findViewById(R.id.ivPlus);
				viewHolder.tvGoodTitle = (TextView) convertView.findViewById(R.id.tvGoodTitle);
				viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
				viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
				viewHolder.tvType = (TextView) convertView.findViewById(R.id.tvType);
				// The plus, minus and check controls are hidden once at inflation, so these rows
				// only display the item.
				setInvisible(viewHolder.ivPlus);
				setInvisible(viewHolder.ivMinus);
				setInvisible(viewHolder.ivSquareCheck);
				setInvisible(viewHolder.rlSquareCheck);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (info != null) {
				// getStrSpecGoodsPic must not be null, because Uri.parse rejects null.
				Uri uri = Uri.parse(info.getStrSpecGoodsPic());
				viewHolder.ivGoodsImg.setImageURI(uri);
				viewHolder.tvGoodTitle.setText(info.getStrSpecGoodsName());
				viewHolder.tvPrice.setText(info.getStrSpecPrice());
				viewHolder.tvCount.setText("购买量：" + info.getStrSpecNumber());
				viewHolder.tvType.setText(info.getStrActivityType());
			
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView ivSquareCheck;
			public RelativeLayout rlSquareCheck;
			public SimpleDraweeView ivGoodsImg;
			public ImageView ivMinus;
			public ImageView ivPlus;
			public TextView tvGoodTitle;
			public TextView tvPrice;
			public TextView tvCount;
			public TextView tvType;
			public int position;
		}
	}
}
