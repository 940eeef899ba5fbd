/*
 * Lets the player pick or type a grape count and shows the price as they type, at 10 grapes per
 * yuan. On confirm it stores the price and count in the shared preferences and opens
 * PTPayMainActivity for a result. The TextWatcher and the submit button both go through price(),
 * so the shown price and the submitted price follow the same validation.
 */
package com.pt.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.math.BigDecimal;

/**
 * 葡萄充值：选择或输入葡萄数量，10个葡萄1元，确认后进入支付方式选择。
 * grape_type "0" 从游戏进入，"1" 从用户中心进入，作为 comefrom 传给 PTPayMainActivity
 */
public class PTRechargeActivity extends Activity {

	/** 快捷按钮与对应的葡萄数量 */
	private static final String[] AMOUNTS = { "one_hun", "100", "two_hun", "200", "three_hun", "300",
			"five_hun", "500", "one_thou", "1000", "two_thou", "2000" };
	private Context context = this;
	private SharedPreferences share;
	private EditText pt_recharge_input_amount_edit;
	private TextView pt_user_recharge_amount;
	private String grape_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(context, "pt_user_recharge"));
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);
		share = UserToolUtil.getShare(context);
		grape_type = getIntent().getStringExtra("grape_type");
		// A missing balance extra is shown as 0.
		String balance = getIntent().getStringExtra("balance");

		((TextView) findViewById(Helper.getResId(context, "pt_user_recharge_username_val"))).setText(share.getString("name", ""));
		((TextView) findViewById(Helper.getResId(context, "pt_user_recharge_lest_count"))).setText(balance == null ? "0" : balance);
		pt_user_recharge_amount = (TextView) findViewById(Helper.getResId(context, "pt_user_recharge_amount"));
		pt_recharge_input_amount_edit = (EditText) findViewById(Helper.getResId(context, "pt_recharge_input_amount_edit"));
		pt_recharge_input_amount_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clears the price text when the count is invalid.
				String price = price();
				pt_user_recharge_amount.setText(price == null ? "" : price + "元");
			}
		});

		// AMOUNTS is read in pairs: entry i is the button-name part and entry i+1 is the count.
		// For example, pt_recharge_one_hun_btn fills 100. The array length must stay even.
		for (int i = 0; i < AMOUNTS.length; i += 2) {
			final String grapes = AMOUNTS[i + 1];
			findViewById(Helper.getResId(context, "pt_recharge_" + AMOUNTS[i] + "_btn")).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Setting the text fires the watcher, so the price updates as well.
					pt_recharge_input_amount_edit.setText(grapes);
				}
			});
		}

		findViewById(Helper.getResId(context, "pt_user_recharge_sub_btn")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String price = price();
				// Validates again at submit time. The ptbVal stored next is the trimmed count that
				// price() has just accepted.
				if (price == null) {
					ToolUtil.toastShow(getString(Helper.getResStr(context, "pt_user_recharge_show_msg")), context);
					return;
				}
				// PTPayMainActivity 读取 pay_amount、goodprices，PayServer 读取 ptbVal（购买的葡萄数）
				share.edit().putString("pay_amount", price).putString("goodprices", price)
						.putString("ptbVal", pt_recharge_input_amount_edit.getText().toString().trim())
						.putString("isptb", "0").commit();
				Intent intent = new Intent(context, PTPayMainActivity.class);
				intent.putExtra("comefrom", grape_type);
				intent.putExtra("paidu", "0");
				// Request code 1 is not checked in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
	}

	/** 所填葡萄数量的价格（元），数量无效时为null */
	private String price() {
		String grapes = pt_recharge_input_amount_edit.getText().toString().trim();
		// Accepts 1 to 7 digits with no leading zero, which is 1 to 9999999 grapes. Zero, signs,
		// decimals and inner spaces all fail.
		if (!grapes.matches("[1-9]\\d{0,6}")) {
			return null;
		}
		// Divides the count by 10: 15 gives 1.5, and 1000 gives 100.0, which stripTrailingZeros
		// turns into 1E+2 and toPlainString prints as 100.
		return new BigDecimal(grapes).movePointLeft(1).stripTrailingZeros().toPlainString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001：支付流程已结束，返回游戏
		if (1001 == resultCode) {
			// Any other result code leaves this screen open so the player can try again.
			UserToolUtil.returnToGame();
		}
	}
}
