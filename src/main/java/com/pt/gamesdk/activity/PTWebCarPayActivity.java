/*
 * Shows a bank-card payment page in a WebView and turns the page's navigation into result codes.
 * onCreate reads the payment values from the Intent, and the name and sign from the
 * "haoyu_fytx_user_info" preferences. getViewById binds the views and also overwrites the static
 * PTSDKCmd.HTTPWEBZFBURL with a URL derived from HttpName, which showWeb then passes to PayServer
 * to build the page URL. A URL containing "lastpage" or "errorpage" ends the activity with 1006,
 * and one containing "otherpage" ends it with 1005. A load error sends message 1002 to the
 * handler, which swaps the WebView for an error text. The back key walks the page history until
 * the callback page has loaded, and after that it is swallowed.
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
import android.view.View.OnClickListener;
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
 * 网银支付
 *
 */
public class PTWebCarPayActivity extends Activity {

	private static final String TAG = "PTWebCarPayActivity";
	private Context context = this;
	private SharedPreferences shared;
	private Intent intent;
	
	private Button  pt_pay_return_to_game_btn;
	
	private  WebView pt_pay_web_view;
	private  ProgressBar pt_pay_web_progress;
	private  TextView pt_pay_web_error;
	
	private  WebChromeClient webChromeClient;
	/**
	 * These are Intent extras, except sign and user_name, which come from the preferences; an
	 * extra that is absent is null.
	 */
	private String paidu,sign,pay_id,user_id,pay_type,pay_amount,user_name,web_url,goodprices,comefrom;
	
	private TextView pt_head_text_val;
	
	/**
	 * Overwritten with the cookie string for each page that finishes loading.
	 */
	private String cookieStr;//获得cookie
	/**
	 * Set once a call_back_url.jsp page finishes loading and never reset; from then on onKeyDown
	 * swallows the back key.
	 */
	private boolean lastFlag=false;
	
