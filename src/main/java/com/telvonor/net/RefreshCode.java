/*
 * Requests new keys on a new background thread through one lazily created shared instance, sending
 * the reply to the given handler as a refresh_key message with page position -1.
 */
package com.telvonor.net;

import android.os.Handler;

import com.telvonor.AppData;
import com.telvonor.widget.MD5;

public class RefreshCode {
	private static RefreshCode mRefreshCode = null;

	public static RefreshCode getInstance() {
		if (mRefreshCode == null) {
			mRefreshCode = new RefreshCode();
		}
		return mRefreshCode;
	}
	/**
	 * 得到refresh key
	 * @param handler
	 */
	 public void getNewKey(final Handler handler) {
			new Thread() {
				@Override
				public void run() {
					//2请求到refresh_key
					HttpParameters param = new HttpParameters(
							URL.CMD.refresh_key);
					// Same refreshcode value as HttpUtils.getNewCode, with did placed first.
					String url = URL.getBaseUrl()
							+ URL.SERVLET.refresh_key + "did="+AppData.getInstance().getDidCode()+"&refreshcode="+MD5.Md5(MD5.Md5(AppData.getInstance().getP()).toUpperCase()+AppData.getInstance().getRefreshKey());
					HttpUtils httpUtil = new HttpUtils();
					httpUtil.Get(url,param,handler,-1);
				}
			}.start();
		}
}
