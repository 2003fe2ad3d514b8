/*
 * Shows the user's shopping cart as a list of agents, each row holding a nested list of that
 * agent's goods, with a running checked total in tvSumCount. When the view is created and each
 * time the fragment resumes, it asks AllRequest for the cart list. onHttpResponse then parses the
 * JSON array into ShoppingCartItemBean rows, rebuilds listBean and the outer adapter, and
 * recomputes the rounded total. The outer adapter builds one row per agent with an inner adapter
 * for its items; check marks and plus and minus buttons change the shared beans, update totalPrice
 * and tvSumCount, and send count updates to the server. Settle copies the checked items into the
 * AppData cart and opens the confirm screen, while delete sends the checked item ids and reloads
 * the list once the server answers.
 */
package com.telvonor.frames;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvonor.AppData;
import com.telvonor.R;
import com.telvonor.activity.ConformListActivity;
import com.telvonor.activity.GoodsInfoActivity;
import com.telvonor.activity.MainActivity;
import com.telvonor.bean.Items;
import com.telvonor.bean.ShoppingCartItemBean;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.ui.BaseFragment;
import com.telvonor.uitl.Dp2Px;
import com.telvonor.uitl.ItemMain;
import com.telvonor.widget.JsonUtil;
import com.telvonor.widget.WaitDialog;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Back, select all, delete and settle clicks all arrive in the single onClick below; clicks on
 * tvSumCount fall through to its default branch.
 */
public class ShoppingCartFragment extends BaseFragment implements OnClickListener {
	private View mainView;

	private FragmentManager fragmentManager;

	private Context mContext;

	private ListView lvShoppingCartContent;
	private ItemShoppingCartAdapter mItemShoppingCartAdapter;
	/**
	 * Replaced with a new list on every cart response and filled with the same bean objects the
	 * outer adapter holds, so a change made through one is seen through the other; settle walks
	 * this list, while the other handlers go through the adapter.
	 */
	private List<ShoppingCartItemBean> listBean;

