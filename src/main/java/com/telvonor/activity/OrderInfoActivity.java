/*
 * Shows one past order. onCreate reads the order id from the launching Intent and asks AllRequest
 * for its detail, and the reply returns through onHttpResponse under the order_history_detail
 * command. That handler writes the header fields into text views and packs the agent, state and
 * item lines into one ItemOrderListBean. The inner adapter renders that bean as a single row
 * holding a nested ListView of items. The adapter is an inner class so that its button listeners
 * can use the activity's handler and outer list to find a row's order.
 */
package com.telvonor.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvonor.R;
import com.telvonor.adapter.ItemOrderListItemAdapter;
import com.telvonor.bean.Item;
import com.telvonor.bean.ItemOrderListBean;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.ui.BaseActivity;
import com.telvonor.uitl.Dp2Px;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoActivity extends BaseActivity{
	private Context mContext;
	private String id;
	private TextView tvOrderShouHuoRen,tvDingDanNo,tvDingDanDate,tvPaiSongDate,tvShouHuoAdd,tvPeiSongYuan,tvPeiSongDianHua;
	private  ListView lvOrderInfoContent;
	private ItemOrderListAdapter mItemOrderListAdapter;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		mContext = this;
		initView();
		// The adapter is built before the request below because onHttpResponse adds the parsed
		// order to it.
		mItemOrderListAdapter = new ItemOrderListAdapter(mContext, 1);
		id = getIntent().getStringExtra("id");
		AllRequest.getInstance().getOrderHistoryDeatil(getHandler(), id);
	}

	private void initData() {
		
	}
	@Override
	public int rootViewRes() {
		return 0;
	}
	private void initView(){
		tvOrderShouHuoRen = (TextView) findViewById(R.id.tvOrderShouHuoRen);
		tvDingDanNo = (TextView) findViewById(R.id.tvDingDanNo);
		tvDingDanDate = (TextView) findViewById(R.id.tvDingDanDate);
		tvPaiSongDate = (TextView) findViewById(R.id.tvPaiSongDate);
		tvShouHuoAdd = (TextView) findViewById(R.id.tvShouHuoAdd);
		tvPeiSongYuan = (TextView) findViewById(R.id.tvPeiSongYuan);
		tvPeiSongDianHua = (TextView) findViewById(R.id.tvPeiSongDianHua);
		lvOrderInfoContent = (ListView) findViewById(R.id.lvOrderInfoContent);
	}
	
	@Override
	public void onHttpResponse(int cmd, String json) {
		
		super.onHttpResponse(cmd, json);
		// A null reply is ignored and leaves every view empty.
		if (json != null) {
			switch (cmd) {
			// The detail reply fills the views, and its items show as one order row.
			case URL.CMD.order_history_detail:
				Log.i("tag",json);
				try {
					// Each getString throws JSONException on a missing key, and the catch below
					// then stops parsing. Fields set before the failing key stay filled, and no
					// row is added.
					JSONObject order = new JSONObject(json);
					tvOrderShouHuoRen.setText(order.getString("linkman") + " " + order.getString("linkphone"));
					tvDingDanNo.setText(order.getString("orderNo"));
					tvDingDanDate.setText(order.getString("createTime"));
					// wishtime can be JSON null; it then shows as an empty string instead of the
					// text "null".
					tvPaiSongDate.setText(order.isNull("wishtime") ? "" : order.getString("wishtime"));
					tvShouHuoAdd.setText(order.getString("fullAddress"));
					tvPeiSongYuan.setText(order.getString("deliveryMan"));
					tvPeiSongDianHua.setText(order.getString("deliveryPhone"));
					ItemOrderListBean bean = new ItemOrderListBean();
					bean.setStrAgentName(order.getJSONObject("agent").getString("name"));
					bean.setStrState(order.getString("stateText"));
					JSONArray items = order.getJSONArray("items");
					// This is the number of item lines, not the sum of their quantities: two lines
					// with numbers 3 and 1 give "2".
					bean.setStrTotalCount(items.length() + "");
					for (int i = 0; i < items.length(); i++) {
						JSONObject spec = items.getJSONObject(i).getJSONObject("spec");
						Item item = new Item();
						item.setStrId(items.getJSONObject(i).getString("id"));
						item.setStrCount(items.getJSONObject(i).getString("number"));
						item.setStrPrice(items.getJSONObject(i).getString("price"));
						// The displayed name joins the goods name and the spec name with a space.
						item.setStrName(spec.getJSONObject("goods").getString("name") + " " + spec.getString("name"));
						// A size query is appended to the picture address the server returned.
						item.setStrSrc(spec.getString("pic") + "?size=M");
						bean.getItems().add(item);
					}
					bean.setStrTotalPrice(bean.getTotalPrice() + "");
					// Each reply adds one more row. The adapter is attached after the row is
					// added, so the first layout already includes it.
					mItemOrderListAdapter.addItem(bean);
					lvOrderInfoContent.setAdapter(mItemOrderListAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Keeps a list of order beans and draws each one as a row. A row has header text, a nested
	 * list of item lines, and action buttons whose visibility follows the bean's type.
	 */
	public class ItemOrderListAdapter extends BaseAdapter{
		private Context mContext;
		private List<ItemOrderListBean> mItemOrderListBeans;
		private View.OnClickListener mOnClickListener;
		private ItemOrderListItemAdapter mItemOrderListItemAdapter;
		private int iOrderListType;
		public ItemOrderListAdapter(Context context, int iType) {
			mContext = context;
			mItemOrderListBeans = new LinkedList<>();
			mItemOrderListItemAdapter = new ItemOrderListItemAdapter(mContext);
			iOrderListType = iType;
		}
		
		
		@Override
		public int getCount() {
			return mItemOrderListBeans.size();
		}

		@Override
		public ItemOrderListBean getItem(int position) {
			// A position outside the list returns null instead of throwing.
			ItemOrderListBean bean = null;
			if (position >= 0 && getCount() > position) {
				bean = mItemOrderListBeans.get(position);
			}
			return bean;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		public void setOnClickListener(View.OnClickListener onClickListener) {
			mOnClickListener = onClickListener;
		}

		public void addItem(ItemOrderListBean mItemOrderListBean) {
			mItemOrderListBeans.add(mItemOrderListBean);
		}

		public void removeItem(ItemOrderListBean mItemOrderListBean) {
			mItemOrderListBeans.remove(mItemOrderListBean);
		}

		public void clearItem() {
			mItemOrderListBeans.clear();
		}
		
		/**
		 * The row's views are cached in the row's tag, so a recycled row skips the findViewById
		 * lookups.
		 */
		public class ViewHolder {
			public TextView tvOrderAgentTitle, tvOrderState,tvSumCount,tvOrderTotalPrice;
			public ListView lvOrderItemContent;
			public ImageView ivComplain,ivOrderDetail,ivCancelOrder,ivOrderPay,ivAppraise,ivConformOrcer;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh inner adapter is made on every bind, so the nested list holds only this
			// bean's items and not items from rows bound earlier.
			mItemOrderListItemAdapter = new ItemOrderListItemAdapter(mContext);
			final ItemOrderListBean bean = getItem(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (LayoutInflater.from(mContext)).inflate(
						R.layout.item_order_list, null);
				holder.tvOrderAgentTitle = (TextView) convertView.findViewById(R.id.tvOrderAgentTitle);
				//订单状态
				holder.tvOrderState = (TextView) convertView.findViewById(R.id.tvOrderState);
				//共计多少件商品
				holder.tvSumCount = (TextView) convertView.findViewById(R.id.tvSumCount);
				//订单总价
				holder.tvOrderTotalPrice = (TextView) convertView.findViewById(R.id.tvOrderTotalPrice);
				
				holder.lvOrderItemContent = (ListView) convertView.findViewById(R.id.lvOrderItemContent);
				
				holder.ivComplain = (ImageView) convertView.findViewById(R.id.ivComplain);
				holder.ivOrderDetail = (ImageView) convertView.findViewById(R.id.ivOrderDetail);
				holder.ivCancelOrder = (ImageView) convertView.findViewById(R.id.ivCancelOrder);
				holder.ivOrderPay = (ImageView) convertView.findViewById(R.id.ivOrderPay);
				holder.ivAppraise = (ImageView) convertView.findViewById(R.id.ivAppraise);
				holder.ivConformOrcer = (ImageView) convertView.findViewById(R.id.ivConformOrcer);
				
				mItemOrderListItemAdapter.notifyDataSetChanged();
				// Listeners are attached only when a row is first inflated. They look up the row's
				// bean at click time, because a recycled row can be showing a different order.
				holder.ivComplain.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
					}
				});
				holder.ivOrderDetail.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
					}
				});
				holder.ivCancelOrder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						List<String> mStrings = new LinkedList<String>();
						// The row's order now, not the one it was made for: rows are recycled.
						mStrings.add(getItem(lvOrderInfoContent.getPositionForView(view)).getStrOrderId());
						AllRequest.getInstance().CancelOrder(getHandler(), mStrings);
					}
				});
				holder.ivAppraise.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						
					}
				});
				holder.ivConformOrcer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Sends a confirm request for the row's order, found with the same
						// click-time position lookup used by cancel.
						AllRequest.getInstance().getConfirmOrder(getHandler(), getItem(lvOrderInfoContent.getPositionForView(view)).getStrOrderId());
					}
				});
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Update View
			if (bean == null) {
				return convertView;
			}
			float price = 0;
			
			for (Item mItem : bean.getItems()) {
				// Float.valueOf throws NumberFormatException when a price string is not a number.
				price += Float.valueOf(mItem.getStrPrice());
				mItemOrderListItemAdapter.addItem(mItem);
			}
			
			holder.lvOrderItemContent.setAdapter(mItemOrderListItemAdapter);
			
			holder.tvOrderAgentTitle.setText(bean.getStrAgentName());
			holder.tvOrderState.setText(bean.getStrState());
			holder.tvSumCount.setText(bean.getStrTotalCount());
			holder.tvOrderTotalPrice.setText(bean.getStrTotalPrice());
			
			setListViewHeightBasedOnChildren(holder.lvOrderItemContent);
			
			// The order type decides which action buttons are shown
			switch (bean.getiType()) {
			case 1:
				holder.ivCancelOrder.setVisibility(View.GONE);
				holder.ivOrderPay.setVisibility(View.GONE);
				holder.ivAppraise.setVisibility(View.GONE);
				holder.ivConformOrcer.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.ivCancelOrder.setVisibility(View.GONE);
				holder.ivOrderPay.setVisibility(View.GONE);
				holder.ivAppraise.setVisibility(View.VISIBLE);
				holder.ivConformOrcer.setVisibility(View.GONE);
				break;
			case 3:
				holder.ivCancelOrder.setVisibility(View.VISIBLE);
				holder.ivOrderPay.setVisibility(View.GONE);
				holder.ivAppraise.setVisibility(View.GONE);
				holder.ivConformOrcer.setVisibility(View.GONE);
				break;
			case 4:
				holder.ivCancelOrder.setVisibility(View.VISIBLE);
				holder.ivOrderPay.setVisibility(View.VISIBLE);
				holder.ivAppraise.setVisibility(View.GONE);
				holder.ivConformOrcer.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			mItemOrderListItemAdapter.notifyDataSetChanged();
			return convertView;
		}
		/**
		 * Sets the list height to a fixed 120dp per row plus one divider per row, without
		 * measuring the rows. If 120dp converts to 360px and the divider is 2px, three rows give 3
		 * × 362 = 1086px. An empty adapter gives height 0, and a null adapter leaves the height
		 * untouched.
		 */
		public void setListViewHeightBasedOnChildren(ListView listView) { 
		    // 获取ListView对应的Adapter 
		    ListAdapter listAdapter = listView.getAdapter(); 
		    int itemHeight = Dp2Px.getInstance().ConvertDp2Px(mContext, 120); 
		    if (listAdapter == null) { 
		        // pre-condition 
		        return; 
		    } 

		    int totalHeight = 0; 
		    for (int i = 0; i < listAdapter.getCount(); i++) { 
		        totalHeight = totalHeight + itemHeight; 
		        totalHeight = totalHeight + listView.getDividerHeight();
		    } 

		    ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		    params.height = totalHeight; 
		    listView.setLayoutParams(params); 
		} 
	}
}
