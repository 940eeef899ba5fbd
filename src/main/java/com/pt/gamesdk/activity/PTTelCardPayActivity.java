/*
 * Prepaid phone-card payment screen. onCreate reads the order and the offered carriers from the
 * launching Intent and shows a radio button only for each carrier whose *_pay_sale extra is "1".
 * It also fills a spinner with card face values. submit() validates the card number and password,
 * builds a PayServer from the form, the Intent extras and the shared login preferences, and runs
 * CardPayTask on the URL chosen by the comefrom flow. CardPayTask fetches the reply off the main
 * thread and shows the server message. Unless the reply type is "0", it then leaves through
 * done(), which exits according to comefrom.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 手机充值卡支付：选择支付列表提供的运营商、卡面额，填写卡号和密码后提交订单
 */
public class PTTelCardPayActivity extends Activity {

	private static final String TAG = "PTTelCardPayActivity";
	/** 运营商：对应 intent 中的 *_pay_id/_type/_sale 与控件 pt_pay_tel_* */
	private static final String[] CARRIERS = { "mobile", "unicom", "chinanet" };
	/**
	 * Card face values offered in the spinner, in display order; the selected string is sent
	 * unchanged as pay_amount.
	 */
	private static final String[] CARD_VALUES = { "10", "20", "30", "50", "100", "200", "300", "500" };
	private Context context = this;
	private SharedPreferences share;
	private Intent intent;
	/**
	 * Flow marker from the Intent. "0" and "1" use the platform recharge URL and their own exit
	 * paths in done(); any other value, including null, is handled as in-game payment.
	 */
	private String comefrom;
	/**
	 * One radio button per CARRIERS entry at the same index, so submit() can turn the checked
	 * index back into the carrier prefix for the pay_id and pay_type extras.
	 */
	private RadioButton[] carrierBtns = new RadioButton[CARRIERS.length];
	private EditText pt_pay_telcard_no_edit, pt_pay_telcard_password_edit;
	private Spinner pt_pay_money_spinner_val;
	/**
	 * Progress dialog created in CardPayTask.onPreExecute and dismissed in onPostExecute.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(context, "pt_pay_telcard_view"));
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);
		share = UserToolUtil.getShare(context);
		intent = getIntent();
		comefrom = intent.getStringExtra("comefrom");

		// 只显示支付列表提供的运营商，默认选中第一个
		boolean checked = false;
		for (int i = 0; i < CARRIERS.length; i++) {
			carrierBtns[i] = (RadioButton) findViewById(Helper.getResId(context, "pt_pay_tel_" + CARRIERS[i]));
			boolean offered = "1".equals(intent.getStringExtra(CARRIERS[i] + "_pay_sale"));
			carrierBtns[i].setVisibility(offered ? View.VISIBLE : View.GONE);
			// Only the first offered carrier is pre-checked. For example, with mobile not offered
			// and unicom and chinanet offered, unicom is checked and chinanet stays unchecked.
			if (offered && !checked) {
				carrierBtns[i].setChecked(true);
				checked = true;
			}
		}
		pt_pay_money_spinner_val = (Spinner) findViewById(Helper.getResId(context, "pt_pay_money_spinner_val"));
		pt_pay_money_spinner_val.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, CARD_VALUES));
		((TextView) findViewById(Helper.getResId(context, "pt_pay_card_amount_confirm_txt"))).setText(intent.getStringExtra("pay_amount") + "元");
		pt_pay_telcard_no_edit = (EditText) findViewById(Helper.getResId(context, "pt_pay_telcard_no_edit"));
		pt_pay_telcard_password_edit = (EditText) findViewById(Helper.getResId(context, "pt_pay_telcard_password_edit"));

		findViewById(Helper.getResId(context, "pt_pay_card_return_game_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pay listener is optional on this path, so the 4005 callback is guarded
				// before leaving for the game.
				if (PTGameSDK.pay_callback_Listener != null) PTGameSDK.pay_callback_Listener.callback(4005, "返回游戏");
				UserToolUtil.returnToGame();
			}
		});

		findViewById(Helper.getResId(context, "pt_pay_card_ok_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String cardno = pt_pay_telcard_no_edit.getText().toString().trim();
		String cardpwd = pt_pay_telcard_password_edit.getText().toString().trim();
		// Both fields are trimmed first, so input of only spaces counts as empty and no request is
		// sent.
		if ("".equals(cardno) || "".equals(cardpwd)) {
			ToolUtil.toastShow("请输入充值卡卡号和密码", context);
			return;
		}
		// Walks to the index of the checked carrier button; this relies on onCreate having checked
		// one.
		int i = 0;
		while (!carrierBtns[i].isChecked()) {
			i++;
		}
		// 卡面额作为支付金额，商品价格不变
		Map<String, String> map = new HashMap<String, String>();
		map.put("cardno", cardno);
		map.put("cardpwd", cardpwd);
		map.put("paidu", intent.getStringExtra("paidu"));
		map.put("pay_id", intent.getStringExtra(CARRIERS[i] + "_pay_id"));
		map.put("pay_type", intent.getStringExtra(CARRIERS[i] + "_pay_type"));
		map.put("user_id", intent.getStringExtra("user_id"));
		// The cast holds because the adapter is backed by the CARD_VALUES strings, e.g. "50".
		map.put("pay_amount", (String) pt_pay_money_spinner_val.getSelectedItem());
		map.put("goodprices", intent.getStringExtra("goodprices"));
		PayServer payserver = new PayServer(context, share, map);
		// 与 PTPayMainActivity 相同：充值流程 "0"、"1" 用平台充值地址（t=12），游戏支付用 t=7
		if ("1".equals(comefrom) || "0".equals(comefrom)) {
			new CardPayTask().execute(payserver.getPtPayUrl(PTSDKCmd.HttpName));
		} else {
			new CardPayTask().execute(payserver.getPayServerUrl(PTSDKCmd.HttpName));
		}
	}

	/** 支付完成：流程 "0" 返回 1001，"1" 返回用户中心，"2" 返回游戏 */
	private void done() {
		if ("0".equals(comefrom)) {
			// Hands result code 1001 back to the caller and closes only this screen, unlike the
			// other two branches.
			setResult(1001);
			finish();
		} else if ("1".equals(comefrom)) {
			SysApplication.getInstance().exit();
			if (PTGameSDK.pay_callback_Listener != null) PTGameSDK.pay_callback_Listener.callback(4006, "返回用户中心");
			PTGameSDK.getInstance().returnGame("user");
		} else {
			PTGameSDK.pay_callback_Listener.callback(4005, "支付操作完成");
			UserToolUtil.returnToGame();
		}
	}

