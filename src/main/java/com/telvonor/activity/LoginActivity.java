/*
 * Logs the user in, either automatically with the account saved in the local database or with the
 * uid and password typed in. onCreate stores the device serial and requests a random code. Only a
 * successful code reply triggers the saved-account login, so that login always comes after the
 * code is stored. A successful auth reply saves the account, stores the password and both keys in
 * AppData, and moves to the main screen; any other code shows the server's message.
 */
package com.telvonor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvonor.AppData;
import com.telvonor.R;
import com.telvonor.bean.LoginCodeBean;
import com.telvonor.bean.LoginInfoBean;
import com.telvonor.bean.RandCodeBean;
import com.telvonor.db.DBService;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.ui.BaseActivity;
import com.telvonor.widget.JsonUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvForgetPWD;

    private EditText etUid;

    private EditText etPwd;

    private ImageView ivLoginButton;

    private Context mContext;

    /** The account of the login request last sent, saved when it succeeds. */
    private String strUid, strPwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        AppData.getInstance().setDidCode(Build.SERIAL);
        AllRequest.getInstance().getRandCode(getHandler());
        initView();
    }

    @SuppressLint("ResourceAsColor")
    private void initView() {
        setContentView(R.layout.activity_login);
        tvForgetPWD = (TextView) findViewById(R.id.tvForgetPWD);
        ivLoginButton = (ImageView) findViewById(R.id.ivLoginButton);
        // The link text is wrapped in <u> and parsed as HTML, so it shows underlined.
        tvForgetPWD.setText(Html.fromHtml("<u>" + getString(R.string.forget_pwd) + "</u>"));
        etUid = (EditText) findViewById(R.id.etUID);
        etPwd = (EditText) findViewById(R.id.etPWD);
        tvForgetPWD.setOnClickListener(this);
        ivLoginButton.setOnClickListener(this);
        etUid.requestFocus();
        etUid.clearFocus();
        etPwd.clearFocus();
    }

    private void initData() {
        LoginInfoBean bean = DBService.getInstance(mContext).getUserInfo();
        // With no saved account nothing is sent, and the user logs in by hand.
        if (bean != null) {
            AppData.getInstance().setP(bean.getStrPwd());
            strUid = bean.getStrUid();
            strPwd = bean.getStrPwd();
            // strUid and strPwd are set before the request so that the auth reply saves the same
            // account.
            AllRequest.getInstance().Login(strUid, strPwd, getHandler());
        }
    }

    @Override
    public int rootViewRes() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLoginButton: // 登陆按钮点击
                userLogin();
                break;
            case R.id.tvForgetPWD:
                Intent mJumper = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                startActivity(mJumper);
                // Opening password recovery finishes the login screen; the recovery screen's
                // button starts a new one.
                finish();
                break;
        }
    }

    private void userLogin() {
        // The values are stored in the fields before the request so that a successful reply saves
        // exactly what was typed.
        strUid = etUid.getText().toString();
        strPwd = etPwd.getText().toString();
        AllRequest.getInstance().Login(strUid, strPwd, getHandler());
    }

    @Override
    public void onHttpResponse(int cmd, String json) {
        if (json != null) {
            switch (cmd) {
                case URL.CMD.getRandCode:
                    Log.i("tag", json);
                    RandCodeBean bean;
                    try {
                        bean = JsonUtil.objectFromJson(json, RandCodeBean.class);
                    } catch (Exception e) {
                        // An unparsable code reply is dropped, so no saved-account login happens.
                        break;
                    }
                    if (bean.getCode().equals("0")) {
                        AppData.getInstance().setRandCode(bean.getRandcode());
                        initData(); // a saved account logs in with this code
                    }
                    break;
                case URL.CMD.auth: // 用户登陆
                    LoginCodeBean loginBean = JsonUtil.objectFromJson(json, LoginCodeBean.class);
                    // Only code "0" counts as success. The uid and password saved are those of the
                    // last Login call, from either the form or the database.
                    if (loginBean.getCode().equals("0")) {
                        DBService.getInstance(mContext).insertUserLoginInfo(strUid, strPwd);
                        AppData.getInstance().setP(strPwd);
                        AppData.getInstance().setAccessKey(loginBean.getAccesskey());
                        AppData.getInstance().setRefreshKey(loginBean.getRefreshcode());
                        Intent mJumper = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(mJumper);
                        finish();
                    } else {
                        // Any other code shows the server's message and leaves the user on this
                        // screen.
                        showToast(loginBean.getMsg().toString());
                    }
                    break;
            }
        }
    }
}
