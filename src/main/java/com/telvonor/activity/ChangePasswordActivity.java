/*
 * Sends the old, new and confirmed passwords exactly as typed and waits for the update_pwd reply.
 * Any message in that reply is shown. Only code "0" stores the new password in AppData and closes
 * the screen.
 */
package com.telvonor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvonor.AppData;
import com.telvonor.R;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.ui.BaseActivity;
import com.telvonor.widget.JsonUtil;

/**
 * 修改密码: sends the old, new and confirmed passwords (32) and shows the server's answer.
 */
public class ChangePasswordActivity extends BaseActivity {

	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etConfirmPwd;
	private Button btnChangePwd;
	private String strNewPwd;

	@Override
	public int rootViewRes() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		etOldPwd = (EditText) findViewById(R.id.etOldPwd);
		etNewPwd = (EditText) findViewById(R.id.etNewPwd);
		etConfirmPwd = (EditText) findViewById(R.id.etConfirmPwd);
		btnChangePwd = (Button) findViewById(R.id.btnChangePwd);

		btnChangePwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new password is kept at click time because the reply does not carry it.
				// Whatever is typed in the field after the click is not what gets stored.
				strNewPwd = etNewPwd.getText().toString();
				AllRequest.getInstance().UpdateUserPwd(getHandler(), etOldPwd.getText().toString(),
						strNewPwd, etConfirmPwd.getText().toString());
			}
		});
	}

	@Override
	public void onHttpResponse(int cmd, String json) {
		super.onHttpResponse(cmd, json);
		if (json != null && cmd == URL.CMD.update_pwd) {
			JsonObject object = JsonUtil.jsonFromString(json);
			JsonElement msg = object.get("msg");
			if (msg != null && !msg.isJsonNull()) {
				showToast(msg.getAsString());
			}
			JsonElement code = object.get("code");
			if (code != null && !code.isJsonNull() && code.getAsString().equals("0")) {
				// HttpUtils.getNewCode refreshes the keys with P, which must now be the new password.
				AppData.getInstance().setP(strNewPwd);
				// On any other code the screen stays open, and P keeps the old password that key
				// refresh still signs with.
				finish();
			}
		}
	}
}
