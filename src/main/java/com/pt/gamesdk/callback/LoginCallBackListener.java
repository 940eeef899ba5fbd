package com.pt.gamesdk.callback;

/**
 * 登录结果回调：2 成功，1 失败
 */
public interface LoginCallBackListener {
	void callback(int code, String msg);
}
