/*
 * Shows one product's details and adds a chosen quantity to the shopping cart. initData picks a
 * request from the launching intent, and every server reply comes back through onHttpResponse.
 * That method fills the text views, the image slideshow, the spec row, the agent list and, for
 * gift activities, the gift list. Selecting a spec (SpecsItem) stores strSpec and strPackUnit and
 * requests that spec's agents; the spec_agents reply then auto-selects the first agent, which sets
 * strAgentId and the minimum quantity minCount. The quantity controls keep the count at or above
 * minCount and rescale gift counts, and ivAdd sends strAgentId, strSpec, the count, activityType
 * and activityId to the cart.
 */
package com.telvonor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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
import com.telvonor.widget.CopyOfSlideShowView;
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
 * class: GoodsInfoActivity
 * describe: 商品详情
 */
public class GoodsInfoActivity extends BaseActivity implements OnClickListener {
	private TextView tvGoodsInfo, tvPackUnitSuffix, tvAssess, tvGoodsInfoLine, tvAssessLine;
	private CopyOfSlideShowView ssv;
	private ImageView ivBack, ivJian, ivJia, ivAdd;
	private ScrollView svGoodsInfoContent;
	private LinearLayout llSpecsInfoContent;
	private RelativeLayout svAssessInfoContent, rlOldPrice;
	private ListView lvFactory, lvAssessContent, lvGiftContent;
	private TextView tvGoodsTitle, tvGoodsFactory, tvGoodsCate, tvGoodsBrand, tvGoodsRemark,
			tvGoodsDescription, tvJYLSJ, tvBao, tvGifts, tvPrice, tvYuanjia, tvOldPrice, tvBeizhu,
			tvEndDate, tvGiftText, tvEndDateText, tvHint;
	private EditText etBao;
	/**
	 * Specs parsed from every detail reply. This list is never cleared, and each reply's
	 * row-building loop adds a view for every item gathered so far.
	 */
	private List<SpecsItem> items;
	private Context mContext;
	private ItemFactoryAdapter mItemFactoryAdapter;
	private ItemAssessAdapter mItemAssessAdapter;
	private ItemGiftAdapter mItemGiftAdapter;
	private InputMethodManager mInputMethodManager;
	private WaitDialog mWaitDialog;
	/**
	 * minCount is the lowest quantity the minus button and the keyboard allow. It comes from the
	 * selected agent's number, the activity's minNumber, or 1 for gift groups. iType is the intent
	 * flag that chose the detail request. iGoodsImgCount is the goods picture array length, used
	 * to offset spec clicks past the goods pictures in the slideshow.
	 */
	private int minCount = 0, iType, iGoodsImgCount = 0;
	/**
	 * strSpec stays null until a detail reply or spec click sets it, and ivAdd sends nothing while
	 * it is null. strPackUnit is the current spec's unit, copied into every agent row that the
	 * next spec_agents reply builds.
	 */
	private String strId, strPackUnit = "", strSpec = null, strNumber = null, strAgentId;
	/**
	 * The priceoff and gift detail replies switch this value. Only value 1 lets spec rows react to
	 * clicks, and it is sent to the cart as text.
	 */
	private int activityType = 1;// 商品类型 1.普通商品 2.特价 3.物有所值
	/**
	 * Activity id sent with cart requests; stays 0 for ordinary goods.
	 */
	private int activityId = 0;
	private int firstID = 10000;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_info);
		mWaitDialog = new WaitDialog(this, 0);
		initData();
		initView();
		initListener();

		// initData reads iType from the intent only in its non-gift branch, so a gift launch
		// leaves it at 0 and hides the end-date label. For flag 2 the tvYuanjia label is shown
		// struck through.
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
		// Releases the slideshow's bitmaps once the activity is torn down.
		ssv.destoryBitmaps();
	}

	@Override
	public int rootViewRes() {
		// The layout is set directly by setContentView in onCreate.
		return 0;
	}

	private void initData() {
		// The dialog is dismissed at the top of onHttpResponse, so it stays up until the first
		// reply of any kind arrives. A flag other than 0, 2 or 3 sends no request.
		mWaitDialog.show();
		items = new LinkedList<SpecsItem>();
		// A gift launch fetches the gift by activity id and gift id, and leaves iType and strId
		// unset.
		if (getIntent().getBooleanExtra("gift", false)) {
			AllRequest.getInstance().getGiftInfo(getHandler(),
					getIntent().getStringExtra("actid"),
					getIntent().getStringExtra("giftid"));
		} else {
			iType = getIntent().getIntExtra("flag", 0);
			strId = getIntent().getStringExtra("id");
			if (iType == 0) {
				AllRequest.getInstance().getGoodsDetail(getHandler(), strId);
			} else if (iType == 2) {
				AllRequest.getInstance().getPriceOffGoodsInfo(getHandler(), strId);
			} else if (iType == 3) {
				AllRequest.getInstance().getGIftGoodsDetail(getHandler(), strId);
			}
		}
	}

	private void initListener() {
		tvGoodsInfo.setOnClickListener(this);
		tvAssess.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
	}

	private void initView() {
		mContext = this;
		ssv = (CopyOfSlideShowView) findViewById(R.id.slideshowView);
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

		tvPackUnitSuffix = (TextView) findViewById(R.id.aaaaaaab);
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

		etBao.setText("0");

		ivJia.setOnClickListener(this);
		ivJian.setOnClickListener(this);

		mItemFactoryAdapter = new ItemFactoryAdapter(mContext);
		mItemAssessAdapter = new ItemAssessAdapter(mContext);
		mItemGiftAdapter = new ItemGiftAdapter(mContext);

		lvFactory.setAdapter(mItemFactoryAdapter);
		lvGiftContent.setAdapter(mItemGiftAdapter);
		lvAssessContent.setAdapter(mItemAssessAdapter);
		lvFactory.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unchecks every agent first so only one stays checked. The chosen one is then
				// toggled, which after the reset always leaves it checked.
				for (int i = 0; i < mItemFactoryAdapter.getCount(); i++) {
					mItemFactoryAdapter.getItem(i).isChecked = false;
				}
				ItemFactoryInfo itemFactory = mItemFactoryAdapter.getItem(position);
				if (itemFactory != null) {
					itemFactory.isChecked = itemFactory.isChecked ? false : true;
					mItemFactoryAdapter.notifyDataSetChanged();
					// Picking an agent resets the quantity to that agent's number and makes it the
					// new floor: with strNum "6", minCount becomes 6 and the field shows 6.
					// Integer.valueOf throws NumberFormatException if strNum is not a whole
					// number.
					strAgentId = itemFactory.id + "";
					minCount = Integer.valueOf(itemFactory.strNum);
					etBao.setText(itemFactory.strNum + "");
					tvBao.setText(itemFactory.strPackUnit);
					tvPackUnitSuffix.setText("/" + itemFactory.strPackUnit);
					etBao.setSelection(etBao.getText().length());
				}
			}
		});

		lvGiftContent.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}
		});

		// Keeps the keyboard from opening automatically when the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		etBao.setSingleLine(true);
		// Single-line mode with a send action lets the editor listener below fire on the
		// keyboard's send key.
		etBao.setImeOptions(EditorInfo.IME_ACTION_SEND);
		etBao.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles both the IME send action and a hardware Enter key. An empty field falls
				// through to return false, so the event is not consumed and nothing changes.
				if (actionId == EditorInfo.IME_ACTION_SEND || (event != null //
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (!etBao.getText().toString().equals("")) {
						int sum = Integer.valueOf(etBao.getText().toString());
						// Clamps a typed value up to the floor: with minCount 6, typing 2 rewrites
						// the field to 6 and uses 6 below.
						if (sum < minCount) {
							sum = minCount;
							etBao.setText(minCount + "");
						}
						// For gift activities, each gift line shows its per-group count times the
						// group count, followed by its unit: 2 per group and 3 groups shows 6 and
						// then the unit.
						if (activityType == 3) {
							for (int i = 0; i < mItemGiftAdapter.getCount(); i++) {
								int giftsPerGroup = mItemGiftAdapter.getItem(i).getiCount();
								mItemGiftAdapter.getItem(i).setStrCount(giftsPerGroup * sum + mItemGiftAdapter.getItem(i).getStrUnit());
							}
							mItemGiftAdapter.notifyDataSetChanged();

							etBao.setSelection(etBao.getText().length());
						}
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etBao.getWindowToken(), 0);

						return true;
					}

				}
				return false;
			}

		});

	}

	/**
	 * Routes clicks from the back button, the two tab titles, the minus and plus buttons and the
	 * add-to-cart button. The quantity and cart cases read the count from the etBao text.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvGoodsInfo:
			// The two tabs swap visibility of the info and assessment panes and of their underline
			// views. INVISIBLE keeps each hidden pane's layout space.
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
			// An empty field shows an error instead of being parsed, since Integer.valueOf throws
			// on an empty string.
			if (etBao.getText().toString().isEmpty()) {
				showToast(getString(R.string.error_input));
				break;
			}
			int sum = Integer.valueOf(etBao.getText().toString());
			// Decrements only while the count is above minCount, so the minus button never takes
			// it below the current floor: at minCount 6 and count 6 nothing happens.
			if (sum > minCount) {
				sum--;
				etBao.setText(sum + "");

				if (activityType == 3) {
					for (int i = 0; i < mItemGiftAdapter.getCount(); i++) {
						int giftsPerGroup = mItemGiftAdapter.getItem(i).getiCount();
						mItemGiftAdapter.getItem(i).setStrCount(giftsPerGroup * sum + mItemGiftAdapter.getItem(i).getStrUnit());
					}
					mItemGiftAdapter.notifyDataSetChanged();

				}
				etBao.setSelection(etBao.getText().length());
			}

			break;
		case R.id.ivJia:
			if (etBao.getText().toString().isEmpty()) {
				showToast(getString(R.string.error_input));
				break;
			}
			int num = Integer.valueOf(etBao.getText().toString());
			// There is no upper bound here; the total price cap is checked only when adding to the
			// cart.
			num++;
			etBao.setText(num + "");

			if (activityType == 3) {
				for (int i = 0; i < mItemGiftAdapter.getCount(); i++) {
					int giftsPerGroup = mItemGiftAdapter.getItem(i).getiCount();
					mItemGiftAdapter.getItem(i).setStrCount(giftsPerGroup * num + mItemGiftAdapter.getItem(i).getStrUnit());
				}
				mItemGiftAdapter.notifyDataSetChanged();

			}
			etBao.setSelection(etBao.getText().length());

			break;
		case R.id.ivAdd:
			if (etBao.getText().toString().isEmpty()) {
				showToast(getString(R.string.error_input));
			}
			else if (Float.valueOf(tvPrice.getText().toString()) * Integer.valueOf(etBao.getText().toString()) > 100000) {
				showToast(getString(R.string.price_over_flow));
			}
			else if (etBao.getText().toString().equals("0")) {
				showToast(getString(R.string.spec_non_selected));
			}
			else if (tvPrice.getText().equals("0")) {
				showToast(getString(R.string.spec_non_selected));
			}
			else {
				strNumber = etBao.getText().toString();
				// strNumber comes from toString and is never null here; the request waits only on
				// strSpec.
				if (strNumber != null && strSpec != null) {
					AllRequest.getInstance().AddToShoppingCart(getHandler(), strAgentId, strSpec, strNumber, activityType + "", activityId + "");
				}
			}
			break;
		}
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public void onHttpResponse(int cmd, String json) {
		// Every reply, whichever command it answers, dismisses the wait dialog first.
		super.onHttpResponse(cmd, json);
		mWaitDialog.dismiss();
		switch (cmd) {
		// 加入购物车
		case URL.CMD.add_to_shopping_cart:
			if (json != null) {
				Log.i("add_to_shopping_cart", json);
				JsonObject resultObj = JsonUtil.jsonFromString(json);
				// get("code").toString() keeps the JSON quotes of a string value, so they are
				// stripped before comparing; this matches both a quoted and a bare code. Code 1
				// shows the server's message and code 0 closes the screen after a success toast.
				// Other codes do nothing.
				if (resultObj.get("code").toString().replace("\"", "").equals("1")) {
					showToast(resultObj.get("msg").toString().replace("\"", ""));
				} else if (resultObj.get("code").toString().replace("\"", "").equals("0")) {
					showToast(getString(R.string.add_cart_success));
					finish();
				}

			}
			break;

		// 商品详情
		case URL.CMD.goods_info:
			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					// Ordinary goods show no struck-through old price.
					tvOldPrice.setVisibility(View.GONE);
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
					// iGoodsImgCount keeps the raw array length, JSON null entries included,
					// because spec pictures are appended after all of them. The slideshow's own
					// count gets only the non-null entries, which org.json's getString returns as
					// the text null.
					iGoodsImgCount = imgArray.length();
					int iSize = 0;
					for (int i = 0; i < imgArray.length(); i++) {
						if (!imgArray.getString(i).equals("null")) {
							iSize++;
						}
					}
					ssv.iGoodsImgCount = iSize;

					String strSpecs = jsonObj.getString("specs");
					JSONArray arraySpecs = new JSONArray(strSpecs);
					// Every spec's picture is appended to imgArray, so the slideshow shows the
					// goods pictures followed by one picture per spec. The first spec starts
					// checked and its price, retail price and unit become current. tvBao ends on
					// the last spec's unit.
					for (int j = 0; j < arraySpecs.length(); j++) {
						final SpecsItem sub = new SpecsItem(tvPrice);
						JSONObject obj = arraySpecs.getJSONObject(j);
						if (j == 0) {
							sub.isChecked = true;
						} else {
							sub.isChecked = false;
						}
						sub.position = j;
						sub.id = Integer.valueOf(obj.getString("id"));
						sub.name = obj.getString("name");
						sub.pic = obj.getString("pic");
						imgArray.put(obj.getString("pic"));
						sub.price = obj.getString("price");
						sub.retailPrice = getString(R.string.jylsj) + obj.getString("retailPrice");
						sub.barcode = obj.getString("barcode");
						sub.packUnit = obj.getString("packUnit");
						tvBao.setText(sub.packUnit);

						items.add(sub);
						if (j == 0) {
							// runOnUiThread runs the block at once when already on the UI thread
							// and posts it otherwise.
							runOnUiThread(new Runnable() {
								public void run() {
									tvPrice.setText(sub.price);

									tvJYLSJ.setText(sub.retailPrice);
								}
							});

							strPackUnit = sub.packUnit;
							strSpec = sub.id + "";
							// Agents are requested for the first spec after strPackUnit is set, so
							// the spec_agents reply copies this unit into every agent row.
							AllRequest.getInstance().getSpecAgents(getHandler(), sub.id + "");
						}
					}

					// Example: pics [a, null] and two specs with pictures p1 and p2 give four
					// entries and strs [a?size=B, null, p1?size=B, p2?size=B]. Clicking the second
					// spec (position 1) then shows slide 1 + 2 = 3. Null entries stay null in
					// strs.
					int imgCount = imgArray.length();
					String[] strs = new String[imgCount];
					for (int i = 0; i < imgCount; i++) {
						if (!imgArray.getString(i).equals("null")) {
							strs[i] = imgArray.getString(i) + "?size=B";
						}
					}

					ssv.initImgView(strs);

					for(SpecsItem si : items){
						llSpecsInfoContent.addView(si.SpecsItemView());
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Runs even after a parse error, putting the cursor after the current count.
				etBao.setSelection(etBao.getText().length());
			}
			break;

		// 购买量、代理商、代理商促销信息
		case URL.CMD.spec_agents:
			if (json != null) {
				try {
					// Replaces the agent list for the spec just requested. Each row takes the
					// strPackUnit that is current when this reply arrives.
					mItemFactoryAdapter.clearItem();
					JSONArray arrayAgents = new JSONArray(json);
					for (int j = 0; j < arrayAgents.length(); j++) {
						ItemFactoryInfo info = new ItemFactoryInfo();
						JSONObject obj = arrayAgents.getJSONObject(j);
						info.strNum = obj.getString("number");
						JSONObject agentObj = obj.getJSONObject("agent");
						info.id = agentObj.getString("id");
						info.strManSong = agentObj.getString("remarks");
						info.strTitle = agentObj.getString("name");
						info.strPackUnit = strPackUnit;

						mItemFactoryAdapter.addItem(info);
						// Called after each add, so the last call sizes the list for all rows.
						setListViewHeightBasedOnChildren(lvFactory);
					}
					mItemFactoryAdapter.notifyDataSetChanged();

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Simulates a tap on the first agent so its minimum quantity and id become current
				// without user action.
				lvFactory.performItemClick(lvFactory.getChildAt(0), 0, lvFactory.getAdapter().getItemId(0));
			}
			break;

		// 促销特价详情
		case URL.CMD.priceoff_goods_info:
			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					// Price-off goods: activityType 2 makes spec rows ignore clicks and is sent
					// with cart requests. The spec's normal price is shown struck through as the
					// old price, and the activity price goes in tvPrice.
					activityType = 2;
					tvOldPrice.setText("原价：" + jsonObj.getJSONObject("spec").getString("price"));
					tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					tvOldPrice.getPaint().setAntiAlias(true);

					tvJYLSJ.setText(getString(R.string.jylsj) + jsonObj.getJSONObject("spec").getString("retailPrice"));
					tvPrice.setText(jsonObj.getJSONObject("activity").getString("price"));
					// replace removes every occurrence of the text null, which is how org.json's
					// getString renders a JSON null, so missing fields show empty.
					tvGoodsTitle.setText(jsonObj.getJSONObject("goods").getString("name").replace("null", ""));
					tvGoodsBrand.setText(jsonObj.getJSONObject("goods").getString("brand").replace("null", ""));
					tvGoodsRemark.setText(jsonObj.getJSONObject("goods").getString("remarks").replace("null", ""));
					tvGoodsDescription.setText(jsonObj.getJSONObject("goods").getString("description").replace("null", ""));
					tvGoodsCate.setText(jsonObj.getJSONObject("goods").getJSONObject("cate").getString("name").replace("null", ""));
					tvGoodsFactory.setText(jsonObj.getJSONObject("goods").getJSONObject("manufactory").getString("name").replace("null", ""));
					// timeEnd is read as epoch milliseconds and printed as a year-month-day date
					// in the device's default time zone.
					long endTime = jsonObj.getJSONObject("activity").getLong("timeEnd");
					activityId = Integer.valueOf(jsonObj.getJSONObject("activity").get("id").toString());

					Date date = new Date(endTime);
					String dateString = new SimpleDateFormat("yyyy-MM-dd").format(date);
					tvEndDate.setText(dateString);

					String strImgs = jsonObj.getJSONObject("goods").getString("pics");
					JSONArray imgArray = new JSONArray(strImgs);
					iGoodsImgCount = imgArray.length();
					int iSize = 0;
					for (int i = 0; i < imgArray.length(); i++) {
						if (!imgArray.getString(i).equals("null")) {
							iSize++;
						}
					}
					ssv.iGoodsImgCount = iSize;

					JSONObject specObj = jsonObj.getJSONObject("spec");

					final SpecsItem sub = new SpecsItem(tvPrice);
					sub.isChecked = true;
					sub.position = 0;
					sub.id = Integer.valueOf(specObj.getString("id"));
					sub.name = specObj.getString("name");
					sub.pic = specObj.getString("pic");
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

					String[] strs = new String[imgArray.length()];
					for (int i = 0; i < imgArray.length(); i++) {
						if (!imgArray.getString(i).equals("null")) {
							strs[i] = imgArray.getString(i) + "?size=B";
						}
					}
					// Overwrites the non-null count set above with the raw array length.
					ssv.iGoodsImgCount = iGoodsImgCount;
					ssv.initImgView(strs);

					for(SpecsItem si : items){
						llSpecsInfoContent.addView(si.SpecsItemView());
					}
					// Marks the single spec row selected.
					llSpecsInfoContent.getChildAt(0).setSelected(true);

					// The reply names one agent, so it is added and checked directly instead of
					// going through spec_agents. Its minNumber becomes minCount and the starting
					// count.
					ItemFactoryInfo info = new ItemFactoryInfo();
					info.strNum = jsonObj.getJSONObject("activity").getString("minNumber");
					info.id = jsonObj.getJSONObject("agent").getString("id");
					info.strManSong = jsonObj.getJSONObject("agent").getString("remarks");
					info.strTitle = jsonObj.getJSONObject("agent").getString("name");
					info.strPackUnit = strPackUnit;
					mItemFactoryAdapter.addItem(info);
					setListViewHeightBasedOnChildren(lvFactory);
					mItemFactoryAdapter.getItem(0).isChecked = true;
					strAgentId = info.id + "";
					minCount = Integer.valueOf(info.strNum);
					etBao.setText(info.strNum + "");
					tvBao.setText(info.strPackUnit);
					tvPackUnitSuffix.setText("/" + info.strPackUnit);
					etBao.setSelection(etBao.getText().length());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				etBao.setSelection(etBao.getText().length());
			}
			break;

		// 物有所值详情
		case URL.CMD.gift_goods_info:
			if (json != null) {
				try {
					final JSONObject jsonObj = new JSONObject(json);
					// Value-for-money gift activity: activityType 3 makes every quantity change
					// rescale the gift counts, and the quantity is counted in groups.
					activityType = 3;
					tvYuanjia.setText("");
					tvBeizhu.setVisibility(View.VISIBLE);
					tvPrice.setText(jsonObj.getJSONObject("spec").getString("price"));
					tvGoodsTitle.setText(jsonObj.getJSONObject("goods").getString("name").replace("null", ""));
					tvGoodsBrand.setText(jsonObj.getJSONObject("goods").getString("brand").replace("null", ""));
					tvGoodsRemark.setText(jsonObj.getJSONObject("goods").getString("remarks").replace("null", ""));
					tvGoodsDescription.setText(jsonObj.getJSONObject("goods").getString("description").replace("null", ""));
					tvGoodsCate.setText(jsonObj.getJSONObject("goods").getJSONObject("cate").getString("name").replace("null", ""));

					String strGifts = "";


					final JSONArray giftArr;
					// Each gift keeps its per-group number as iCount and its unit separately, so
					// later changes can recompute strCount as iCount times the group count plus
					// the unit. At first it shows the per-group amount.
					mItemGiftAdapter.clearItem();
					activityId = Integer.valueOf(jsonObj.getJSONObject("activity").get("id").toString());
					giftArr = jsonObj.getJSONObject("activity").getJSONArray("gifts");
					for (int i = 0; i < giftArr.length(); i++) {
						GiftListBean item = new GiftListBean();
						item.setStrGiftName(giftArr.getJSONObject(i).getString("name"));
						item.setStrCount(giftArr.getJSONObject(i).getString("number") + giftArr.getJSONObject(i).getString("unit"));
						item.setiCount(Integer.valueOf(giftArr.getJSONObject(i).getString("number")));
						item.setStrUnit(giftArr.getJSONObject(i).getString("unit"));
						item.setActId(jsonObj.getJSONObject("activity").get("id").toString());
						item.setGiftId(giftArr.getJSONObject(i).getString("id"));
						mItemGiftAdapter.addItem(item);
						setListViewHeightBasedOnChildrenGift(lvGiftContent);
					}
					mItemGiftAdapter.notifyDataSetChanged();
					tvGifts.setText(strGifts);
					// jsonObj and giftArr are final so the listener can capture them. Tapping the
					// gifts label requests the first gift, whose gift_info reply is handled below
					// on this same screen. An empty gift array throws JSONException there, which
					// is only printed.
					tvGifts.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								AllRequest.getInstance().getGiftInfo(getHandler(), jsonObj.getJSONObject("activity").getString("id"), giftArr.getJSONObject(0).getString("id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

					long endTime = jsonObj.getJSONObject("activity").getLong("timeEnd");

					Date date = new Date(endTime);
					String dateString = new SimpleDateFormat("yyyy-MM-dd").format(date);
					tvEndDate.setText(dateString);
					tvGoodsFactory.setText(jsonObj.getJSONObject("goods").getJSONObject("manufactory").getString("name").replace("null", ""));

					String strImgs = jsonObj.getJSONObject("goods").getString("pics");
					JSONArray imgArray = new JSONArray(strImgs);
					iGoodsImgCount = imgArray.length();
					int iSize = 0;
					for (int i = 0; i < imgArray.length(); i++) {
						if (!imgArray.getString(i).equals("null")) {
							iSize++;
						}
					}
					ssv.iGoodsImgCount = iSize;

					JSONObject specObj = jsonObj.getJSONObject("spec");

					final SpecsItem sub = new SpecsItem(tvPrice);
					sub.position = 0;
					sub.id = Integer.valueOf(specObj.getString("id"));
					sub.isChecked = true;
					sub.name = specObj.getString("name");
					sub.pic = specObj.getString("pic");
					imgArray.put(specObj.getString("pic"));
					sub.price = specObj.getString("price");
					sub.retailPrice = specObj.getString("retailPrice");
					sub.barcode = specObj.getString("barcode");
					sub.packUnit = specObj.getString("packUnit");
					tvBao.setText(sub.packUnit);
					items.add(sub);
					strPackUnit = sub.packUnit;
					strSpec = sub.id + "";

					for(SpecsItem si : items){
						llSpecsInfoContent.addView(si.SpecsItemView());
					}
					llSpecsInfoContent.getChildAt(0).setSelected(true);

					String[] strs = new String[imgArray.length()];
					for (int i = 0; i < imgArray.length(); i++) {
						if (!imgArray.getString(i).equals("null")) {
							strs[i] = imgArray.getString(i) + "?size=B";
						}
					}
					ssv.initImgView(strs);

					// groupSize joins minNumber and the spec unit text. The hint also shows the
					// remaining group count taken from remnant.
					String groupSize = jsonObj.getJSONObject("activity").get("minNumber").toString() + specObj.getString("packUnit");
					tvHint.setText("注：每一组包括" + groupSize + " 剩余" + jsonObj.getJSONObject("activity").getString("remnant") + "组");

					rlOldPrice.setVisibility(View.GONE);

					// A group is the buying unit here, so the agent row gets number 1 and unit 组,
					// and minCount is fixed at 1.
					ItemFactoryInfo info = new ItemFactoryInfo();
					info.strNum = "1";
					info.id = jsonObj.getJSONObject("agent").getString("id");
					info.strManSong = jsonObj.getJSONObject("agent").getString("remarks");
					info.strTitle = jsonObj.getJSONObject("agent").getString("name");
					info.strPackUnit = "组";
					mItemFactoryAdapter.addItem(info);
					setListViewHeightBasedOnChildren(lvFactory);
					mItemFactoryAdapter.getItem(0).isChecked = true;
					strAgentId = info.id + "";
					minCount = 1;
					etBao.setText("1");
					tvBao.setText("组");
					tvPackUnitSuffix.setText("/组");
					etBao.setSelection(etBao.getText().length());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				etBao.setSelection(etBao.getText().length());
			}
			break;

		// 赠品
		case URL.CMD.gift_info:
			if (json != null) {
				Log.i("gift_info", json);
				try {
					JSONObject jsonObj = new JSONObject(json);
					// Fills the goods fields without the null stripping that the activity branches
					// use.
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

					int iSize = 0;
					for (int i = 0; i < imgArray.length(); i++) {
						if (!imgArray.getString(i).equals("null")) {
							iSize++;
						}
					}
					// Unlike the other branches, null picture entries are dropped and the rest are
					// packed: [a, null, b] gives two slides. Spec pictures are not appended, and
					// ssv.iGoodsImgCount is not set here.
					String[] strs = new String[iSize];
					int iOffset = 0;
					for (int i = 0; i < imgArray.length(); i++) {
						if (!imgArray.getString(i).equals("null")) {
							strs[iOffset++] = imgArray.getString(i) + "?size=B";
						}
					}
					ssv.initImgView(strs);

					String strSpecs = jsonObj.getString("specs");
					JSONArray arraySpecs = new JSONArray(strSpecs);
					// position and isChecked keep their defaults 0 and false, so a spec click here
					// targets slide 0 plus iGoodsImgCount. No row gets the checked background;
					// only the first row is marked selected below.
					for (int j = 0; j < arraySpecs.length(); j++) {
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
						if (j == 0) {
							runOnUiThread(new Runnable() {
								public void run() {
									tvPrice.setText(sub.price);
								}
							});

							strPackUnit = sub.packUnit;
							strSpec = sub.id + "";
							AllRequest.getInstance().getSpecAgents(getHandler(), sub.id + "");
						}
					}

					for(SpecsItem si : items){
						llSpecsInfoContent.addView(si.SpecsItemView());
					}

					llSpecsInfoContent.getChildAt(0).setSelected(true);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * One product spec as parsed from a reply, plus a factory for its row view. It keeps a
	 * reference to the price view so that clicking the row can show this spec's own price.
	 */
	private class SpecsItem {
		int id;
		String name, pic, price, retailPrice, barcode, goods, packUnit;
		int position;
		TextView tvPriceContent;
		boolean isChecked = false;
		public SpecsItem(TextView tvPrice){
			tvPriceContent = tvPrice;
		}
		/**
		 * Builds a new row on each call. The second setPadding overrides the first, and the
		 * background chosen by isChecked replaces the rounded-corner one.
		 */
		public LinearLayout SpecsItemView(){
			LinearLayout llContent = new LinearLayout(mContext);
			llContent.setBackgroundResource(R.drawable.style_round_corner);
			llContent.setPadding(10, 0, 0, 0);
			TextView tvSpecsType = new TextView(mContext);
			tvSpecsType.setTextSize(12.0f);
			tvSpecsType.setText(name);
			tvSpecsType.setGravity(4);
			llContent.setPadding(10, 1, 10, 0);

			if (isChecked) {
				llContent.setBackgroundResource(R.drawable.textview_bg_selected);
			} else {
				llContent.setBackgroundResource(R.drawable.textview_bg);
			}
			llContent.addView(tvSpecsType);

			llContent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View view) {
					// Clicks act only while activityType is 1. The price-off and gift activity
					// replies change that value, so their spec rows ignore clicks.
					if (activityType == 1) {
						runOnUiThread(new Runnable() {
							public void run() {
								// Resets every row to the unselected background and padding before
								// highlighting the tapped one. It then shows this spec's price and
								// jumps the slideshow to this spec's picture, which sits after the
								// iGoodsImgCount goods pictures.
								for (int i = 0; i < llSpecsInfoContent.getChildCount(); i++) {
									llSpecsInfoContent.getChildAt(i).setPadding(10, 3, 10, 3);
									llSpecsInfoContent.getChildAt(i).setBackgroundResource(R.drawable.textview_bg);
								}
								view.setPressed(true);
								view.setBackgroundResource(R.drawable.textview_bg_selected);
								tvPriceContent.setText(price+"");
								ssv.setCurrentItem(position + iGoodsImgCount);
							}
						});

						// strPackUnit and strSpec are set before agents are requested, so the
						// spec_agents reply and a later cart request both use this spec.
						strPackUnit = packUnit;
						strSpec = id +"";
						AllRequest.getInstance().getSpecAgents(getHandler(), id+"");

						tvJYLSJ.setText(retailPrice);
						tvBao.setText(packUnit);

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

	public class Factory {
		String name, province, city, district, address;
	}


	/**
	 * Sets the list's height so that every row is shown, using a fixed 30dp row height instead of
	 * measuring rows. For example, three rows at 30dp, with 60px per row on a density-2 screen and
	 * a 1px divider, give 183px. With no adapter the height is left unchanged.
	 */
	public void setListViewHeightBasedOnChildren(ListView mListView) {
		ListAdapter listAdapter = mListView.getAdapter();
		int itemHeight = Dp2Px.getInstance().ConvertDp2Px(mContext, 30.0f);
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				totalHeight += itemHeight + mListView.getDividerHeight();
			}
			ViewGroup.LayoutParams params = mListView.getLayoutParams();
			params.height = totalHeight;
			mListView.setLayoutParams(params);
		}
	}

	/**
	 * Same sizing as above, with a fixed 35dp row height for gift rows.
	 */
	public void setListViewHeightBasedOnChildrenGift(ListView mListView) {
		ListAdapter listAdapter = mListView.getAdapter();
		int itemHeight = Dp2Px.getInstance().ConvertDp2Px(mContext, 35.0f);
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				totalHeight += itemHeight + mListView.getDividerHeight();
			}
			ViewGroup.LayoutParams params = mListView.getLayoutParams();
			params.height = totalHeight;
			mListView.setLayoutParams(params);
		}
	}

}
