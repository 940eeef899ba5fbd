/*
 * Runs the change-password screen for the user whose name is stored under "name" in the shared
 * preferences from UserToolUtil.getShare. onCreate binds the views and wires the buttons. If the
 * per-user "<name>_updatePwd" flag is missing or true, it also fills the current-password field
 * with the stored password and locks that field. The commit button validates the three fields in
 * order, then startTask builds the request URL from the fields current and secPwd and runs
 * ModifyPasswordTask. The task shows a wait dialog, fetches the response off the main thread, and
 * on success saves the new password, records the login, and finishes with result 1001.
 */
package com.pt.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.bean.AlertViewHolder;
import com.pt.gamesdk.server.LoginRecordServer;
import com.pt.gamesdk.server.UserHelp;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 *
 */
public class PTUpdatePswActivity extends Activity {

	private Context context = this;
	private PTGameSDK pt_game_sdk;
	private SharedPreferences sharedPreferences;
	private static final String TAG = "PTGetUserInfoActivity";
	/**
	 * Static, but every onCreate sets it again from a resource string; it is the toast shown when
	 * the response is null or its JSON cannot be read.
	 */
	private static String ERROR_MSG;
	private Intent intent;
	/**
	 * After validation passes, secPwd equals newPwd; secPwd is the value that gets hashed into the
	 * request and saved once the server reports success.
	 */
	private String rememberPwd, newPwd, secPwd;
	private String modifyPasswordURL;
	private Handler handler;
	private String username;
	private AlertDialog dialogshow;
	private Dialog dialog;
	private TextView pt_edit_username_txt;
	private TextView pt_head_text_val;
	private ModifyPasswordTask modifyPasswordTask;
	private EditText pt_user_cur_psw_edit, pt_user_new_psw_edit,
			pt_user_again_psw_edit;
	private Button pt_user_main_back_btn, pt_user_return_to_game_btn,
			pt_user_update_pwd_commit_btn;
	/**
	 * Captured on each commit click and hashed into the oldpwd parameter, so the URL always
	 * reflects the field contents at submit time.
	 */
	private String current;
	private AlertViewHolder alertholder;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(this, "pt_user_update_pwd"));
		SysApplication.getInstance().addActivity(this);

		setRequestedOrientation(PTGameSDK.ORIENTATION);

		pt_game_sdk = PTGameSDK.getInstance();
		sharedPreferences = UserToolUtil.getShare(context);
		ERROR_MSG = getString(Helper.getResStr(context,
				"pt_catch_error_show_text"));

		// Read before getViewVyId, which shows this name, and before checkUpdateFirst, which
		// builds a preference key from it; if no name is stored the key becomes "null_updatePwd"
		// through string concatenation.
		username = sharedPreferences.getString("name", null);
		intent = getIntent();
		getViewVyId();
		setOnClickListen();
		// Passed to UserHelp for the wait dialog; message 1000 is accepted but does nothing here.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1000:

					break;

				default:
					break;
				}
			}
		};

		// Must run after getViewVyId, because it writes into pt_user_cur_psw_edit.
		checkUpdateFirst();

	}

	private void checkUpdateFirst() {
		// The default of true treats a user with no stored flag as changing the password for the
		// first time; onPostExecute writes false after a successful change.
		boolean fistTime = sharedPreferences.getBoolean(username + "_updatePwd", true);
		if (fistTime) {
			rememberPwd = sharedPreferences.getString("password", "");
			// The stored password is filled in and the field is disabled, so the user cannot edit
			// it and this value is what gets sent as the current password.
			pt_user_cur_psw_edit.setText(rememberPwd);
			pt_user_cur_psw_edit.setEnabled(false);
			
		}
	}

	// 获取资源文件Id
	private void getViewVyId() {
		pt_user_cur_psw_edit = (EditText) findViewById(Helper.getResId(context,
				"pt_user_cur_psw_edit"));
		pt_user_new_psw_edit = (EditText) findViewById(Helper.getResId(context,
				"pt_user_new_psw_edit"));
		pt_user_again_psw_edit = (EditText) findViewById(Helper.getResId(
				context, "pt_user_again_psw_edit"));
		pt_edit_username_txt = (TextView) findViewById(Helper.getResId(context,
				"pt_edit_username_txt"));
		pt_edit_username_txt.setText(username);
		pt_user_main_back_btn = (Button) findViewById(Helper.getResId(context,
				"pt_user_main_back_btn"));
		pt_user_return_to_game_btn = (Button) findViewById(Helper.getResId(
				context, "pt_user_return_to_game_btn"));
		pt_user_update_pwd_commit_btn = (Button) findViewById(Helper.getResId(
				context, "pt_user_update_pwd_commit_btn"));
		
		// 标题
		pt_head_text_val = (TextView) findViewById(Helper.getResId(context,
				"pt_head_text_val"));
		pt_head_text_val.setText("修改密码");

	}

	// 点击事件监听
	private void setOnClickListen() {

		pt_user_main_back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PTUpdatePswActivity.this.finish();// 返回
			}
		});

		pt_user_return_to_game_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回游戏
				UserToolUtil.returnToGame();
			}
		});

		pt_user_update_pwd_commit_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				current = pt_user_cur_psw_edit.getText().toString();
				newPwd = pt_user_new_psw_edit.getText().toString();
				secPwd = pt_user_again_psw_edit.getText().toString();

				// Each check stops at the first failure with its own toast. The connectivity check
				// runs last, so input mistakes are reported even when offline. Only the new
				// password is format-checked.
				if("".equals(current)){
					ToolUtil.toastShow("当前密码不能为空!",context);
				}else if ("".equals(newPwd)) {
					ToolUtil.toastShow("新密码不能为空!",context);				
				}else if (!isNumberOrLetter(newPwd)) {
					ToolUtil.toastShow("密码格式不正确!",context);
				}else if ("".equals(secPwd)) {
					ToolUtil.toastShow("确认密码不能为空!",context);
				} else if (!newPwd.equals(secPwd)) {
					ToolUtil.toastShow("新密码和确认密码不一致!", context);
				} else if (!ToolUtil.isConnect(context)) {

					String conn = context.getResources().getString(
							Helper.getResStr(context, "pt_net_notconn_text"));
					ToolUtil.toastShow(conn, context);

				} else {
					startTask();
				}
			}
		});

	}

	// 6-18位字母、数字或下划线，且不以下划线开头或结尾
	static boolean isNumberOrLetter(String str) {
		boolean flag = false;
		// The lookaheads reject a leading or trailing underscore; the body must be 6 to 18
		// letters, digits or underscores. "abc_12" passes, "_abc12" and "abc12_" fail, and "abc12"
		// fails with only 5 characters.
		String regex = "^(?!_)(?!.*?_$)[a-zA-Z0-9_]{6,18}$";
	
		// String.matches must match the whole string, so the ^ and $ anchors add no further
		// restriction.
		if (str.matches(regex)) {
			flag = true;
		}
		return flag;
	}

	

	private void startTask() {

		// The URL is built here on the UI thread; doInBackground reads this field instead of the
		// execute argument.
		modifyPasswordURL = getModifyPsswordURL();

		modifyPasswordTask = new ModifyPasswordTask();
		// The "" argument is ignored by doInBackground.
		modifyPasswordTask.execute("");

	}

	/**
	 * 修改密码
	 * 
	 * @return 修改密码请求URL
	 */
	private String getModifyPsswordURL() {

		// Query shape:
		// HttpName?t=MODIFY&n=name&u=uid&gameid=…&oldpwd=MD5(current)&pwd=MD5(secPwd)&mid=IMEI.
		// The values are appended as they are, and a missing uid is appended as "null".
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=");

		url.append(PTSDKCmd.MODIFY);

		url.append("&n=").append(username);
		url.append("&u=").append(sharedPreferences.getString("uid", null));
		url.append("&gameid=").append(PTGameSDK.gameId);

		url.append("&oldpwd=").append(ToolUtil.getMD5(current)); // MD5密文
		url.append("&pwd=").append(ToolUtil.getMD5(secPwd)); // MD5密文
		url.append("&mid=").append(PTGameSDK.IMEI);

		return url.toString();
	}

	/**
	 * Needed because AlertDialog.Builder(Context, int) with a theme needs API level 11. The method
	 * builds a dialog the user cannot cancel, showing the update-success resource text; its OK
	 * button dismisses the dialog, sets result 1001 and finishes.
	 */
	@SuppressLint("NewApi")
	private void alertModifyResult() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT);
		LayoutInflater inflater = LayoutInflater.from(context);
		View textEntryView = inflater.inflate(
				Helper.getLayoutId(context, "pt_alert_commom_xml"), null);
		alertDialog.setView(textEntryView);
		alertDialog.setCancelable(false);
		alertholder = new AlertViewHolder(textEntryView, context);
		alertholder.pt_alert_title = alertholder.getTextView("操作结果",
				"pt_alert_title");

		alertholder.pt_long_btn = alertholder.getButton("确定", "pt_long_btn");
		alertholder.pt_alert_two_l = alertholder
				.getLinearLayout("pt_alert_two_l");

		String msg = getString(Helper.getResStr(context,
				"pt_user_update_pwd_success"));
		// 设置提示语
		alertholder.pt_alert_twoTextView = alertholder.getTextView(msg,
				"pt_alert_twoTextView");

		dialogshow = alertDialog.show();

		// The window exists only after show(), so the height is changed to wrap content here.
		LayoutParams layoutParams = dialogshow.getWindow().getAttributes();
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		dialogshow.getWindow().setAttributes(layoutParams);
		// 确定按钮事件
		alertholder.pt_long_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogshow.dismiss();
				LogUtil.i(TAG, "点击确定啊");
				
				//把返回页面值返回
				setResult(1001);
				PTUpdatePswActivity.this.finish();
				
			}

		});

	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, while doInBackground performs the
	 * blocking JsonTool.getContent call off it. Every branch of onPostExecute cancels the wait
	 * dialog created in onPreExecute.
	 */
	private class ModifyPasswordTask extends AsyncTask<String, Integer, String> {
		String response;

		@Override
		protected String doInBackground(String... params) {

			LogUtil.i(TAG, "<--- ModifyPasswordURL_REQUEST: "
					+ modifyPasswordURL);
			response = JsonTool.getContent(modifyPasswordURL);
			LogUtil.i(TAG, "---> ModifyPasswordURL_RESPONSE: " + response);
			return response;
		}

		protected void onPreExecute() {

			dialog = new UserHelp(PTUpdatePswActivity.this, handler).creatDialog();
		}

		protected void onPostExecute(String response) {

			// A null response means getContent produced nothing; it is handled like a parse
			// failure.
			if (response != null) {

				try {
					// The expected response is
					// {"modify":{"isLogin":…,"info":…,"sign":…,"posturl":…}}; if any key is
					// missing, a JSONException is thrown and the generic error toast is shown.
					JSONObject jobj = new JSONObject(response)
							.getJSONObject("modify");
					String login_state = jobj.getString("isLogin");
					String return_msg = jobj.getString("info");
					// isLogin is a string parsed as an int; 1 means success, and any other number
					// shows the server's info text as a toast.
					if (Integer.parseInt(login_state) == 1) {
						// login_state：是否执行成功 1:执行成功
						jobj.getString("sign");
						jobj.getString("posturl");
						Editor editor = sharedPreferences.edit();
						LogUtil.i(TAG, "新密码已保存");
						// The new password is saved under "password" and "<name>_pwd". Clearing
						// "<name>_updatePwd" means the next visit no longer pre-fills and locks
						// the current-password field.
						editor.putString("password",
								secPwd);
						editor.putBoolean( username+ "_local_account_is_ok",
								true);
						editor.putString(username+"_pwd", secPwd);
						editor.putBoolean(username+"_updatePwd", false);

						// commit writes synchronously, so the preferences are stored before the
						// activity finishes.
						editor.commit();
						dialog.cancel();
						// 记录登陆信息到数据库
						SimpleDateFormat sDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

						// Formatted as "yyyy-MM-dd HH:mm:ss" in the China locale and stored with
						// the login record.
						String loginTime = sDateFormat.format(new Date());

						LoginRecordServer.updateLoginData(context, username,
								secPwd, loginTime, PTGameSDK.gameName);
						//把返回页面值返回
						setResult(1001);
						PTUpdatePswActivity.this.finish();
						
					} else {
						dialog.cancel();
						ToolUtil.toastShow(return_msg ,context);
					}

				} catch (JSONException ex) {

					dialog.cancel();
					ToolUtil.toastShow(ERROR_MSG,context);
					ex.printStackTrace();
				}
			} else {
				dialog.cancel();
				ToolUtil.toastShow(ERROR_MSG,context);
			}

		}
	}

}
