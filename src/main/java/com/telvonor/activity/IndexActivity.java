/*
 * Startup screen. It stores the device serial as the did code and requests a random code. When
 * that reply comes, it opens the login screen and closes itself.
 */
package com.telvonor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.telvonor.AppData;
import com.telvonor.R;
import com.telvonor.bean.RandCodeBean;
import com.telvonor.net.AllRequest;
import com.telvonor.net.URL;
import com.telvonor.ui.BaseActivity;
import com.telvonor.widget.JsonUtil;

public class IndexActivity extends BaseActivity {

    Context mContext;

    String strResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        initView();
        mContext = this;
        AppData.getInstance().setDidCode(Build.SERIAL);
        AllRequest.getInstance().getRandCode(getHandler());
    }

    private void initView() {

    }

    @Override
    public int rootViewRes() {
        return 0;
    }

    @Override
    public void onHttpResponse(int cmd, String json) {
        // Unlike the other screens, this handler does not call super.onHttpResponse, and it acts
        // only on getRandCode.
        switch (cmd) {
            case URL.CMD.getRandCode:
                // A null body skips parsing but still reaches the jump to login below.
                if (json != null) {
                    Log.i("tag", json);
                    RandCodeBean bean = null;
                    try {
                        // A parse failure is printed and leaves bean null, which the check below
                        // treats like a non-zero code.
                        bean = JsonUtil.objectFromJson(json, RandCodeBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bean != null && "0".equals(bean.getCode())) {
                        AppData.getInstance().setRandCode(bean.getRandcode());
                    }
                }
                // Without a code the login screen, which asks for its own, still opens.
                Intent mJumper = new Intent(IndexActivity.this, LoginActivity.class);
                startActivity(mJumper);
                finish();
                break;
        }
    }
}