	private ImageView ivBack;
	private TextView tvDelete;
	private TextView tvSettle;
	private TextView tvSumCount;
	private CheckBox cbSelectAll;
	/**
	 * Holds the state that the next select-all click inverts; it starts true to match the checked
	 * box set in initViews, and unchecking any agent or item sets it to false.
	 */
	private boolean isSelectAll = true;
	/**
	 * Last computed checked total, normally written through setRoundedTotalPrice and then copied
	 * into tvSumCount as text.
	 */
	private float totalPrice = 0;
	private LayoutInflater inflater;
	private WaitDialog mWaitDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}


	@Override
	public void onResume() {
		super.onResume();
		// 每次请求数据
		AllRequest.getInstance().getShoppingCartList(getHandler());
	}

	@Override
	public int rootViewRes() {
		// No layout id is given here; onCreateView inflates frame_shopping_cart_page itself.
		return 0;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		mainView = inflater.inflate(R.layout.frame_shopping_cart_page, null);
		fragmentManager = getFragmentManager();
		// initViews must run before the show call because it creates mWaitDialog; the dialog is
		// dismissed in onHttpResponse when the cart list arrives.
		initViews(mainView);
		mWaitDialog.show();
		AllRequest.getInstance().getShoppingCartList(getHandler());
		return mainView;
	}

	/**
	 * Creates the wait dialog, an empty listBean and the outer adapter, then binds the views and
	 * routes their clicks to onClick; the select-all box starts checked, in step with isSelectAll.
	 */
	public void initViews(View view) {
		mContext = view.getContext();
		mWaitDialog = new WaitDialog(mContext, 0);
		listBean = new LinkedList<ShoppingCartItemBean>();
		mItemShoppingCartAdapter = new ItemShoppingCartAdapter(mContext);

		ivBack = (ImageView) view.findViewById(R.id.ivShoppingCartBack);
		cbSelectAll = (CheckBox) view.findViewById(R.id.cbSelectAll);
		tvSumCount = (TextView) view.findViewById(R.id.tvSumCount);
		tvDelete = (TextView) view.findViewById(R.id.tvDelete);
		tvSettle = (TextView) view.findViewById(R.id.tvSettle);
		lvShoppingCartContent = (ListView) view.findViewById(R.id.lvShoppingCartContent);
		lvShoppingCartContent.setAdapter(mItemShoppingCartAdapter);
		tvSettle.setOnClickListener(this);
		tvDelete.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvSumCount.setOnClickListener(this);
		cbSelectAll.setOnClickListener(this);
		cbSelectAll.setChecked(isSelectAll);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivShoppingCartBack:
			getActivity().finish();
			break;
		case R.id.cbSelectAll:
			// Sets every agent and every item to the opposite of isSelectAll; isSelectAll itself
			// is flipped only at the end of this case, so the branch below still sees the old
			// value.
			for(int i=0;i<mItemShoppingCartAdapter.getCount();i++){
				mItemShoppingCartAdapter.getItem(i).setIsCheckAll(!isSelectAll);
				mItemShoppingCartAdapter.getItem(i).setHaveItem(!isSelectAll);
				for(Items mItems:mItemShoppingCartAdapter.getItem(i).getItems()){
					mItems.setbChecked(!isSelectAll);
				}
			}
			// The old state was all selected, so everything is now unchecked and the total is
			// zero, which prints as 0.0.
			if(isSelectAll==true){
				totalPrice = 0;
				tvSumCount.setText(totalPrice+"");
			}else{
				// Everything is now checked, so the adapter sums the checked price of each agent,
				// for example 12.5 and 3.25 give 15.75.
				totalPrice = mItemShoppingCartAdapter.getTotalPrice();
				setRoundedTotalPrice(totalPrice);
				tvSumCount.setText(totalPrice+"");
				
			}
			mItemShoppingCartAdapter.notifyDataSetChanged();
			isSelectAll = !isSelectAll;
			break;
		case R.id.tvSettle:
			// A zero float turns into the text 0.0, so this compares against that text; any
			// nonzero total, even one from a single item, passes.
			if(tvSumCount.getText().equals("0.0")){
				showToast(getString(R.string.no_conmit_data));
			}else{
				// Rebuilds the shared AppData cart from agents that still have checked items; each
				// bean's item list is replaced by only its checked items, and this changes the
				// same beans the adapter shows until the next reload.
				AppData.getInstance().clearCart();
				for(ShoppingCartItemBean lb:listBean){
					if(lb.getHaveItem()){
						List<Items> newList = new LinkedList<Items>();
						for(Items is:lb.getItems()){
							if(is.isbChecked())
								newList.add(is);
						}
						lb.setItems(newList);
						AppData.getInstance().getCart().add(lb);
					}
				}
				Intent mJumper = new Intent(getActivity(), ConformListActivity.class);
				// The request code is 10, but onActivityResult below switches on the result code
				// only.
				startActivityForResult(mJumper, 10);
			}
			break;
		case R.id.tvDelete:
			if(tvSumCount.getText().equals("0.0")){
				showToast(getString(R.string.no_delete_data));
			}else{
				new AlertDialog.Builder(mContext)
				.setTitle(getString(R.string.conform))
				.setMessage(getString(R.string.yes_or_no))
				.setPositiveButton(getString(R.string.conform),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
								int which) {
									// Checked again at confirm time; the ids of checked items from
									// every agent are gathered, and the list is refreshed only
									// after the server answers, in onHttpResponse.
									if(!tvSumCount.getText().equals("0.0")){
									    mWaitDialog.show();
										List<String> listId = new LinkedList<String>();
										for(int i=0;i<mItemShoppingCartAdapter.getCount();i++){
											for(Items item:mItemShoppingCartAdapter.getItem(i).getItems()){
												if(item.isbChecked()){
													listId.add(item.getStrItemsId());
												}
											}
										}
										AllRequest.getInstance().RemoveShoppingCart(
												getHandler(), listId);
										mItemShoppingCartAdapter
												.notifyDataSetChanged();
									}else{
										showToast(getString(R.string.no_delete_data));
									}

							}
						}).setNegativeButton(getString(R.string.cancel), null).show();
			}
			
			// 请求删除选中数据,返回后再请求数据刷新界面

			break;

		default:
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 101 from the started activity is handled: it switches the main tab
		// highlight and swaps the main fragment back into flMainContext through a transaction
		// stored in AppData.
		switch (resultCode) {
		case 101:
			MainActivity.changeSource(R.id.ivMainPage);
			AppData.getInstance().bGoodInfoListFragmentIsAlive = false;
			AppData.getInstance().mShowFragment = getFragmentManager()
					.beginTransaction();
			AppData.getInstance().mShowFragment.replace(R.id.flMainContext,
					AppData.getInstance().mMainFragment);
			AppData.getInstance().mShowFragment.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * 解析数据并且对控件赋值
	 * 
	 * @param cmd
	 * @param json
	 */
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public void onHttpResponse(int cmd, String json) {
		// The dialog is dismissed for every command before the body is checked, so a null body
		// just closes it and does nothing else.
		mWaitDialog.dismiss();
		if (json != null) {
			switch (cmd) {
			case URL.CMD.get_shopping_cart_list:
				ShoppingCartItemBean mShoppingCartItemBean;
				try {
					// A body shorter than 10 characters, such as an empty array of two characters,
					// greys out the settle button; parsing still goes on.
					if (json.length() < 10) {
						tvSettle.setBackgroundResource(R.color.light_gray);
					}
					// Parsing comes before listBean and clearItem, so a body that fails as a JSON
					// array leaves the old rows and their list in place.
					JSONArray array = new JSONArray(json);
					listBean = new LinkedList<ShoppingCartItemBean>();
					mItemShoppingCartAdapter.clearItem();
					// Each element is one agent, with an agent object (id and name) and an items
					// array; values are read with toString and their quotes stripped, so the JSON
					// string "12" becomes 12 and a number keeps its printed form.
					for (int i = 0; i < array.length(); i++) {
						mShoppingCartItemBean = new ShoppingCartItemBean();
						JsonObject obj = JsonUtil
								.jsonFromString(array.get(i).toString());
						JsonObject agentObj = obj.get("agent")
								.getAsJsonObject();
						mShoppingCartItemBean.setStrAgentId(agentObj.get("id")
								.toString().replace("\"", ""));
						mShoppingCartItemBean.setStrAgentName(agentObj
								.get("name").toString().replace("\"", ""));
						JsonArray itemArr = obj.get("items").getAsJsonArray();
						for (int j = 0; j < itemArr.size(); j++) {
							JsonObject itemObj = JsonUtil
									.jsonFromString(itemArr.get(j).toString());
							Items item = new Items();
							// The activity id is set only when the key exists and is not JSON
							// null; other items keep the Items default.
							if (itemObj.has("activity"))
								if (!itemObj.get("activity").isJsonNull()) {
									JsonObject activity = itemObj
											.get("activity").getAsJsonObject();
									item.setStrHuoDongID(activity
											.get("id").toString()
											.replace("\"", ""));
								}
							// The item's own minNumber is the default minimum; a type 2 item below
							// replaces it with the activity's minNumber.
							item.setStrSpecMinNumber(itemObj
									.get("minNumber").toString()
									.replace("\"", ""));
							item.setStrItemsId(itemObj
									.get("id").toString().replace("\"", ""));
							item.setStrSpecPrice(itemObj
									.get("price").toString().replace("\"", ""));
							JsonObject specObj = itemObj
									.get("spec").getAsJsonObject();
							item.setStrSpecGoodsPic(specObj
									.get("pic").toString()
									.replace("\"", ""));
							// A size query is appended to the picture URL, so a pic of a.jpg is
							// requested as a.jpg?size=M.
							item.setStrSpecGoodsPic(item
									.getStrSpecGoodsPic() + "?size=M");
							JsonObject goodsObj = specObj
									.get("goods").getAsJsonObject();
							// The display name is the goods name, a space, then the spec name, so
							// Tea and 500g give Tea 500g.
							item.setStrSpecGoodsName(goodsObj.get("name")
									.toString().replace("\"", "")
									+ " "
									+ specObj.get("name").toString()
											.replace("\"", ""));
							item.setStrSpecNumber(itemObj
									.get("number").toString()
									.replace("\"", ""));
							item.setStrId(goodsObj.get("id").toString()
									.replace("\"", ""));
							// Type 2 keeps the spec price as the old price that is shown struck
							// through, takes its minimum from the activity, and expects activity
							// to be an object at this point.
							if (itemObj.get("activityType").toString()
									.replace("\"", "").equals("2")) {
								item.setStrActivityType("特价商品");
								item.setStrOldPrice(specObj
										.get("price").toString()
										.replace("\"", ""));
								JsonObject activityObj = itemObj
										.get("activity").getAsJsonObject();
								item.setStrSpecMinNumber(activityObj
										.get("minNumber").toString()
										.replace("\"", ""));
							} else if (itemObj.get("activityType").toString()
									.replace("\"", "").equals("3")) {
								item.setStrActivityType("买赠商品");
								item.setiPackNum(Integer
										.valueOf(itemObj
												.get("activity")
												.getAsJsonObject()
												.get("minNumber").toString()
												.replace("\"", "")));
								int iCount = Integer.valueOf(item
										.getStrSpecNumber())
										* item.getiPackNum();
								item.setStrSpecNumber(item.getStrSpecNumber());
							}
							// 将当前子项目的所有商品项目更新到子项list中
							mShoppingCartItemBean.getItems().add(item);
						}
						// 将当前项目更新到list中
						listBean.add(mShoppingCartItemBean);
						// The total label is refreshed as each agent is added, and the rounded
						// total is written once more after the loop.
						mItemShoppingCartAdapter
								.addItem(mShoppingCartItemBean);
						mItemShoppingCartAdapter.notifyDataSetChanged();
						tvSumCount.setText(mItemShoppingCartAdapter
								.getTotalPrice() + "");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after the loop or after a parse failure, so the label ends with the
				// rounded adapter total in either case.
				totalPrice = mItemShoppingCartAdapter.getTotalPrice();
				setRoundedTotalPrice(totalPrice);
				tvSumCount.setText(totalPrice + "");
				break;
			// A code of 0, quoted or not, means success; any other code shows the server's msg.
			// The list is requested again either way so the rows match the server.
			case URL.CMD.remove_shopping_cart:
				Log.i("remove_shopping_cart", json);
				JsonObject resultObj = JsonUtil
						.jsonFromString(json);
				if (resultObj.get("code").toString().replace("\"", "")
						.equals("0")) {
					showToast(getString(R.string.delete_cart_success));
				} else {
					showToast(resultObj.get("msg").toString().replace("\"", ""));
				}
				AllRequest.getInstance().getShoppingCartList(getHandler());
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * This rounds half-up to two decimals and stores the result in totalPrice, not in the
	 * argument. For example, 3.14159f becomes 3.14.
	 */
	private void setRoundedTotalPrice(Float f){
		// BigDecimal(double) takes the float's exact binary value, so the half-up rounding works
		// on that value before it is turned back into a float.
		BigDecimal b = new BigDecimal(f);  
		totalPrice = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * 购物车item
	 * 
	 */
	public class ItemShoppingCartAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * One bean per agent, the same objects as listBean; the inner adapters and the listeners
		 * reach into it by the agent's position.
		 */
		private List<ShoppingCartItemBean> listShoppingCartItemBean;
		private OnClickListener mOnClickListener;
		/**
		 * Overwritten by each getView call, so it ends up holding the subtotal view of the last
		 * agent row built.
		 */
		public TextView tvPrice;
		/**
		 * Sums getCheckedPrice over agents whose haveItem flag is set, then rounds half-up to two
		 * places; agents at 12.5 and 3.333 sum to 15.833, which comes back as 15.83.
		 */
		public float getTotalPrice() {
			float price = 0;
			for (ShoppingCartItemBean item : listShoppingCartItemBean) {
				if(item.getHaveItem()==true){
					price += item.getCheckedPrice();
				}
			}
			BigDecimal b = new BigDecimal(price);  
			price = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			return price;
		}

		public ItemShoppingCartAdapter(Context context) {
			mContext = context;
			listShoppingCartItemBean = new LinkedList<ShoppingCartItemBean>();
		}

		@Override
		public int getCount() {
			return listShoppingCartItemBean.size();
		}

		@Override
		public ShoppingCartItemBean getItem(int position) {
			// An out-of-range position gives null instead of throwing.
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

		public void setOnClickListener(OnClickListener l) {
			mOnClickListener = l;
		}

		public class ViewHolder {
			public TextView tvAgentName, tvSumPrice;
			public ListView lvShoppingCartItem;
			public RelativeLayout ivCheckItemAll;
			public int position;
			public ImageView ivCheckItemAll1;
			public ItemShoppingCartItemAdapter mItemShoppingCartItemAdapter;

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ShoppingCartItemBean bean = getItem(position);
			ViewHolder viewHolder;
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_shopping_cart, null);
			viewHolder.tvAgentName = (TextView) convertView
					.findViewById(R.id.tvAgentName);
			viewHolder.lvShoppingCartItem = (ListView) convertView
					.findViewById(R.id.lvShoppingCartItem);
			viewHolder.tvSumPrice = (TextView) convertView
					.findViewById(R.id.tvSumPrice);
			viewHolder.ivCheckItemAll = (RelativeLayout) convertView
					.findViewById(R.id.ivCheckItemAll);
			viewHolder.ivCheckItemAll1 = (ImageView) convertView
					.findViewById(R.id.ivCheckItemAll1);
			viewHolder.mItemShoppingCartItemAdapter = new ItemShoppingCartItemAdapter(
					mContext,position);
			// tvPrice and the inner adapter's tvPriceTotal both point at this row's subtotal view,
			// which the inner listeners read and rewrite as text.
			tvPrice=viewHolder.tvSumPrice;
			final TextView tvSumPrice=viewHolder.tvSumPrice;
			final ItemShoppingCartItemAdapter mAdapter=viewHolder.mItemShoppingCartItemAdapter;
			final ImageView ivCheck=viewHolder.ivCheckItemAll1;
			// Toggles this agent between all checked and none checked, with getIsCheckAll as the
			// current state.
			viewHolder.ivCheckItemAll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mItemShoppingCartAdapter.getItem(position).getIsCheckAll()==true){
						// Unchecking one agent also clears the global select-all state and box.
						mItemShoppingCartAdapter.getItem(position).setHaveItem(false);
						mItemShoppingCartAdapter.getItem(position).setIsCheckAll(false);
						isSelectAll=false;
						cbSelectAll.setChecked(isSelectAll);
						ivCheck.setBackgroundResource(R.drawable.check);
						for(int i=0;i<mAdapter.getCount();i++){
							mAdapter.getItem(i).setbChecked(false);
						}
						mAdapter.notifyDataSetChanged();
						totalPrice = mItemShoppingCartAdapter.getTotalPrice();
						if(totalPrice >bean.getCheckedPrice()){
							totalPrice = totalPrice -bean.getCheckedPrice() ;
						}
						setRoundedTotalPrice(totalPrice);
						tvSumCount.setText(totalPrice+"");
						tvSumPrice.setText("0.0");
					}else{
						// Marks the bean and every item it owns as checked, then redraws the outer
						// list, which rebuilds the inner rows from these flags.
						mItemShoppingCartAdapter.getItem(position).setHaveItem(true);
						mItemShoppingCartAdapter.getItem(position).setIsCheckAll(true);
						ivCheck.setBackgroundResource(R.drawable.checked);
						for(int i=0;i<mItemShoppingCartAdapter.getItem(position).getItems().size();i++){
							mItemShoppingCartAdapter.getItem(position).getItems().get(i).setbChecked(true);
						}
						mItemShoppingCartAdapter.notifyDataSetChanged();
						for(int i=0;i<mAdapter.getCount();i++){
							mAdapter.getItem(i).setbChecked(true);
						}
						mAdapter.notifyDataSetChanged();
						totalPrice = mItemShoppingCartAdapter.getTotalPrice();
						setRoundedTotalPrice(totalPrice);
						tvSumCount.setText(totalPrice+"");
						// The agent subtotal label gets this agent's checked price, rounded
						// half-up to two places.
						float f= bean.getCheckedPrice();
						BigDecimal b = new BigDecimal(f);
					    f = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					    tvSumPrice.setText(f+"");
					}
					// Both branches end here: the total is recomputed from all beans, so it
					// follows the haveItem flags set above.
					totalPrice = mItemShoppingCartAdapter.getTotalPrice();
					setRoundedTotalPrice(totalPrice);
					tvSumCount.setText(totalPrice+"");
				}
			});
			
			// Opens the goods page for the tapped item; the position here is the inner item's
			// index, which shadows the outer row position.
			viewHolder.lvShoppingCartItem.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent mJump = new Intent(ShoppingCartFragment.this.mContext,
							GoodsInfoActivity.class);
					ItemMain item = new ItemMain();
					Items items = bean.getItems().get(position);
					// The labels set during parsing for activity types 2 and 3 become flags 2 and
					// 3; any other label becomes flag 0.
					if(items.getStrActivityType().equals("特价商品")){
						item.flag = 2;
					}else if(items.getStrActivityType().equals("买赠商品")){
						item.flag = 3;
					}else{
						item.flag = 0;
					}
					item.strHuoDongID = items.getStrHuoDongID();
					item.id = items.getStrId();
					// Flags 2 and 3 send the activity id as the id extra; flag 0 sends the goods
					// id.
					if (item.flag == 2)
						mJump.putExtra("id", item.strHuoDongID);
					else if (item.flag == 3) {
						mJump.putExtra("id", item.strHuoDongID);
					} else {
						mJump.putExtra("id", item.id);
					}
					mJump.putExtra("flag", item.flag);
					ShoppingCartFragment.this.mContext.startActivity(mJump);
				}
			});
			convertView.setTag(viewHolder);
			// bean is null only for an out-of-range position, and then the row is left unfilled.
			if (bean != null) {
				viewHolder.mItemShoppingCartItemAdapter.clearItem();
				viewHolder.tvAgentName.setText(bean.getStrAgentName());
				float price=0;
				// Every item is added to the inner adapter, but the subtotal counts only checked
				// ones; checked items at 2.5 and 1.25 plus an unchecked third show 3.75.
				for (Items items : bean.getItems()) {
					if(items.isbChecked())
					price+=items.getPrice();
					viewHolder.mItemShoppingCartItemAdapter.addItem(items);
				}
				BigDecimal b = new BigDecimal(price);
			    price = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				viewHolder.tvSumPrice.setText(price+"");
				viewHolder.tvAgentName.setText(bean.getStrAgentName());
				viewHolder.lvShoppingCartItem
						.setAdapter(viewHolder.mItemShoppingCartItemAdapter);
				// The nested list's height is set from its item count so that all of its items
				// show inside the outer row.
				setListViewHeightBasedOnChildren(viewHolder.lvShoppingCartItem);
				if(bean.getIsCheckAll()){
					viewHolder.ivCheckItemAll1.setBackgroundResource(R.drawable.checked);
				}else{
					viewHolder.ivCheckItemAll1.setBackgroundResource(R.drawable.check);
				}
			}
			// Set after construction; the inner listeners parse this view's text as a float, so it
			// must hold numeric text such as 3.75.
			viewHolder.mItemShoppingCartItemAdapter.tvPriceTotal=viewHolder.tvSumPrice;
			viewHolder.mItemShoppingCartItemAdapter.notifyDataSetChanged();
			return convertView;
		}

		/**
		 * 设置数量
		 * 
		 * @param tv
		 * @param count
		 */
		private void setCount(TextView tv, String count) {
			tv.setText(count + "");
		}

		/**
		 * 动态设置高度
		 */
		public void setListViewHeightBasedOnChildren(ListView mListView) {
			ListAdapter listAdapter = mListView.getAdapter();
			int deviderHeight = mListView.getDividerHeight(); // 获取listview的分割线高度
			int iSingleHeight = Dp2Px.getInstance().ConvertDp2Px(mContext, 92); // 单项高度
			if (listAdapter == null) {
				return;
			} else {
				// For example, on a density where 92dp is 276px, three items with a 2px divider
				// give 3 × 278 = 834px.
				int totalHeight = 0;
				for (int i = 0; i < listAdapter.getCount(); i++) {
					totalHeight += iSingleHeight + deviderHeight;
				}
				ViewGroup.LayoutParams params = mListView.getLayoutParams();
				params.height = totalHeight;
				mListView.setLayoutParams(params);
			}
		}

		/**
		 * Lists one agent's items; parentPosition is that agent's index in the outer list and is
		 * used to reach the same Items through the outer beans.
		 */
		public class ItemShoppingCartItemAdapter extends BaseAdapter {
			int parentPosition;

			public class ViewHolder {
				public SimpleDraweeView ivGoodsImg;
				public TextView tvGoodTitle, tvPrice, tvCount,tvType,tvOldPrice;
				public ImageView ivMinus, ivPlus;
				public RelativeLayout rlSquareCheck;
				public ImageView ivSquareCheck;
				public int position;

			}

			private OnClickListener mOnClickListener;
			private Context mContext;
			private List<Items> listItems;
			public TextView tvPriceTotal;

			public ItemShoppingCartItemAdapter(Context context, int pos) {
				mContext = context;
				listItems = new LinkedList<Items>();
				parentPosition = pos;
			}

			@Override
			public int getCount() {
				return listItems.size();
			}

			@Override
			public Items getItem(int position) {
				Items item = null;
				if (position >= 0 && getCount() > position) {
					item = listItems.get(position);
				}
				return item;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			public void setOnClickListener(OnClickListener l) {
				mOnClickListener = l;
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
			public View getView(final int position, View convertView,
					final ViewGroup parent) {
				final Items item = getItem(position);
				ViewHolder viewHolder;
				// Listeners are attached only when a row is first inflated, and they capture the
				// item and position of that call; rows passed back as convertView keep those
				// listeners.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.item_shopping_cart_item, null);
					viewHolder.rlSquareCheck = (RelativeLayout) convertView
							.findViewById(R.id.rlSquareCheck);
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
					viewHolder.tvType=(TextView)convertView.findViewById(R.id.tvType);
					viewHolder.tvOldPrice = (TextView) convertView.findViewById(R.id.tvOldPrice);
					final ImageView ivCheck = viewHolder.ivSquareCheck;
					final RelativeLayout rlSquareCheck = viewHolder.rlSquareCheck;
					final TextView tv = viewHolder.tvCount;
					// Adds one to the count, writes it to the captured item and to the outer
					// bean's item at the same indexes, then redraws the outer list.
					viewHolder.ivPlus.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							int count = Integer.valueOf(item
									.getStrSpecNumber());
							count = count + 1;
							item.setStrSpecNumber(count + "");
							setCount(tv, count + "");
							mItemShoppingCartAdapter.listShoppingCartItemBean
									.get(parentPosition).getItems()
									.get(position).setStrSpecNumber(count + "");
							mItemShoppingCartAdapter.notifyDataSetChanged();

							float subtotal = Float.valueOf(tvPriceTotal.getText().toString());
							float price = Float.valueOf(item.getStrSpecPrice());
							float sumPrice = subtotal + price;
							new BigDecimal(sumPrice).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
							// The total changes only while the item is checked; the server
							// quantity changes either way, as with minus.
							if (item.isbChecked()) {
								// Pack items have their total recomputed from all beans; for other
								// items the unit price is added to the label, so 10.5 plus 2.25
								// gives 12.75.
								if (item.getiPackNum() != 0) {
									totalPrice = mItemShoppingCartAdapter
											.getTotalPrice();
								} else {
									totalPrice = Float.valueOf(item.getStrSpecPrice())+Float.valueOf(tvSumCount.getText().toString()); 
								}
								setRoundedTotalPrice(totalPrice);
								tvSumCount.setText(totalPrice+"");
							}
							// Pack items send count times pack size, so 3 packs of 6 send 18;
							// other items send the count itself.
							if (item.getiPackNum() != 0) {
								int iCount = count * item.getiPackNum();
								AllRequest.getInstance().UpdateShoppingCount(
										getHandler(), item.getStrItemsId(),
										iCount + "");
							} else {
								AllRequest.getInstance().UpdateShoppingCount(
										getHandler(), item.getStrItemsId(),
										item.getStrSpecNumber());
							}
						}
					});
					viewHolder.ivMinus.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Pack items stop at 1 and others stop at their minNumber, so with
							// minNumber 2 a count of 2 stays; a stopped press changes nothing and
							// sends no request.
							int count = Integer.valueOf(item
									.getStrSpecNumber());
							if (count > 0) {
								if (item.getiPackNum() != 0) {
									if (count <= 1) {
										return;
									}
									count = count - 1;
									int iCount = count * item.getiPackNum();
									item.setStrSpecNumber(count + "");
									AllRequest.getInstance().UpdateShoppingCount(
											getHandler(), item.getStrItemsId(),
											iCount + "");
								} else {
									if (count <= Integer.valueOf(item
											.getStrSpecMinNumber())) {
										return;
									}
									count = count - 1;
									item.setStrSpecNumber(count + "");
									AllRequest.getInstance().UpdateShoppingCount(
											getHandler(), item.getStrItemsId(),
											item.getStrSpecNumber());
								}
								// Reached only after a decrement; the outer bean's item gets the
								// new count as well, so the redraw shows it.
								mItemShoppingCartAdapter.listShoppingCartItemBean
										.get(parentPosition).getItems()
										.get(position)
										.setStrSpecNumber(count + "");
								setCount(tv, count + "");
								mItemShoppingCartAdapter.notifyDataSetChanged();
								float subtotal = Float.valueOf(tvPriceTotal.getText().toString());
								float price = Float.valueOf(item.getStrSpecPrice());
								float sumPrice = subtotal - price;
								new BigDecimal(sumPrice).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
								if (item.isbChecked()) {
									if (item.getiPackNum() != 0) {
										totalPrice = mItemShoppingCartAdapter
												.getTotalPrice();
									} else {
										// For non-pack items the unit price is taken off the
										// current label total, so 12.75 minus 2.25 gives 10.5.
										totalPrice = Float.valueOf(tvSumCount.getText().toString())-Float.valueOf(item.getStrSpecPrice()); 
									}
									setRoundedTotalPrice(totalPrice);
									tvSumCount.setText(totalPrice+"");
								}
							}
						}
					});
					viewHolder.rlSquareCheck
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Flips the item's check, then moves its price between the
									// agent subtotal label and the total label by text arithmetic,
									// rounding each to two places; a subtotal of 3.75 plus a 1.25
									// item shows 5.0.
									item.setbChecked(!item.isbChecked());
									if (item.isbChecked()) {
										ivCheck.setBackgroundResource(R.drawable.square_checked);
										Float subtotal = Float
												.valueOf(tvPriceTotal.getText().toString());
										Float price = item.getPrice();
										subtotal+=price;
										BigDecimal b = new BigDecimal(subtotal);
										subtotal = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
										tvPriceTotal.setText(subtotal + "");
										Float total = Float.valueOf(tvSumCount
												.getText().toString());
										total=total+item.getPrice();
										BigDecimal b1 = new BigDecimal(total);
										total = b1.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
										tvSumCount.setText(total + "");
										// Checking any item marks its agent as having items, so
										// getTotalPrice counts that agent again.
										mItemShoppingCartAdapter.listShoppingCartItemBean.get(parentPosition).setHaveItem(true);
									} else {
										// Unchecking any item clears the global select-all box and
										// its agent's check-all mark, redrawn with the rows.
										isSelectAll=false;
										mItemShoppingCartAdapter.listShoppingCartItemBean.get(parentPosition).setIsCheckAll(false);
										mItemShoppingCartAdapter.notifyDataSetChanged();
										cbSelectAll.setChecked(isSelectAll);
										ivCheck.setBackgroundResource(R.drawable.square_check);
										Float subtotal = Float
												.valueOf(tvPriceTotal.getText().toString());
										Float price = item.getPrice();
										subtotal -= price;
										BigDecimal b = new BigDecimal(subtotal);
										subtotal = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
										tvPriceTotal.setText(subtotal + "");
										Float total = Float.valueOf(tvSumCount.getText()
												.toString());
										Float minusNum = item.getPrice();
										BigDecimal b2 = new BigDecimal(minusNum);
										minusNum = b2.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
										// The total is reduced only when it is at least the
										// rounded price, so it never goes below zero here; a total
										// of 1.0 and a price of 1.25 leave 1.0.
										if (total >= minusNum) {
											total -= minusNum;
											BigDecimal b1 = new BigDecimal(total);
											total = b1.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
											tvSumCount.setText(total + "");
										}
										}
								}
							});
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// item is null only for an out-of-range position, and then the bound views are
				// left as they were.
				if (item != null) {
					Uri uri = Uri.parse(item.getStrSpecGoodsPic()
							.toString()); // 传递过来的Url
					viewHolder.ivGoodsImg.setImageURI(uri); // 显示商品图片
					viewHolder.tvType.setText(item.getStrActivityType());
					viewHolder.tvGoodTitle.setText(item.getStrSpecGoodsName());
					viewHolder.tvPrice.setText(item.getStrSpecPrice());
					viewHolder.tvCount.setText(item.getStrSpecNumber());
					String oldPrice = item.getStrOldPrice();
					// The old-price text is set only when present, which parsing does for type 2
					// items; the strike-through flag goes on every bound row's paint.
					if(oldPrice!=null) viewHolder.tvOldPrice.setText("原价："+oldPrice);
					viewHolder.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);   
					viewHolder.tvOldPrice.getPaint().setAntiAlias(true);
					// The check image follows the item flag on every bind, so redraws after select
					// all or an agent toggle show the new state.
					if (item.isbChecked()) {
						viewHolder.ivSquareCheck
								.setBackgroundResource(R.drawable.square_checked);
					} else {
						viewHolder.ivSquareCheck
								.setBackgroundResource(R.drawable.square_check);
					}
				}
				return convertView;
			}
		}
	}
}
