/*
 * Runs the shop's main screen, where a bottom bar of five icon buttons swaps fragments inside the
 * flMainContext container. initFrames builds every page fragment once and keeps them in the
 * AppData singleton, so later tab clicks reuse those same instances. Each click first restyles the
 * bar through changeSource and then replaces the container through changeFragment. While AppData
 * marks the goods-list fragment as alive, back presses go to that fragment; otherwise the first
 * press only shows a toast and a later one exits.
 */
package com.telvonor.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.telvonor.AppData;
import com.telvonor.R;
import com.telvonor.frames.CampaignFragment;
import com.telvonor.frames.ClassifyFragment;
import com.telvonor.frames.GoodInfoListFragment;
import com.telvonor.frames.MainFragment;
import com.telvonor.frames.PersonalCenterFragment;
import com.telvonor.frames.ShoppingCartFragment;
import com.telvonor.ui.BaseActivity;

public class MainActivity extends BaseActivity implements View.OnClickListener{
	
	FrameLayout flMainContext;
	/**
	 * These are static so the static changeSource can reach them, and they point at the views of
	 * whichever MainActivity last ran initView.
	 */
	private static ImageView ivMainPage,ivClassify,ivCampaign,ivShoppingCart,ivPersonalCenter;
	/**
	 * This starts true and is cleared by the first back press on a plain tab. Nothing here sets it
	 * back to true, so after the toast every later back press outside the goods list finishes the
	 * activity.
	 */
	private boolean twiceBack = true;//两次点击退出
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		initFrames();
	}

	@Override
	public int rootViewRes() {
		return 0;
	}

	private void initView(){
		flMainContext = (FrameLayout) findViewById(R.id.flMainContext);
		ivMainPage = (ImageView) findViewById(R.id.ivMainPage);
		ivClassify = (ImageView) findViewById(R.id.ivClassify);
		ivCampaign = (ImageView) findViewById(R.id.ivCampaign);
		ivShoppingCart = (ImageView) findViewById(R.id.ivShoppingCart);
		ivPersonalCenter = (ImageView) findViewById(R.id.ivPersonalCenter);
		
		ivMainPage.setOnClickListener(this);
		ivClassify.setOnClickListener(this);
		ivCampaign.setOnClickListener(this);
		ivShoppingCart.setOnClickListener(this);
		ivPersonalCenter.setOnClickListener(this);
		
		// The main page is shown at start, so its icon begins in the pressed state.
		ivMainPage.setBackgroundResource(R.drawable.home_page_pressed);
	}
	
	private void initFrames(){
		// Each fragment is created once here and shared through AppData, so a tab switch
		// reattaches the same instance.
		AppData.getInstance().mMainFragment = new MainFragment();
		AppData.getInstance().mClassifyFragment = new ClassifyFragment();
		AppData.getInstance().mCampaignFragment = new CampaignFragment();
		AppData.getInstance().mShoppingCartFragment = new ShoppingCartFragment();
		AppData.getInstance().mPersonalCenterFragment = new PersonalCenterFragment();
		AppData.getInstance().mGoodInfoListFragment = new GoodInfoListFragment();
		// The transaction is stored in AppData. A FragmentTransaction can be committed only once,
		// so changeFragment begins a fresh one for every switch.
		AppData.getInstance().mShowFragment = getFragmentManager().beginTransaction();
		AppData.getInstance().mShowFragment.replace(R.id.flMainContext, AppData.getInstance().mMainFragment);
		AppData.getInstance().mShowFragment.commit();

	}
	
	private void onMainRefresh(){
	}

	/**
	 * Sets the icon matching resid to its pressed drawable and the other four to their normal
	 * ones. An id outside the switch leaves all five unchanged. It must run after initView,
	 * because the static views are null before then.
	 */
	public  static void changeSource(int resid){

		
		switch (resid) {
		case R.id.ivMainPage:
			ivMainPage.setBackgroundResource(R.drawable.home_page_pressed);
			ivClassify.setBackgroundResource(R.drawable.classify);
			ivCampaign.setBackgroundResource(R.drawable.campaign);
			ivShoppingCart.setBackgroundResource(R.drawable.shopping_cart);
			ivPersonalCenter.setBackgroundResource(R.drawable.personal_center);
			break;
			
			
		case R.id.ivClassify:
			ivMainPage.setBackgroundResource(R.drawable.home_page);
			ivClassify.setBackgroundResource(R.drawable.classify_pressed);
			ivCampaign.setBackgroundResource(R.drawable.campaign);
			ivShoppingCart.setBackgroundResource(R.drawable.shopping_cart);
			ivPersonalCenter.setBackgroundResource(R.drawable.personal_center);
			break;
			
		case R.id.ivCampaign:
			ivMainPage.setBackgroundResource(R.drawable.home_page);
			ivClassify.setBackgroundResource(R.drawable.classify);
			ivCampaign.setBackgroundResource(R.drawable.campaign_pressed);
			ivShoppingCart.setBackgroundResource(R.drawable.shopping_cart);
			ivPersonalCenter.setBackgroundResource(R.drawable.personal_center);
			break;
			
		case R.id.ivShoppingCart:
			ivMainPage.setBackgroundResource(R.drawable.home_page);
			ivClassify.setBackgroundResource(R.drawable.classify);
			ivCampaign.setBackgroundResource(R.drawable.campaign);
			ivShoppingCart.setBackgroundResource(R.drawable.shopping_cart_pressed);
			ivPersonalCenter.setBackgroundResource(R.drawable.personal_center);
			break;
			
		case R.id.ivPersonalCenter:
			ivMainPage.setBackgroundResource(R.drawable.home_page);
			ivClassify.setBackgroundResource(R.drawable.classify);
			ivCampaign.setBackgroundResource(R.drawable.campaign);
			ivShoppingCart.setBackgroundResource(R.drawable.shopping_cart);
			ivPersonalCenter.setBackgroundResource(R.drawable.personal_center_pressed);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// For each tab the bar is restyled before the fragment swap; a view id outside the five
		// tabs does nothing.
		switch (view.getId()) {
		case R.id.ivMainPage:
			changeSource(view.getId());
			changeFragment(AppData.getInstance().mMainFragment);
			break;
			
		case R.id.ivClassify:
			changeSource(view.getId());
			changeFragment(AppData.getInstance().mClassifyFragment);
			break;
			
		case R.id.ivCampaign:
			changeSource(view.getId());
			changeFragment(AppData.getInstance().mCampaignFragment);
			break;
			
		case R.id.ivShoppingCart:
			changeSource(view.getId());
			changeFragment(AppData.getInstance().mShoppingCartFragment);
			break;
			
		case R.id.ivPersonalCenter:
			changeSource(view.getId());
			changeFragment(AppData.getInstance().mPersonalCenterFragment);
			break;
		}
	}
	
	

	@Override
	public void onBackPressed() {
		// While the goods list is showing, back goes to that fragment's own handler and the exit
		// prompt is skipped.
		if (AppData.getInstance().bGoodInfoListFragmentIsAlive) {
			AppData.getInstance().mGoodInfoListFragment.onBackPressed();
		}
		else {
			if (twiceBack) {
				Toast.makeText(this, getString(R.string.press_back_again), Toast.LENGTH_LONG).show();
				twiceBack = false;
			}
			else {
				super.onBackPressed();
			}
		}
	}

	public void changeFragment(Fragment mFragment){
		// Replacing the container removes whatever fragment it held, including the goods list. The
		// flag is cleared first so that onBackPressed stops routing to that fragment.
		AppData.getInstance().bGoodInfoListFragmentIsAlive = false;
		AppData.getInstance().mShowFragment = this.getFragmentManager().beginTransaction();
		AppData.getInstance().mShowFragment.replace(R.id.flMainContext, mFragment);
		AppData.getInstance().mShowFragment.commit();
	}
	
}