	/**
	 * A progress dialog is shown before the request, the HTTP fetch runs through
	 * JsonTool.getContent in the background, and the pay object is parsed on the main thread.
	 */
	private class CardPayTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			dialog = new UserHelp(PTTelCardPayActivity.this).creatDialog();
		}

		@Override
		protected String doInBackground(String... url) {
			LogUtil.i(TAG, "<--- cardPay_REQUEST: " + url[0]);
			return JsonTool.getContent(url[0]);
		}

		@Override
		protected void onPostExecute(String response) {
			LogUtil.i(TAG, "---> cardPay_RESPONSE: " + response);
			dialog.dismiss();
			try {
				// Expects {"pay":{"msg":...,"type":...}}. A null or malformed reply, or a missing
				// key, lands in the catch, which shows the generic error text and keeps this
				// screen open.
				JSONObject pay = new JSONObject(response).getJSONObject("pay");
				ToolUtil.toastShow(pay.getString("msg"), context);
				// Type "0" keeps this screen open after the message; any other value, e.g. "1",
				// finishes the flow through done().
				if (!"0".equals(pay.getString("type"))) {
					done();
				}
			} catch (Exception e) {
				ToolUtil.toastShow(getString(Helper.getResStr(context, "pt_catch_error_show_text")), context);
			}
		}
	}
}
