/*
 * Lists goods in pages of 24 from one of three sources passed in the Intent: a category id, a
 * scanned code or a keyword. The user can also search again or open an item's detail screen.
 * initData reads the extras and sends the first page, and initView picks the header by the flag
 * extra and wires up search and paging. Every goods_list reply appends its items to the shared
 * adapter. iPageIndex holds the next page to ask for, and cateId and sweepId decide which source
 * later pages come from.
 */
package com.telvonor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvonor.R;
import com.telvonor.adapter.ItemGoodInfoAdapter;
import com.telvonor.bean.ItemGoodBean;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.ui.BaseActivity;
import com.telvonor.widget.WaitDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodInfoListActivity extends BaseActivity {

    private ListView lvGoodsList_cart;

    private RelativeLayout rlMainPageTitle;

    private ItemGoodInfoAdapter mItemGoodInfoAdapter;

    /**
     * When non-null, later pages are fetched by category; a keyword search clears it.
     */
    private String cateId = null;

    /**
     * Used for later pages when cateId is null; when this is also null, the search box text is
     * used instead.
     */
    private String sweepId = null;

    private String keyword = null;

    private String flag = null;

    private Context mContext;

    private WaitDialog mWaitDialog;

    /**
     * Number of the next page to request; it starts at 1 and becomes 2 once the first page is
     * sent.
     */
    private int iPageIndex = 1;

    private ImageView ivBack;

    private LinearLayout rlTop;

    private LinearLayout llBACKGROUND;

    private TextView tvSearch;
    private EditText etSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWaitDialog = new WaitDialog(this, 0);
        // initData has to come first, because it reads the flag that initView uses and creates the
        // adapter that initAdapter attaches.
        initData();
        initView();
        initAdapter();
        // The keyword can only be shown after initView has found the search box.
        if (keyword != null) {
            etSearch.setText(keyword);
        }
    }

    private void initView() {
        setContentView(R.layout.activity_goods_list);
        lvGoodsList_cart = (ListView) findViewById(R.id.lvGoodsList_cart);
        rlTop = (LinearLayout) findViewById(R.id.rlTop);
        llBACKGROUND = (LinearLayout) findViewById(R.id.llBACKGROUND);
        rlMainPageTitle = (RelativeLayout) findViewById(R.id.rlMainPageTitle);
        ivBack = (ImageView) findViewById(R.id.ivSearchBack);
        tvSearch = (TextView) findViewById(R.id.tvSearch);
        etSearch = (EditText) findViewById(R.id.etSearch);
        // Flag "0" shows the search bar and hides the title bar, any other value does the reverse,
        // and no flag keeps the layout's defaults.
        if (flag != null) {
            if (flag.equals("0")) {
                rlTop.setVisibility(View.VISIBLE);
                rlMainPageTitle.setVisibility(View.GONE);
            } else {
                rlTop.setVisibility(View.GONE);
                rlMainPageTitle.setVisibility(View.VISIBLE);
            }
        }

        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWaitDialog.show();
                // Old results are cleared first because replies are appended to the adapter, not
                // swapped in.
                mItemGoodInfoAdapter.clearItem();
                mItemGoodInfoAdapter.notifyDataSetChanged();
                AllRequest.getInstance().getGoodsByKeywordOrBarCode(getHandler(), true, "mid", etSearch.getText().toString(), "24", "1");
                iPageIndex = 2;
                cateId = null; // the list is now this keyword's, and so are its next pages
                sweepId = null;
            }
        });

        lvGoodsList_cart.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only once the adapter holds at least one full page of 24; a first
                // page of, say, 10 items never asks for more.
                if (mItemGoodInfoAdapter.getCount() >= 24) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lvGoodsList_cart.getLastVisiblePosition() == lvGoodsList_cart.getCount() - 1) {
                        if (cateId != null) {
                            AllRequest.getInstance().getGoodsList(getHandler(), cateId, "24", String.valueOf(iPageIndex));
                        } else {
                            // With no scanned code, the current search text is sent as a keyword
                            // with true; a scanned code is sent with false, as in the first
                            // request.
                            AllRequest.getInstance().getGoodsByKeywordOrBarCode(getHandler(), sweepId == null, "mid", sweepId == null ? etSearch.getText().toString() : sweepId, "24", String.valueOf(iPageIndex));
                        }
                        // The index moves on as soon as a request is sent, so each further idle
                        // stop at the bottom asks for the following page.
                        iPageIndex++;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initData() {
        mContext = this;
        mWaitDialog.show();
        cateId = getIntent().getStringExtra("cateId");
        sweepId = getIntent().getStringExtra("sweepId");
        keyword = getIntent().getStringExtra("keyword");
        flag = getIntent().getStringExtra("flag");
        // Each extra that is present sends its own first-page request; if more than one is set,
        // their replies are all appended to the same list.
        if (sweepId != null) {
            AllRequest.getInstance().getGoodsByKeywordOrBarCode(getHandler(), false, "mid", sweepId, "24", "1");
        }
        if (cateId != null) {
            AllRequest.getInstance().getGoodsList(getHandler(), cateId, "24", "1");
        }
        if (keyword != null) {
            AllRequest.getInstance().getGoodsByKeywordOrBarCode(getHandler(), true, "mid", keyword, "24", "1");

        }
        // Page 1 has been sent, so the next request asks for page 2.
        iPageIndex++;
        mItemGoodInfoAdapter = new ItemGoodInfoAdapter(mContext);
    }

    private void initAdapter() {
        lvGoodsList_cart.setAdapter(mItemGoodInfoAdapter);
        lvGoodsList_cart.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mJumper = new Intent(GoodInfoListActivity.this, GoodsInfoActivity.class);
                // The detail screen receives the tapped good's id under the "id" extra.
                mJumper.putExtra("id", mItemGoodInfoAdapter.getItem(position).getId());
                startActivity(mJumper);
            }
        });
    }

    @Override
    public int rootViewRes() {
        return 0;
    }

    @Override
    public void onHttpResponse(int cmd, String json) {
        super.onHttpResponse(cmd, json);
        if (json != null) {
            // The wait dialog is closed for any non-null reply, whatever its command.
            mWaitDialog.dismiss();
            switch (cmd) {
                case URL.CMD.goods_list: // 根据关键字或者分组id查询商品列表
                    // A body under 10 characters, such as an empty array "[]", counts as no
                    // results: the no-result background is shown and the adapter is left as it is.
                    if (json.length() < 10) {
                        llBACKGROUND.setBackgroundResource(R.drawable.search_no_result);
                        return;
                    }
                    llBACKGROUND.setBackgroundResource(R.color.light_gray);
                    Log.i("goods_list", json);
                    List<ItemGoodBean> listBean = new LinkedList<ItemGoodBean>();
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(json);
                        int iSize = jsonArray.length();
                        for (int index = 0; index < iSize; index++) {
                            ItemGoodBean bean = new ItemGoodBean();
                            JSONObject jo = jsonArray.getJSONObject(index);
                            bean.setId(jo.getString("id"));
                            bean.setName(jo.getString("name"));
                            // The picture address gets "?size=M" appended, so "p1.jpg" becomes
                            // "p1.jpg?size=M".
                            bean.setPic(jo.getString("pic") + "?size=M");
                            bean.setDescription(jo.getString("description"));
                            bean.setBrand(jo.getString("brand"));
                            // Each bean carries the screen's flag extra, which may be null.
                            bean.setFlag(flag);
                            listBean.add(bean);
                        }
                    } catch (JSONException e) {
                        // Beans parsed before a bad entry are still added below, because the list
                        // is filled as parsing goes.
                        e.printStackTrace();
                    }

                    for (ItemGoodBean item : listBean) {
                        mItemGoodInfoAdapter.addItem(item);
                    }
                    mItemGoodInfoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
