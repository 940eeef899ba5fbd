package com.pt.gamesdk.tools;

import com.pt.gamesdk.bean.GameUserInfo;

public class RoleInfo {
	public RoleInfo(GameUserInfo info) {
	}

	public void pass() {
	}
}
