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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvonor.AppData;
import com.telvonor.R;
import com.telvonor.activity.GoodsInfoActivity;
import com.telvonor.activity.SearchActivity;
import com.telvonor.adapter.ItemGoodInfoAdapter;
import com.telvonor.bean.ItemGoodBean;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.search.SearchClassifyToCampaingn;
import com.telvonor.ui.BaseFragment;
import com.telvonor.widget.WaitDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodInfoListFragment extends BaseFragment implements View.OnClickListener {

	private View mainView;
	private LinearLayout llBACKGROUND;
	private FragmentManager fragmentManager;
	private Activity mActivity;
	private LinearLayout rlTop;
	private TextView tvSearch;
	private EditText etSearch;
	private ImageView ivSearchBack;
	private ListView lvGoodsList_cart;
	private ItemGoodInfoAdapter mItemGoodInfoAdapter;
	private WaitDialog mWaitDialog;
	private Context mContext;
	private String cateId = null;
	private String sweepId = null;
	private String keyword = null;
	private Boolean isFirst = true;
	private String flag;
	private int pageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getContext();
		mWaitDialog = new WaitDialog(mContext, 0);
		AppData.getInstance().bGoodInfoListFragmentIsAlive = true;
		initData();
	}

	public void onBackPressed() {
		pageIndex = 1;
		isFirst = true;
		AppData.getInstance().mShowFragment = getFragmentManager()
				.beginTransaction();
		AppData.getInstance().mShowFragment.replace(R.id.flMainContext,
				AppData.getInstance().mClassifyFragment);
		AppData.getInstance().mShowFragment.commit();
		AppData.getInstance().bGoodInfoListFragmentIsAlive = false;
	}

	private void initData() {
		mWaitDialog.show();
		cateId = SearchClassifyToCampaingn.getInstance().cateId;
		flag = SearchClassifyToCampaingn.getInstance().flag;
		pageIndex = 1;
		AllRequest.getInstance().getGoodsList(getHandler(), cateId, "24", pageIndex + "");
		pageIndex++;
		mItemGoodInfoAdapter = new ItemGoodInfoAdapter(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.activity_goods_list, null);
		fragmentManager = getFragmentManager();
		initViews(mainView);
		return mainView;
	}

	@Override
	public int rootViewRes() {
		return 0;
	}

	public void initViews(View view) {
		mContext = view.getContext();
		mActivity = getActivity();

		llBACKGROUND = (LinearLayout) view.findViewById(R.id.llBACKGROUND);
		rlTop = (LinearLayout) view.findViewById(R.id.rlTop);

		lvGoodsList_cart = (ListView) view.findViewById(R.id.lvGoodsList_cart);
		etSearch = (EditText) view.findViewById(R.id.etSearch);
		tvSearch = (TextView) view.findViewById(R.id.tvSearch);
		ivSearchBack = (ImageView) view.findViewById(R.id.ivSearchBack);

		ivSearchBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		etSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mSearch = new Intent(getActivity(), SearchActivity.class);
				startActivity(mSearch);
			}
		});

		tvSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mSearch = new Intent(getActivity(), SearchActivity.class);
				startActivity(mSearch);
			}
		});

		mItemGoodInfoAdapter = new ItemGoodInfoAdapter(mContext);
		lvGoodsList_cart.setAdapter(mItemGoodInfoAdapter);

		lvGoodsList_cart.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mJumper = new Intent(getActivity(),
						GoodsInfoActivity.class);
				mJumper.putExtra("id", mItemGoodInfoAdapter.getItem(position)
						.getId());
				startActivity(mJumper);
			}
		});

		// Loads the next page once the list has stopped at its last item
		lvGoodsList_cart.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				isFirst = false;
				if ((mItemGoodInfoAdapter.getCount() < 24) || (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						|| (lvGoodsList_cart.getLastVisiblePosition() != lvGoodsList_cart
								.getCount() - 1)) {
					return;
				}
				AllRequest.getInstance().getGoodsList(getHandler(), cateId,
						"24", pageIndex + "");
				pageIndex++;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		if (flag != null) {
			if (flag.equals("0")) {
				rlTop.setVisibility(View.VISIBLE);
			} else {
				rlTop.setVisibility(View.GONE);
			}
		}
		etSearch.setCursorVisible(false);
		etSearch.clearFocus();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onHttpResponse(int cmd, String json) {
		super.onHttpResponse(cmd, json);
		mWaitDialog.dismiss();
		if (json == null)
			return;

		switch (cmd) {
		case URL.CMD.goods_list: {
			Log.i("goods_list", json);
			List<ItemGoodBean> listBean = new LinkedList<ItemGoodBean>();
			try {
				JSONArray jsonArray = new JSONArray(json);
				if (jsonArray.length() < 1) {
					if (isFirst) {
						llBACKGROUND
								.setBackgroundResource(R.drawable.search_no_result);
					}
				}
				for (int i = 0, iSize = jsonArray.length(); i < iSize; i++) {
					ItemGoodBean bean = new ItemGoodBean();
					JSONObject jo = jsonArray.getJSONObject(i);
					bean.setId(jo.getString("id"));
					bean.setName(jo.getString("name"));
					bean.setPic(jo.getString("pic") + "?size=M");

					if (flag != null) {
						if (flag.equals("0")) {
							bean.setDescription(jo.getString("description"));
							bean.setBrand(jo.getString("brand"));
						}
					}

					listBean.add(bean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			for (ItemGoodBean item : listBean) {
				mItemGoodInfoAdapter.addItem(item);
			}
			mItemGoodInfoAdapter.notifyDataSetChanged();
		}
		}
	}
}
