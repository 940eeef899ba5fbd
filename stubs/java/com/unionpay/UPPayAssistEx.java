package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in of the bank-card payment plug-in's entry point. It is not the real plug-in: it opens the
 * stand-in pay screen, which answers to the caller's onActivityResult.
 */
public class UPPayAssistEx {
	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		activity.startActivityForResult(new Intent(activity, payActivity), 10);
		return 0;
	}
}
