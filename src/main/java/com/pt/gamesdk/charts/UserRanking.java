/*
 * Talks to the SDK server with form posts for two jobs: fetching a page of the player ranking and
 * uploading the current role's game data. Both requests share the same identity fields, taken from
 * the stored uid and sign and from the static PTGameSDK ids and IMEI, and both log their
 * parameters only through maskSign. The ranking call returns the raw response text, and the upload
 * call parses the response and reduces it to a success flag.
 */
package com.pt.gamesdk.charts;

import android.content.Context;
import android.content.SharedPreferences;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.bean.GameUserInfo;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 玩家排行榜 同时支持上传用户信息
 * 
 */
public class UserRanking {

	private static final String TAG = "UserRanking";
	private Context context;
	private SharedPreferences share;

	public UserRanking(Context context) {
		this.context = context;
		this.share = UserToolUtil.getShare(context);
	}

	/**
	 * 获取排行榜
	 */
	public String getRanking(String npage, String pages) {
		Map<String, String> map = getRankingMap(npage, pages);
		String json = "";
		LogUtil.i(TAG, "<--- 获取列表信息map: " + maskSign(map));
		try {
			json = JsonTool.getContentByPost(PTSDKCmd.HttpName, map);
		} catch (Exception e) {
			LogUtil.e(TAG, "获取数据异常：" + e.getMessage());
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 获取排行榜 Map
	 */
	private Map<String, String> getRankingMap(String npage, String pages) {
		// A missing uid or sign is sent as an empty string rather than left out.
		Map<String, String> map = new HashMap<String, String>();

		String uid = share.getString("uid", "");
		String sign = share.getString("sign", "");
		map.put("t", PTSDKCmd.GET_USER_GAME_CHARTS);
		map.put("u", uid);
		map.put("channelid", String.valueOf(PTGameSDK.channalId));
		map.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
		map.put("gameid", String.valueOf(PTGameSDK.gameId));
		map.put("mid", PTGameSDK.IMEI);
		map.put("sign", sign);

		map.put("npage", npage);
		map.put("pages", pages);
		return map;
	}

	/**
	 * 上传用户信息 获取结果是否成功
	 */
	public boolean uploadUserInfo(GameUserInfo gameUserInfo) {
		// Expects a response shaped like {"loginfo":{"type":...}} and returns true only when type
		// is "1"; a response that is unparseable or has missing keys leaves type empty and returns
		// false.
		boolean flag = false;
		Map<String, String> map = getUploadMap(gameUserInfo);
		LogUtil.i(TAG, "<--- 上传用户信息Map: " + maskSign(map));
		String json = JsonTool.getContentByPost(PTSDKCmd.HttpName, map);
		LogUtil.i(TAG, "---> 上传用户信息返回结果Json: " + json);
		String type = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject jsonInfo = jsonObject.getJSONObject("loginfo");
			type = jsonInfo.getString("type");
			LogUtil.i(TAG, "上传用户信息结果：" + type);
		} catch (JSONException e) {
			LogUtil.e(TAG, "解析数据异常：" + e.getMessage());
			e.printStackTrace();
		}
		if ("1".equals(type)) {
			flag = true;
		}

		return flag;
	}

	private Map<String, String> getUploadMap(GameUserInfo gameUserInfo) {
		// The login time and role name are URL-encoded only when they are non-empty; the numeric
		// fields are sent through String.valueOf.
		String loginTime = share.getString("loginTime", "");
		String gamerole = gameUserInfo.getGameRole();
		if (!"".equals(loginTime)) {
			loginTime = ToolUtil.getURLEncoder(loginTime);
		}
		if (!"".equals(gamerole)) {
			gamerole = ToolUtil.getURLEncoder(gamerole);
		}
		Map<String, String> map = new HashMap<String, String>();

		String uid = share.getString("uid", "");
		String sign = share.getString("sign", "");
		map.put("t", PTSDKCmd.PASS_SER);
		// Action "3" under PASS_SER selects the upload of the player's info.
		map.put("action", "3");
		map.put("u", uid);
		map.put("channelid", String.valueOf(PTGameSDK.channalId));
		map.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
		map.put("gameid", String.valueOf(PTGameSDK.gameId));
		map.put("mid", PTGameSDK.IMEI);
		map.put("sign", sign);

		map.put("loginTime", loginTime);
		map.put("consume", String.valueOf(gameUserInfo.getConsumption()));
		map.put("gamerole", gamerole);
		map.put("rolelevel", String.valueOf(gameUserInfo.getRoleLevel()));
		map.put("balance", String.valueOf(gameUserInfo.getBalance()));
		map.put("gamescore", String.valueOf(gameUserInfo.getGamescore()));
		return map;
	}

	/**
	 * 日志用的参数副本，隐藏签名
	 */
	private static Map<String, String> maskSign(Map<String, String> map) {
		// Works on a copy, so the map that is posted keeps the real sign and only the log shows
		// "***".
		Map<String, String> copy = new HashMap<String, String>(map);
		if (copy.containsKey("sign")) {
			copy.put("sign", "***");
		}
		return copy;
	}

}
