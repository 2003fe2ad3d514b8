/*
 * Shows a paged list of promoted goods under two tabs, price-off (TJ) and gifts (MZ). initViews
 * wires the views and loads the first price-off page; a tab click clears the list and loads that
 * tab's page 1; reaching the end of the list loads the next page of the tab chosen by isTJ. Each
 * request goes through AllRequest with the fragment's handler, and onHttpResponse parses the JSON
 * array and appends rows to the one adapter. The wait dialog is shown before each first-page load
 * and dismissed on any response.
 */
package com.telvonor.frames;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvonor.R;
import com.telvonor.activity.GoodsInfoActivity;
import com.telvonor.adapter.ItemGoodInfoAdapter;
import com.telvonor.bean.ItemGoodBean;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.ui.BaseFragment;
import com.telvonor.widget.WaitDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignFragment extends BaseFragment implements View.OnClickListener{

	LayoutInflater inflater;	
	private ItemGoodInfoAdapter mItemGoodInfoAdapter;
	private Activity mActivity;
	private FragmentManager fragmentManager;
	View mainView;
	private RelativeLayout rlTJ,rlMZ;
	private TextView tvTJ,tvMZ;
	private LinearLayout llTJ,llMZ;
	private ListView lvGoodsList_cart;
	private WaitDialog mWaitDialog;
	/**
	 * Page number each tab will ask for next, starting at 1; each request sends the current value
	 * and then increments it.
	 */
	private int indexTJ = 1;
	private int indexMZ = 1;	
	private boolean isTJ = true;
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
       
    } 
	
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) { 
        mainView = inflater.inflate(R.layout.frame_campaign_page, null); 
        fragmentManager = getFragmentManager();
        initViews(mainView);
        return mainView;  
    }  

    public void initViews(View view){
    	mActivity = getActivity();
    	mWaitDialog = new WaitDialog(mActivity, 0);
    	mItemGoodInfoAdapter = new ItemGoodInfoAdapter(view.getContext());
    	lvGoodsList_cart = (ListView)view.findViewById(R.id.lvGoodsList_cart);
    	rlTJ = (RelativeLayout)view.findViewById(R.id.rlTJ);
    	rlMZ = (RelativeLayout)view.findViewById(R.id.rlMZ);
    	tvTJ = (TextView)view.findViewById(R.id.tvTJ);
    	tvMZ = (TextView)view.findViewById(R.id.tvMZ);
    	llTJ = (LinearLayout)view.findViewById(R.id.llTJ);
    	llMZ = (LinearLayout)view.findViewById(R.id.llMZ);
    	
    	rlTJ.setOnClickListener(this);
    	rlMZ.setOnClickListener(this);
    	lvGoodsList_cart.setAdapter(mItemGoodInfoAdapter);
    	lvGoodsList_cart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            	Intent mJumper = new Intent(mActivity, GoodsInfoActivity.class);
            	mJumper.putExtra("id", mItemGoodInfoAdapter.getItem(position).getId());
            	// flag is put as an Integer, so the receiving activity has to read it as an int
            	// extra, not as a String.
            	mJumper.putExtra("flag", Integer.valueOf(mItemGoodInfoAdapter.getItem(position).getFlag()));
        		startActivity(mJumper);
			}
        });
    	
    	lvGoodsList_cart.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page of 20 only when scrolling has stopped, at least 20 rows are
				// listed and the last row is visible, so one fling sends one request.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mItemGoodInfoAdapter.getCount()>=20 && lvGoodsList_cart.getLastVisiblePosition() == lvGoodsList_cart.getCount()-1) { 
					// Sends the active tab's current page and then advances it; after the initial
					// load indexTJ is 2, so the first scroll asks for price-off page 2 and leaves
					// 3 for the next.
					if(isTJ){
						AllRequest.getInstance().getPriceoff(getHandler(), "20", indexTJ+"", "activity_page");
						indexTJ++;
					}else{
						AllRequest.getInstance().getGiftList(getHandler(), "20", indexMZ+"", "activity_page");
						indexMZ++;
					}
			    }				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
    	
    	mWaitDialog.show();
    	// Loads price-off page 1 directly and leaves the counter at 2, as the tab click would;
    	// isTJ already starts true, so later scrolls continue this tab.
    	AllRequest.getInstance().getPriceoff(getHandler(), "20", 1+"", "activity_page");
    	indexTJ = 2;
    }

	@Override
	public void onClick(View view) {		
		// Both cases follow one order: restyle the tabs, show the dialog, clear the adapter so the
		// new tab starts empty, switch isTJ, reset that tab's counter to 1, request page 1 and
		// advance to 2. The other tab's counter stays as it is until that tab is picked.
		switch (view.getId()) {
			case R.id.rlTJ:
				rlTJ.setBackgroundResource(R.drawable.red);
				rlMZ.setBackgroundResource(R.color.light_gray);
				llTJ.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the hidden layout's space, so nothing shifts
				// between tabs.
				llMZ.setVisibility(View.INVISIBLE);
				
				mWaitDialog.show();
				mItemGoodInfoAdapter.clearItem();
				isTJ = true;
				indexTJ = 1;
				AllRequest.getInstance().getPriceoff(getHandler(), "20", indexTJ+"", "activity_page");	
				indexTJ++;
				break;
			case R.id.rlMZ:
				rlTJ.setBackgroundResource(R.color.light_gray);
				rlMZ.setBackgroundResource(R.drawable.red);
				llTJ.setVisibility(View.INVISIBLE);
				llMZ.setVisibility(View.VISIBLE);					

				mWaitDialog.show();
				mItemGoodInfoAdapter.clearItem();
				isTJ = false;
				indexMZ = 1;
				AllRequest.getInstance().getGiftList(getHandler(), "20", indexMZ+"", "activity_page");
				indexMZ++;
				break;		
		}
	}

	@Override
	public int rootViewRes() {
		return 0;
	}

	@Override
	public void onHttpResponse(int cmd, String json) {
		super.onHttpResponse(cmd, json);
		// Dismissed before the null check, so the dialog also closes when a request returns no
		// body.
		mWaitDialog.dismiss();
		if (json!=null) {
			List<ItemGoodBean> listBean = null;
			switch (cmd) {
			// Each element has id, flag, price and a spec object with its own name, price, pic and
			// goods object. The name joins goods and spec names, e.g. goods "Tea" and spec "500g"
			// give "Tea 500g"; pic gets "?size=M" appended; the element price gets the ￥ prefix
			// and the spec price becomes the original price.
			case URL.CMD.priceoff_list:
				Log.i("priceoff_list", json);
				listBean = new LinkedList<ItemGoodBean>();
				try {
					JSONArray jsonArray=new JSONArray(json);
					int iSize = jsonArray.length();
					for (int i = 0;i<iSize;i++) {
						ItemGoodBean bean = new ItemGoodBean();
						JSONObject jo = jsonArray.getJSONObject(i);
						bean.setId(jo.getString("id"));
						bean.setFlag(jo.getString("flag"));
						bean.setName(jo.getJSONObject("spec").getJSONObject("goods").getString("name")+" "+jo.getJSONObject("spec").getString("name"));
						bean.setPic(jo.getJSONObject("spec").getString("pic")+"?size="+"M");
						bean.setDescription("特价商品");
						bean.setBrand("￥ "+jo.getString("price"));
						bean.setOldPrice("原价："+jo.getJSONObject("spec").getString("price"));
						listBean.add(bean);
			        }
			    } catch (JSONException e) {
			      e.printStackTrace();
			    }
				// Rows are appended so later pages extend the list; only the tab clicks clear it.
				for (ItemGoodBean item : listBean) {
					mItemGoodInfoAdapter.addItem(item);
				}
				mItemGoodInfoAdapter.notifyDataSetChanged();
				break;
			// Same element shape as price-off, but rows get an empty description, the mzsp string
			// as brand and no original price.
			case URL.CMD.gift_list:
				Log.i("gift_list", json);
				listBean = new LinkedList<ItemGoodBean>();
				try {
					JSONArray jsonArray=new JSONArray(json);
					int iSize = jsonArray.length();
					for (int i = 0;i<iSize;i++) {
						ItemGoodBean bean = new ItemGoodBean();
						JSONObject jo = jsonArray.getJSONObject(i);
						bean.setId(jo.getString("id"));
						bean.setFlag(jo.getString("flag"));
						bean.setName(jo.getJSONObject("spec").getJSONObject("goods").getString("name")+" "+jo.getJSONObject("spec").getString("name"));
						bean.setPic(jo.getJSONObject("spec").getString("pic")+"?size="+"M");
						bean.setDescription("");
						bean.setBrand(getString(R.string.mzsp));
						listBean.add(bean);					
			        }
			    } catch (JSONException e) {
			      e.printStackTrace();
			    }
				for (ItemGoodBean item : listBean) {
					mItemGoodInfoAdapter.addItem(item);
				}
				mItemGoodInfoAdapter.notifyDataSetChanged();
				break;
		 	default: break;	
			}
    	}
	}

}
