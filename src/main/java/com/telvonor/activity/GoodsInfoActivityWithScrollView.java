/*
 * Shows one product's detail page, with a picture strip, spec buttons, a supplier list and a
 * quantity stepper, and adds the chosen spec, supplier and quantity to the shopping cart. onCreate
 * reads the intent extras and sends one request chosen by the "gift" and "flag" extras. Each reply
 * comes back to onHttpResponse under a command constant; that branch fills the text views and
 * builds the picture views and SpecsItem buttons. For ordinary goods and gift info it also asks
 * for the first spec's suppliers. That supplier reply refills the list and clicks its first row,
 * which sets the quantity floor and agent id. The shared fields strSpec, strAgentId, minCount,
 * strPackUnit, activityType and activityId carry these choices to the add-to-cart request sent
 * from onClick.
 */
package com.telvonor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.telvonor.R;
import com.telvonor.adapter.ItemAssessAdapter;
import com.telvonor.adapter.ItemFactoryAdapter;
import com.telvonor.adapter.ItemFactoryAdapter.ItemFactoryInfo;
import com.telvonor.adapter.ItemGiftAdapter;
import com.telvonor.bean.GiftListBean;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.ui.BaseActivity;
import com.telvonor.uitl.Dp2Px;
import com.telvonor.widget.JsonUtil;
import com.telvonor.widget.WaitDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the click listener for the back, tab, stepper and add buttons, and onClick
 * routes all of them by view id.
 */
public class GoodsInfoActivityWithScrollView extends BaseActivity implements OnClickListener {
    private ImageView ivBack;
    private TextView tvGoodsInfo;
    private TextView tvAssess;
    private TextView tvGoodsInfoLine;
    private TextView tvAssessLine;
    private ScrollView svGoodsInfoContent;
    private RelativeLayout svAssessInfoContent;
    private ImageView ivAdd;
    private EditText etBao;
    private LinearLayout llSpecsInfoContent;
    private ListView lvFactory;
    private ListView lvGiftContent;
    private ListView lvAssessContent;
    private TextView tvPrice;
    private TextView tvGoodsTitle;
    private TextView tvGoodsBrand;
    private TextView tvGoodsFactory;
    private TextView tvGoodsCate;
    private TextView tvGoodsDescription;
    private TextView tvGoodsRemark;
    private TextView tvYuanjia;
    private TextView tvUnitSuffix;
    private RelativeLayout rlOldPrice;
    /**
     * Lowest quantity the minus button allows. It comes from the selected supplier's "number",
     * from the price-off activity's "minNumber", or is 1 for gift goods.
     */
    private int minCount = 0;
    private ImageView ivJian;
    private ImageView ivJia;
    private TextView tvEndDateText;
    private TextView tvEndDate;
    private TextView tvJYLSJ;
    private TextView tvGifts;
    private TextView tvBao;
    private TextView tvBeizhu;
    private TextView tvHint;
    private TextView tvOldPrice;
    private int iGoodsImgCount = 0;
    /**
     * Pack unit of the spec most recently chosen. The spec_agents reply copies it into every
     * supplier row, so it must be set before that request is sent.
     */
    private String strPackUnit = "";
    /**
     * Id of the chosen spec as text. It stays null until a spec reply or a spec click sets it, and
     * the cart request is skipped while it is null.
     */
    private String strSpec = null;
    private String strNumber = null;
    /**
     * Sent with the cart request. It is 1 unless a price-off reply sets 2 or a gift-goods reply
     * sets 3, and spec buttons react to clicks only while it is 1.
     */
    private int activityType = 1;
    /**
     * Activity id parsed from a price-off or gift-goods reply; it stays 0 for ordinary goods and
     * is sent as "0".
     */
    private int activityId = 0;

    /** 主题信息加载对话框 **/
    private WaitDialog mWaitDialog;
    private LinearLayout llSlideShowImageContent;
    /**
     * Spec entries in parse order. Each reply appends to this list and then turns every entry into
     * a button in llSpecsInfoContent.
     */
    private List<SpecsItem> items;
    private int firstID = 10000;
    private Context mContext;
    private InputMethodManager mInputMethodManager;

