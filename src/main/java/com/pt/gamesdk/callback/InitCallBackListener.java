package com.pt.gamesdk.callback;

/**
 * 初始化结果回调：2 成功，1 失败
 */
public interface InitCallBackListener {
	void callback(int code, String msg);
}
