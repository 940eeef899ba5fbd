package com.pt.gamesdk.tools;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.bean.GameUserInfo;
import com.pt.gamesdk.charts.UserRanking;

/**
 * 后台上传选服后的角色信息(t=10)，结果回调 PTGameSDK.postListener：1 成功，0 失败
 */
public class RoleInfo {
	private GameUserInfo info;

	public RoleInfo(GameUserInfo info) {
		this.info = info;
	}

	public void pass() {
		new Thread() {
			@Override
			public void run() {
				if (new UserRanking(PTGameSDK.context).uploadUserInfo(info)) {
					PTGameSDK.postListener.callback(1, "上传成功");
				} else {
					PTGameSDK.postListener.callback(0, "上传失败");
				}
			}
		}.start();
	}
}
