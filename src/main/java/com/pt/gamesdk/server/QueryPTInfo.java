/*
 * Queries the platform for one order by the game's own order id. queryOrderInfo posts the command,
 * user id, channel, game and device ids with an MD5 signature. It then copies the order object's
 * fields into a String array in FIELDS order.
 */
package com.pt.gamesdk.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 按CP订单号查询平台订单，签名为 MD5(游戏ID + cporderid + apiKey)
 */
public class QueryPTInfo {
	private static final String TAG = "QueryPTInfo";
	/** 返回数组中各字段的顺序 */
	private static final String[] FIELDS = { "resint", "resstr", "orderid", "cporderid", "money", "status" };
	private SharedPreferences share;

	public QueryPTInfo(Context context) {
		share = UserToolUtil.getShare(context);
	}

	public String[] queryOrderInfo(String cporderid, String apikey) {
		Map<String, String> map = new HashMap<String, String>();
		String gid = String.valueOf(PTGameSDK.gameId);
		map.put("t", PTSDKCmd.SIGN_POST);
		map.put("u", share.getString("uid", ""));
		map.put("channelid", String.valueOf(PTGameSDK.channalId));
		map.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
		map.put("gameid", gid);
		map.put("mid", PTGameSDK.IMEI);
		map.put("cporderid", cporderid);
		// The signature input is plain concatenation with no separators; e.g. game id 12, order A1
		// and key k give the MD5 of "12A1k".
		map.put("sign", ToolUtil.getMD5(gid + cporderid + apikey));
		try {
			String json = JsonTool.getContentByPost(PTSDKCmd.HttpName, map);
			LogUtil.i(TAG, "订单查询返回：" + json);
			JSONObject obj = new JSONObject(json).getJSONObject("order");
			String[] info = new String[FIELDS.length];
			for (int i = 0; i < FIELDS.length; i++) {
				// optString gives "" for a missing field, so a partial order still yields six
				// entries. Only a missing order object, bad JSON or a failed post gives the empty
				// array.
				info[i] = obj.optString(FIELDS[i]);
			}
			return info;
		} catch (Exception e) {
			LogUtil.e(TAG, "订单查询异常：" + e.getMessage());
			return new String[0];
		}
	}
}
