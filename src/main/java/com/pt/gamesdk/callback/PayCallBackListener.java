package com.pt.gamesdk.callback;

/**
 * 支付结果回调：4005 返回游戏，4006 返回用户中心
 */
public interface PayCallBackListener {
	void callback(int code, String msg);
}
