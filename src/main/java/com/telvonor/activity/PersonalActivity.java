/*
 * Shows the user's profile settings. onCreate opens a wait dialog and sends two requests, one for
 * the delivery address and one for personal info, and their replies reach onHttpResponse by
 * command. The delivery reply fills the contact name and phone, and the info reply fills the user
 * name. Two rows open the password screen and the address screen.
 */
package com.telvonor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvonor.R;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.ui.BaseActivity;
import com.telvonor.widget.JsonUtil;
import com.telvonor.widget.WaitDialog;

public class PersonalActivity extends BaseActivity{
	
	private ImageView ivPersonalBack;
	private LinearLayout tvSHDZXG;//收货地址修改
	private LinearLayout llXGMM;	//修改密码
	private TextView etLXR;//联系人
	private TextView etDH;//电话
	private TextView tvUsername;
	private WaitDialog mWaitDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_setting);
		mWaitDialog = new WaitDialog(this, 0);
		initView();
		// One dialog covers both requests. The first reply of either kind closes it, so the other
		// request may still be pending after it disappears.
		mWaitDialog.show();
		AllRequest.getInstance().getDeliveryAddress(getHandler());
		AllRequest.getInstance().getPersonalInfo(getHandler());
	}
	
	private void initView(){
		ivPersonalBack = (ImageView) findViewById(R.id.ivPersonalBack);
		tvSHDZXG = (LinearLayout) findViewById(R.id.tvSHDZXG);
		llXGMM = (LinearLayout) findViewById(R.id.llXGMM);
		tvUsername = (TextView) findViewById(R.id.tvUsername);
		etLXR = (TextView) findViewById(R.id.etLXR);
		etDH = (TextView) findViewById(R.id.etDH);
		
		llXGMM.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent mJumper = new Intent(PersonalActivity.this, ChangePasswordActivity.class);
				startActivity(mJumper);
			}
		});
		
		tvSHDZXG.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent mJumper = new Intent(PersonalActivity.this, AddressSettingActivity.class);
				startActivity(mJumper);
			}
		});
		
		ivPersonalBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}


	@Override
	public int rootViewRes() {
		return 0;
	}
	@Override
	public void onHttpResponse(int cmd, String json) {
		super.onHttpResponse(cmd, json);
		// The dialog is dismissed before the null check, so a null reply also closes it.
		mWaitDialog.dismiss();
		if (json != null) {
			switch (cmd) {
			case URL.CMD.delivery_add:
				Log.i("delivery_add", json);
				JsonObject object = JsonUtil.jsonFromString(json);
				// Gson's toString keeps the quotes around a string value, and replace strips them.
				// It removes every double quote, including any inside the value. A missing key
				// makes get return null, and this line then throws.
				etLXR.setText(object.get("linkman").toString().replace("\"", ""));
				etDH.setText(object.get("linkphone").toString().replace("\"", ""));
				String mAddressString = object.get("province").toString().replace("\"", "") + " " + 
										object.get("city").toString().replace("\"", "") + " " + 
										object.get("district").toString().replace("\"", "") + " " +
										object.get("address").toString().replace("\"", "");
				break;
				
			case URL.CMD.person_info:
				Log.i("delivery_add", json);
				JsonObject mObject = JsonUtil.jsonFromString(json);
				tvUsername.setText(mObject.get("name").toString().replace("\"", ""));
				break;
			}
		}
	}
}
