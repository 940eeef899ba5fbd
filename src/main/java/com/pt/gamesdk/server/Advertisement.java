package com.pt.gamesdk.server;

import android.content.Context;

import com.pt.gamesdk.tools.LogUtil;

/**
 * Stand-in for the ad service's activation report (ad services are not rebuilt here): it only logs
 * that the first activation would have been reported to the ad network.
 */
public class Advertisement {
	private static final String TAG = "Advertisement";
	private Context context;

	public Advertisement(Context context) {
		this.context = context;
	}

	public void AdvertForBaiDu() {
		LogUtil.i(TAG, "广告激活上报(替身，不发送)：" + context.getPackageName());
	}
}
