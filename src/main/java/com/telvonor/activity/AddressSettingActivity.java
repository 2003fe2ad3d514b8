/*
 * Loads the delivery address when the screen opens and sends the edited contact, phone and street
 * back when Save is pressed. Both replies reach onHttpResponse on the main thread through
 * BaseActivity's handler, told apart by their command number. The load reply fills the three
 * fields and a read-only region line joined from province, city and district. The save reply shows
 * the server's message and closes the screen only when code is "0".
 */
package com.telvonor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvonor.R;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.ui.BaseActivity;
import com.telvonor.widget.JsonUtil;

/**
 * 收货地址设置: shows the delivery address (21) and saves the edited one (22).
 */
public class AddressSettingActivity extends BaseActivity {

	private EditText etLinkman;
	private EditText etLinkPhone;
	private EditText etAddress;
	private TextView tvRegion;
	private Button btnSave;

	@Override
	public int rootViewRes() {
		// 0 is enough here because the layout is set directly with setContentView in onCreate.
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_setting);
		etLinkman = (EditText) findViewById(R.id.etLinkman);
		etLinkPhone = (EditText) findViewById(R.id.etLinkPhone);
		etAddress = (EditText) findViewById(R.id.etAddress);
		tvRegion = (TextView) findViewById(R.id.tvRegion);
		btnSave = (Button) findViewById(R.id.btnSaveAddress);

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AllRequest.getInstance().UpdateDeliveryAddress(getHandler(),
						etLinkman.getText().toString(),
						etLinkPhone.getText().toString(),
						etAddress.getText().toString());
			}
		});

		// Sent once per creation, after the views are bound. The fields stay empty until the
		// delivery_add reply arrives, and stay empty if that reply's body is null.
		AllRequest.getInstance().getDeliveryAddress(getHandler());
	}

	@Override
	public void onHttpResponse(int cmd, String json) {
		super.onHttpResponse(cmd, json);
		// A null body means the request failed or the keys were refreshed, so nothing is parsed
		// and the screen is left as it is.
		if (json == null) {
			return;
		}
		JsonObject object = JsonUtil.jsonFromString(json);
		switch (cmd) {
		case URL.CMD.delivery_add: // 获取收货地址
			etLinkman.setText(getValue(object, "linkman"));
			etLinkPhone.setText(getValue(object, "linkphone"));
			tvRegion.setText(getValue(object, "province") + " " + getValue(object, "city") + " "
					+ getValue(object, "district"));
			// Only the street address is sent back by UpdateDeliveryAddress, so only it is edited.
			etAddress.setText(getValue(object, "address"));
			break;
		case URL.CMD.update_delivery_add: // 修改收货地址
			showToast(getValue(object, "msg"));
			// A missing code reads as "", so such a reply keeps the screen open. A numeric 0 reads
			// as "0" and closes it.
			if (getValue(object, "code").equals("0")) {
				finish();
			}
			break;
		}
	}

	/** The key's value as text, code 0 and "0" alike; "" when it is missing or null. */
	private String getValue(JsonObject object, String key) {
		JsonElement element = object.get(key);
		// A key whose value is an object or an array makes getAsString throw, so only plain values
		// should be read this way.
		return element == null || element.isJsonNull() ? "" : element.getAsString();
	}
}
