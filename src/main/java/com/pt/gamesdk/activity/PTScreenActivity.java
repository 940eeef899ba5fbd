/*
 * Splash screen: shows the pt_sreen layout in the SDK's orientation and reads a delay in
 * milliseconds from the pt_screen_sleep_time string. It then finishes itself when a main-thread
 * Handler fires after that delay.
 */
package com.pt.gamesdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.SysApplication;

/**
 * 闪屏：显示 pt_sreen，停留 pt_screen_sleep_time 毫秒后关闭
 */
public class PTScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);
		setContentView(Helper.getLayoutId(this, "pt_sreen"));
		// The string resource must hold a plain integer, or Long.parseLong throws
		// NumberFormatException inside onCreate.
		long sleep = Long.parseLong(getString(Helper.getResStr(this, "pt_screen_sleep_time")));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, sleep);
	}
}
