/*
 * Shows the personal-center page: it inflates the layout, wires every button to one click handler,
 * and asks the server for the user's profile as soon as the views exist. Each order button opens
 * OrderListActivity with an integer flag extra, the address and settings rows open their own
 * screens, and the log-out row clears the stored user record before returning to login. Server
 * replies come back through onHttpResponse, which fills in the greeting from a person_info reply
 * and only logs a refresh_key reply.
 */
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvonor.R;
import com.telvonor.activity.AddressSettingActivity;
import com.telvonor.activity.LoginActivity;
import com.telvonor.activity.OrderListActivity;
import com.telvonor.activity.PersonalActivity;
import com.telvonor.db.DBService;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.ui.BaseFragment;
import com.telvonor.widget.JsonUtil;

/**
 * Acts as its own click listener, so onClick tells the buttons apart by view id.
 */
public class PersonalCenterFragment extends BaseFragment implements
		View.OnClickListener {

	private Context mContext;
	private Activity mActivity;
	private LayoutInflater inflater;
	private FragmentManager fragmentManager;

	// 个人中心按钮
	private ImageView ivPersonalMsg, ivIconDPJ, ivIconDFK, ivIconDSH, ivIconDFH;
	private RelativeLayout ivPersonalSetting, ivCXDL, rlAllOrder;
	private ImageView ivOption;
	private TextView tvPersonalName;

	/**
	 * Root view inflated in onCreateView; initViews looks every widget up inside it.
	 */
	private View mainView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.frame_personal_center_page,
				null);

		fragmentManager = getFragmentManager();

		// Must run after inflation, because it resolves the widgets and sends the profile request
		// whose reply writes into tvPersonalName.
		initViews(mainView);

		return mainView;
	}

	public void initViews(View view) {
		mContext = view.getContext();
		// Kept for the log-out branch, which starts LoginActivity from it and then finishes it.
		mActivity = getActivity();
		ivPersonalMsg = (ImageView) view.findViewById(R.id.ivPersonalMsg);
		ivIconDPJ = (ImageView) view.findViewById(R.id.ivIconDPJ);
		ivIconDFK = (ImageView) view.findViewById(R.id.ivIconDFK);
		ivIconDSH = (ImageView) view.findViewById(R.id.ivIconDSH);
		ivIconDFH = (ImageView) view.findViewById(R.id.ivIconDFH);
		ivPersonalSetting = (RelativeLayout) view
				.findViewById(R.id.ivPersonalSetting);
		ivCXDL = (RelativeLayout) view.findViewById(R.id.ivCXDL);
		rlAllOrder = (RelativeLayout) view.findViewById(R.id.rlAllOrder);
		ivOption = (ImageView) view.findViewById(R.id.ivOption);
		tvPersonalName = (TextView) view.findViewById(R.id.tvPersonalName);
		
		
		// set listener
		rlAllOrder.setOnClickListener(this);
		ivOption.setOnClickListener(this);
		ivIconDPJ.setOnClickListener(this);
		ivIconDFK.setOnClickListener(this);
		ivIconDSH.setOnClickListener(this);
		ivIconDFH.setOnClickListener(this);
		ivCXDL.setOnClickListener(this);
		ivPersonalSetting.setOnClickListener(this);
		ivPersonalMsg.setOnClickListener(this);

		// Sent on every view creation with this fragment's handler; onHttpResponse sets the
		// greeting from a person_info reply.
		AllRequest.getInstance().getPersonalInfo(getHandler());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivOption:
			//跳转到收货地址设置
			Intent mJumper = new Intent(
					getActivity(),
					AddressSettingActivity.class);
			startActivity(mJumper);
			break;
		case R.id.ivPersonalMsg:
			
			// Only sends a key request and opens no screen; a refresh_key reply is just logged in
			// onHttpResponse.
			AllRequest.getInstance().getNewKey(getHandler());
			
			break;
		case R.id.rlAllOrder:
			//跳转到全部订单
			mJumper = new Intent(
					getActivity(),
					OrderListActivity.class);
			// The flag extra is the only value that differs between the order buttons.
			mJumper.putExtra("flag", 3);
			startActivity(mJumper);
			break;
		case R.id.ivIconDFK:
			//跳转到未付款订单
			mJumper = new Intent(
					getActivity(),
					OrderListActivity.class);
			mJumper.putExtra("flag", 4);
			startActivity(mJumper);
			break;
		case R.id.ivIconDFH:
			//跳转到待发货订单
			mJumper = new Intent(
					getActivity(),
					OrderListActivity.class);
			mJumper.putExtra("flag", 3);
			startActivity(mJumper);
			break;
		case R.id.ivIconDSH:
			//跳转到待收货订单
			mJumper = new Intent(
					getActivity(),
					OrderListActivity.class);
			mJumper.putExtra("flag", 1);
			startActivity(mJumper);
			break;
		case R.id.ivIconDPJ:
			//跳转到待评价订单
			mJumper = new Intent(
					getActivity(),
					OrderListActivity.class);
			mJumper.putExtra("flag", 2);
			startActivity(mJumper);
			break;
		case R.id.ivPersonalSetting:
			//跳转到个人信息
			mJumper = new Intent(
					getActivity(),
					PersonalActivity.class);
			startActivity(mJumper);
			
			
			break;
		case R.id.ivCXDL:
			// Log-out goes ahead only if the stored user record was deleted; the host activity is
			// then finished, so going back does not return to it. If deletion fails, the user
			// stays here and sees a toast.
			if (DBService.getInstance(mContext).deleteUserInfo()) {
				mJumper = new Intent(mActivity, LoginActivity.class);
				startActivity(mJumper);

				mActivity.finish();
		    } else {
		    	showToast(getString(R.string.clean_user_login_info_fail));
		    }
			break;
		default:
			break;
		}
	}

	@Override
	public int rootViewRes() {
		return 0;
	}

	@Override
	public void onHttpResponse(int cmd, String json) {
		// The base class sees every reply first; a null json then ends handling here.
		super.onHttpResponse(cmd, json);
		if (json == null)
			return;
		JsonObject personObj;
		switch (cmd) {
		case URL.CMD.person_info:
			Log.i("delivery_add", json);

			// The name member's toString keeps its JSON quotes, which replace strips: for a reply
			// {"name":"abc"} the label becomes 您好，abc. The reply is expected to contain a name
			// member.
			personObj = JsonUtil.jsonFromString(json);
			tvPersonalName.setText("您好，"
					+ personObj.get("name").toString().replace("\"", ""));
			break;
		case URL.CMD.refresh_key:
			Log.i("refresh_key", json);

			break;
		default:
			break;
		}
	}

}
