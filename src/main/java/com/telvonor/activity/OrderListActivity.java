/*
 * Shows the user's orders in a tabbed list: five tab images each pick an order category, and each
 * category is loaded from the server into a ListView whose rows hold a nested ListView of that
 * order's items. onCreate reads the starting tab code from the "flag" intent extra. initData then
 * shows the wait dialog, installs an empty adapter and sends that tab's request. The reply arrives
 * later in onHttpResponse, which parses the JSON array into ItemOrderListBean objects, fills a
 * fresh adapter and dismisses the dialog. The shared fields type, pageIndex and
 * mItemOrderListAdapter link these steps: the scroll listener reads type and pageIndex to fetch
 * more history pages, and the row buttons act on whichever adapter is current when they are
 * pressed.
 */
package com.telvonor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvonor.AppData;
import com.telvonor.R;
import com.telvonor.adapter.ItemOrderListItemAdapter;
import com.telvonor.bean.Item;
import com.telvonor.bean.ItemOrderListBean;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.ui.BaseActivity;
import com.telvonor.uitl.Dp2Px;
import com.telvonor.widget.WaitDialog;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests are sent with getHandler(), and their replies come back through the onHttpResponse
 * override, which switches on URL.CMD codes to pick a parser.
 */
public class OrderListActivity extends BaseActivity {

    private ListView lvContent;
    /**
     * Tab codes map to views as follows, the same in onCreate, initClick and initData: 1 is ivDSH,
     * 2 is ivDPJ, 3 is ivDFH, 4 is ivDFK and 5 is ivYWC.
     */
    private ImageView ivBack, ivDFK, ivDFH, ivDSH, ivDPJ, ivYWC;
    /**
     * Container whose background changeSource swaps to match the selected tab.
     */
    private RelativeLayout rlBG;
    /**
     * Current adapter of lvContent. Both initData and each list reply replace it, and listeners
     * read the field when they run, so they act on the newest adapter rather than the one that
     * existed when they were created.
     */
    private ItemOrderListAdapter mItemOrderListAdapter;
    private Context mContext;
    /**
     * Shown by initData and onActivityResult. The list replies dismiss it once they add an order,
     * get a reply under 10 characters, or fail to parse.
     */
    private WaitDialog mWaitDialog;
    /**
     * Next history page to request. It starts at 1, goes up by one right after each history
     * request, and only the ivYWC tap sets it back to 1, so switching to other tabs leaves it
     * where it was.
     */
    private int pageIndex = 1;
    /**
     * Code of the selected tab, 1 to 5, or 0 when the intent had no "flag". The scroll listener
     * and the cancel_order reload both read it.
     */
    private int type = 0;

