package com.telvonor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Base of the app's activities. Requests report through getHandler(): the reply of command
 * msg.what arrives on the main thread in onHttpResponse, with the body as msg.obj (null when the
 * request failed or the keys had to be refreshed).
 */
public abstract class BaseActivity extends Activity {

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onHttpResponse(msg.what, (String) msg.obj);
		}
	};

	/**
	 * Layout set as the content view by onCreate; 0 when the subclass sets its own.
	 */
	public abstract int rootViewRes();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (rootViewRes() != 0) {
			setContentView(rootViewRes());
		}
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Called on the main thread with each reply; does nothing here.
	 */
	public void onHttpResponse(int cmd, String result) {
	}

	public void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
}
