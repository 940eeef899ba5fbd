/*
 * Builds GET URLs for payment and user-info requests by appending query parameters to a base path.
 * The values come from the caller's map, the SharedPreferences passed in, and static fields on
 * PTGameSDK. Only the user name is URL-encoded; every other value is appended as it is, and a null
 * value appears as the text null.
 */
package com.pt.gamesdk.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;

import java.util.Map;

public class PayServer {
	private Context context;
	private SharedPreferences share;
	/**
	 * Payment parameters from the caller, read on each URL build; the keys read include pay_id,
	 * pay_type, user_id and pay_amount.
	 */
	private Map<String, String> map;

	/**
	 * These fields are overwritten on every URL build and keep the values from the last call.
	 */
	private String sign;

	private String pay_id;
	private String pay_type;
	private String user_id;
	private String user_name;
	private String pay_amount;
	private String goodprices;

	public PayServer(Context context, SharedPreferences share, Map<String, String> map) {
		this.map = map;
		this.context = context;
		this.share = share;
	}

	public String getPayServerUrl(String httpPath) {
		sign = share.getString("sign", null);
		pay_id = map.get("pay_id");
		pay_type = map.get("pay_type");
		user_id = map.get("user_id");
		pay_amount = map.get("pay_amount");
		goodprices = map.get("goodprices");

		user_name = share.getString("name", "");
		String isptb = share.getString("isptb", "");

		StringBuilder url = new StringBuilder(httpPath);
		url.append("?t=");
		url.append(PTSDKCmd.USER_PAYPOST);
		url.append("&u=").append(user_id);
		url.append("&n=").append(ToolUtil.getURLEncoder(user_name));
		url.append("&payid=").append(pay_id);
		url.append("&paytype=").append(pay_type);
		url.append("&money=").append(pay_amount);
		url.append("&goodprices=").append(goodprices);
		// A missing cardno or cardpwd key becomes "-1", but a key that is present with a null
		// value appends null instead.
		url.append("&cardno=").append(map.containsKey("cardno") ? map.get("cardno") : "-1");
		url.append("&cardpwd=").append(map.containsKey("cardpwd") ? map.get("cardpwd") : "-1");
		url.append("&gameid=").append(PTGameSDK.gameId);
		url.append("&serverid=").append(PTGameSDK.serId);
		url.append("&sign=").append(sign);
		url.append("&mid=").append(PTGameSDK.IMEI);
		url.append("&extrainfo=").append(PTGameSDK.eInfo);
		url.append("&cporderid=").append(PTGameSDK.cpOrderId);
		url.append("&subject=").append(PTGameSDK.pSubject);
		url.append("&body=").append(PTGameSDK.pBody);
		url.append("&gamerole=").append(PTGameSDK.gRole);
		url.append("&rolelevel=").append(PTGameSDK.roleLevel);
		url.append("&isptb=").append(isptb);
		return url.toString();
	}


	/**
	 * Uses PTSDKCmd.HttpName as its base instead of a path from the caller, and reads uid, sign
	 * and serverID from preferences; when serverID is unset it defaults to -1, giving serverid=-1.
	 */
	public String getUserInfoURL() {
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName);
		url.append("?t=");

		String uid = share.getString("uid", null);
		String sign = share.getString("sign", null);
		int serverId = share.getInt("serverID", -1);

		url.append(PTSDKCmd.GET_PT_USER_INFO);
		url.append("&channelid=").append(PTGameSDK.channalId);
		url.append("&pchannelid=").append(PTGameSDK.pachannalId);
		url.append("&gameid=").append(PTGameSDK.gameId);
		url.append("&serverid=").append(String.valueOf(serverId));
		url.append("&mid=").append(PTGameSDK.IMEI);
		url.append("&u=").append(uid);

		url.append("&sign=").append(sign);

		return url.toString();
	}

	/**
	 * Differs from getPayServerUrl in several ways: goodprices repeats pay_amount, gameid is fixed
	 * at "0", cardno and cardpwd have no "-1" fallback, and paidu and the stored ptbVal are added.
	 */
	public String getPtPayUrl(String httpPath) {
		sign = share.getString("sign", null);
		pay_id = map.get("pay_id");
		pay_type = map.get("pay_type");
		user_id = map.get("user_id");
		pay_amount = map.get("pay_amount");
		user_name = share.getString("name", "");

		String cardno = map.get("cardno");
		String cardpwd = map.get("cardpwd");
		String paidu = map.get("paidu");
		String ptb = share.getString("ptbVal", "");
		String role;
		// A null role or extra info becomes an empty string, so the URL carries gamerole= instead
		// of gamerole=null.
		if (PTGameSDK.gRole == null) {
			role = "";
		} else
			role = PTGameSDK.gRole;
		String ext;
		if (PTGameSDK.eInfo == null) {
			ext = "";
		} else
			ext = PTGameSDK.eInfo;

		StringBuilder url = new StringBuilder(httpPath);
		url.append("?t=");
		url.append(PTSDKCmd.PAY_PT_POST);
		url.append("&u=").append(user_id);
		url.append("&n=").append(ToolUtil.getURLEncoder(user_name));
		url.append("&paidu=").append(paidu);
		url.append("&payid=").append(pay_id);
		url.append("&paytype=").append(pay_type);
		url.append("&money=").append(pay_amount);
		url.append("&goodprices=").append(pay_amount);
		url.append("&cardno=").append(cardno);
		url.append("&cardpwd=").append(cardpwd);
		url.append("&gameid=").append("0");
		url.append("&serverid=").append(PTGameSDK.serId);
		url.append("&sign=").append(sign);
		url.append("&mid=").append(PTGameSDK.IMEI);
		url.append("&extrainfo=").append(ext);
		url.append("&gamerole=").append(role);
		url.append("&rolelevel=").append(PTGameSDK.roleLevel);
		url.append("&subject=").append(PTGameSDK.pSubject);
		url.append("&body=").append(PTGameSDK.pBody);
		url.append("&ptb=").append(ptb);
		return url.toString();
	}
}
