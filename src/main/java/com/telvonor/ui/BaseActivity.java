package com.telvonor.ui;

import android.app.Activity;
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
	 * The screen's layout; the activities set their content view themselves and give 0.
	 */
	public abstract int rootViewRes();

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
