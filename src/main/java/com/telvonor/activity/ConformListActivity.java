/*
 * Shows the cart goods being ordered with their total and the delivery address fetched from the
 * server, and submits the order. onCreate builds the views, loads every cart bean that has items
 * into the adapter, then requests the address. The total is read from the adapter once it is
 * filled. Settling takes two requests: the checked item ids are first sent for a goods check. Only
 * when every entry of that reply has code "0" is the cart submitted with the same ids, and the
 * success dialog ends the screen with result 101.
 */
package com.telvonor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvonor.AppData;
import com.telvonor.R;
import com.telvonor.adapter.ItemConformListAdapter;
import com.telvonor.bean.Items;
import com.telvonor.bean.ShoppingCartItemBean;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.ui.BaseActivity;
import com.telvonor.widget.JsonUtil;
import com.telvonor.widget.WaitDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ConformListActivity extends BaseActivity {

    private Context mContext;

    private ItemConformListAdapter mItemConformListAdapter;

    private ShoppingCartItemBean cart;

    /**
     * Ids of the checked items, rebuilt on each settle click and read again when the goods-check
     * reply triggers the submit, so both requests carry the same list.
     */
    private List<String> listId;

    private WaitDialog mWaitDialog;

    private ListView lvContent;
    private ImageView ivBack;

    private TextView tvSumPrice;
    private TextView tvLocation;
    private TextView tvTextName;
    private TextView tvPhoneNo;
    private TextView tvSettle;

    private RelativeLayout rlConformLocationBg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mWaitDialog = new WaitDialog(mContext, 0);
        mItemConformListAdapter = new ItemConformListAdapter(mContext);
        // initView must run first, because it finds the total text view and attaches the adapter
        // that initData then fills.
        initView();
        initData();
        getDeliveryAddress();
        // The total is set once, here, after initData has filled the adapter.
        tvSumPrice.setText(mItemConformListAdapter.getTotalPrice() + " " + getString(R.string.yuan));
    }

    private void getDeliveryAddress()
    {
        AllRequest.getInstance().getDeliveryAddress(getHandler());
    }

    private void initView() {
        setContentView(R.layout.activity_conform);
        lvContent = (ListView) findViewById(R.id.lvConformList);
        tvSettle = (TextView) findViewById(R.id.tvSettle);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        lvContent.setAdapter(mItemConformListAdapter);

        tvTextName = (TextView) findViewById(R.id.tvTextName);
        tvPhoneNo = (TextView) findViewById(R.id.tvPhoneNo);
        tvLocation = (TextView) findViewById(R.id.tvLocation);

        tvSumPrice = (TextView) findViewById(R.id.tvPrice);

        rlConformLocationBg = (RelativeLayout) findViewById(R.id.rlConformLocationBg);

        rlConformLocationBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the address screen finishes this one, so this order screen is not kept
                // on the back stack.
                Intent mJumper = new Intent(ConformListActivity.this, AddressSettingActivity.class);
                startActivity(mJumper);
                finish();
            }
        });

        tvSettle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only checked items inside beans whose getHaveItem is true are sent. For example,
                // two such beans with one checked item each give a two-id list, while a bean with
                // getHaveItem false is skipped even if its items are checked.
                listId = new LinkedList<String>();
                List<ShoppingCartItemBean> listBean = AppData.getInstance().getCart();
                ShoppingCartItemBean cartBean = null;
                for (int i = 0; i < listBean.size(); i++) {
                    if (listBean.get(i).getHaveItem()) {
                        cartBean = listBean.get(i);
                        for (Items item : cartBean.getItems()) {
                            if (item.isbChecked()) {
                                listId.add(item.getStrItemsId());
                            }
                        }
                    }
                }
                AllRequest.getInstance().CheckGoods(getHandler(), listId);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mItemConformListAdapter.clearItem();
                finish();
            }
        });
    }

    private void initData() {

        cart = new ShoppingCartItemBean();

        List<ShoppingCartItemBean> listBean = AppData.getInstance().getCart();

        // Beans with an empty item list are left out, so the list shows only beans that hold
        // goods.
        for (ShoppingCartItemBean bean : listBean) {
            if (bean.getItems().size() > 0) {
                mItemConformListAdapter.addItem(bean);
            }
        }
        mItemConformListAdapter.notifyDataSetChanged();
    }

    @Override
    public int rootViewRes() {
        return 0;
    }

    @Override
    public void onHttpResponse(int cmd, String json) {
        super.onHttpResponse(cmd, json);
        // A null body is ignored for every command, so a failed request leaves the screen
        // unchanged.
        if (json != null) {
            switch (cmd) {
                case URL.CMD.delivery_add: // 获取用户收获地址
                    Log.i("delivery_add", json);
                    JsonObject addObj = JsonUtil.jsonFromString(json);
                    // Gson's toString of a string element keeps its JSON quotes, and replace
                    // strips them; every field in this method is read this way.
                    tvTextName.setText(addObj.get("linkman").toString().replace("\"", ""));
                    tvPhoneNo.setText(addObj.get("linkphone").toString().replace("\"", ""));
                    // The address line joins province, city, district and address with single
                    // spaces.
                    String strAddress = addObj.get("province").toString().replace("\"", "") + " " + addObj.get("city").toString().replace("\"", "") + " " + addObj.get("district").toString().replace("\"", "") + " " + addObj.get("address").toString().replace("\"", "");
                    tvLocation.setText(strAddress);
                    break;
                case URL.CMD.goods_check:
                    try {
                        // The reply is an array of result objects, each carrying a code and a
                        // message, and each is parsed again through Gson to read them.
                        JSONArray array = new JSONArray(json);
                        for (int i = 0; i < array.length(); i++) {
                            JsonObject objResult = JsonUtil.jsonFromString(array.get(i).toString());
                            // Because the quotes are stripped first, both a numeric 0 and the
                            // string "0" match.
                            if (objResult.get("code").toString().replace("\"", "").equals("0")) {
                                if (i < array.length() - 1) {
                                    continue; // submitted once, after the last entry has passed too
                                }
                                List<String> listRemark = new LinkedList<String>();
                                // The remark is the first cart bean's agent id followed by "|"; an
                                // id of "A1" becomes "A1|".
                                listRemark.add(AppData.getInstance().getCart().get(0).getStrAgentId() + "|");
                                AllRequest.getInstance().SubmitShoppingCart(getHandler(), listId, "", listRemark);
                            } else {
                                // The first failing entry shows its message and the break leaves
                                // the loop, so nothing is submitted.
                                showToast(objResult.get("msg").toString().replace("\"", ""));
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only printed: no message is shown and nothing is
                        // submitted.
                        e.printStackTrace();
                    }

                    break;
                case URL.CMD.submit_shopping_cart:
                    JsonObject objResult = JsonUtil.jsonFromString(json);
                    if (objResult.get("code").toString().replace("\"", "").equals("0")) {
                        // On success a dialog confirms the order, and its button sets result code
                        // 101 for the caller and closes the screen.
                        new AlertDialog.Builder(mContext)
                                .setTitle(getString(R.string.conform_list_success))
                                .setMessage(getString(R.string.conform_list_success_detail))
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setResult(101);
                                        finish();
                                    }
                                }).show();
                    } else {
                        showToast(objResult.get("msg").toString().replace("\"", ""));
                    }
                    break;
            }
        }
    }
}
