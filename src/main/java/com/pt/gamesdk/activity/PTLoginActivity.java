/*
 * Shows a login form and a registration form in one Activity, switching between them with
 * setContentView. Login, registration and fast registration all go through LoginTask, which calls
 * FastLogin.login on a background thread. A non-null result from FastLogin.login is shown as a
 * message and the window stays open. A null result counts as success: it reports LOGIN_SUCCESS to
 * PTGameSDK.loginListener and closes the window. Stored credentials prefill the form, and the
 * record list offers names from LoginRecordServer along with their stored passwords.
 */
package com.pt.gamesdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.server.FastLogin;
import com.pt.gamesdk.server.LoginRecordServer;
import com.pt.gamesdk.server.UserHelp;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.util.List;

/**
 * 登录窗口：账号登录、手动注册、快速注册、选择本机登录过的账号
 */
public class PTLoginActivity extends Activity {

	private Context context = this;
	private SharedPreferences sharedPreferences;
	private EditText pt_input_username_edit, pt_input_password_edit;
	private ListView pt_login_record_list;
	/**
	 * Backs the record list adapter, so item positions index straight into this list.
	 */
	private List<String> users;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);
		sharedPreferences = UserToolUtil.getShare(context);
		showLogin();
	}

	private View find(String name) {
		return findViewById(Helper.getResId(context, name));
	}

	/** 登录界面，带出最近登录的账号 */
	private void showLogin() {
		setContentView(Helper.getLayoutId(context, "pt_login"));
		pt_input_username_edit = (EditText) find("pt_input_username_edit");
		pt_input_password_edit = (EditText) find("pt_input_password_edit");
		pt_login_record_list = (ListView) find("pt_login_record_list");
		// Prefills the last stored name and password, or empty strings when none are stored.
		pt_input_username_edit.setText(sharedPreferences.getString("name", ""));
		pt_input_password_edit.setText(sharedPreferences.getString("password", ""));

		find("pt_login_btn").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(PTSDKCmd.LOGIN_URL, pt_input_username_edit, pt_input_password_edit);
			}
		});
		find("pt_register_hand_btn").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRegister();
			}
		});
		Button fast = (Button) find("pt_register_fast_btn");
		// Fast registration is offered only when PTGameSDK.is_first is "1".
		fast.setVisibility("1".equals(PTGameSDK.is_first) ? View.VISIBLE : View.GONE);
		fast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fast registration sends no name or password, so FastLogin receives nulls for
				// both.
				new LoginTask(PTSDKCmd.FAST_REGISTER, null, null).execute();
			}
		});

		users = LoginRecordServer.getUserList(sharedPreferences);
		pt_login_record_list.setAdapter(new ArrayAdapter<String>(context,
				Helper.getLayoutId(context, "pt_login_record_list_item"), Helper.getResId(context, "pt_login_record_text"), users));
		// The list starts hidden, and the arrow image toggles it.
		pt_login_record_list.setVisibility(View.GONE);
		find("pt_select_username_img").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pt_login_record_list.setVisibility(pt_login_record_list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		pt_login_record_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = users.get(position);
				pt_input_username_edit.setText(name);
				// The password is read from the key name + "_pwd", for example demo_player_pwd, or
				// is empty if none is stored.
				pt_input_password_edit.setText(sharedPreferences.getString(name + "_pwd", ""));
				pt_login_record_list.setVisibility(View.GONE);
			}
		});
	}

	/** 手动注册界面 */
	private void showRegister() {
		// Replacing the layout discards the login views and fields. showLogin rebuilds and rewires
		// them when the player returns.
		setContentView(Helper.getLayoutId(context, "pt_register"));
		final EditText name = (EditText) find("pt_register_username_edit");
		final EditText pwd = (EditText) find("pt_register_password_edit");
		find("pt_enter_login_btn").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit(PTSDKCmd.REGISTER_URL, name, pwd);
			}
		});
		find("pt_return_login_btn").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogin();
			}
		});
	}

	/**
	 * Checks run in order: first empty fields, then (for registration only) the letters-and-digits
	 * rule on both name and password, then connectivity. A LoginTask starts only if all pass.
	 */
	private void submit(String type, EditText nameEdit, EditText pwdEdit) {
		String name = nameEdit.getText().toString().trim();
		// Unlike the name, the password is not trimmed, so spaces in it are kept and sent.
		String pwd = pwdEdit.getText().toString();
		if ("".equals(name) || "".equals(pwd)) {
			ToolUtil.toastShow("用户名和密码不能为空!", context);
		} else if (PTSDKCmd.REGISTER_URL.equals(type) && !(PTUpdatePswActivity.isNumberOrLetter(name) && PTUpdatePswActivity.isNumberOrLetter(pwd))) {
			ToolUtil.toastShow("用户名或密码格式不正确!", context);
		} else if (!ToolUtil.isConnect(context)) {
			ToolUtil.toastShow(getString(Helper.getResStr(context, "pt_net_notconn_text")), context);
		} else {
			new LoginTask(type, name, pwd).execute();
		}
	}

	private class LoginTask extends AsyncTask<Void, Void, String> {
		private String type, name, pwd;
		private Dialog dialog;

		LoginTask(String type, String name, String pwd) {
			this.type = type;
			this.name = name;
			this.pwd = pwd;
		}

		@Override
		protected void onPreExecute() {
			dialog = new UserHelp(PTLoginActivity.this).creatDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread. The result is an error message, or null on success.
			return new FastLogin(context).login(type, name, pwd);
		}

		@Override
		protected void onPostExecute(String msg) {
			dialog.cancel();
			if (msg != null) {
				ToolUtil.toastShow(msg, context);
				return;
			}
			// Without a registered listener, a successful login only closes the window.
			if (PTGameSDK.loginListener != null) {
				PTGameSDK.loginListener.callback(FastLogin.LOGIN_SUCCESS, "登录成功");
			}
			finish();
		}
	}
}