    private ItemAssessAdapter mItemAssessAdapter;
    private ItemFactoryAdapter mItemFactoryAdapter;
    private ItemGiftAdapter mItemGiftAdapter;
    private String strId;
    /**
     * Value of the "flag" extra: 0 for ordinary goods, 2 for price-off, 3 for gift goods. It stays
     * 0 when the "gift" extra is set, because that path never reads the flag.
     */
    private int iType;
    private TextView tvGiftText;
    /**
     * Id of the selected supplier, sent as the agent of the cart request.
     */
    private String strAgentId;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_info_with_scroll_view);
        mWaitDialog = new WaitDialog(this, 0);
        // initView must run first, because initData and every reply handler use the view fields.
        // initData must come before the iType checks below, because it is what sets iType.
        initView();
        initData();
        initListener();

        // With the "gift" extra, iType is still 0 here, so the end-date label is hidden just as
        // for ordinary goods. Flag 2 shows the original-price text struck through, and flag 3
        // shows the gift label.
        if (iType == 2) {
            tvYuanjia.setVisibility(View.VISIBLE);
            tvYuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else if (iType == 0) {
            tvEndDateText.setVisibility(View.GONE);
        } else if (iType == 3) {
            tvGiftText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        // The dialog shown here is dismissed at the top of onHttpResponse by whichever reply
        // arrives first.
        mWaitDialog.show();

        // The "gift" extra takes precedence over "flag". It requests the details of one gift by
        // the activity id and gift id passed in the intent.
        if (getIntent().getBooleanExtra("gift", false)) {
            items = new LinkedList<SpecsItem>();
            AllRequest.getInstance().getGiftInfo(getHandler(), getIntent().getStringExtra("actid"),
                    getIntent().getStringExtra("giftid"));
        } else {
            // A flag other than 0, 2 or 3 sends no request at all, leaving the page empty.
            iType = getIntent().getIntExtra("flag", 0);
            strId = getIntent().getStringExtra("id");

            if (iType == 0) {
                AllRequest.getInstance().getGoodsDetail(getHandler(), strId);
            } else if (iType == 2) {
                AllRequest.getInstance().getPriceOffGoodsInfo(getHandler(), strId);
            } else if (iType == 3) {
                AllRequest.getInstance().getGIftGoodsDetail(getHandler(), strId);
            }

            items = new LinkedList<SpecsItem>();
        }

    }

    private void initListener() {
        // The stepper buttons are not wired here because initView already routed them to onClick.
        tvGoodsInfo.setOnClickListener(this);
        tvAssess.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
    }

    private void initView() {
        mContext = this;
        llSlideShowImageContent = (LinearLayout) findViewById(R.id.llSlideShowImageContent);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvGoodsInfo = (TextView) findViewById(R.id.tvGoodsInfo);
        tvAssess = (TextView) findViewById(R.id.tvAssess);
        tvGoodsInfoLine = (TextView) findViewById(R.id.tvGoodsInfoLine);
        tvAssessLine = (TextView) findViewById(R.id.tvAssessLine);
        svGoodsInfoContent = (ScrollView) findViewById(R.id.svGoodsInfoContent);
        svAssessInfoContent = (RelativeLayout) findViewById(R.id.svAssessInfoContent);
        ivAdd = (ImageView) findViewById(R.id.ivAdd);
        etBao = (EditText) findViewById(R.id.etBao);
        llSpecsInfoContent = (LinearLayout) findViewById(R.id.llSpecsInfoContent);
        lvFactory = (ListView) findViewById(R.id.lvFactory);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        lvAssessContent = (ListView) findViewById(R.id.lvAssessContent);
        lvGiftContent = (ListView) findViewById(R.id.lvGiftContent);
        rlOldPrice = (RelativeLayout) findViewById(R.id.rlOldPrice);
        tvGoodsTitle = (TextView) findViewById(R.id.tvGoodsTitle);
        tvGoodsFactory = (TextView) findViewById(R.id.tvGoodsFactory);
        tvGoodsCate = (TextView) findViewById(R.id.tvGoodsCate);
        tvGoodsBrand = (TextView) findViewById(R.id.tvGoodsBrand);
        tvGoodsDescription = (TextView) findViewById(R.id.tvGoodsDescription);
        tvGoodsRemark = (TextView) findViewById(R.id.tvGoodsRemark);
        tvYuanjia = (TextView) findViewById(R.id.tvYuanjia);
        tvUnitSuffix = (TextView) findViewById(R.id.aaaaaaab);
        ivJian = (ImageView) findViewById(R.id.ivJian);
        ivJia = (ImageView) findViewById(R.id.ivJia);
        tvEndDateText = (TextView) findViewById(R.id.tvEndDateText);
        tvEndDate = (TextView) findViewById(R.id.tvEndDate);
        tvJYLSJ = (TextView) findViewById(R.id.tvJYLSJ);
        tvGifts = (TextView) findViewById(R.id.tvGifts);
        tvBao = (TextView) findViewById(R.id.tvBao);
        tvBeizhu = (TextView) findViewById(R.id.tvBeizhu);
        tvHint = (TextView) findViewById(R.id.tvHint);
        tvOldPrice = (TextView) findViewById(R.id.tvOldPrice);
        tvGiftText = (TextView) findViewById(R.id.tvGiftText);
        // The quantity starts at "0", which add-to-cart rejects. A supplier choice, or a price-off
        // or gift-goods reply, replaces it with a real minimum.
        etBao.setText("0");
        ivJia.setOnClickListener(this);
        ivJian.setOnClickListener(this);

        mItemFactoryAdapter = new ItemFactoryAdapter(mContext);
        mItemAssessAdapter = new ItemAssessAdapter(mContext);
        mItemGiftAdapter = new ItemGiftAdapter(mContext);
        lvFactory.setAdapter(mItemFactoryAdapter);
        lvGiftContent.setAdapter(mItemGiftAdapter);
        lvAssessContent.setAdapter(mItemAssessAdapter);
        // Selecting a supplier first clears every row's flag and then flips the clicked one.
        // Because the loop has just cleared it, the clicked row always ends up checked, so the
        // list acts as single choice. The supplier's id, minimum number and pack unit then become
        // the cart agent, the quantity floor, the default quantity and the unit labels.
        lvFactory.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < mItemFactoryAdapter.getCount(); i++) {
                    ItemFactoryInfo itemFactoryInfo = mItemFactoryAdapter.getItem(i);
                    itemFactoryInfo.isChecked = false;
                }
                ItemFactoryInfo itemFactoryInfo = mItemFactoryAdapter.getItem(position);
                if (itemFactoryInfo != null) {
                    itemFactoryInfo.isChecked = itemFactoryInfo.isChecked ? false : true;
                    mItemFactoryAdapter.notifyDataSetChanged();
                    strAgentId = String.valueOf(itemFactoryInfo.id);
                    // Integer.valueOf throws NumberFormatException if the supplier's number is not
                    // a whole number. For "12", both minCount and the quantity box become 12.
                    minCount = Integer.valueOf(itemFactoryInfo.strNum);
                    etBao.setText("" + itemFactoryInfo.strNum);
                    tvBao.setText(itemFactoryInfo.strPackUnit);
                    tvUnitSuffix.setText("/" + itemFactoryInfo.strPackUnit);
                }
            }
        });

        // Gift rows take no action when clicked.
        lvGiftContent.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
            }
        });

        // 默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    @Override
    public int rootViewRes() {
    	return 0;
    }

    public class Factory {
        String address;
        String name;
        String province;
        String city;
        String district;
    }

    /**
     * One spec of the goods parsed from a reply, which builds its own selectable button.
     * tvPriceContent is the price view the button writes into when clicked.
     */
    private class SpecsItem {
        int id;
        String name;
        String goods;
        String pic;
        String price;
        String retailPrice; // 零售价
        String barcode;
        String packUnit;
        TextView tvPriceContent;
        int position;
        boolean isChecked = false;

        public SpecsItem(TextView tvPrice) {
            this.tvPriceContent = tvPrice;
        }

        /**
         * Builds a new button on each call. isChecked only picks the starting background, and the
         * padding ends at 10,1,10,0 because the second setPadding call replaces the first.
         */
        public LinearLayout SpecsItemView() {

            LinearLayout llContent = new LinearLayout(mContext);

            llContent.setBackgroundResource(R.drawable.style_round_corner);
            llContent.setPadding(10, 0, 0, 0);

            TextView tvSpecsType = new TextView(mContext);
            tvSpecsType.setTextSize(12);
            tvSpecsType.setText(name);
            tvSpecsType.setGravity(4);
            llContent.setPadding(10, 1, 10, 0);

            if (isChecked) {
                llContent.setBackgroundResource(R.drawable.textview_bg_selected);
            } else {
                llContent.setBackgroundResource(R.drawable.textview_bg);
            }
            llContent.addView(tvSpecsType);
            llContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks act only while activityType is 1. Buttons shown after a price-off or
                    // gift-goods reply, which set it to 2 or 3, therefore stay fixed.
                    if (activityType == 1) {
                        /* 先把llSpecsInfoContent中的规格展示全部还原 */
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < llSpecsInfoContent.getChildCount(); i++) {
                                    llSpecsInfoContent.getChildAt(i).setPadding(10, 3, 10, 3);
                                    llSpecsInfoContent.getChildAt(i).setBackgroundResource(R.drawable.textview_bg);
                                }
                                view.setPressed(true);
                                view.setBackgroundResource(R.drawable.textview_bg_selected);
                                tvPriceContent.setText(price + "");
                            }
                        });
                        // The pack unit is stored before getSpecAgents, because the spec_agents
                        // reply copies strPackUnit into each supplier row. That reply replaces the
                        // supplier list and clicks its first row, which resets the quantity to
                        // that supplier's minimum.
                        strPackUnit = packUnit;
                        strSpec = id + "";
                        AllRequest.getInstance().getSpecAgents(getHandler(), id + "");
                        // Specs from the goods_info reply carry the jylsj label prefix in
                        // retailPrice. Specs from the gift_info reply hold the bare value and show
                        // it without the label.
                        tvJYLSJ.setText(retailPrice);
                        tvBao.setText(packUnit);
                        // The selected state is cleared on all buttons and set on the clicked one,
                        // in step with the backgrounds set above.
                        for (int i = 0; i < llSpecsInfoContent.getChildCount(); i++) {
                            llSpecsInfoContent.getChildAt(i).setSelected(false);
                        }
                        view.setSelected(true);
                    }
                }
            });
            return llContent;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.ivBack:
            finish();
            break;
        // The two tabs swap which content pane and which underline are visible. INVISIBLE keeps
        // the hidden pane's layout space, so the page does not shift.
        case R.id.tvGoodsInfo:
            svGoodsInfoContent.setVisibility(View.VISIBLE);
            svAssessInfoContent.setVisibility(View.INVISIBLE);
            tvGoodsInfoLine.setVisibility(View.VISIBLE);
            tvAssessLine.setVisibility(View.INVISIBLE);
            break;
        case R.id.tvAssess:
            svGoodsInfoContent.setVisibility(View.INVISIBLE);
            svAssessInfoContent.setVisibility(View.VISIBLE);
            tvGoodsInfoLine.setVisibility(View.INVISIBLE);
            tvAssessLine.setVisibility(View.VISIBLE);
            break;
        case R.id.ivJian:
            // The quantity never drops below minCount, the current agent's minimum. An empty field
            // asks for a quantity instead.
            if (etBao.getText().toString().isEmpty()) {
                showToast(getString(R.string.error_input));
                break;
            }
            // Integer.valueOf throws NumberFormatException on text that is not a whole number,
            // such as "1.5". With minCount 12, "12" stays unchanged and "13" becomes 12.
            int sum = Integer.valueOf(etBao.getText().toString());
            if (sum > minCount) {
                sum--;
                etBao.setText(sum + "");
            }
            break;
        // The plus button has no upper limit; the 100000 total limit applies only when adding to
        // the cart.
        case R.id.ivJia:
            if (etBao.getText().toString().isEmpty()) {
                showToast(getString(R.string.error_input));
                break;
            }
            int num = Integer.valueOf(etBao.getText().toString());
            etBao.setText((num + 1) + "");
            break;
        case R.id.ivAdd:
            // The limits are checked in this order: empty input, total over 100000, quantity "0",
            // then price "0". For example, a price of 250.5 with a quantity of 400 gives 100200
            // and is rejected. Float.valueOf throws if tvPrice does not hold a number.
            if (etBao.getText().toString().isEmpty()) {
                showToast(getString(R.string.error_input));
            } else if (Float.valueOf(tvPrice.getText().toString()) * Integer.valueOf(etBao.getText().toString()) > 100000) {
                showToast(getString(R.string.price_over_flow));
            } else if (etBao.getText().toString().equals("0")) {
                showToast(getString(R.string.spec_non_selected));
            } else if (tvPrice.getText().equals("0")) {
                showToast(getString(R.string.spec_non_selected));
            } else {
                // The request also needs strSpec, which only a spec reply or a spec click sets.
                // Without it the click does nothing, and the result comes back under
                // add_to_shopping_cart.
                strNumber = etBao.getText().toString();
                if ((strNumber != null) && (strSpec != null)) {
                    AllRequest.getInstance().AddToShoppingCart(getHandler(), strAgentId, strSpec, strNumber, activityType + "", activityId + "");
                }
            }
            break;
        default:
            break;
        }
    }

    @SuppressLint({ "NewApi", "ResourceAsColor" })
    @Override
    public void onHttpResponse(int cmd, String json) {
        super.onHttpResponse(cmd, json);
        // Every reply dismisses the wait dialog first, including follow-up replies such as
        // spec_agents. Each branch ignores a null body. A JSONException stops its branch midway,
        // so views keep whatever was filled before the failing key.
        mWaitDialog.dismiss();

        switch (cmd) {
        // Ordinary goods: fills the text fields, then the picture strip, then one button per spec.
        // The first spec is preselected and its suppliers are requested.
        case URL.CMD.goods_info: // 获得商品详细信息的回调方法
            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);

                    tvOldPrice.setVisibility(View.GONE);
                    tvGoodsTitle.setText(jsonObj.getString("name"));
                    tvGoodsBrand.setText(jsonObj.getString("brand"));
                    tvGoodsRemark.setText(jsonObj.getString("remarks"));
                    tvGoodsDescription.setText(jsonObj.getString("description"));
                    tvGoodsCate.setText(jsonObj.getJSONObject("cate").getString("name"));

                    // getString returns the text form of a nested object as well, so this parse
                    // works whether manuFactory is sent as an object or as a JSON string.
                    String strManuFactory = jsonObj.getString("manuFactory");
                    JSONObject factoryObj = new JSONObject(strManuFactory);
                    tvGoodsFactory.setText(factoryObj.getString("name"));

                    String strImgs = jsonObj.getString("pics");
                    JSONArray imgArray = new JSONArray(strImgs);

                    // 图片数量
                    iGoodsImgCount = imgArray.length();

                    // 有效图片数量
                    int iSize = 0;
                    for (int i = 0; i < imgArray.length(); i++) {
                        if (!imgArray.getString(i).equals("null")) {
                            iSize++;
                        }
                    }

                    String strSpecs = jsonObj.getString("specs");
                    JSONArray arraySpecs = new JSONArray(strSpecs);

                    for (int i = 0; i < arraySpecs.length(); i++) {

                        final SpecsItem sub = new SpecsItem(tvPrice);

                        JSONObject obj = arraySpecs.getJSONObject(i);

                        // Only the first spec starts checked. This matches the price and retail
                        // price shown and the spec whose suppliers are requested below.
                        if (i == 0) {
                            sub.isChecked = true;
                        } else {
                            sub.isChecked = false;
                        }
                        sub.position = i;
                        sub.id = Integer.valueOf(obj.getString("id"));
                        sub.name = obj.getString("name");
                        sub.pic = obj.getString("pic");

                        // Each spec picture is appended after the goods pictures, so the strip
                        // shows the goods pictures first and then one picture per spec in spec
                        // order.
                        imgArray.put(obj.getString("pic"));

                        sub.price = obj.getString("price");

                        // retailPrice is stored with the jylsj label already prefixed, so a spec
                        // click can put it straight into tvJYLSJ.
                        sub.retailPrice = getString(R.string.jylsj) + obj.getString("retailPrice");
                        sub.barcode = obj.getString("barcode");
                        sub.packUnit = obj.getString("packUnit");
                        // tvBao is overwritten on each pass, so after the loop it holds the last
                        // spec's unit until a supplier row is clicked.
                        tvBao.setText(sub.packUnit);
                        items.add(sub);

                        if (i == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvPrice.setText(sub.price);
                                    tvJYLSJ.setText(sub.retailPrice);
                                }
                            });

                            // strPackUnit is set before getSpecAgents because the supplier reply
                            // copies it into every row it builds.
                            strPackUnit = sub.packUnit;
                            strSpec = sub.id + "";

                            AllRequest.getInstance().getSpecAgents(getHandler(), sub.id + "");
                        }
                    }

                    // imgCount includes the appended spec pictures. For example, pics ["a","null"]
                    // and two specs with pics "b" and "c" give four slots and three views: a, b
                    // and c, each with "?size=B" added.
                    int imgCount = imgArray.length();
                    String[] strs = new String[imgCount]; // 初始化数组

                    for (int i = 0; i < imgCount; i++) {
                        if (!imgArray.getString(i).equals("null")) {
                            strs[i] = imgArray.getString(i) + "?size=B";
                        }
                    }

                    /* 根据图片url，生成SimpleDraweeView并添加到ll_slide_show_image_content中去 */
                    for (int j = 0; j < strs.length; j++) {
                        if (strs[j] == null) {
                            continue; // a "null" picture has no view
                        }
                        SimpleDraweeView draweeView = new SimpleDraweeView(mContext);
                        draweeView.setBackgroundResource(R.drawable.logo_gray);
                        Uri uri = Uri.parse(strs[j]);
                        draweeView.setImageURI(uri);
                        llSlideShowImageContent.addView(draweeView);
                    }

                    // Buttons are built only after every spec is parsed, so the spec marked
                    // isChecked above starts with the selected background.
                    for (SpecsItem si : items) {
                        llSpecsInfoContent.addView(si.SpecsItemView());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

        case URL.CMD.spec_agents: // 获取厂家
            if (json != null) {
                try {
                    // The adapter is cleared first so that a new spec click replaces the rows
                    // instead of adding to them. Each row takes the pack unit stored in
                    // strPackUnit when the request was sent.
                    mItemFactoryAdapter.clearItem();
                    JSONArray arrayAgents = new JSONArray(json);
                    for (int i = 0; i < arrayAgents.length(); i++) {
                        ItemFactoryInfo info = new ItemFactoryInfo();
                        JSONObject obj = arrayAgents.getJSONObject(i);
                        info.strNum = obj.getString("number");
                        JSONObject agentObj = obj.getJSONObject("agent");
                        info.id = agentObj.getString("id");
                        info.strManSong = agentObj.getString("remarks");
                        info.strTitle = agentObj.getString("name");
                        info.strPackUnit = strPackUnit;
                        mItemFactoryAdapter.addItem(info);
                        // The height is recomputed after each row, so after the loop it matches
                        // the final row count.
                        setListViewHeightBasedOnChildren(lvFactory);
                    }
                    mItemFactoryAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Clicking the first row runs the listener from initView, which selects that
                // supplier and sets strAgentId, minCount and the quantity. It runs even when the
                // try block above failed.
                lvFactory.performItemClick(lvFactory.getChildAt(0), 0, lvFactory.getAdapter().getItemId(0));
            }
            break;

        case URL.CMD.add_to_shopping_cart: // 加入购物车
            if (json != null) {
                Log.i("add_to_shopping_cart", json);

                // Gson's toString keeps the quotes around string values, so they are stripped;
                // this lets both "1" and 1 match. Code 1 shows the server's msg, code 0 shows
                // success and closes the page, and any other code leaves the page unchanged.
                JsonObject resultObj = JsonUtil.jsonFromString(json);
                if (resultObj.get("code").toString().replace("\"", "").equals("1")) {
                    showToast(resultObj.get("msg").toString().replace("\"", ""));
                } else if (resultObj.get("code").toString().replace("\"", "").equals("0")) {
                    showToast(getString(R.string.add_cart_success));
                    finish();
                }
            }
            break;

        // Price-off goods carry one spec and one supplier in the reply itself, so no supplier
        // request is sent. Setting activityType to 2 also freezes the spec button.
        case URL.CMD.priceoff_goods_info: // 特价商品

            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);

                    activityType = 2;

                    // The spec's own price is shown struck through as the original price. tvPrice
                    // takes the activity price, which the cart total check then uses.
                    tvOldPrice.setText("原价：" + jsonObj.getJSONObject("spec").getString("price"));
                    tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线并加清晰
                    tvOldPrice.getPaint().setAntiAlias(true);
                    tvJYLSJ.setText(getString(R.string.jylsj) + jsonObj.getJSONObject("spec").getString("retailPrice"));
                    tvPrice.setText(jsonObj.getJSONObject("activity").getString("price"));
                    // replace removes every occurrence of the letters "null" in the text, which
                    // turns a JSON null shown as "null" into empty text.
                    tvGoodsTitle.setText(jsonObj.getJSONObject("goods").getString("name").replace("null", ""));
                    tvGoodsBrand.setText(jsonObj.getJSONObject("goods").getString("brand").replace("null", ""));
                    tvGoodsRemark.setText(jsonObj.getJSONObject("goods").getString("remarks").replace("null", ""));
                    tvGoodsDescription.setText(jsonObj.getJSONObject("goods").getString("description").replace("null", ""));
                    tvGoodsCate.setText(jsonObj.getJSONObject("goods").getJSONObject("cate").getString("name").replace("null", ""));
                    tvGoodsFactory.setText(jsonObj.getJSONObject("goods").getJSONObject("manufactory").getString("name").replace("null", ""));
                    // timeEnd is read as milliseconds since the epoch and shown as yyyy-MM-dd in
                    // the device's default time zone.
                    long endTime = jsonObj.getJSONObject("activity").getLong("timeEnd");
                    // get("id").toString() accepts the id whether it is sent as a number or as
                    // text. Integer.valueOf then throws NumberFormatException if it is not a whole
                    // number.
                    activityId = Integer.valueOf(jsonObj.getJSONObject("activity").get("id").toString());
                    Date date = new Date(endTime);
                    String dateString = new SimpleDateFormat("yyyy-MM-dd").format(date);
                    tvEndDate.setText(dateString);

                    String strImgs = jsonObj.getJSONObject("goods").getString("pics");
                    JSONArray imgArray = new JSONArray(strImgs);
                    // 图片数量
                    iGoodsImgCount = imgArray.length();

                    // 有效图片数量
                    int iSize = 0;
                    for (int i = 0; i < imgArray.length(); i++) {
                        if (!imgArray.getString(i).equals("null")) {
                            iSize++;
                        }
                    }

                    JSONObject specObj = jsonObj.getJSONObject("spec");

                    final SpecsItem sub = new SpecsItem(tvPrice);
                    sub.isChecked = true;
                    sub.position = 0;
                    sub.id = Integer.valueOf(specObj.getString("id"));
                    sub.name = specObj.getString("name");
                    sub.pic = specObj.getString("pic");

                    // As in goods_info, the spec picture is appended after the goods pictures.
                    imgArray.put(specObj.getString("pic"));

                    sub.price = specObj.getString("price");
                    sub.retailPrice = specObj.getString("retailPrice");
                    sub.barcode = specObj.getString("barcode");
                    sub.packUnit = specObj.getString("packUnit");
                    tvBao.setText(sub.packUnit);
                    items.add(sub);
                    items.get(0).isChecked = true;
                    strPackUnit = sub.packUnit;
                    strSpec = sub.id + "";

                    String[] strs = new String[imgArray.length()]; // 初始化数组

                    for (int i = 0; i < imgArray.length(); i++) {
                        if (!imgArray.getString(i).equals("null")) {
                            strs[i] = imgArray.getString(i) + "?size=B";
                        }
                    }

                    /* 根据图片url，生成SimpleDraweeView并添加到ll_slide_show_image_content中去 */
                    for (int j = 0; j < strs.length; j++) {
                        if (strs[j] == null) {
                            continue; // a "null" picture has no view
                        }
                        SimpleDraweeView draweeView = new SimpleDraweeView(mContext);
                        draweeView.setBackgroundResource(R.drawable.logo_gray);
                        Uri uri = Uri.parse(strs[j]);
                        draweeView.setImageURI(uri);
                        llSlideShowImageContent.addView(draweeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    /* 往llSpecsInfoContent中添加规格展示 */
                    for (SpecsItem si : items) {
                        llSpecsInfoContent.addView(si.SpecsItemView());
                    }
                    // The first button is also marked selected, so the single spec shows as
                    // chosen.
                    llSpecsInfoContent.getChildAt(0).setSelected(true);

                    // The one supplier row is built from the reply's agent, with the activity's
                    // minNumber as both the quantity floor and the default. These steps repeat the
                    // supplier click listener, which is not triggered here. For example, minNumber
                    // "6" sets minCount to 6 and shows 6 in the box.
                    ItemFactoryInfo info = new ItemFactoryInfo();
                    info.strNum = jsonObj.getJSONObject("activity").getString("minNumber");
                    info.id = jsonObj.getJSONObject("agent").getString("id");
                    info.strManSong = jsonObj.getJSONObject("agent").getString("remarks");
                    info.strTitle = jsonObj.getJSONObject("agent").getString("name");
                    info.strPackUnit = strPackUnit;
                    mItemFactoryAdapter.addItem(info);
                    setListViewHeightBasedOnChildren(lvFactory);
                    mItemFactoryAdapter.getItem(0).isChecked = true;
                    strAgentId = String.valueOf(info.id);
                    minCount = Integer.valueOf(info.strNum);
                    etBao.setText("" + info.strNum);
                    tvBao.setText(info.strPackUnit);
                    tvUnitSuffix.setText("/" + info.strPackUnit);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

        case URL.CMD.gift_goods_info: // 赠品商品

            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // Gift goods are bought in groups, with a list of gifts attached to the
                    // activity. Setting activityType to 3 sends that type to the cart and freezes
                    // the spec button.
                    activityType = 3;

                    tvYuanjia.setText("");
                    tvBeizhu.setVisibility(View.VISIBLE);

                    tvPrice.setText(jsonObj.getJSONObject("spec").getString("price"));
                    tvGoodsTitle.setText(jsonObj.getJSONObject("goods").getString("name").replace("null", ""));
                    tvGoodsBrand.setText(jsonObj.getJSONObject("goods").getString("brand").replace("null", ""));
                    tvGoodsRemark.setText(jsonObj.getJSONObject("goods").getString("remarks").replace("null", ""));
                    tvGoodsDescription.setText(jsonObj.getJSONObject("goods").getString("description").replace("null", ""));
                    tvGoodsCate.setText(jsonObj.getJSONObject("goods").getJSONObject("cate").getString("name").replace("null", ""));

                    /* 赠品信息Begin */
                    String strGifts = "";
                    final JSONArray giftArr;

                    // The gift list is cleared before the gifts are added, so a repeated reply
                    // does not duplicate rows.
                    mItemGiftAdapter.clearItem();
                    activityId = Integer.valueOf(jsonObj.getJSONObject("activity").get("id").toString());
                    giftArr = jsonObj.getJSONObject("activity").getJSONArray("gifts");
                    for (int i = 0; i < giftArr.length(); i++) {
                        GiftListBean item = new GiftListBean();

                        item.setStrGiftName(giftArr.getJSONObject(i).getString("name"));
                        // The count text joins number and unit with no space; for example, 2 and
                        // "box" give "2box".
                        item.setStrCount(giftArr.getJSONObject(i).getString("number") + giftArr.getJSONObject(i).getString("unit"));
                        item.setActId(jsonObj.getJSONObject("activity").get("id").toString());
                        item.setGiftId(giftArr.getJSONObject(i).getString("id"));
                        mItemGiftAdapter.addItem(item);
                        // The gift list height is refit after each added row, using the 35-unit
                        // row size.
                        setListViewHeightBasedOnChildrenGift(lvGiftContent);
                    }

                    mItemGiftAdapter.notifyDataSetChanged();

                    tvGifts.setText(strGifts);
                    // Tapping the gifts label asks for the details of the first gift only. With an
                    // empty gifts array, getJSONObject(0) throws, and the exception is only
                    // printed.
                    tvGifts.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            try {
                                AllRequest.getInstance().getGiftInfo(getHandler(), jsonObj.getJSONObject("activity").getString("id"),
                                        giftArr.getJSONObject(0).getString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    /* 赠品信息End */

                    long endTime = jsonObj.getJSONObject("activity").getLong("timeEnd");

                    // The end time is shown the same way as for price-off goods.
                    Date date = new Date(endTime);
                    String dateString = new SimpleDateFormat("yyyy-MM-dd").format(date);
                    tvEndDate.setText(dateString);

                    tvGoodsFactory.setText(jsonObj.getJSONObject("goods").getJSONObject("manufactory").getString("name").replace("null", ""));
                    String strImgs = jsonObj.getJSONObject("goods").getString("pics");
                    JSONArray imgArray = new JSONArray(strImgs);

                    // 图片数量
                    iGoodsImgCount = imgArray.length();

                    // 有效图片数量
                    int iSize = 0;
                    for (int i = 0; i < imgArray.length(); i++) {
                        if (!imgArray.getString(i).equals("null")) {
                            iSize++;
                        }
                    }

                    JSONObject specObj = jsonObj.getJSONObject("spec");

                    final SpecsItem sub = new SpecsItem(tvPrice);
                    sub.position = 0;
                    sub.id = Integer.valueOf(specObj.getString("id"));
                    sub.isChecked = true;
                    sub.name = specObj.getString("name");
                    sub.pic = specObj.getString("pic");

                    // The spec picture is again appended after the goods pictures.
                    imgArray.put(specObj.getString("pic"));

                    sub.price = specObj.getString("price");
                    sub.retailPrice = specObj.getString("retailPrice");
                    sub.barcode = specObj.getString("barcode");
                    sub.packUnit = specObj.getString("packUnit");
                    tvBao.setText(sub.packUnit);
                    items.add(sub);
                    strPackUnit = sub.packUnit;
                    strSpec = sub.id + "";

                    /* 往llSpecsInfoContent中添加规格展示 */
                    for (SpecsItem si : items) {
                        llSpecsInfoContent.addView(si.SpecsItemView());
                    }
                    // The first button is marked selected; its isChecked flag already gives it the
                    // selected background.
                    llSpecsInfoContent.getChildAt(0).setSelected(true);

                    String[] strs = new String[imgArray.length()]; // 初始化数组

                    for (int i = 0; i < imgArray.length(); i++) {
                        if (!imgArray.getString(i).equals("null")) {
                            strs[i] = imgArray.getString(i) + "?size=B";
                        }
                    }

                    /* 根据图片url，生成SimpleDraweeView并添加到ll_slide_show_image_content中去 */
                    for (int j = 0; j < strs.length; j++) {
                        if (strs[j] == null) {
                            continue; // a "null" picture has no view
                        }
                        SimpleDraweeView draweeView = new SimpleDraweeView(mContext);
                        draweeView.setBackgroundResource(R.drawable.logo_gray);
                        Uri uri = Uri.parse(strs[j]);
                        draweeView.setImageURI(uri);
                        llSlideShowImageContent.addView(draweeView);
                    }
                    // The group size joins minNumber and the spec's pack unit; for example, 12 and
                    // "瓶" give "12瓶". The hint also shows how many groups remain, taken from
                    // remnant.
                    String groupSize = jsonObj.getJSONObject("activity").get("minNumber").toString() + specObj.getString("packUnit");
                    tvHint.setText("注：每一组包括" + groupSize + " 剩余" + jsonObj.getJSONObject("activity").getString("remnant") + "组");
                    rlOldPrice.setVisibility(View.GONE);

                    // The single supplier row uses quantity 1 and the unit 组, so the stepper
                    // counts groups rather than pack units, and minCount 1 keeps at least one
                    // group.
                    ItemFactoryInfo info = new ItemFactoryInfo();
                    info.strNum = "1";
                    info.id = jsonObj.getJSONObject("agent").getString("id");
                    info.strManSong = jsonObj.getJSONObject("agent").getString("remarks");
                    info.strTitle = jsonObj.getJSONObject("agent").getString("name");
                    info.strPackUnit = "组";
                    mItemFactoryAdapter.addItem(info);
                    setListViewHeightBasedOnChildren(lvFactory);
                    mItemFactoryAdapter.getItem(0).isChecked = true;
                    strAgentId = String.valueOf(info.id);
                    minCount = 1;
                    etBao.setText("1");
                    tvBao.setText("组");
                    tvUnitSuffix.setText("/组");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        case URL.CMD.gift_info: // 赠品信息

            if (json != null) {
                Log.i("gift_info", json);
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // Details of one gift. Unlike the other branches, the picture list is
                    // compacted and spec pictures are not added to the strip.
                    tvGoodsTitle.setText(jsonObj.getString("name"));
                    tvGoodsBrand.setText(jsonObj.getString("brand"));
                    tvGoodsRemark.setText(jsonObj.getString("remarks"));
                    tvGoodsDescription.setText(jsonObj.getString("description"));
                    tvGoodsCate.setText(jsonObj.getJSONObject("cate").getString("name"));

                    String strManuFactory = jsonObj.getString("manuFactory");
                    JSONObject factoryObj = new JSONObject(strManuFactory);
                    tvGoodsFactory.setText(factoryObj.getString("name"));

                    String strImgs = jsonObj.getString("pics");
                    JSONArray imgArray = new JSONArray(strImgs);

                    // 有效图片数量
                    int iSize = 0;
                    for (int i = 0; i < imgArray.length(); i++) {
                        if (!imgArray.getString(i).equals("null")) {
                            iSize++;
                        }
                    }
                    // strs is sized by the count of real pictures and filled through k, so it has
                    // no gaps; for example, ["a","null","b"] gives two entries.
                    String[] strs = new String[iSize]; // 初始化数组
                    int k = 0;
                    for (int i = 0; i < imgArray.length(); i++) {
                        if (!imgArray.getString(i).equals("null")) {
                            strs[k++] = imgArray.getString(i) + "?size=B";
                        }
                    }
                    for (int j = 0; j < strs.length; j++) {
                        SimpleDraweeView draweeView = new SimpleDraweeView(mContext);
                        draweeView.setBackgroundResource(R.drawable.logo_gray);
                        draweeView.setImageURI(Uri.parse(strs[j]));
                        llSlideShowImageContent.addView(draweeView);
                    }

                    String strSpecs = jsonObj.getString("specs");
                    JSONArray arraySpecs = new JSONArray(strSpecs);

                    for (int j = 0; j < arraySpecs.length(); j++) {

                        // No spec here sets isChecked or position, so every button starts with the
                        // plain background.
                        final SpecsItem sub = new SpecsItem(tvPrice);

                        JSONObject obj = arraySpecs.getJSONObject(j);

                        sub.id = Integer.valueOf(obj.getString("id"));
                        sub.name = obj.getString("name");
                        sub.pic = obj.getString("pic");
                        sub.price = obj.getString("price");
                        sub.retailPrice = obj.getString("retailPrice");
                        sub.barcode = obj.getString("barcode");
                        sub.packUnit = obj.getString("packUnit");
                        items.add(sub);

                        // activityType is not changed in this branch, so these spec buttons
                        // respond to clicks unless an earlier price-off or gift-goods reply has
                        // changed it.
                        if (j == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvPrice.setText(sub.price);
                                }
                            });

                            strPackUnit = sub.packUnit;
                            strSpec = sub.id + "";

                            // Like goods_info, this requests suppliers for the first spec, and the
                            // spec_agents reply then selects the first supplier.
                            AllRequest.getInstance().getSpecAgents(getHandler(), sub.id + "");
                        }
                    }

                    for (SpecsItem si : items) {
                        llSpecsInfoContent.addView(si.SpecsItemView());
                    }
                    // The first button is marked selected, though its background stays plain
                    // because no spec here had isChecked set.
                    llSpecsInfoContent.getChildAt(0).setSelected(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * 动态调整ListView的高度
     * 
     * @param mListView
     */
    public void setListViewHeightBasedOnChildren(ListView mListView) {
        // Sets the list height to fit every row, so all rows show without the list scrolling. Each
        // row counts as ConvertDp2Px's value for 30 plus one divider. For example, three rows with
        // a divider of 2 and a row value of 60 give 3 × 62 = 186. A null adapter leaves the height
        // unchanged, and zero rows set it to 0.
        ListAdapter listAdapter = mListView.getAdapter();

        int itemHeight = Dp2Px.getInstance().ConvertDp2Px(mContext, 30);
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                totalHeight += mListView.getDividerHeight() + itemHeight; // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            // params.height最后得到整个ListView完整显示需要的高度

            params.height = totalHeight;
            mListView.setLayoutParams(params);
        }
    }

    public void setListViewHeightBasedOnChildrenGift(ListView mListView) {
        // Same calculation for the gift list, with a row size of 35 instead of 30. Rows are never
        // measured, so rows of a different real height are not accounted for.
        ListAdapter listAdapter = mListView.getAdapter();

        int itemHeight = Dp2Px.getInstance().ConvertDp2Px(mContext, 35);
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                totalHeight += mListView.getDividerHeight() + itemHeight; // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            // params.height最后得到整个ListView完整显示需要的高度

            params.height = totalHeight;
            mListView.setLayoutParams(params);
        }
    }
}
