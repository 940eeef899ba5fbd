/*
 * Account manager screen listing the accounts that have logged in on this device. showList loads
 * the records from LoginRecordServer, newest login first, into an ArrayAdapter whose getView binds
 * the name and last game and wires two row actions. Tapping a row starts SwitchTask, which logs in
 * again with that account through FastLogin and reports the outcome to
 * PTGameSDK.user_callback_listener. The delete button removes the account from the database, the
 * stored user list and its saved password, then rebuilds the list.
 */
package com.pt.gamesdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.server.FastLogin;
import com.pt.gamesdk.server.LoginRecordServer;
import com.pt.gamesdk.server.UserHelp;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 账号管理：本机登录过的账号及其最近的游戏，点击切换登录，或删除记录
 */
public class PTUserManagerActivity extends Activity {

	private Context context = this;
	private SharedPreferences sharedPreferences;
	private ListView pt_account_record_list_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(this, "pt_user_account_manger"));
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);
		sharedPreferences = UserToolUtil.getShare(context);
		pt_account_record_list_view = (ListView) findViewById(Helper.getResId(context, "pt_account_record_list_view"));
		//返回个人中心（打开本界面时个人中心已关闭）
		findViewById(Helper.getResId(context, "pt_user_manger_back_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, PTGetUserInfoActivity.class));
				finish();
			}
		});
		findViewById(Helper.getResId(context, "pt_user_return_to_game_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserToolUtil.returnToGame();
			}
		});
		showList();
	}

	private void showList() {
		// Resource id 0 is passed because getView inflates its own row layout, so the adapter's
		// default inflation is never used.
		pt_account_record_list_view.setAdapter(new ArrayAdapter<HashMap<String, Object>>(context, 0,
				LoginRecordServer.getLoginRecords(context)) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// Reuses a recycled row when one is given. Both listeners are set again on every
				// bind, so a recycled row always acts on the account it now shows.
				if (view == null) {
					view = LayoutInflater.from(context).inflate(Helper.getLayoutId(context, "pt_user_account_manger_item"), parent, false);
				}
				final HashMap<String, Object> record = getItem(position);
				final String name = (String) record.get("name");
				((TextView) view.findViewById(Helper.getResId(context, "pt_manger_username_val"))).setText(name);
				((TextView) view.findViewById(Helper.getResId(context, "pt_manger_lately_game_name")))
						.setText("最近游戏：" + record.get("gamename"));
				view.findViewById(Helper.getResId(context, "pt_user_manger_l")).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The password saved in the preferences under name + "_pwd" wins; the pwd
						// column of the local record is used only when that key is absent.
						new SwitchTask(name, sharedPreferences.getString(name + "_pwd", (String) record.get("pwd"))).execute();
					}
				});
				view.findViewById(Helper.getResId(context, "pt_user_manger_delete_btn")).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delete(name);
					}
				});
				return view;
			}
		});
	}

	/** 从本机记录、账号列表和已存密码中删除账号 */
	private void delete(String name) {
		LoginRecordServer.deleteLoginData(context, name);
		// The name is removed from the serialized user list as well as from the database and the
		// _pwd key; removing a name that is not in the list leaves the list unchanged.
		ArrayList<String> users = LoginRecordServer.getUserList(sharedPreferences);
		users.remove(name);
		LoginRecordServer.saveUserList(sharedPreferences, users);
		sharedPreferences.edit().remove(name + "_pwd").commit();
		// Rebuilds the adapter from the database so the deleted row disappears.
		showList();
	}

	/** 以所选账号登录(t=4)，结果按登录回调的码告知游戏 */
	private class SwitchTask extends AsyncTask<Void, Void, String> {
		private String name, pwd;
		private Dialog dialog;

		SwitchTask(String name, String pwd) {
			this.name = name;
			this.pwd = pwd;
		}

		@Override
		protected void onPreExecute() {
			dialog = new UserHelp(PTUserManagerActivity.this).creatDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// FastLogin.login returns null on success, after saving the session and moving this
			// account to the front, or a message to show otherwise.
			return new FastLogin(context).login(PTSDKCmd.LOGIN_URL, name, pwd);
		}

		@Override
		protected void onPostExecute(String msg) {
			// The dialog is closed first so it goes away on both outcomes.
			dialog.cancel();
			// A non-null message means failure: it is shown and reported with LOGIN_FAIL, and this
			// screen stays open.
			if (msg != null) {
				ToolUtil.toastShow(msg, context);
				PTGameSDK.user_callback_listener.callback(FastLogin.LOGIN_FAIL, msg);
				return;
			}
			PTGameSDK.user_callback_listener.callback(FastLogin.LOGIN_SUCCESS, "切换账号成功");
			UserToolUtil.returnToGame();
		}
	}
}
