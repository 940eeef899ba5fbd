/*
 * Shows a payment page in a WebView for the order described by the launching Intent and by the
 * stored sign and user name, then reports back to the caller through result codes. onCreate reads
 * the inputs, binds the views, builds the message handler and the chrome client, and only then
 * calls showWeb, which builds the pay URL through PayServer and attaches the web clients. Web
 * callbacks set lastFlag, store the page cookie and post error messages to the handler. onKeyDown
 * reads lastFlag to decide whether the back key goes back in history, is swallowed, or closes the
 * page.
 */
package com.pt.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.server.PayServer;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过WebView来打开支付页面
 * 
 */
public class PTWebPayActivity extends Activity {

	private static final String TAG = "PTWebPayActivity";
	private WebView pt_pay_web_view;// 网页控件
	private Button pt_pay_return_to_game_btn;// 返回游戏
	private ProgressBar pt_pay_web_progress;// 进度条
	private TextView pt_pay_web_error;// 网页加载错误显示

	private TextView pt_head_text_val;// 标题
	/** 上下文对象 */
	private Context context = this;
	/** SharedPreferences */
	private SharedPreferences shared;
	/** 意图对象 */
	private Intent intent;

	/** 从哪个页面来 */
	private String comefrom;
	/** 充值方式 */
	private String paidu;
	private String sign;
	/** 支付渠道ID号 */
	private String pay_id;
	/** 支付的类型 */
	private String pay_type;
	/** 用户id */
	private String user_id;
	/** 获取用户名 */
	private String user_name;
	/** 商品价格 */
	private String pay_amount;
	/** 商品金额 */
	private String goodprices;
	/** 用于网页回调加载的变量 */
	private int webCount = 0;
	/** 服务器返回过来的订单 */
	private String order_id;
	/** 网站地址 */
	private String web_url;

	/**
	 * 判断是否最后一个页面
	 */
	private boolean lastFlag = false;
	/**
	 * 获取cookie
	 */
	private String cookieStr;
	/**
	 * Created in onCreate before showWeb, so onReceivedError and onProgressChanged always have a
	 * handler to post to.
	 */
	private Handler handler;