	private int  webCount=0;
	private Handler handler;
	private String cardtype;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Helper.getLayoutId(context, "pt_pay_web"));
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);
		shared = this.getSharedPreferences(
				"haoyu_fytx_user_info", Context.MODE_PRIVATE);
		
		intent = this.getIntent();
		
		pt_pay_web_view =(WebView)this.findViewById(Helper.getResId(context, "pt_pay_web_view"));
		
		comefrom = intent.getStringExtra("comefrom");
		paidu = intent.getStringExtra("paidu");
		sign = shared.getString("sign", null);
		pay_id = intent.getStringExtra("pay_id");
		pay_type = intent.getStringExtra("pay_type");
		user_id = intent.getStringExtra("user_id");
		user_name = shared.getString("name", "");
		pay_amount = intent.getStringExtra("pay_amount");
		goodprices = intent.getStringExtra("goodprices");
		
		// The title is set after getViewById because that method writes the default "safe pay"
		// title; values other than "0" and "1" keep that default.
		cardtype=intent.getStringExtra("cardtype");//0.储蓄卡    1.信用卡
		this.getViewById();
		setOnClickListen();
		//根据cardtype改变头标题的值
		if("0".equals(cardtype)){
			pt_head_text_val.setText("储蓄卡支付");
		}
		if("1".equals(cardtype)){
			pt_head_text_val.setText("信用卡支付");
		}
		// Message 1002 comes from onReceivedError; the view switch happens in this handler on the
		// main thread.
		handler =new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 1002:
					pt_pay_web_view.setVisibility(View.GONE);
					pt_pay_web_error.setVisibility(View.VISIBLE);
					break;
				}
			}
		};
		webChromeClient=new  WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				LogUtil.e(TAG,"进度条改变："+newProgress);
				// Activity.setProgress takes 0–10000 while newProgress is 0–100, so 50 becomes
				// 5000.
				PTWebCarPayActivity.this.setProgress(newProgress * 100);
			}
			
			
		};
		// Called last because it installs webChromeClient and relies on handler, which are both
		// created above.
		showWeb();
		
	}

	
	
	
	private void getViewById() {
		pt_head_text_val = (TextView) findViewById(Helper.getResId(context,
				"pt_head_text_val"));
		pt_head_text_val.setText(this.getString(Helper.getResStr(context,
				"pt_pay_money_btn_safe_pay")));
		pt_pay_return_to_game_btn =(Button)findViewById(Helper.getResId(context, "pt_pay_return_to_game_btn"));
		
		pt_pay_web_progress=(ProgressBar)this.findViewById(Helper.getResId(context, "pt_pay_web_progress"));
		pt_pay_web_progress.setVisibility(View.GONE);
		
		pt_pay_web_error =(TextView)this.findViewById(Helper.getResId(context, "pt_pay_web_error"));
		// Example: an HttpName of "<prefix>gamesdk/api" gives "<prefix>gamesdk/paychannellist"; if
		// "gamesdk" is absent, the value is "".
		PTSDKCmd.HTTPWEBZFBURL = getSubUrl("gamesdk/paychannellist");
		LogUtil.e(TAG, "银行卡URL："+PTSDKCmd.HTTPWEBZFBURL);
	}

	
	private void setOnClickListen() {
		pt_pay_return_to_game_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports 4005 to the game's pay callback if one is registered, then returns to
				// the game and closes the activities registered with SysApplication.
				if (PTGameSDK.pay_callback_Listener != null) {
					PTGameSDK.pay_callback_Listener.callback(
							4005, "返回游戏");
				}
				PTGameSDK.getInstance().returnGame("game");	
				SysApplication.getInstance().exit();
			}
		});
	}
	
	private void showWeb() {
		webCount=0;
		pt_pay_web_error.setVisibility(View.GONE);
		pt_pay_web_view.setVisibility(View.VISIBLE);
		
	
		Map<String, String> map = new HashMap<String, String>();
		// For comefrom "0" or "1", placeholder card values of "-1" and paidu are added and
		// getPtPayUrl is used; any other comefrom uses getPayServerUrl without these three keys.
		if("1".equals(comefrom)||"0".equals(comefrom)){
			 map.put("cardno", "-1");
		        map.put("cardpwd", "-1");
		        map.put("paidu", paidu);
		}
		map.put("pay_id", pay_id);
		map.put("user_id", user_id);
		map.put("pay_type", pay_type);
		map.put("pay_amount", pay_amount);
		map.put("goodprices", goodprices);

		PayServer payserver = new PayServer(context, shared, map);
        if("1".equals(comefrom)||"0".equals(comefrom)){
        	 web_url = payserver.getPtPayUrl(PTSDKCmd.HTTPWEBZFBURL);
		} else{
			web_url = payserver.getPayServerUrl(PTSDKCmd.HTTPWEBZFBURL);
		}
        // A missing cardtype extra is appended as "cardtype=null".
        web_url =web_url +"&cardtype="+ cardtype + "";
 
		LogUtil.i(TAG, "网页银行URL:" + web_url);
		WebSettings wset = pt_pay_web_view.getSettings();
		ToolUtil.setWebSettings(wset, context);
		pt_pay_web_view.loadUrl(web_url);
		pt_pay_web_view.setWebChromeClient(webChromeClient);
		CookieManager.getInstance().setAcceptCookie(true);
		pt_pay_web_view.setWebViewClient(new WebViewClient() {
			
			

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView and true is returned, so the system
				// never opens it elsewhere. The marker checks still finish the activity after
				// starting that load.
				view.loadUrl(url);
				if(url.contains("lastpage")||url.contains("errorpage")){
					PTWebCarPayActivity.this.setResult(1006);
					PTWebCarPayActivity.this.finish();
				}
				// A URL matching both checks calls setResult twice; the later 1005 is the one
				// delivered.
				if(url.contains("otherpage")){
					PTWebCarPayActivity.this.setResult(1005);
					PTWebCarPayActivity.this.finish();

				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				
				CookieManager cookieManager = CookieManager.getInstance();
				cookieStr = cookieManager.getCookie(url);
				LogUtil.i(TAG, "获得cookie");
				LogUtil.i(TAG, "获得url:" + url);
				// Reaching this page marks the payment flow as done for the back key.
				if(url.contains("call_back_url.jsp")){
					lastFlag=true;
				}
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The page is stopped and cleared before the handler hides the WebView and shows
				// the error text.
				view.stopLoading();
				view.clearView();
				handler.sendEmptyMessage(1002);
			}
			
		});
	}


	/**根据HttpName地址截取需要获取的URL
	 * @return HttpName中"gamesdk"之前的前缀加上path，出错时为空字符串
	 */
	private String getSubUrl (String path){
		String url ="";
		String httpName =PTSDKCmd.HttpName;
		try {
			// If "gamesdk" is missing, lastIndexOf returns -1 and substring throws; a null
			// HttpName throws too. Both exceptions are caught, so the method returns "".
			String forward = httpName.substring(0,httpName.lastIndexOf("gamesdk"));
			LogUtil.i(TAG, "获得前缀:"+forward); 
			
			url = forward+path;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Defaults to true, so the event is consumed unless a branch hands it to the superclass.
		boolean handled = true;
		//按返回键回退出
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// History navigation is allowed only before the callback page has loaded.
			if (pt_pay_web_view.canGoBack()&&!lastFlag) {
				String url=pt_pay_web_view.getUrl();
				LogUtil.e(TAG,"将要访问URL："+url);
				pt_pay_web_view.goBack();
			
			}else if(lastFlag){
				// 已到结果页，拦截返回键
			}else {
				// Sets result 1005, then lets the default back handling close the activity.
				setResult(1005);
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
