/*
 * Talks to the platform login endpoint and persists a successful session. login builds a GET URL
 * from the command type, optional credentials and the SDK's static game, channel, server and
 * device ids, then fetches it with JsonTool. On success saveLogin writes the session to the shared
 * preferences and moves the account to the front of both the stored user list and the local record
 * database. fastLogin reuses the remembered name and password on a background thread and reports
 * to PTGameSDK.loginListener, or opens PTLoginActivity when none is remembered.
 */
package com.pt.gamesdk.server;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.activity.PTLoginActivity;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录、注册与自动登录：请求平台(t=2/3/4)，成功时保存登录信息
 */
public class FastLogin {
	private static final String TAG = "FastLogin";
	/** 登录成功 / 失败的回调码 */
	public static final int LOGIN_SUCCESS = 2;
	public static final int LOGIN_FAIL = 1;
	private Context context;
	private SharedPreferences share;

	public FastLogin(Context context) {
		this.context = context;
		this.share = UserToolUtil.getShare(context);
	}

	/**
	 * 用记住的账号自动登录，没有记住的账号时打开登录窗口
	 */
	public void fastLogin() {
		final String name = share.getString("name", null);
		final String pwd = share.getString("password", null);
		if (UserToolUtil.isNullOrEmpty(name) || UserToolUtil.isNullOrEmpty(pwd)) {
			Intent intent = new Intent(context, PTLoginActivity.class);
			// NEW_TASK lets the login screen start from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		// The network call runs off the calling thread, so the listener is invoked on this worker
		// thread, not the main thread.
		new Thread() {
			@Override
			public void run() {
				String msg = login(PTSDKCmd.LOGIN_URL, name, pwd);
				if (msg == null) {
					PTGameSDK.loginListener.callback(LOGIN_SUCCESS, "登录成功");
				} else {
					PTGameSDK.loginListener.callback(LOGIN_FAIL, msg);
				}
			}
		}.start();
	}

	/**
	 * 登录(t=4)、注册(t=2)或快速注册(t=3，name 与 pwd 为空)。成功时保存登录信息并返回 null，
	 * 否则返回要提示的信息：服务器的说明，或无回应时的通用错误
	 */
	public String login(String type, String name, String pwd) {
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=").append(type);
		// A null name selects quick registration: no n or pwd parameters are added, and the
		// password later comes from the reply. Otherwise the name is URL-encoded and only the MD5
		// of pwd is sent.
		if (name != null) {
			url.append("&n=").append(ToolUtil.getURLEncoder(name));
			url.append("&pwd=").append(ToolUtil.getMD5(pwd));
		}
		url.append("&gameid=").append(PTGameSDK.gameId);
		url.append("&channelid=").append(PTGameSDK.channalId);
		url.append("&pchannelid=").append(PTGameSDK.pachannalId);
		url.append("&serverid=").append(PTGameSDK.serId);
		url.append("&mid=").append(PTGameSDK.IMEI);
		String response = JsonTool.getContent(url.toString());
		// Resolved before the null check so the no-response path and the parse-error path return
		// the same text.
		String error = context.getString(Helper.getResStr(context, "pt_catch_error_show_text"));
		if (response == null) {
			return error;
		}
		try {
			JSONObject jo = new JSONObject(response).getJSONObject("login");
			// Any isLogin value other than "1" is a refusal, and the server's info text is
			// returned for display.
			if (!"1".equals(jo.getString("isLogin"))) {
				return jo.getString("info");
			}
			// For quick registration the generated password comes from the reply's pwd field;
			// otherwise the plain password passed in is stored.
			saveLogin(jo, name == null ? jo.getString("pwd") : pwd);
			return null;
		} catch (JSONException e) {
			LogUtil.e(TAG, "解析登录返回异常：" + e.getMessage());
			return error;
		}
	}

	private void saveLogin(JSONObject jo, String pwd) throws JSONException {
		String name = jo.getString("name");
		// The fixed-width format makes the logintime column sort chronologically as text, which
		// the newest-first order in getLoginRecords relies on.
		String loginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		SharedPreferences.Editor editor = share.edit();
		editor.putString("uid", jo.getString("uid"));
		editor.putString("sign", jo.getString("sign"));
		editor.putString("sid", jo.getString("sid"));
		editor.putString("name", name);
		editor.putString("password", pwd);
		// Stored twice: password is the remembered account for fastLogin, while name + "_pwd" is
		// the per-account entry read when switching accounts.
		editor.putString(name + "_pwd", pwd);
		editor.putString("loginTime", loginTime);
		editor.putString("gamestatus", jo.getString("gamestatus"));
		editor.commit();
		ArrayList<String> users = LoginRecordServer.getUserList(share);
		// Removing and then inserting at index 0 keeps each name once and puts the latest login
		// first; e.g. [b, a] becomes [a, b] after logging in as a.
		users.remove(name);
		users.add(0, name);
		LoginRecordServer.saveUserList(share, users);
		LoginRecordServer.updateLoginData(context, name, pwd, loginTime, PTGameSDK.gameName);
	}
}
