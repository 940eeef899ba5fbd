package com.pt.gamesdk.zhifu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.pt.gamesdk.activity.PTPayMainActivity;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.securepay.SecurePayPlugin;

/**
 * 把服务器签好的订单交给安全支付插件，结果发给 PTPayMainActivity.handler
 */
public class AlixPay {
	private static final String TAG = "AlixPay";
	private String orderId, content, sign;

	public AlixPay(Activity activity, String orderId, String content, String sign) {
		this.orderId = orderId;
		this.content = content;
		this.sign = sign;
	}

	/** 插件已支付时发 200（info、sign、tradeStatus），否则发 10 */
	public void pay() {
		String[] result = SecurePayPlugin.pay(content + "&sign=\"" + sign + "\"");
		LogUtil.i(TAG, "插件返回：" + result[0]);
		Message msg = Message.obtain();
		msg.what = 10;
		if (SecurePayPlugin.PAID.equals(result[0])) {
			Bundle bundle = new Bundle();
			bundle.putString("tradeStatus", result[0]);
			bundle.putString("info", result[1]);
			bundle.putString("sign", result[2]);
			msg.setData(bundle);
			msg.what = 200;
		}
		PTPayMainActivity.handler.sendMessage(msg);
	}

	/** 核对插件返回的交易：属于本订单且已支付发 9，否则发 10 */
	public void tradeBack(String info, String sign, String status) {
		boolean paid = SecurePayPlugin.PAID.equals(status) && info != null && info.contains(orderId) && sign != null && !"".equals(sign);
		PTPayMainActivity.handler.sendEmptyMessage(paid ? 9 : 10);
	}
}
