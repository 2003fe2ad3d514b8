/*
 * Reads the order from AppData once in onCreate and shows its number and agent. Submit sends the
 * order id, the two star ratings as whole numbers and the comment text. Only the comment reply is
 * handled: code "0" ends the screen with RESULT_OK, and anything else shows the server's message
 * and leaves the form open for another try.
 */
package com.telvonor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvonor.AppData;
import com.telvonor.R;
import com.telvonor.bean.ItemOrderListBean;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.ui.BaseActivity;
import com.telvonor.widget.JsonUtil;

/**
 * 评价订单: the order OrderListActivity left in AppData is scored and commented (28); success
 * returns RESULT_OK.
 */
public class AppraiseActivity extends BaseActivity {

	private ItemOrderListBean mOrderBean;
	private RatingBar rbAgentScore;
	private RatingBar rbManScore;
	private EditText etComments;
	private Button btnSubmit;

	@Override
	public int rootViewRes() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appraise);
		mOrderBean = AppData.getInstance().getOrderBean();
		// Without an order there is nothing to score. Returning right after finish skips the view
		// lookups and the listener, which would otherwise read a null order.
		if (mOrderBean == null) {
			finish();
			return;
		}
		rbAgentScore = (RatingBar) findViewById(R.id.rbAgentScore);
		rbManScore = (RatingBar) findViewById(R.id.rbManScore);
		etComments = (EditText) findViewById(R.id.etAppraiseComments);
		btnSubmit = (Button) findViewById(R.id.btnAppraiseSubmit);
		// The comment tab (324) keeps the order number in strPeiSongDan and the id in strOrderId.
		String strOrderNo = mOrderBean.getStrPeiSongDan();
		((TextView) findViewById(R.id.tvAppraiseOrderNo)).setText(strOrderNo != null ? strOrderNo : mOrderBean.getStrOrderId());
		((TextView) findViewById(R.id.tvAppraiseAgent)).setText(mOrderBean.getStrAgentName());

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast to int drops fractions, so 3.5 stars is sent as "3" and an untouched
				// bar as "0". The order id, not the shown number, identifies the order to the
				// server.
				AllRequest.getInstance().OrderCommet(getHandler(), mOrderBean.getStrOrderId(),
						String.valueOf((int) rbAgentScore.getRating()),
						String.valueOf((int) rbManScore.getRating()),
						etComments.getText().toString());
			}
		});
	}

	@Override
	public void onHttpResponse(int cmd, String json) {
		super.onHttpResponse(cmd, json);
		if (json != null && cmd == URL.CMD.comment) {
			JsonObject object = JsonUtil.jsonFromString(json);
			JsonElement code = object.get("code");
			// A missing or null code counts as failure, so the form stays open and the message is
			// toasted.
			if (code != null && !code.isJsonNull() && code.getAsString().equals("0")) {
				setResult(RESULT_OK);
				finish();
			} else {
				JsonElement msg = object.get("msg");
				showToast(msg == null || msg.isJsonNull() ? "" : msg.getAsString());
			}
		}
	}
}
