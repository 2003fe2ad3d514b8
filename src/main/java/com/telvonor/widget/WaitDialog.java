package com.telvonor.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinning wait dialog shown while a request runs. theme is a dialog theme, 0 for the default.
 */
public class WaitDialog extends ProgressDialog {

	public WaitDialog(Context context, int theme) {
		super(context, theme);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
	}
}
