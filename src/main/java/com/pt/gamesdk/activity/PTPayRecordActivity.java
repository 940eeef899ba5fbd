/*
 * Lists the player's recharge orders for a chosen window of 1, 7 or 30 days. Each button starts a
 * RecordTask that requests the records using the uid and sign from the shared preferences.
 * onPostExecute turns the payrecord array into rows for a SimpleAdapter keyed by KEYS and switches
 * to the no-result view when there are no rows. A 1-day query runs on creation.
 */
package com.pt.gamesdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.server.UserHelp;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值记录：最近一天、一周或一月的充值订单(t=17)
 */
public class PTPayRecordActivity extends Activity implements View.OnClickListener {

	/**
	 * Order matters: these keys are read from each JSON record, and by position they map to the
	 * four view ids given to the adapter.
	 */
	private static final String[] KEYS = { "orderid", "money", "paytype", "time" };
	private Context context = this;
	private SharedPreferences sharedPreferences;
	private ListView pt_user_pay_record_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(this, "pt_user_pay_record"));
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);
		sharedPreferences = UserToolUtil.getShare(context);
		pt_user_pay_record_list = (ListView) find("pt_user_pay_record_list");
		for (String name : new String[] { "pt_user_main_back_btn", "pt_user_return_to_game_btn", "pt_pay_record_one_day_btn",
				"pt_pay_record_one_week_btn", "pt_pay_record_one_month_btn" }) {
			find(name).setOnClickListener(this);
		}
		new RecordTask(1).execute();//默认查询最近一天
	}

	private View find(String name) {
		return findViewById(Helper.getResId(context, name));
	}

	@Override
	public void onClick(View v) {
		// Of the five buttons registered in onCreate, only the month button reaches the final
		// branch.
		int id = v.getId();
		if (id == Helper.getResId(context, "pt_user_main_back_btn")) {
			finish();
		} else if (id == Helper.getResId(context, "pt_user_return_to_game_btn")) {
			UserToolUtil.returnToGame();
		} else if (id == Helper.getResId(context, "pt_pay_record_one_day_btn")) {
			new RecordTask(1).execute();
		} else if (id == Helper.getResId(context, "pt_pay_record_one_week_btn")) {
			new RecordTask(7).execute();
		} else {
			new RecordTask(30).execute();
		}
	}

	/** 请求最近 days 天的记录，返回 {"payrecord":[{orderid,money,paytype,time}]} */
	private class RecordTask extends AsyncTask<Void, Void, String> {
		private int days;
		private Dialog dialog;

		RecordTask(int days) {
			this.days = days;
		}

		@Override
		protected void onPreExecute() {
			// Each query shows its own dialog, and its onPostExecute cancels it.
			dialog = new UserHelp(PTPayRecordActivity.this).creatDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			StringBuilder url = new StringBuilder(PTSDKCmd.HttpName).append("?t=").append(PTSDKCmd.GET_PAY_RECORDS);
			url.append("&u=").append(sharedPreferences.getString("uid", null));
			url.append("&sign=").append(sharedPreferences.getString("sign", null));
			url.append("&gameid=").append(PTGameSDK.gameId);
			url.append("&mid=").append(PTGameSDK.IMEI);
			// days is 1, 7 or 30, depending on the button pressed.
			url.append("&days=").append(days);
			return JsonTool.getContent(url.toString());
		}

		@Override
		protected void onPostExecute(String response) {
			dialog.cancel();
			// Starts empty, so a failed request still ends with the no-result view.
			List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			try {
				JSONArray list = new JSONObject(response).getJSONArray("payrecord");
				for (int i = 0; i < list.length(); i++) {
					JSONObject jo = list.getJSONObject(i);
					HashMap<String, String> row = new HashMap<String, String>();
					for (String key : KEYS) {
						// getString throws if a key is missing, which ends the loop. Rows parsed
						// before that are still shown, alongside the error toast.
						row.put(key, jo.getString(key));
					}
					// For example, money "6" is shown as 6元.
					row.put("money", row.get("money") + "元");
					rows.add(row);
				}
			} catch (Exception e) {
				ToolUtil.toastShow(getString(Helper.getResStr(context, "pt_catch_error_show_text")), context);
			}
			find("pt_pay_redcord_no_result").setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			find("pt_pay_redcord_have_result_l").setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
			// A new adapter replaces the old one, so each query shows only its own rows.
			pt_user_pay_record_list.setAdapter(new SimpleAdapter(context, rows,
					Helper.getLayoutId(context, "pt_user_pay_record_list_item"), KEYS,
					new int[] { Helper.getResId(context, "pt_pay_record_order_num_val"),
							Helper.getResId(context, "pt_pay_record_amount_val"),
							Helper.getResId(context, "pt_pay_record_type_val"),
							Helper.getResId(context, "pt_pay_record_time_val") }));
		}
	}
}
