package com.telvonor.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Base of the main tabs' fragments. Requests report through getHandler() as in BaseActivity; the
 * handler exists from construction, so a fragment may send requests in onCreate. The fragments
 * inflate their own views in onCreateView.
 */
public abstract class BaseFragment extends Fragment {

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onHttpResponse(msg.what, (String) msg.obj);
		}
	};

	public abstract int rootViewRes();

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Called on the main thread with each reply; does nothing here.
	 */
	public void onHttpResponse(int cmd, String result) {
	}

	/**
	 * Shows nothing once the fragment has left its activity.
	 */
	public void showToast(String str) {
		Activity activity = getActivity();
		if (activity != null) {
			Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
		}
	}
}
