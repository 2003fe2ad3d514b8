/*
 * Start screen that shows the installed version name and drives start-up through a chain of server
 * calls whose replies are handled in onHttpResponse, keyed by command. onCreate asks for the
 * latest version. A matching version, a missing or unusable reply, or a declined update leads to
 * initData, which requests a rand code. A good rand code is stored in AppData and, when the local
 * database holds a saved user, starts an automatic login; otherwise LoginActivity opens. A good
 * login stores the access and refresh keys in AppData and opens MainActivity, while a failed one
 * clears the saved user and opens LoginActivity.
 */
package com.telvonor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonObject;
import com.telvonor.AppData;
import com.telvonor.R;
import com.telvonor.autodownload.AutoDownloadSetupAPK;
import com.telvonor.bean.LoginCodeBean;
import com.telvonor.bean.LoginInfoBean;
import com.telvonor.bean.RandCodeBean;
import com.telvonor.db.DBService;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.ui.BaseActivity;
import com.telvonor.widget.ConfigConstants;
import com.telvonor.widget.JsonUtil;

public class StartActivity extends BaseActivity {

	private Context mContext;
	private Intent mJumper;
	/**
	 * Saved user read from DBService once the rand code arrives; its uid and password feed the
	 * automatic login.
	 */
	private LoginInfoBean mLoginInfoBean;
	private Boolean autoLogin = false;
	private TextView tvVersion;
	/**
	 * Installed version name, shown on screen and compared as a plain string with the server's
	 * versionNumber.
	 */
	private String strVersion;

	@Override
	public int rootViewRes() {
		// onCreate sets the layout itself with setContentView.
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		mContext = this;

		AppData.getInstance();
		strVersion = AppData.getAppVersionName(mContext);
		initView();
		// Fresco must be initialized before any SimpleDraweeView is created, including those the
		// adapters in this app inflate.
		Fresco.initialize(mContext, ConfigConstants.getImagePipelineConfig(this));
		// First step of the start-up chain; the get_new_version case below handles its reply.
		AllRequest.getInstance().getNewVersion(getHandler());
	}

	/**
	 * Blocks the calling thread for two seconds before a login result is acted on; an interrupt is
	 * only logged and the method returns early.
	 */
	private void sleep() {
		try {
			Thread.sleep(2000); // 当前线程暂停两秒
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		tvVersion=(TextView) findViewById(R.id.tvVersion);
		// With a version name of 1.2.0 the label reads "Ver 1.2.0".
		tvVersion.setText("Ver " +strVersion);
	}
	
	private void initData() {
		// The device serial is stored in AppData before the rand code request is sent; the reply
		// is handled by the getRandCode case.
		AppData.getInstance().setDidCode(Build.SERIAL);//获取串号
		AllRequest.getInstance().getRandCode(getHandler());
	}

	@Override
	public void onHttpResponse(int cmd, String result) {
		// A failed version or rand code request (null) goes on as an unreadable reply does.
		if (null != result || cmd != URL.CMD.auth) {
			switch (cmd) {
			case URL.CMD.getRandCode:// 获取随机数
				Log.i("tag", "" + result);
				RandCodeBean randcodeBean = null;
				try {
					// A parse failure is caught and leaves the bean null, which sends the user to
					// the login screen below.
					randcodeBean = JsonUtil.objectFromJson(result,
							RandCodeBean.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A code of "0" marks success; any other code is treated like no reply.
				if (randcodeBean != null && "0".equals(randcodeBean.getCode())) {
					AppData.getInstance().setRandCode(
							randcodeBean.getRandcode());
					mLoginInfoBean = DBService.getInstance(mContext)
							.getUserInfo();

					// The password goes into AppData before the login is sent; the login reply is
					// handled by the auth case.
					if (null != mLoginInfoBean) {
						AppData.getInstance().setP(
								mLoginInfoBean.getStrPwd());
						AllRequest.getInstance().Login(
								mLoginInfoBean.getStrUid(),
								mLoginInfoBean.getStrPwd(), getHandler());
					} else{
						
					mJumper = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(mJumper);
					// finish removes the start screen, so Back from the login screen does not
					// return here.
					finish();
					}
				} else { // no code: the login screen asks for its own
					mJumper = new Intent(getApplicationContext(),
							LoginActivity.class);
					startActivity(mJumper);
					finish();
				}
				break;
			case URL.CMD.auth:// 用户登录
				sleep();
				// result is non-null here, because the outer check drops null replies for auth.
				LoginCodeBean loginCodeBean = JsonUtil.objectFromJson(result,
						LoginCodeBean.class);
				// On "0" both keys go into AppData before MainActivity opens.
				if (loginCodeBean.getCode().equals("0")) {

					AppData.getInstance().setAccessKey(
							loginCodeBean.getAccesskey());
					AppData.getInstance().setRefreshKey(
							loginCodeBean.getRefreshcode());
					Intent mJumper = new Intent(this, MainActivity.class);
							startActivity(mJumper);
							finish();
				} else {
					// The server's message is shown, then the saved user is deleted so the next
					// start does not retry the same credentials; the login screen opens whether or
					// not the delete succeeds.
					showToast(loginCodeBean.getMsg().toString());// 自动登陆失败显示失败原因，并跳转到登陆界面登陆
					if (DBService.getInstance(mContext).deleteUserInfo()) {
						Intent mJumper = new Intent(this,
								LoginActivity.class);
						startActivity(mJumper);

					} else {
						showToast(getString(R.string.clean_user_login_info_fail));
						startActivity(new Intent(this, LoginActivity.class));
					}
				}
				break;
			case URL.CMD.get_new_version:// 获取新版本

if(result != null && result.length()>25 && result.contains("versionNumber")){
				final JsonObject jsonObj = JsonUtil.jsonFromString(result);
				Log.i("get_new_version", strVersion);
				// Gson's toString keeps the JSON quotes of a string value, so "\"1.2.0\"" becomes
				// 1.2.0 once they are removed.
				String strVersionNew = jsonObj.get("versionNumber").toString()
						.replace("\"", "");
				// Exact string match: any difference, including an older server version such as
				// 1.1 against 1.2, brings up the update dialog.
				if (strVersionNew.equals(strVersion)) {
					initData();

				} else {
					new AlertDialog.Builder(mContext)
					.setTitle(getString(R.string.found_new_version))
					.setMessage(getString(R.string.update_now))
					.setPositiveButton(getString(R.string.conform),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialoginterface, int i) {

									// The download URL is read the same way, with its quotes
									// removed. It is kept in AppData for AutoDownloadSetupAPK, and
									// this screen finishes without continuing the login chain.
									Uri uri = Uri.parse(jsonObj.get("url")
											.toString().replace("\"", ""));
									AppData.getInstance().setStrUpdateUrl(
											uri.toString());
									Intent mJumper = new Intent(
											StartActivity.this,
											AutoDownloadSetupAPK.class);
									startActivity(mJumper);
									finish();
								}
							})
							.setNegativeButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											// Declining the update continues start-up exactly as a
											// matching version would.
											initData();
										}
									}).show();

				}
				
			} else { // no version to compare: go on as with the same version
				initData();
			}
				break;
			default:
				break;
			}
		}
	}
}
