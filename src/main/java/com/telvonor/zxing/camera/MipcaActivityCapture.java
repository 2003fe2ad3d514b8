package com.telvonor.zxing.camera;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telvonor.R;
import com.telvonor.activity.GoodInfoListActivity;
import com.telvonor.ui.BaseActivity;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: decodes a barcode from the back camera's preview frames and opens the barcode search
 * (GoodInfoListActivity with "sweepId").
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceHolder mSurfaceHolder;
	private boolean hasSurface = false;
	private Camera mCamera;
	private MultiFormatReader mReader;

	@Override
	public int rootViewRes() {
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		mSurfaceHolder = ((SurfaceView) findViewById(R.id.svPreview)).getHolder();
		mSurfaceHolder.addCallback(this);
		// TRY_HARDER also reads a 1D code lying across the (landscape) sensor frame, as it does when
		// the phone is held upright.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		mReader = new MultiFormatReader();
		mReader.setHints(hints);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) { // no back camera, or it is in use
			showToast(getString(R.string.capture_camera_fail));
			finish();
			return;
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mCamera.setDisplayOrientation(90);
		}
		mCamera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	public void onPause() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** Called with each NV21 preview frame, on the thread that opened the camera. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (data == null || mCamera == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		Result result;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) { // no code in this frame: wait for the next one
			return;
		} finally {
			mReader.reset();
		}
		camera.setPreviewCallback(null);
		Intent mJumper = new Intent(this, GoodInfoListActivity.class);
		mJumper.putExtra("sweepId", result.getText());
		// The list's flag as SearchActivity sends it for its search results.
		mJumper.putExtra("flag", "1");
		startActivity(mJumper);
		finish();
	}
}