	private WebChromeClient webChromeClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(context, "pt_pay_web"));
		// Registering here lets the return button's SysApplication exit call close this page along
		// with the SDK's other registered activities.
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);
		// The sign and user name come from these preferences; every other order field comes from
		// the Intent extras.
		this.shared = getSharedPreferences("haoyu_fytx_user_info", Context.MODE_PRIVATE);
		this.intent = getIntent();
		this.pt_pay_web_view = (WebView) findViewById(Helper.getResId(context, "pt_pay_web_view"));

		this.comefrom = intent.getStringExtra("comefrom");
		this.paidu = intent.getStringExtra("paidu");
		// A missing sign reads as null, while a missing name reads as an empty string.
		this.sign = shared.getString("sign", null);
		this.pay_id = intent.getStringExtra("pay_id");
		this.pay_type = intent.getStringExtra("pay_type");
		this.user_id = intent.getStringExtra("user_id");
		this.user_name = shared.getString("name", "");
		this.pay_amount = intent.getStringExtra("pay_amount");
		this.goodprices = intent.getStringExtra("goodprices");

		// Must run before showWeb, which changes the visibility of pt_pay_web_error.
		getViewById();
		setOnClickListen();

		this.handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only 1002, sent from onReceivedError, changes the UI: the error text replaces the web view.
				switch (msg.what) {
				case 1002:
					pt_pay_web_view.setVisibility(View.GONE);
					pt_pay_web_error.setVisibility(View.VISIBLE);
					break;
				}
			}
		};

		// Built before showWeb, which attaches it to the WebView.
		webChromeClient = new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				LogUtil.e(TAG, "进度条改变：" + newProgress);
				if (100 == newProgress) {
					handler.sendEmptyMessage(1001);
				}
				// The Activity window progress scale runs from 0 to 10000, so the percentage is
				// multiplied by 100; for example, 45 becomes 4500.
				setProgress(newProgress * 100);
			}
		};

		showWeb();

	}

	/**
	 * 获取控件Id
	 */
	private void getViewById() {
		pt_head_text_val = (TextView) findViewById(Helper.getResId(context, "pt_head_text_val"));
		pt_head_text_val.setText(getString(Helper.getResStr(context, "pt_pay_money_btn_safe_pay")));
		pt_pay_return_to_game_btn = (Button) findViewById(Helper.getResId(context, "pt_pay_return_to_game_btn"));
		pt_pay_web_progress = (ProgressBar) findViewById(Helper.getResId(context, "pt_pay_web_progress"));
		pt_pay_web_progress.setVisibility(View.GONE);
		pt_pay_web_error = (TextView) findViewById(Helper.getResId(context, "pt_pay_web_error"));
	}

	/**
	 * 设置Btn点击事件
	 */
	private void setOnClickListen() {
		// The return button fires result code 4005 to the SDK pay listener if one is set, then
		// returns to the game and exits the registered activities.
		pt_pay_return_to_game_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (PTGameSDK.pay_callback_Listener != null) {
					PTGameSDK.pay_callback_Listener.callback(4005, "返回游戏");
				}
				PTGameSDK.getInstance().returnGame("game");
				SysApplication.getInstance().exit();
			}
		});
	}

	/**
	 * 显示网页
	 */
	@SuppressWarnings("deprecation")
	private void showWeb() {
		// Each call starts from a clean state, with the web view shown and the error text hidden.
		webCount = 0;
		pt_pay_web_error.setVisibility(View.GONE);
		pt_pay_web_view.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		// A comefrom of "0" or "1" marks the card path, which sends -1 placeholders for card
		// number and password along with paidu.
		if ("1".equals(this.comefrom) || "0".equals(this.comefrom)) {
			// 从点卡过来的，要传入点卡标示
			map.put("cardno", "-1");
			map.put("cardpwd", "-1");
			map.put("paidu", this.paidu);
		}
		map.put("pay_id", this.pay_id);
		map.put("user_id", this.user_id);
		map.put("pay_type", this.pay_type);
		map.put("pay_amount", this.pay_amount);
		map.put("goodprices", this.goodprices);
		// PayServer turns the map and the preferences into the pay URL, and comefrom picks which
		// of its two URL builders is used.
		PayServer payserver = new PayServer(context, shared, map);
		// comefrom=0或者1 证明是点卡过来的，要用到点卡支付地址
		if ("1".equals(this.comefrom) || "0".equals(this.comefrom)) {
			this.web_url = payserver.getPtPayUrl(PTSDKCmd.HttpName);
		} else {
			this.web_url = payserver.getPayServerUrl(PTSDKCmd.HttpName);
		}
		WebSettings wset = pt_pay_web_view.getSettings();
		ToolUtil.setWebSettings(wset, context);
		pt_pay_web_view.loadUrl(this.web_url); // 加载服务器下发的网址
		pt_pay_web_view.setWebChromeClient(webChromeClient);

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Web callbacks run on the UI thread and report to the activity through lastFlag,
		// cookieStr, setResult and the handler.
		pt_pay_web_view.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The URL is loaded into this WebView and true is returned, so links stay inside
				// the page instead of going to another app.
				view.loadUrl(url);
				// A URL containing "lastpage" or "errorpage" closes the page with result 1004; a
				// URL containing both just sets the same result twice.
				if (url.contains("lastpage")) {
					setResult(1004);
					finish();
				}
				if (url.contains("errorpage")) {
					setResult(1004);
					finish();
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				CookieManager cookieManager = CookieManager.getInstance();
				// Holds only the cookie of the latest finished page and is overwritten on each
				// page load.
				PTWebPayActivity.this.cookieStr = cookieManager.getCookie(url);
				// 日志中不输出cookie内容
				LogUtil.i(TAG, "获得cookie:" + (cookieStr != null ? "***" : "null"));
				LogUtil.i(TAG, "获得url:" + url);
				// Once the callback page has loaded, lastFlag stays true for the rest of this
				// activity, because nothing here sets it back to false.
				if (url.contains("call_back_url.jsp")) {
					lastFlag = true;
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Stops and blanks the failed page, then posts 1002 so the handler swaps the web
				// view for the error text on the UI thread.
				view.stopLoading();
				view.clearView();
				handler.sendEmptyMessage(1002);
			}

		});
	}

	/**
	 * 返回按钮 拦截返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Before the callback page, back moves through the web history while history remains.
			if (pt_pay_web_view.canGoBack() && lastFlag == false) {
				String url = pt_pay_web_view.getUrl();
				LogUtil.e(TAG, "将要访问URL：" + url);
				pt_pay_web_view.goBack();
				return true;
			} else if (lastFlag) {
				return true;
			} else {
				// With no history left, result 1003 is set and the default back handling closes
				// the activity.
				setResult(1003);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