    @Override
    public int rootViewRes() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_order);
        mContext = this;
        mWaitDialog = new WaitDialog(mContext, 0);
        // This first adapter is temporary, because initData replaces it before any reply can fill
        // it.
        mItemOrderListAdapter = new ItemOrderListAdapter(mContext, 3);
        // A missing extra gives 0. With 0, initData sends no request and the switch below
        // highlights no tab.
        type = getIntent().getIntExtra("flag", 0);
        // initView must run before initData and changeSource, since both use lvContent and the tab
        // images that it binds.
        initView();
        initData(type);
        // Highlights the tab that matches the start code. Codes outside 1 to 5 leave the tab
        // images as the layout defines them.
        switch (type) {
            case 1:
                changeSource(ivDSH);
                break;
            case 2:
                changeSource(ivDPJ);
                break;
            case 3:
                changeSource(ivDFH);
                break;
            case 4:
                changeSource(ivDFK);
                break;
            case 5:
                changeSource(ivYWC);
                break;
            default:
                break;
        }
        // The tab listeners are attached only after the first load has been started.
        initClick();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the views of activity_list_order. It works only after setContentView, because
     * findViewById searches the current content view.
     */
    private void initView() {
        lvContent = (ListView) findViewById(R.id.lvOrderContent);
        ivBack = (ImageView) findViewById(R.id.ivListOrderBack);
        ivDFK = (ImageView) findViewById(R.id.ivDFK);
        ivDFH = (ImageView) findViewById(R.id.ivDFH);
        ivDSH = (ImageView) findViewById(R.id.ivDSH);
        ivDPJ = (ImageView) findViewById(R.id.ivDPJ);
        ivYWC = (ImageView) findViewById(R.id.ivYWC);
        rlBG = (RelativeLayout) findViewById(R.id.rlBG);
    }

    /**
     * Each tab handler calls initData with its code and then stores that code in type. The scroll
     * listener reads type only when a scroll stops, so it sees the new value.
     */
    private void initClick() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen.
                finish();
            }
        });

        ivDFK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData(4);
                type = 4;
                changeSource(ivDFK);
            }
        });

        ivDFH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData(3);
                type = 3;
                changeSource(ivDFH);
            }
        });

        ivDSH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData(1);
                type = 1;
                changeSource(ivDSH);
            }
        });

        ivDPJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData(2);
                type = 2;
                changeSource(ivDPJ);
            }
        });

        ivYWC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this tab sets pageIndex back to 1. Worked trace: the tap makes pageIndex 1,
                // initData(5) requests page "1", and pageIndex becomes 2. The adapter emptied here
                // is replaced by initData anyway.
                mItemOrderListAdapter.clearItem();
                pageIndex = 1;
                initData(5);
                type = 5;
                changeSource(ivYWC);
            }
        });
    }

    /**
     * Gives the tapped tab its pressed drawable, gives the other four their normal drawables, and
     * sets rlBG to that tab's background. A view id not in the switch changes nothing.
     */
    private void changeSource(View v) {
        switch (v.getId()) {
            case R.id.ivDFK:
                ivDFK.setBackgroundResource(R.drawable.dfk_pressed);
                ivDFH.setBackgroundResource(R.drawable.dfh);
                ivDSH.setBackgroundResource(R.drawable.dsh);
                ivDPJ.setBackgroundResource(R.drawable.dpj);
                ivYWC.setBackgroundResource(R.drawable.ywc);
                rlBG.setBackgroundResource(R.drawable.bg_dfk);
                break;
            case R.id.ivDFH:
                ivDFK.setBackgroundResource(R.drawable.dfk);
                ivDFH.setBackgroundResource(R.drawable.dfh_pressed);
                ivDSH.setBackgroundResource(R.drawable.dsh);
                ivDPJ.setBackgroundResource(R.drawable.dpj);
                ivYWC.setBackgroundResource(R.drawable.ywc);
                rlBG.setBackgroundResource(R.drawable.bg_dfh);
                break;
            case R.id.ivDSH:
                ivDFK.setBackgroundResource(R.drawable.dfk);
                ivDFH.setBackgroundResource(R.drawable.dfh);
                ivDSH.setBackgroundResource(R.drawable.dsh_pressed);
                ivDPJ.setBackgroundResource(R.drawable.dpj);
                ivYWC.setBackgroundResource(R.drawable.ywc);
                rlBG.setBackgroundResource(R.drawable.bg_dsh);
                break;
            case R.id.ivDPJ:
                ivDFK.setBackgroundResource(R.drawable.dfk);
                ivDFH.setBackgroundResource(R.drawable.dfh);
                ivDSH.setBackgroundResource(R.drawable.dsh);
                ivDPJ.setBackgroundResource(R.drawable.dpj_pressed);
                ivYWC.setBackgroundResource(R.drawable.ywc);
                rlBG.setBackgroundResource(R.drawable.bg_dpj);
                break;
            case R.id.ivYWC:
                ivDFK.setBackgroundResource(R.drawable.dfk);
                ivDFH.setBackgroundResource(R.drawable.dfh);
                ivDSH.setBackgroundResource(R.drawable.dsh);
                ivDPJ.setBackgroundResource(R.drawable.dpj);
                ivYWC.setBackgroundResource(R.drawable.ywc_pressed);
                rlBG.setBackgroundResource(R.drawable.bg_ywc);
                break;
            default:
                break;
        }
    }

    /**
     * Starts loading a tab. It shows the wait dialog, installs an empty adapter so the previous
     * tab's rows vanish at once, and sends the request for iOrderType. Codes other than 1 to 5
     * send nothing.
     */
    private void initData(int iOrderType) {
        mWaitDialog.show();
        mItemOrderListAdapter = new ItemOrderListAdapter(mContext, iOrderType);
        lvContent.setAdapter(mItemOrderListAdapter);
        switch (iOrderType) {
            case 1:
                AllRequest.getInstance().getOrderListReceive(getHandler());
                break;
            case 2:
                AllRequest.getInstance().getOrderListComment(getHandler());
                break;
            case 3:
                AllRequest.getInstance().getOrderListTransSend(getHandler());
                break;
            case 4:
                AllRequest.getInstance().getOrderListTransPay(getHandler());
                break;
            case 5:
                // The page number is sent as a string, with a fixed page size of "10".
                AllRequest.getInstance().getOrderHistory(getHandler(), pageIndex + "", "10");
                // Incremented after sending, so pageIndex always holds the next page to ask for.
                pageIndex++;
                break;
            default:
                break;
        }

        // setOnScrollListener holds a single listener, so each call replaces the previous one. The
        // listener reads mItemOrderListAdapter, type and pageIndex when it fires, not when it is
        // created.
        lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // More pages are fetched only once at least 10 orders are shown. Example: a first
                // page of 7 orders gives a count of 7, so scrolling to the bottom sends no further
                // request.
                if (mItemOrderListAdapter.getCount() >= 10) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // The request fires when scrolling stops with the last row of the list
                        // visible.
                        if (lvContent.getLastVisiblePosition() == lvContent.getCount() - 1) {
                            // Only the history tab, code 5, is paged. The other tabs load in a
                            // single reply.
                            switch (type) {
                                case 5:
                                    // The reply is appended by the order_history branch, because
                                    // pageIndex is above 1 by then.
                                    AllRequest.getInstance().getOrderHistory(getHandler(), pageIndex + "", "10");
                                    pageIndex++;
                                    break;
                            }
                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    /**
     * Non-static inner adapter. Its row buttons call the activity's startActivity, getHandler and
     * mItemOrderListAdapter directly.
     */
    public class ItemOrderListAdapter extends BaseAdapter {

        private Context mContext;

        /**
         * Orders in the order they were added; the row position indexes this list.
         */
        private List<ItemOrderListBean> mItemOrderListBeans;
        /**
         * Nested item adapter; getView replaces it on every call.
         */
        private ItemOrderListItemAdapter mItemOrderListItemAdapter;
        private View.OnClickListener mOnClickListener;
        private int iOrderListType;

        public ItemOrderListAdapter(Context context, int orderType) {
            super();
            this.mContext = context;

            mItemOrderListBeans = new LinkedList<ItemOrderListBean>();
            mItemOrderListItemAdapter = new ItemOrderListItemAdapter(mContext);
            this.iOrderListType = orderType;
        }

        @Override
        public int getCount() {
            return mItemOrderListBeans.size();
        }

        @Override
        public ItemOrderListBean getItem(int position) {
            ItemOrderListBean item = null;
            if (position >= 0 && getCount() > position) {
                item = mItemOrderListBeans.get(position);
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setOnClickListener(View.OnClickListener l) {
            this.mOnClickListener = l;
        }

        /**
         * Adds without notifying. Callers must call notifyDataSetChanged themselves, as
         * onHttpResponse does after each add.
         */
        public void addItem(ItemOrderListBean item) {
            mItemOrderListBeans.add(item);
        }

        public void removeItem(ItemOrderListBean item) {
            mItemOrderListBeans.remove(item);
        }

        /**
         * Empties the list without notifying the ListView.
         */
        public void clearItem() {
            mItemOrderListBeans.clear();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item adapter per row keeps each nested list limited to this order's items. A
            // shared one would collect the items of every row drawn.
            mItemOrderListItemAdapter = new ItemOrderListItemAdapter(mContext);
            final ItemOrderListBean bean = getItem(position);
            ViewHolder viewHolder = new ViewHolder();
            // Inflated with a null parent, so the root layout params of item_order_list are not
            // applied from a parent here.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_list, null);
            viewHolder.tvOrderAgentTitle = (TextView) view.findViewById(R.id.tvOrderAgentTitle);
            viewHolder.tvOrderState = (TextView) view.findViewById(R.id.tvOrderState);
            viewHolder.tvSumCount = (TextView) view.findViewById(R.id.tvSumCount);
            viewHolder.tvOrderTotalPrice = (TextView) view.findViewById(R.id.tvOrderTotalPrice);
            viewHolder.lvOrderItemContent = (ListView) view.findViewById(R.id.lvOrderItemContent);
            viewHolder.ivComplain = (ImageView) view.findViewById(R.id.ivComplain);
            viewHolder.ivOrderDetail = (ImageView) view.findViewById(R.id.ivOrderDetail);
            viewHolder.ivCancelOrder = (ImageView) view.findViewById(R.id.ivCancelOrder);
            viewHolder.ivOrderPay = (ImageView) view.findViewById(R.id.ivOrderPay);
            viewHolder.ivAppraise = (ImageView) view.findViewById(R.id.ivAppraise);
            viewHolder.ivConformOrcer = (ImageView) view.findViewById(R.id.ivConformOrcer);
            viewHolder.tvOrderState = (TextView) view.findViewById(R.id.tvOrderState);
            mItemOrderListItemAdapter.notifyDataSetChanged();
            viewHolder.ivComplain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            viewHolder.ivOrderDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens OrderInfoActivity, passing the order id under the extra key "id".
                    startActivity(new Intent(OrderListActivity.this, OrderInfoActivity.class).putExtra("id", bean.getStrOrderId()));
                }
            });

            viewHolder.ivCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collects the id of every item in the order. The cancel request sends the
                    // whole list, and its reply is handled in the cancel_order branch of
                    // onHttpResponse.
                    List<String> lists = new LinkedList<String>();
                    for (Item item : bean.getItems()) {
                        lists.add(item.getStrId());
                    }
                    AllRequest.getInstance().CancelOrder(getHandler(), lists);
                    mItemOrderListAdapter.notifyDataSetChanged();
                }
            });

            viewHolder.ivAppraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bean is handed to AppraiseActivity through the AppData singleton rather
                    // than through the Intent.
                    AppData.getInstance().setOrderBean(bean);
                    Intent mJumper = new Intent(OrderListActivity.this, AppraiseActivity.class);
                    // Request code 0. onActivityResult checks only the result code, so any
                    // RESULT_OK reloads tab 2.
                    startActivityForResult(mJumper, 0);
                }
            });

            viewHolder.ivConformOrcer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the order id the reply stored.
                    AllRequest.getInstance().getConfirmOrder(getHandler(), bean.getStrOrderId());
                }
            });
            // The holder is attached to the row, although each call builds a new holder and a new
            // row.
            view.setTag(viewHolder);
            // A null bean, from an out-of-range position, skips all binding and returns the bare
            // inflated row.
            if (bean != null) {
                float price = 0.00f;

                // Each item's price string must parse as a float, or Float.valueOf throws
                // NumberFormatException while the row is drawn.
                for (Item item : bean.getItems()) {
                    price += Float.valueOf(item.getStrPrice());
                    mItemOrderListItemAdapter.addItem(item);
                }
                // The adapter is set only after all items are added, so the nested list shows the
                // full order on its first layout.
                viewHolder.lvOrderItemContent.setAdapter(mItemOrderListItemAdapter);
                viewHolder.tvOrderAgentTitle.setText(bean.getStrAgentName());
                viewHolder.tvOrderState.setText(bean.getStrState());
                viewHolder.tvSumCount.setText(bean.getStrTotalCount());
                // Rounds the total to two decimals half up through BigDecimal, then back to float.
                // Example: "3.456" becomes 3.46 and shows "3.46". "12.5" becomes 12.50, but the
                // float prints as "12.5", so trailing zeros are dropped.
                Float fPrice = new BigDecimal(Float.valueOf(bean.getStrTotalPrice()).floatValue()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                viewHolder.tvOrderTotalPrice.setText(fPrice.toString());
                // This overwrites the getStrState text set above, so the state view shows the
                // right-top label that the reply parser assigned.
                viewHolder.tvOrderState.setText(bean.getStrRightTopType());
                // Must run after setAdapter at the line above, because it sizes the nested list
                // from that adapter's count.
                setListViewHeightBasedOnChildren(viewHolder.lvOrderItemContent);
                // iType decides which action buttons show. 1 shows only confirm, 2 only appraise,
                // 3 only cancel, 4 cancel and pay, and 5 hides all four. ivComplain and
                // ivOrderDetail keep their layout visibility.
                switch (bean.getiType()) {
                    case 1:
                        viewHolder.ivCancelOrder.setVisibility(View.GONE);
                        viewHolder.ivOrderPay.setVisibility(View.GONE);
                        viewHolder.ivAppraise.setVisibility(View.GONE);
                        viewHolder.ivConformOrcer.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        viewHolder.ivCancelOrder.setVisibility(View.GONE);
                        viewHolder.ivOrderPay.setVisibility(View.GONE);
                        viewHolder.ivAppraise.setVisibility(View.VISIBLE);
                        viewHolder.ivConformOrcer.setVisibility(View.GONE);
                        break;

                    case 3:
                        viewHolder.ivCancelOrder.setVisibility(View.VISIBLE);
                        viewHolder.ivOrderPay.setVisibility(View.GONE);
                        viewHolder.ivAppraise.setVisibility(View.GONE);
                        viewHolder.ivConformOrcer.setVisibility(View.GONE);
                        break;

                    case 4:
                        viewHolder.ivCancelOrder.setVisibility(View.VISIBLE);
                        viewHolder.ivOrderPay.setVisibility(View.VISIBLE);
                        viewHolder.ivAppraise.setVisibility(View.GONE);
                        viewHolder.ivConformOrcer.setVisibility(View.GONE);
                        break;
                    // Case 5 has no break and falls into default, which only breaks, so the result
                    // is the same.
                    case 5:
                        viewHolder.ivCancelOrder.setVisibility(View.GONE);
                        viewHolder.ivOrderPay.setVisibility(View.GONE);
                        viewHolder.ivAppraise.setVisibility(View.GONE);
                        viewHolder.ivConformOrcer.setVisibility(View.GONE);
                    default:
                        break;
                }
                mItemOrderListItemAdapter.notifyDataSetChanged();
                return view;
            }
            return view;
        }


        /**
         * Holds the row's views. The ImageView fields are the action buttons whose visibility
         * getView sets from iType.
         */
        public class ViewHolder {
            public TextView tvOrderAgentTitle, tvOrderState, tvSumCount;
            public TextView tvOrderTotalPrice;
            public ListView lvOrderItemContent;

            public ImageView ivCancelOrder, ivOrderPay, ivAppraise, ivConformOrcer;
            public ImageView ivComplain, ivOrderDetail;
        }

        /**
         * Sets the nested ListView's height to fit every item, since a list inside a list row does
         * not size itself to its content. It uses a fixed row height instead of measuring the
         * children.
         */
        public void setListViewHeightBasedOnChildren(ListView mListView) {
            // 获取listview的adapter
            ListAdapter listAdapter = mListView.getAdapter();
            // Fixed height per item. Example: if the conversion of 120 gives 240 px and the
            // divider is 1 px, three items give 3 × 241 = 723 px.
            int itemHeight = Dp2Px.getInstance().ConvertDp2Px(mContext, 120);
            // With no adapter the list keeps its current height.
            if (listAdapter == null) {
                return;
            }

            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                totalHeight += mListView.getDividerHeight() + itemHeight;
            }

            // 获取listview的布局参数
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            // 设置高度
            params.height = totalHeight;
            // 设置参数
            mListView.setLayoutParams(params);

        }
    }


    /**
     * Reacts only to the result code, whatever the request code. RESULT_OK reloads tab 2 but does
     * not change type or the tab highlight.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                mWaitDialog.show();
                initData(2);
                break;
        }

    }

    /**
     * For a list reply that holds no order array, such as an error object: closes the wait dialog
     * and shows the server's msg, if the reply has one.
     */
    private void showReplyError(String reply) {
        mWaitDialog.dismiss();
        try {
            // If the reply is not a JSON object or lacks "msg", the JSONException is caught and
            // printed, and no toast is shown.
            showToast(new JSONObject(reply).getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHttpResponse(int what, String msg) {
        super.onHttpResponse(what, msg);
        // A null reply is ignored, so the wait dialog stays as it was.
        if (msg != null) {
            switch (what) {
                case URL.CMD.order_list_trans_pay:
                    Log.i("tag", msg);
                    // A short reply, such as an empty array "[]", adds no order, so the dialog is
                    // dismissed here rather than inside the loop.
                    if (msg.length() < 10) {
                        mWaitDialog.dismiss();
                    }

                    // Each list reply builds its own adapter with code 3, replacing the one
                    // initData installed. The clearItem call then runs on an already empty list.
                    mItemOrderListAdapter = new ItemOrderListAdapter(mContext, 3);
                    lvContent.setAdapter(mItemOrderListAdapter);
                    mItemOrderListAdapter.clearItem();

                    try {
                        // A reply that is a JSON object rather than an array throws here and goes
                        // to showReplyError.
                        JSONArray jsonArray = new JSONArray(msg);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ItemOrderListBean bean = new ItemOrderListBean();
                            // This reply takes the order id from "orderNo", while the other
                            // branches take it from "id". The confirm and detail buttons send this
                            // value.
                            bean.setStrOrderId(jsonArray.getJSONObject(i).getString("orderNo"));
                            bean.setStrAgentId(jsonArray.getJSONObject(i).getJSONObject("agent").getString("id"));
                            bean.setStrAgentName(jsonArray.getJSONObject(i).getJSONObject("agent").getString("name"));
                            // The count shown is the number of entries in "items". Example: three
                            // entries give "3".
                            bean.setStrTotalCount(jsonArray.getJSONObject(i).getJSONArray("items").length() + "");
                            // iType 4 makes getView show both the cancel and pay buttons.
                            bean.setiType(4);
                            List<Item> items = new LinkedList<Item>();
                            for (int j = 0; j < jsonArray.getJSONObject(i).getJSONArray("items").length(); j++) {
                                Item item = new Item();
                                item.setStrCount(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getString("number"));
                                item.setStrId(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getString("id"));
                                // Builds the item name as the goods name, a space, and the spec
                                // name with double quotes removed. Example: "Tea" and "\"500g\""
                                // give "Tea 500g".
                                String strname = jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getJSONObject("spec").getJSONObject("goods").getString("name");
                                strname = strname + " ";
                                strname = strname + jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getJSONObject("spec").getString("name")
                                        .replace("\"", "");
                                item.setStrName(strname);
                                item.setStrPrice(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getString("price"));
                                // The suffix "?size=M" is appended to the picture path from the
                                // spec.
                                item.setStrSrc(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getJSONObject("spec").getString("pic") + "?size=M");
                                // activityType is compared as text after removing quotes, so both
                                // 2 and "2" match. Values other than 2 or 3 leave strType unset.
                                if (jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).get("activityType").toString().replace("\"", "").equals("2")) {
                                    item.setStrType(getString(R.string.tjxp));
                                } else if (jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).get("activityType").toString().replace("\"", "").equals("3")) {
                                    item.setStrType(getString(R.string.mzsp));
                                }
                                bean.getItems().add(item);
                            }
                            // Dismissed after each order is parsed; repeat calls after the first
                            // have no further visible effect.
                            mWaitDialog.dismiss();
                            // The total is stored as the string form of the value from
                            // bean.getTotalPrice(), and getView later parses and rounds it.
                            bean.setStrTotalPrice(bean.getTotalPrice() + "");
                            mItemOrderListAdapter.addItem(bean);
                            // Notified after each order, so rows appear one by one as parsing
                            // proceeds.
                            mItemOrderListAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If parsing fails partway, the orders already added stay in the list, and
                        // showReplyError closes the dialog and shows the server's msg when there
                        // is one.
                        showReplyError(msg);
                    }
                    break;

                case URL.CMD.order_list_trans_send:
                    Log.i("tag", msg);
                    if (msg.length() < 10) {
                        mWaitDialog.dismiss();
                    }
                    mItemOrderListAdapter = new ItemOrderListAdapter(mContext, 3);
                    lvContent.setAdapter(mItemOrderListAdapter);
                    mItemOrderListAdapter.clearItem();

                    try {
                        JSONArray jsonArray = new JSONArray(msg);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ItemOrderListBean bean = new ItemOrderListBean();
                            bean.setStrOrderId(jsonArray.getJSONObject(i).getString("id"));
                            bean.setStrAgentId(jsonArray.getJSONObject(i).getJSONObject("agent").getString("id"));
                            bean.setStrAgentName(jsonArray.getJSONObject(i).getJSONObject("agent").getString("name"));
                            bean.setStrTotalCount(jsonArray.getJSONObject(i).getJSONArray("items").length() + "");
                            // Fixed label for this list, shown in tvOrderState. iType 3 shows only
                            // the cancel button.
                            bean.setStrRightTopType("等待卖家发货");
                            bean.setiType(3);
                            List<Item> items = new LinkedList<Item>();
                            for (int j = 0; j < jsonArray.getJSONObject(i).getJSONArray("items").length(); j++) {
                                Item item = new Item();
                                item.setStrCount(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getString("number"));
                                item.setStrId(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getString("id"));
                                String strname = jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getJSONObject("spec").getJSONObject("goods").getString("name");
                                strname = strname + " ";
                                strname = strname + jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getJSONObject("spec").getString("name")
                                        .replace("\"", "");
                                item.setStrName(strname);
                                item.setStrPrice(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getString("price"));
                                item.setStrSrc(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getJSONObject("spec").getString("pic") + "?size=M");
                                if (jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).get("activityType").toString().replace("\"", "").equals("2")) {
                                    item.setStrType(getString(R.string.tjxp));
                                } else if (jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).get("activityType").toString().replace("\"", "").equals("3")) {
                                    item.setStrType(getString(R.string.mzsp));
                                }
                                bean.getItems().add(item);
                            }
                            mWaitDialog.dismiss();
                            bean.setStrTotalPrice(bean.getTotalPrice() + "");
                            mItemOrderListAdapter.addItem(bean);
                            mItemOrderListAdapter.notifyDataSetChanged();
                        }
                        // A final notify after the loop. For an empty array it is the only notify
                        // in this branch.
                        mItemOrderListAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showReplyError(msg);
                    }
                    break;

                case URL.CMD.order_list_receive:
                    Log.i("tag", msg);
                    if (msg.length() < 10) {
                        mWaitDialog.dismiss();
                    }
                    mItemOrderListAdapter = new ItemOrderListAdapter(mContext, 3);
                    lvContent.setAdapter(mItemOrderListAdapter);
                    mItemOrderListAdapter.clearItem();
                    try {
                        JSONArray jsonArray = new JSONArray(msg);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ItemOrderListBean bean = new ItemOrderListBean();
                            bean.setStrOrderId(jsonArray.getJSONObject(i).getString("id"));
                            bean.setStrAgentId(jsonArray.getJSONObject(i).getJSONObject("agent").getString("id"));
                            bean.setStrAgentName(jsonArray.getJSONObject(i).getJSONObject("agent").getString("name"));
                            bean.setStrTotalCount(jsonArray.getJSONObject(i).getJSONArray("items").length() + "");
                            // Fixed label for this list. iType 1 shows only the confirm button.
                            bean.setStrRightTopType("卖家已发货");
                            bean.setiType(1);
                            List<Item> items = new LinkedList<Item>();
                            for (int j = 0; j < jsonArray.getJSONObject(i).getJSONArray("items").length(); j++) {
                                Item item = new Item();
                                item.setStrCount(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getString("number"));
                                item.setStrId(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getString("id"));
                                String strname = jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getJSONObject("spec").getJSONObject("goods").getString("name");
                                strname = strname + " ";
                                strname = strname + jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getJSONObject("spec").getString("name")
                                        .replace("\"", "");
                                item.setStrName(strname);
                                item.setStrPrice(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getString("price"));
                                item.setStrSrc(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getJSONObject("spec").getString("pic") + "?size=M");
                                if (jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).get("activityType").toString().replace("\"", "").equals("2")) {
                                    item.setStrType(getString(R.string.tjxp));
                                } else if (jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).get("activityType").toString().replace("\"", "").equals("3")) {
                                    item.setStrType(getString(R.string.mzsp));
                                }
                                bean.getItems().add(item);
                            }
                            mWaitDialog.dismiss();
                            bean.setStrTotalPrice(bean.getTotalPrice() + "");
                            mItemOrderListAdapter.addItem(bean);
                            mItemOrderListAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showReplyError(msg);
                    }
                    break;


                case URL.CMD.order_list_appraise:
                    Log.i("tag", msg);
                    if (msg.length() < 10) {
                        mWaitDialog.dismiss();
                    }
                    Log.i("order_list_trans", msg);
                    mItemOrderListAdapter = new ItemOrderListAdapter(mContext, 3);
                    lvContent.setAdapter(mItemOrderListAdapter);
                    mItemOrderListAdapter.clearItem();
                    try {
                        JSONArray jsonArray = new JSONArray(msg);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ItemOrderListBean bean = new ItemOrderListBean();
                            // Stores orderNo, with quotes removed, as a separate field, while the
                            // order id still comes from "id".
                            bean.setStrPeiSongDan(jsonArray.getJSONObject(i).getString("orderNo").replace("\"", ""));
                            bean.setStrOrderId(jsonArray.getJSONObject(i).getString("id"));
                            bean.setStrAgentId(jsonArray.getJSONObject(i).getJSONObject("agent").getString("id"));
                            bean.setStrAgentName(jsonArray.getJSONObject(i).getJSONObject("agent").getString("name"));
                            bean.setStrTotalCount(jsonArray.getJSONObject(i).getJSONArray("items").length() + "");
                            // iType 2 shows only the appraise button.
                            bean.setiType(2);

                            List<Item> items = new LinkedList<Item>();
                            for (int j = 0; j < jsonArray.getJSONObject(i).getJSONArray("items").length(); j++) {

                                Item item = new Item();
                                item.setStrCount(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getString("number"));
                                item.setStrId(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getString("id"));
                                String strname = jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getJSONObject("spec").getJSONObject("goods").getString("name");
                                strname = strname + " ";
                                strname = strname + jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getJSONObject("spec").getString("name")
                                        .replace("\"", "");
                                item.setStrName(strname);
                                // This label is set inside the item loop, so an order whose items
                                // array is empty gets no right-top label.
                                bean.setStrRightTopType("交易成功");
                                item.setStrPrice(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getString("price"));
                                item.setStrSrc(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getJSONObject("spec").getString("pic") + "?size=M");
                                if (jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).get("activityType").toString().replace("\"", "").equals("2")) {
                                    item.setStrType(getString(R.string.tjxp));
                                } else if (jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).get("activityType").toString().replace("\"", "").equals("3")) {
                                    item.setStrType(getString(R.string.mzsp));
                                }
                                bean.getItems().add(item);
                            }
                            mWaitDialog.dismiss();
                            bean.setStrTotalPrice(bean.getTotalPrice() + "");
                            mItemOrderListAdapter.addItem(bean);
                            mItemOrderListAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showReplyError(msg);
                    }


                    break;

                // Handles the reply to the cancel request sent from a row's cancel button.
                case URL.CMD.cancel_order:
                    Log.i("tag", msg);
                    try {
                        mWaitDialog.dismiss();
                        JSONObject object = new JSONObject(msg);
                        // Success is a "code" equal to "0" after quotes are removed. Any other
                        // code shows the server's msg instead.
                        if (object.get("code").toString().replace("\"", "").equals("0")) {
                            showToast(getString(R.string.order_cancel_success));
                            // After a successful cancel, the current tab is reloaded with a
                            // fresh adapter.
                            initData(type);
                        } else {
                            showToast(object.get("msg").toString().replace("\"", ""));
                        }
                    } catch (JSONException e) {
                        // A reply that is not a JSON object is only printed, and the list is left
                        // unchanged.
                        e.printStackTrace();
                    }
                    break;

                // Handles the reply to the confirm request sent from a row's confirm button.
                case URL.CMD.order_confirm:
                    try {
                        JSONObject object = new JSONObject(msg);
                        mWaitDialog.dismiss();
                        if (object.get("code").toString().replace("\"", "").equals("0")) {
                            showToast(getString(R.string.order_conform_success));
                            // Sends the receive-list request again directly, without initData. No
                            // new adapter is installed, the dialog is not shown here, and type and
                            // the tab highlight stay as they were.
                            AllRequest.getInstance().getOrderListReceive(getHandler());
                        } else {
                            showToast(object.get("msg").toString().replace("\"", ""));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Unlike the other list branches, history replies are appended to the current
                // adapter instead of replacing the list.
                case URL.CMD.order_history:

                    Log.i("order_history", msg);
                    if (msg.length() < 10) {
                        mWaitDialog.dismiss();
                    }

                    // Replaces the adapter only if pageIndex is still 1 when the reply arrives.
                    // After initData(5) it is already 2, so the first page fills the adapter
                    // initData installed, and later pages are added below it.
                    if (pageIndex == 1) {
                        mItemOrderListAdapter = new ItemOrderListAdapter(mContext, 3);
                        lvContent.setAdapter(mItemOrderListAdapter);
                    }

                    try {
                        JSONArray jsonArray = new JSONArray(msg);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ItemOrderListBean bean = new ItemOrderListBean();
                            bean.setStrOrderId(jsonArray.getJSONObject(i).getString("id"));
                            bean.setStrAgentId(jsonArray.getJSONObject(i).getJSONObject("agent").getString("id"));
                            bean.setStrAgentName(jsonArray.getJSONObject(i).getJSONObject("agent").getString("name"));
                            bean.setStrTotalCount(jsonArray.getJSONObject(i).getJSONArray("items").length() + "");
                            bean.setStrRightTopType("交易成功");
                            // iType 5 hides all four action buttons in getView.
                            bean.setiType(5);
                            List<Item> items = new LinkedList<Item>();
                            for (int j = 0; j < jsonArray.getJSONObject(i).getJSONArray("items").length(); j++) {
                                Item item = new Item();
                                item.setStrCount(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getString("number"));
                                item.setStrId(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getString("id"));
                                String strname = jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getJSONObject("spec").getJSONObject("goods").getString("name");
                                strname = strname + " ";
                                strname = strname + jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getJSONObject("spec").getString("name")
                                        .replace("\"", "");
                                item.setStrName(strname);
                                item.setStrPrice(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getString("price"));
                                item.setStrSrc(jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).getJSONObject("spec").getString("pic") + "?size=M");
                                if (jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).get("activityType").toString().replace("\"", "").equals("2")) {
                                    item.setStrType(getString(R.string.tjxp));
                                } else if (jsonArray.getJSONObject(i).getJSONArray("items").getJSONObject(j).get("activityType").toString().replace("\"", "").equals("3")) {
                                    item.setStrType(getString(R.string.mzsp));
                                }
                                bean.getItems().add(item);
                            }
                            mWaitDialog.dismiss();
                            bean.setStrTotalPrice(bean.getTotalPrice() + "");
                            mItemOrderListAdapter.addItem(bean);
                            mItemOrderListAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure keeps the pages already shown. pageIndex stays advanced,
                        // so the next scroll asks for the following page.
                        showReplyError(msg);
                    }
                    break;
            }
        }
    }
}
