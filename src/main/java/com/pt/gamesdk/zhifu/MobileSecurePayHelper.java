package com.pt.gamesdk.zhifu;

import android.content.Context;

import com.pt.gamesdk.tools.ToolUtil;

/**
 * 检测安全支付插件是否可用
 */
public class MobileSecurePayHelper {
	private static final String PLUGIN = "com.pt.securepay.SecurePayPlugin";
	private Context context;

	public MobileSecurePayHelper(Context context) {
		this.context = context;
	}

	/** 插件可用时返回true，否则提示用户 */
	public boolean detectMobile_sp() {
		try {
			Class.forName(PLUGIN);
			return true;
		} catch (ClassNotFoundException e) {
			ToolUtil.toastShow("未安装安全支付插件", context);
			return false;
		}
	}
}
