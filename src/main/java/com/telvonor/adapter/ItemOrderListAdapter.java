/*
 * Renders a list of orders, each row showing agent name, state, total count, total price and a
 * nested ListView of the order's goods backed by an ItemOrderListItemAdapter. Callers fill the
 * order list through addItem, removeItem and clearItem. getView then binds one order per row,
 * sizes the nested list from its row count, and shows or hides the row's action icons by the
 * order's type code. getView replaces the goods adapter field on each call, so the field holds
 * only the adapter of the row bound last.
 */
package com.telvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvonor.R;
import com.telvonor.bean.Item;
import com.telvonor.bean.ItemOrderListBean;
import com.telvonor.uitl.Dp2Px;

import java.util.LinkedList;
import java.util.List;

public class ItemOrderListAdapter extends BaseAdapter {
	private Context mContext;
	private OnClickListener mOnClickListener;
	private List<ItemOrderListBean> mItemOrderListBeans;
	private ItemOrderListItemAdapter mItemOrderListItemAdapter;
	private int iOrderListType;

	public ItemOrderListAdapter(Context mContext,int iOrderListType) {
		super();
		this.mContext = mContext;
		mItemOrderListBeans = new LinkedList<ItemOrderListBean>();
		mItemOrderListItemAdapter = new ItemOrderListItemAdapter(mContext);
		this.iOrderListType = iOrderListType;
	}

	@Override
	public int getCount() {
		return mItemOrderListBeans.size();
	}

	@Override
	public ItemOrderListBean getItem(int position) {
		ItemOrderListBean item = null;
		// Out-of-range positions give null instead of throwing. getView then skips all binding, so
		// a recycled row keeps its previous content.
		if (position >= 0 && getCount() > position) {
			item = mItemOrderListBeans.get(position);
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
	 * None of addItem, removeItem or clearItem calls notifyDataSetChanged, so the caller must do
	 * so before the list shows the change.
	 */
	public void addItem(ItemOrderListBean item) {
		mItemOrderListBeans.add(item);
	}

	public void removeItem(ItemOrderListBean item) {
		// Removes the first order equal to item by its equals method, and does nothing if none
		// matches.
		mItemOrderListBeans.remove(item);
	}

	public void clearItem() {
		mItemOrderListBeans.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh goods adapter per call keeps each order's goods separate. The loop below only
		// appends, so a shared instance would collect the goods of every bound order.
		mItemOrderListItemAdapter = new ItemOrderListItemAdapter(mContext);
		ItemOrderListBean item = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_order_list, null);
			viewHolder.tvOrderAgentTitle = (TextView) convertView
					.findViewById(R.id.tvOrderAgentTitle);
			viewHolder.tvOrderState = (TextView) convertView
					.findViewById(R.id.tvOrderState);
			viewHolder.tvSumCount = (TextView) convertView
					.findViewById(R.id.tvSumCount);
			viewHolder.tvOrderTotalPrice = (TextView) convertView
					.findViewById(R.id.tvOrderTotalPrice);
			viewHolder.lvOrderItemContent = (ListView) convertView.findViewById(R.id.lvOrderItemContent);
			viewHolder.ivComplain = (ImageView) convertView
					.findViewById(R.id.ivComplain);
			viewHolder.ivOrderDetail = (ImageView) convertView
					.findViewById(R.id.ivOrderDetail);
			viewHolder.ivCancelOrder = (ImageView) convertView
					.findViewById(R.id.ivCancelOrder);
			viewHolder.ivOrderPay = (ImageView) convertView
					.findViewById(R.id.ivOrderPay);
			viewHolder.ivAppraise = (ImageView) convertView
					.findViewById(R.id.ivAppraise);
			viewHolder.ivConformOrcer = (ImageView) convertView.findViewById(R.id.ivConformOrcer);

			mItemOrderListItemAdapter.notifyDataSetChanged();
			// These listeners are attached only when a row view is first inflated, and they stay
			// with that view when it is recycled for other positions.
			viewHolder.ivComplain.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			viewHolder.ivOrderDetail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			viewHolder.ivCancelOrder.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			viewHolder.ivAppraise.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			viewHolder.ivConformOrcer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});

