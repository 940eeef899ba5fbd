package com.pt.gamesdk.callback;

/**
 * 角色信息上传结果回调：1 成功，0 失败
 */
public interface PostUserInfoCallBackListener {
	void callback(int code, String msg);
}
