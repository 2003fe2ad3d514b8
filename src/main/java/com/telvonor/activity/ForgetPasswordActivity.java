/*
 * Shows the service phone number fetched from the server and offers a button that goes back to the
 * login screen. onCreate lays out the views before sending the request, because the reply handler
 * writes into the phone text view.
 */
package com.telvonor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvonor.R;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.ui.BaseActivity;
import com.telvonor.widget.JsonUtil;

public class ForgetPasswordActivity extends BaseActivity {

    private TextView tvPhone;

    private RelativeLayout rlButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initRequest();
    }

    private void initView() {
        setContentView(R.layout.activity_forget_password);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        rlButton = (RelativeLayout) findViewById(R.id.rlButton);

        rlButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Going back starts a new login screen and finishes this one, rather than
                // returning to a kept instance.
                Intent mJumper = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
                startActivity(mJumper);
                finish();
            }
        });
    }

    private void initRequest() {
        // The reply comes back through onHttpResponse under get_svr_phone.
        AllRequest.getInstance().getSvrPhone(getHandler());
    }

    @Override
    public int rootViewRes() {
        return 0;
    }

    @Override
    public void onHttpResponse(int cmd, String json) {
        super.onHttpResponse(cmd, json);
        if (json != null) {
            switch (cmd) {
                case URL.CMD.get_svr_phone:
                    Log.i("get_svr_phone", json);
                    JsonObject obj = JsonUtil.jsonFromString(json);
                    // The tel value is read as a Gson element, whose toString keeps its JSON
                    // quotes; replace removes them before display.
                    tvPhone.setText(obj.get("tel").toString().replace("\"", ""));
                    break;
            }
        }
    }
}
