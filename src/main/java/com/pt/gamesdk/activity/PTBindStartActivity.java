/*
 * Binds a phone number to the account using two screens swapped within one Activity: the start
 * screen takes a number and asks the server to send a code, and the submit screen takes that code
 * and asks the server to check it. Both requests run through BindTask, which reads uid and sign
 * from the shared preferences and the number from bindPhone, so bindPhone must be set before
 * either request. The Intent supplies username, phone and bindFlag, and bindFlag "1" opens the
 * start screen with the bound number showing.
 */
package com.pt.gamesdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.server.UserHelp;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import org.json.JSONObject;

/**
 * 绑定安全手机：输入手机号获取验证码(t=18)，输入验证码完成绑定(t=19)；已绑定时显示号码并可更换
 */
public class PTBindStartActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "PTBindStartActivity";
	private Context context = this;
	private SharedPreferences sharedPreferences;
	private String username, phone;
	/**
	 * Set only when a number passes the check on the start screen. The resend button on the submit
	 * screen reuses it.
	 */
	private String bindPhone;//正在绑定的手机号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);
		sharedPreferences = UserToolUtil.getShare(context);
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		phone = intent.getStringExtra("phone");
		showStart("1".equals(intent.getStringExtra("bindFlag")));
	}

	private View find(String name) {
		return findViewById(Helper.getResId(context, name));
	}

	/**
	 * Each setContentView replaces the whole view tree, so both screen methods must attach their
	 * listeners again after switching layouts.
	 */
	private void listen(String... names) {
		for (String name : names) {
			find(name).setOnClickListener(this);
		}
	}

	/**
	 * Ids are resolved by name at run time, so onClick compares through this method rather than
	 * switching on constants.
	 */
	private boolean is(View v, String name) {
		return v.getId() == Helper.getResId(context, name);
	}

	/** 输入手机号界面，bound 为 true 时先显示已绑定的号码 */
	private void showStart(boolean bound) {
		setContentView(Helper.getLayoutId(context, "pt_bind_phone_start"));
		// bound decides which of the two sections is visible; the other is hidden.
		find("pt_bind_already_l").setVisibility(bound ? View.VISIBLE : View.GONE);
		find("pt_bind_not_l").setVisibility(bound ? View.GONE : View.VISIBLE);
		((TextView) find("pt_bind_already_uid_text")).setText(username);
		((TextView) find("pt_bind_already_number_text")).setText(phone);
		listen("pt_bind_phone_back_btn", "pt_bind_phone_return_game_btn", "pt_bind_phone_edit_tel_btn", "pt_bind_phone_ok_btn");
	}

	/** 输入验证码界面 */
	private void showSubmit() {
		setContentView(Helper.getLayoutId(context, "pt_bind_phone_submit"));
		((TextView) find("pt_bind_sub_uid_text")).setText(username);
		((TextView) find("pt_bind_sub_number_text")).setText(bindPhone);
		listen("pt_bind_phone_modify_phone_btn", "pt_bind_phone_sub_return_game_btn", "pt_bind_phone_reget_code_btn",
				"pt_bind_phone_sub_ok_btn");
	}

	@Override
	public void onClick(View v) {
		if (is(v, "pt_bind_phone_back_btn")) {
			finish();
		} else if (is(v, "pt_bind_phone_return_game_btn") || is(v, "pt_bind_phone_sub_return_game_btn")) {
			UserToolUtil.returnToGame();
		} else if (is(v, "pt_bind_phone_edit_tel_btn") || is(v, "pt_bind_phone_modify_phone_btn")) {
			// Changing the number always reopens the entry form with the bound section hidden,
			// even when a number is already bound.
			showStart(false);
		} else if (is(v, "pt_bind_phone_ok_btn")) {
			String tel = ((EditText) find("pt_input_bind_phone_edit")).getText().toString().trim();
			if (!ToolUtil.isPhoneNumber(tel)) {
				ToolUtil.toastShow("请输入正确的手机号码!", context);
				return;
			}
			bindPhone = tel;
			// Passing a null code marks this as a send-code request.
			new BindTask(PTSDKCmd.USER_BIND_PHONE_REQ, null).execute();
		} else if (is(v, "pt_bind_phone_reget_code_btn")) {
			// Resends to the bindPhone kept from the first request.
			new BindTask(PTSDKCmd.USER_BIND_PHONE_REQ, null).execute();
		} else if (is(v, "pt_bind_phone_sub_ok_btn")) {
			String code = ((EditText) find("pt_bind_phone_sub_code_edit")).getText().toString().trim();
			// The code is trimmed first, so an entry of only spaces counts as empty and is
			// rejected before any request.
			if ("".equals(code)) {
				ToolUtil.toastShow("验证码不能为空!", context);
				return;
			}
			new BindTask(PTSDKCmd.VERFY_USER_PHONE_CODE, code).execute();
		}
	}

	/** t=18 发送验证码（code 为 null）或 t=19 校验验证码，返回 {"bind":{type,msg}}，type "1" 成功 */
	private class BindTask extends AsyncTask<Void, Void, String> {
		/**
		 * A null code means send a code. A non-null code means check it, and this also decides
		 * which screen onPostExecute moves to.
		 */
		private String type, code;
		private Dialog dialog;

		BindTask(String type, String code) {
			this.type = type;
			this.code = code;
		}

		@Override
		protected void onPreExecute() {
			dialog = new UserHelp(PTBindStartActivity.this).creatDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=").append(type);
			// A missing uid or sign is appended as the text "null".
			url.append("&u=").append(sharedPreferences.getString("uid", null));
			url.append("&sign=").append(sharedPreferences.getString("sign", null));
			url.append("&gameid=").append(PTGameSDK.gameId);
			url.append("&mid=").append(PTGameSDK.IMEI);
			// The number is appended as it is, having passed isPhoneNumber. The typed code below
			// is URL-encoded.
			url.append("&phone=").append(bindPhone);
			if (code != null) {
				url.append("&code=").append(ToolUtil.getURLEncoder(code));
			}
			String response = JsonTool.getContent(url.toString());
			LogUtil.i(TAG, "---> BIND_RESPONSE: " + response);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			// The dialog is closed before parsing, so it also closes when parsing fails.
			dialog.cancel();
			try {
				// A null response or a missing "bind" object throws into the catch and shows the
				// generic error text.
				JSONObject jo = new JSONObject(response).getJSONObject("bind");
				ToolUtil.toastShow(jo.getString("msg"), context);
				// The server's msg is shown for every type. On "1", a send request moves to the
				// code screen and a check request closes the Activity; any other type leaves the
				// screen as it was.
				if ("1".equals(jo.getString("type"))) {
					if (code == null) {
						showSubmit();
					} else {
						finish();
					}
				}
			} catch (Exception e) {
				ToolUtil.toastShow(getString(Helper.getResStr(context, "pt_catch_error_show_text")), context);
			}
		}
	}
}
