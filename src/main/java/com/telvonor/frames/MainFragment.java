package com.telvonor.frames;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvonor.AppData;
import com.telvonor.R;
import com.telvonor.activity.SearchActivity;
import com.telvonor.bean.AdvBean;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.ui.BaseFragment;
import com.telvonor.uitl.GroupItemMain;
import com.telvonor.uitl.ItemMain;
import com.telvonor.widget.JsonUtil;
import com.telvonor.widget.RefreshableView;
import com.telvonor.widget.SlideShowView;
import com.telvonor.widget.WaitDialog;
import com.telvonor.zxing.camera.MipcaActivityCapture;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment implements View.OnClickListener {

	private EditText etSearch;
	private LayoutInflater inflater;
	private GroupItemMain gimMainOne;
	private GroupItemMain gimMainTwo;
	private GroupItemMain gimMainThree;
	private InputMethodManager mInputMethodManager;
	private View mainView;
	private FragmentManager fragmentManager;
	private Activity mActivity;
	private WaitDialog mWaitDialog;
	private ScrollView lvContent;
	private SlideShowView ssv;
	private RelativeLayout ivMessage;
	private ImageView ivSweep;
	private TextView main_tab_unread_tv;
	private RefreshableView refreshableView;
	private RelativeLayout rlMainPageTitle;
	private Boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.frame_main_page, null);
		fragmentManager = getFragmentManager();
		mActivity = getActivity();
		mWaitDialog = new WaitDialog(mActivity, 0);

		initViews(mainView);
		isFirst = true;
		initAllData();
		return mainView;
	}

	private void initAllData() {
		mWaitDialog.show();
		AllRequest.getInstance().getUnReadMsg(getHandler());
		AllRequest.getInstance().getAdvs(getHandler());
		AllRequest.getInstance().getPriceOffFromHome(getHandler(), 4);
		AllRequest.getInstance().getGiftListFromHome(getHandler(), 4);
		AllRequest.getInstance().getNewGoods(getHandler(), 4);
	}

	@Override
	public int rootViewRes() {
		return 0;
	}

	public void initViews(View view) {
		mInputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		ivSweep = (ImageView) view.findViewById(R.id.ivSweep);
		ivSweep.setOnClickListener(this);

		ivMessage = (RelativeLayout) view.findViewById(R.id.ivMessage);
		ivMessage.setOnClickListener(this);

		etSearch = (EditText) view.findViewById(R.id.etSearch);
		etSearch.setOnClickListener(this);
		etSearch.setCursorVisible(false);

		ssv = (SlideShowView) view.findViewById(R.id.slideMain);
		lvContent = (ScrollView) view.findViewById(R.id.lvContent);

		main_tab_unread_tv = (TextView) view
				.findViewById(R.id.main_tab_unread_tv);

		refreshableView = (RefreshableView) view
				.findViewById(R.id.refreshable_view);
		rlMainPageTitle = (RelativeLayout) view
				.findViewById(R.id.rlMainPageTitle);
		rlMainPageTitle.bringToFront();

		main_tab_unread_tv.setVisibility(View.GONE);
		main_tab_unread_tv.setText("0");
		main_tab_unread_tv.setOnClickListener(this);

		// Pull-to-refresh swaps in a fresh instance of this fragment
		refreshableView.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						AppData.getInstance().mMainFragment = new MainFragment();
						AppData.getInstance().mShowFragment = getFragmentManager()
								.beginTransaction();
						AppData.getInstance().mShowFragment.replace(
								R.id.flMainContext,
								AppData.getInstance().mMainFragment);
						AppData.getInstance().mShowFragment.commit();
						refreshableView.finishRefreshing();
					}
				}, 233);

		if (mInputMethodManager.isActive()) {
			mInputMethodManager.hideSoftInputFromWindow(
					view.getWindowToken(), 0);
		}

		gimMainOne = (GroupItemMain) view.findViewById(R.id.gimMainOne);
		gimMainTwo = (GroupItemMain) view.findViewById(R.id.gimMainTwo);
		gimMainThree = (GroupItemMain) view.findViewById(R.id.gimMainThree);

		ssv.setFocusable(true);
		ssv.setFocusableInTouchMode(true);
		ssv.requestFocus();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.etSearch) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		switch (v.getId()) {
		case R.id.etSearch:
			Intent mSearch = new Intent(getActivity(), SearchActivity.class);
			startActivity(mSearch);
			break;
		case R.id.ivSweep:
			Intent mJumper = new Intent(mActivity, MipcaActivityCapture.class);
			startActivity(mJumper);
			break;
		case R.id.main_tab_unread_tv:
			main_tab_unread_tv.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onHttpResponse(int cmd, String json) {
		super.onHttpResponse(cmd, json);
		try {
			if (json == null) {
				// A null reply comes after a key refresh (code -100). The first one of this load
				// asks for all five again; later ones ask for nothing, so requests do not multiply.
				if (isFirst) {
					isFirst = false;
					initAllData();
				}
			} else {
				switch (cmd) {
				case URL.CMD.unread:
					JsonObject obj = JsonUtil.jsonFromString(json);
					int iCount = Integer.valueOf(obj.get("cnt").toString());
					if (iCount == 0) {
						main_tab_unread_tv.setVisibility(View.GONE);
					} else {
						main_tab_unread_tv.setVisibility(View.VISIBLE);
						main_tab_unread_tv.setText(obj.get("cnt").toString());
					}
					break;
				case URL.CMD.advs:
					try {
						JSONArray jsonArray = new JSONArray(json);
						int iSize = jsonArray.length();
						AppData.getInstance().strs = new String[iSize];
						for (int i = 0; i < iSize; i++) {
							AdvBean bean = new AdvBean();
							JSONObject jo = jsonArray.getJSONObject(i);
							bean.setImgUrl(jo.getString("imgUrl"));
							bean.setLink(jo.getString("imgUrl"));

							AppData.getInstance().strs[i] = bean.getImgUrl();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (AppData.getInstance().strs.length > 0
							&& AppData.getInstance().strs != null) {
						if (ssv != null) {
							ssv.initImgView(AppData.getInstance().strs);
						}
					}
					break;
				case URL.CMD.priceoff: {
					Log.i("PRICEOFF", json);
					List<ItemMain> list = new LinkedList<ItemMain>();
					try {
						JSONArray jsonArray = new JSONArray(json);
						int iSize = jsonArray.length();

						for (int i = 0; i < iSize; i++) {
							ItemMain item = new ItemMain();
							JSONObject jo = jsonArray.getJSONObject(i);
							JSONObject specObj = jo.getJSONObject("spec");

							item.tvPrice = jo.getString("price");
							item.ivCommodityImage = specObj.getString("pic")
									+ "?size=B";
							item.tvCommodityTitle = specObj.getJSONObject(
									"goods").getString("name");
							item.tvCommodityPrice = "原价"
									+ specObj.getString("price");
							item.strHuoDongID = jo.getString("id");
							item.flag = jo.getInt("flag");
							JSONObject goodObj = specObj.getJSONObject("goods");

							String strId = goodObj.getString("id")
									.replace("\"", "");
							item.id = strId;
							item.tvCommodityPriceType = "特价商品";
							list.add(item);
						}

						// Pad with placeholders so the group always shows four items
						if (iSize < 4) {

							for (int i = 0; i < 4 - iSize; i++) {
								ItemMain item = new ItemMain();
								item.tvPrice = "";
								item.ivCommodityImage = null;
								item.tvCommodityTitle = "暂无活动商品";
								item.tvCommodityPrice = "";
								item.strHuoDongID = "";
								item.flag = 0;
								item.tvCommodityPriceType = "特价商品";
								list.add(item);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					gimMainTwo.iHeight = 580;
					gimMainTwo.showData("2F 特价推荐", list);
					mWaitDialog.dismiss();
					break;
				}
				case URL.CMD.gift: {
					Log.i("GIFT", json);
					List<ItemMain> list = new LinkedList<ItemMain>();
					try {
						JSONArray jsonArray = new JSONArray(json);
						int iSize = jsonArray.length();

						for (int i = 0; i < iSize; i++) {
							ItemMain item = new ItemMain();
							JSONObject jo = jsonArray.getJSONObject(i);
							JSONObject specObj = jo.getJSONObject("spec");
							item.ivCommodityImage = specObj.getString("pic")
									+ "?size=B";
							item.tvPrice = specObj.getString("price");
							item.tvCommodityPrice = "";
							item.strHuoDongID = jo.getString("id");
							JSONObject goodObj = specObj.getJSONObject("goods");
							String strId = goodObj.getString("id")
									.replace("\"", "");

							item.tvCommodityTitle = goodObj.getString("name");
							item.flag = jo.getInt("flag");
							item.id = strId;
							jo.getJSONObject("gift");
							item.tvCommodityPriceType = "买赠商品";
							list.add(item);
						}

						if (iSize < 4) {
							for (int i = 0; i < 4 - iSize; i++) {
								ItemMain item = new ItemMain();
								item.tvPrice = "";
								item.ivCommodityImage = null;
								item.tvCommodityTitle = "暂无活动商品";
								item.tvCommodityPrice = "";
								item.strHuoDongID = "";
								item.flag = 0;
								item.tvCommodityPriceType = "买赠商品";
								list.add(item);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					gimMainOne.iHeight = 520;
					gimMainOne.showData("1F 买赠推荐", list);
					break;
				}
				case URL.CMD.goods: {
					Log.i("goods", json);
					List<ItemMain> list = new LinkedList<ItemMain>();
					try {
						JSONArray jsonArray = new JSONArray(json);
						int iSize = jsonArray.length();
						for (int i = 0; i < iSize; i++) {
							ItemMain bean = new ItemMain();
							JSONObject jo = jsonArray.getJSONObject(i);
							bean.id = jo.getString("id");
							bean.tvCommodityTitle = jo.getString("name");
							bean.ivCommodityImage = jo.getString("pic")
									+ "?size=B";
							bean.tvCommodityPriceType = "";
							list.add(bean);
						}
						if (iSize < 4) {
							for (int i = 0; i < 4 - iSize; i++) {
								ItemMain bean = new ItemMain();

								bean.id = "";
								bean.tvCommodityTitle = "暂无活动商品";
								bean.ivCommodityImage = null;
								bean.tvCommodityPriceType = "";
								list.add(bean);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					gimMainThree.iHeight = 540;
					gimMainThree.showData("3F 新品推荐", list);
					break;
				}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