			// The holder kept in the tag lets a recycled view reach its children through getTag
			// instead of repeating the lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (item != null) {
			// Each price string goes through Float.valueOf, which throws NumberFormatException for
			// text that is not a number and NullPointerException for null, ending the bind of this
			// row. Prices "12.5" and "3" sum to 15.5.
			float price = 0f;
			for (Item orderItem : item.getItems()) {
				price+=Float.valueOf(orderItem.getStrPrice());
				mItemOrderListItemAdapter.addItem(orderItem);
			}
			// The adapter must be attached before the height call below, which reads the row count
			// through mListView.getAdapter() and leaves the height alone when that is null.
			viewHolder.lvOrderItemContent.setAdapter(mItemOrderListItemAdapter);
			viewHolder.tvOrderAgentTitle.setText(item.getStrAgentName());
			viewHolder.tvOrderState.setText(item.getStrState());
			viewHolder.tvSumCount.setText(item.getStrTotalCount());
			viewHolder.tvOrderTotalPrice.setText(item.getStrTotalPrice());
			setListViewHeightBasedOnChildren(viewHolder.lvOrderItemContent);
			// A type code outside 1 to 4 falls to default and changes no visibility, so a recycled
			// row keeps the icons of the order it showed before.
			switch (item.getiType()) {
			case 1://待配送状态 （已付款-配送中）
				viewHolder.ivComplain.setVisibility(View.VISIBLE);
				viewHolder.ivOrderDetail.setVisibility(View.VISIBLE);
				viewHolder.ivCancelOrder.setVisibility(View.GONE);
				viewHolder.ivOrderPay.setVisibility(View.GONE);
				viewHolder.ivAppraise.setVisibility(View.GONE);
				viewHolder.ivConformOrcer.setVisibility(View.VISIBLE);
				break;
				
			case 2://待评论状态（配送完成——已评论）
				viewHolder.ivComplain.setVisibility(View.VISIBLE);
				viewHolder.ivOrderDetail.setVisibility(View.VISIBLE);
				viewHolder.ivCancelOrder.setVisibility(View.GONE);
				viewHolder.ivOrderPay.setVisibility(View.GONE);
				viewHolder.ivAppraise.setVisibility(View.VISIBLE);
				viewHolder.ivConformOrcer.setVisibility(View.GONE);
				break;
				
			case 3://订单取消
				viewHolder.ivComplain.setVisibility(View.GONE);
				viewHolder.ivOrderDetail.setVisibility(View.GONE);
				viewHolder.ivCancelOrder.setVisibility(View.VISIBLE);
				viewHolder.ivOrderPay.setVisibility(View.GONE);
				viewHolder.ivAppraise.setVisibility(View.GONE);
				viewHolder.ivConformOrcer.setVisibility(View.GONE);
				break;
				
			case 4://待支付
				viewHolder.ivComplain.setVisibility(View.GONE);
				viewHolder.ivOrderDetail.setVisibility(View.GONE);
				viewHolder.ivCancelOrder.setVisibility(View.VISIBLE);
				viewHolder.ivOrderPay.setVisibility(View.VISIBLE);
				viewHolder.ivAppraise.setVisibility(View.GONE);
				viewHolder.ivConformOrcer.setVisibility(View.GONE);
				break;
				
			default:
				break;
			}
			
			mItemOrderListItemAdapter.notifyDataSetChanged();

		}
		return convertView;
	}

    /**
     * Sets a fixed pixel height on the nested list from its row count alone, whatever the rows
     * actually measure: each row counts as the Dp2Px result for 80, plus the divider height, plus
     * 30. If that result is 160 and the divider is 2, three goods give 3 × (160 + 2 + 30) = 576,
     * and an empty adapter gives 0.
     */
    public void setListViewHeightBasedOnChildren(ListView mListView) {
    	ListAdapter listAdapter = mListView.getAdapter();
		int itemHeight = Dp2Px.getInstance().ConvertDp2Px(mContext, 80);
        if (listAdapter != null) {
            int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
            	totalHeight += itemHeight + mListView.getDividerHeight()+30;
            }

            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            params.height = totalHeight;
            mListView.setLayoutParams(params);
        }
    }	
	public static class ViewHolder {
		public TextView tvOrderAgentTitle, tvSumCount,
				tvOrderTotalPrice, tvOrderState;
		public ListView lvOrderItemContent;
		public ImageView ivComplain, ivOrderDetail, ivCancelOrder,
				ivOrderPay, ivAppraise,ivConformOrcer;
	}

}
