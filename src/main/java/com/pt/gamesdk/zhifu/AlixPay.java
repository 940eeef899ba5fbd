package com.pt.gamesdk.zhifu;

import android.app.Activity;

public class AlixPay {
	public AlixPay(Activity activity, String orderId, String content, String sign) {
	}

	public void pay() {
	}

	public void tradeBack(String info, String sign, String status) {
	}
}
