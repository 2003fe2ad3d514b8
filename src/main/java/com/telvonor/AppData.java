package com.telvonor;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.PackageManager;

import com.telvonor.bean.ItemOrderListBean;
import com.telvonor.bean.ShoppingCartItemBean;
import com.telvonor.frames.CampaignFragment;
import com.telvonor.frames.ClassifyFragment;
import com.telvonor.frames.GoodInfoListFragment;
import com.telvonor.frames.MainFragment;
import com.telvonor.frames.PersonalCenterFragment;
import com.telvonor.frames.ShoppingCartFragment;

import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide state shared by the activities, fragments and request threads: the device id and
 * the keys of the current login, the fragments of the main tabs, the agents picked for ordering
 * and the order handed to the appraise page.
 */
public class AppData {

	private static AppData mAppData = null;

	/**
	 * One instance per tab, made by MainActivity.initFrames and swapped into flMainContext.
	 */
	public MainFragment mMainFragment;
	public ClassifyFragment mClassifyFragment;
	public GoodInfoListFragment mGoodInfoListFragment;
	public CampaignFragment mCampaignFragment;
	public ShoppingCartFragment mShoppingCartFragment;
	public PersonalCenterFragment mPersonalCenterFragment;

	/**
	 * The transaction of the latest fragment swap. Each swap begins a new one.
	 */
	public FragmentTransaction mShowFragment;

	/**
	 * True while the goods list fragment is shown, so that back returns to the categories.
	 */
	public boolean bGoodInfoListFragmentIsAlive = false;

	/**
	 * Picture urls of the adverts on the home page.
	 */
	public String[] strs;

	// The keys are written by request threads and read by the UI thread.
	private volatile String strDidCode;
	private volatile String strRandCode;
	private volatile String strP;
	private volatile String strAccessKey;
	private volatile String strRefreshKey;
	private String strUpdateUrl;

	private ItemOrderListBean mOrderBean;

	/**
	 * Agents, each with its checked items, taken from the cart for ConformListActivity.
	 */
	private List<ShoppingCartItemBean> listCart = new LinkedList<ShoppingCartItemBean>();

	/**
	 * Running total of the cart rows changed with plus and minus.
	 */
	private float fTotalPrice = 0;

	private AppData() {
	}

	public static synchronized AppData getInstance() {
		if (mAppData == null) {
			mAppData = new AppData();
		}
		return mAppData;
	}

	/**
	 * versionName of this package from the manifest, or "" when it cannot be read.
	 */
	public static String getAppVersionName(Context context) {
		String strVersionName = "";
		try {
			strVersionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			if (strVersionName == null) {
				strVersionName = "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return strVersionName;
	}

	public String getDidCode() {
		return strDidCode;
	}

	public void setDidCode(String strDidCode) {
		this.strDidCode = strDidCode;
	}

	public String getRandCode() {
		return strRandCode;
	}

	public void setRandCode(String strRandCode) {
		this.strRandCode = strRandCode;
	}

	/**
	 * The plain password of the logged in user; key refresh signs with it.
	 */
	public String getP() {
		return strP;
	}

	public void setP(String strP) {
		this.strP = strP;
	}

	public String getAccessKey() {
		return strAccessKey;
	}

	public void setAccessKey(String strAccessKey) {
		this.strAccessKey = strAccessKey;
	}

	public String getRefreshKey() {
		return strRefreshKey;
	}

	public void setRefreshKey(String strRefreshKey) {
		this.strRefreshKey = strRefreshKey;
	}

	public String getStrUpdateUrl() {
		return strUpdateUrl;
	}

	public void setStrUpdateUrl(String strUpdateUrl) {
		this.strUpdateUrl = strUpdateUrl;
	}

	public ItemOrderListBean getOrderBean() {
		return mOrderBean;
	}

	public void setOrderBean(ItemOrderListBean mOrderBean) {
		this.mOrderBean = mOrderBean;
	}

	public List<ShoppingCartItemBean> getCart() {
		return listCart;
	}

	public void clearCart() {
		listCart.clear();
	}

	/**
	 * Adds one unit price to the running total (bAdd true) or takes it off, never below zero.
	 */
	public void alterPrice(boolean bAdd, float fPrice) {
		if (bAdd) {
			fTotalPrice += fPrice;
		} else {
			fTotalPrice -= fPrice;
			if (fTotalPrice < 0) {
				fTotalPrice = 0;
			}
		}
	}
}
