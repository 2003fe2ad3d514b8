/*
 * Runs a two-pane category browser: the left list holds top-level categories and the grid on the
 * right holds the subcategories of the one picked. onCreateView wires the views and requests the
 * category tree; onHttpResponse parses it, refills the left list and fills the grid from the first
 * category. Tapping a category refills the grid, and tapping a subcategory records its code in
 * SearchClassifyToCampaingn and swaps the main content to the goods-list fragment held by AppData.
 * The read-only search field opens SearchActivity and the scan icon opens MipcaActivityCapture.
 */
package com.telvonor.frames;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telvonor.AppData;
import com.telvonor.R;
import com.telvonor.activity.SearchActivity;
import com.telvonor.adapter.ItemCartListAdapter;
import com.telvonor.adapter.ItemCartListSubAdapter;
import com.telvonor.bean.CateListItemBean;
import com.telvonor.bean.CateListSubBean;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.search.SearchClassifyToCampaingn;
import com.telvonor.ui.BaseFragment;
import com.telvonor.zxing.camera.MipcaActivityCapture;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class ClassifyFragment extends BaseFragment implements View.OnClickListener {

	private LayoutInflater inflater;
	private View mainView;
	private Context mContext;
	private FragmentManager fragmentManager;
	private ListView lvMenuContent;
	private ItemCartListAdapter mItemCartListAdapter;
	private ItemCartListSubAdapter mItemCartListSubAdapter;
	private GridView gvMenuContentRight;	
	private EditText etSearch;
	private ImageView ivSweep;	
	private Activity mActivity;
	private InputMethodManager mInputMethodManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.frame_classify_page, null);
		fragmentManager = getFragmentManager();
		initViews(mainView);
		// Sent each time the view is created, so coming back to this fragment fetches the tree
		// again.
		netRequest();
		return mainView;
	}

	public void initViews(View view) {
		mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mContext = view.getContext();
		mActivity = getActivity();
		lvMenuContent = (ListView) view.findViewById(R.id.lvMenuContent);
		gvMenuContentRight = (GridView) view.findViewById(R.id.gvMenuContentRight);
		ivSweep = (ImageView) view.findViewById(R.id.ivSweep);
		ivSweep.setOnClickListener(this);
		etSearch = (EditText) view.findViewById(R.id.etSearch);
		etSearch.setOnClickListener(this);
		// Not focusable, so a tap reaches the click listener and opens SearchActivity instead of
		// raising the keyboard; the cursor is also hidden at the end of initViews.
		etSearch.setFocusable(false);
		gvMenuContentRight.setSelector(new ColorDrawable(Color.TRANSPARENT));
		lvMenuContent.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mItemCartListAdapter = new ItemCartListAdapter(mContext);
		mItemCartListSubAdapter = new ItemCartListSubAdapter(mContext);
		lvMenuContent.setAdapter(mItemCartListAdapter);
		gvMenuContentRight.setAdapter(mItemCartListSubAdapter);
		if(mInputMethodManager.isActive()){
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); 
        }
		lvMenuContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            	mItemCartListSubAdapter.clearItem();
        		List<CateListSubBean> subList = mItemCartListAdapter.getItem(position).getSubs();
        		// Only rows currently attached to the list are reset to gray before the tapped row
        		// turns white; rows scrolled off screen are not visited.
        		for(int i = 0;i<lvMenuContent.getChildCount();i ++){
        			lvMenuContent.getChildAt(i).setBackgroundResource(R.drawable.normal_gray);
        		}
        		itemView.setBackgroundResource(R.drawable.normal_white);
        		// The grid was cleared above and is rebuilt from the chosen category's subs, then
        		// notified once.
        		for (final CateListSubBean item : subList) {        			
        			mItemCartListSubAdapter.addItem(item);
        		}
        		mItemCartListSubAdapter.notifyDataSetChanged();
			}
        });
		
		gvMenuContentRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        		// Both shared fields are set before the transaction is committed, so they hold the
        		// chosen subcategory code and flag "1" when the fragment is swapped in.
        		SearchClassifyToCampaingn.getInstance().cateId = mItemCartListSubAdapter.getItem(position).getCode() ;
        		SearchClassifyToCampaingn.getInstance().flag = "1";
        		// The transaction is kept in AppData and is not added to the back stack, so the
        		// Back key does not restore this fragment through the fragment manager.
        		AppData.getInstance().mShowFragment = getFragmentManager().beginTransaction();
    			AppData.getInstance().mShowFragment.replace(R.id.flMainContext, AppData.getInstance().mGoodInfoListFragment);
    			// Commit the transaction
    			AppData.getInstance().mShowFragment.commit(); 
			}
        });
		etSearch.setCursorVisible(false);
	}
	
	/**
	 * Requires at least one category, since it reads item 0; the response handler checks the count
	 * before calling it.
	 */
	private void selectFirstItem(){		
		mItemCartListSubAdapter.clearItem();
		List<CateListSubBean> subList = mItemCartListAdapter.getItem(0).getSubs();
		
		for (final CateListSubBean item : subList) {
			mItemCartListSubAdapter.addItem(item);
		}
		mItemCartListSubAdapter.notifyDataSetChanged();
	}
	
	private void netRequest(){		
		AllRequest.getInstance().getGoodsCateList(getHandler());
	}

	@Override
	public void onClick(View view) {
		// Every click except one on the search field hides the keyboard before acting.
		if(view.getId()!=R.id.etSearch){
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
		}
		switch (view.getId()) {
			case R.id.ivSweep:
				Intent mJumper = new Intent(mActivity, MipcaActivityCapture.class);
				startActivity(mJumper);
				break;
			case R.id.etSearch:
				Intent mSearch = new Intent(getActivity(), SearchActivity.class);
				startActivity(mSearch);
				break;
		}
			

	}

	@Override
	public int rootViewRes() {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public void onHttpResponse(int cmd, String json) {
		super.onHttpResponse(cmd, json);
		if(json!=null){
			switch (cmd) {
			case URL.CMD.cate_list:
				Log.i("cate_list", json);
				// Each category's subs value is read as text and parsed again as an array, which
				// works whether the server sends a nested array or a string holding one, because
				// getString returns an array's JSON text. Each subcategory keeps its own subs as a
				// raw string.
				List<CateListItemBean> listBean = new LinkedList<CateListItemBean>();
				try {
					JSONArray jsonArray=new JSONArray(json);
					int iSize = jsonArray.length();
					for (int i = 0;i<iSize;i++) {
						CateListItemBean bean = new CateListItemBean();
						JSONObject jo = jsonArray.getJSONObject(i);
						bean.setCode(jo.getString("code"));
						bean.setName(jo.getString("name"));
						String str = jo.getString("subs");
						JSONArray ja = new JSONArray(str);
						for(int j = 0;j<ja.length();j++){
							CateListSubBean sub = new CateListSubBean();
							JSONObject obj = ja.getJSONObject(j);
							sub.setCode(obj.getString("code"));
							sub.setName(obj.getString("name"));
							sub.setSubs(obj.getString("subs"));
							sub.setPic(obj.getString("pic"));
							bean.getSubs().add(sub);
						}
						listBean.add(bean);
			        }
			    } catch (JSONException e) {
			      e.printStackTrace();
			    }
				// Replaces rather than appends, then preselects the first category, if any, for the
				// grid without highlighting its row.
				mItemCartListAdapter.clearItem();
				for (CateListItemBean item : listBean) {					
					mItemCartListAdapter.addItem(item);					
				}
				mItemCartListAdapter.notifyDataSetChanged();	
				if (mItemCartListAdapter.getCount() > 0) selectFirstItem();	
				break;
		 	default:
		 		break;	
			}
    	}
	}

}
