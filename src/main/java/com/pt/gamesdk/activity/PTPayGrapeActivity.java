/*
 * Shows a pack's name, price, the grapes it needs and the player's grape balance, then pays either
 * in grapes or by handing over to PTPayMainActivity. On creation, GrapeTask(false) fetches the
 * balance. submit() compares that balance with needFen, both in fen, and then either starts
 * GrapeTask(true) with a grape-payment URL or writes the amounts to the shared preferences and
 * opens the pay-method screen. The price, subject and discount come from static PTGameSDK fields
 * that must be set before this Activity starts.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.server.PayServer;
import com.pt.gamesdk.server.UserHelp;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 葡萄支付界面：显示商品、价格、所需葡萄和葡萄余额，葡萄足够时用葡萄支付，否则进入支付方式选择
 */
public class PTPayGrapeActivity extends Activity {

	private static final String TAG = "PTPayGrapeActivity";
	private Context context = this;
	private SharedPreferences share;
	private TextView pt_pay_grape_lest_val;
	private CheckBox pt_pay_grape_use_check;
	/**
	 * Created only by a paying task. The null check in onPostExecute covers balance queries, which
	 * show no dialog.
	 */
	private Dialog dialog;
	/** 余额与所需金额，单位分（10分一个葡萄） */
	private float balance;
	private int needFen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(context, "pt_pay_grape_view"));
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);
		share = UserToolUtil.getShare(context);

		// 商品价格为元，所需葡萄 = 元 × 10 × 葡萄折扣
		needFen = Math.round(Float.parseFloat(PTGameSDK.amount) * 100 * Float.parseFloat(PTGameSDK.grape_sale));
		String subject = "";
		try {
			// If decoding fails, the subject stays empty and the failure is only logged.
			subject = PTGameSDK.pSubject == null ? "" : URLDecoder.decode(PTGameSDK.pSubject, "UTF-8");
		} catch (Exception e) {
			LogUtil.e(TAG, "商品名解码异常：" + e.getMessage());
		}
		text("pt_pay_grape_goods_name").setText(subject);
		text("pt_pay_grape_goods_price").setText(PTGameSDK.amount + "元");
		// Converts fen to grapes for display: 600 shows as 60 and 485 as 48.5.
		text("pt_pay_grape_need_count").setText(new BigDecimal(needFen).movePointLeft(1).stripTrailingZeros().toPlainString());
		pt_pay_grape_lest_val = text("pt_pay_grape_lest_val");
		pt_pay_grape_use_check = (CheckBox) findViewById(Helper.getResId(context, "pt_pay_grape_use_check"));

		findViewById(Helper.getResId(context, "pt_pay_grape_return_to_game_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports 4005, the same code the successful grape payment below uses, but with
				// its own message.
				PTGameSDK.pay_callback_Listener.callback(4005, "返回游戏");
				UserToolUtil.returnToGame();
			}
		});

		findViewById(Helper.getResId(context, "pt_pay_grape_sub_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// Fetches the balance without a dialog. Until it returns, balance stays 0.
		new GrapeTask(false).execute(new PayServer(context, share, null).getUserInfoURL());
	}

	private TextView text(String name) {
		return (TextView) findViewById(Helper.getResId(context, name));
	}

	private void submit() {
		// Both values are in fen. For example, a balance of 1000 covers a pack needing 600.
		boolean enough = balance >= needFen;
		if (pt_pay_grape_use_check.isChecked() && enough) {
			// isptb "1" marks a grape payment in the shared preferences before PayServer builds
			// the URL.
			share.edit().putString("isptb", "1").commit();
			Map<String, String> map = new HashMap<String, String>();
			map.put("pay_id", "0");
			map.put("pay_type", "PTB");
			map.put("user_id", share.getString("uid", ""));
			map.put("pay_amount", PTGameSDK.amount);
			map.put("goodprices", PTGameSDK.amount);
			new GrapeTask(true).execute(new PayServer(context, share, map).getPayServerUrl(PTSDKCmd.HttpName));
			// Returns so the money path below does not also run.
			return;
		}
		// A checked box with too little balance shows a notice and then falls through to paying
		// with money. An unchecked box goes there directly.
		if (pt_pay_grape_use_check.isChecked()) {
			ToolUtil.toastShow(getString(Helper.getResStr(context, "pt_pay_grape_result_not_enough")), context);
		}
		// 用钱支付：PTPayMainActivity 读取 pay_amount、goodprices，PayServer 读取 isptb、ptbVal
		share.edit().putString("pay_amount", PTGameSDK.amount).putString("goodprices", PTGameSDK.amount)
				.putString("isptb", "0").putString("ptbVal", "0").commit();
		Intent intent = new Intent(context, PTPayMainActivity.class);
		intent.putExtra("comefrom", "2");
		startActivity(intent);
	}

	/** 查询余额（t=13）或用葡萄支付（t=7） */
	private class GrapeTask extends AsyncTask<String, Integer, String> {
		private boolean pay;

		GrapeTask(boolean pay) {
			this.pay = pay;
		}

		@Override
		protected void onPreExecute() {
			if (pay) {
				dialog = new UserHelp(PTPayGrapeActivity.this).creatDialog();
			}
		}

		@Override
		protected String doInBackground(String... url) {
			LogUtil.i(TAG, "<--- REQUEST: " + url[0]);
			return JsonTool.getContent(url[0]);
		}

		@Override
		protected void onPostExecute(String response) {
			LogUtil.i(TAG, "---> RESPONSE: " + response);
			if (dialog != null) dialog.dismiss();
			try {
				JSONObject jo = new JSONObject(response);
				if (!pay) {
					// A submit made before this arrives compares against the default 0, so the
					// player counts as having no grapes.
					balance = Float.parseFloat(jo.getJSONObject("ptinfo").getString("balance"));
					// Whole grapes, truncated: 1005 fen shows as 100.
					PTGameSDK.grape_balance = (int) (balance / 10) + "";
					pt_pay_grape_lest_val.setText(PTGameSDK.grape_balance);
				} else if ("0".equals(jo.getJSONObject("pay").getString("type"))) {
					ToolUtil.toastShow(jo.getJSONObject("pay").getString("msg"), context);
				} else {
					PTGameSDK.pay_callback_Listener.callback(4005, jo.getJSONObject("pay").getString("msg"));
					UserToolUtil.returnToGame();
				}
			} catch (Exception e) {
				// A null response or missing fields end up here, leaving the previous balance text
				// in place.
				ToolUtil.toastShow(getString(Helper.getResStr(context, "pt_catch_error_show_text")), context);
			}
		}
	}
}
