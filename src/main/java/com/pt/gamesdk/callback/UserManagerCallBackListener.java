/*
 * Callback interface taking an integer result code and a message.
 */
package com.pt.gamesdk.callback;

/**
 * 用户中心切换账号回调：2 切换成功
 */
public interface UserManagerCallBackListener {
	void callback(int code, String msg);
}
