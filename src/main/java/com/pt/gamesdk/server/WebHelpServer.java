/*
 * Opens a help web page in a given WebView, with the user name and game id added to the URL. The
 * constructor builds the URL and publishes it to PTGetUserInfoActivity. productWeb then configures
 * and loads the view, mirrors load progress on the activity, and reports load errors to the
 * handler as code 2001.
 */
package com.pt.gamesdk.server;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.activity.PTGetUserInfoActivity;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

public class WebHelpServer {
	private static final String TAG="WebHelpServer";
	private Context context;
	private Activity activity;
	private WebView pt_user_products_web_view;
	private SharedPreferences share;
	private ProgressBar progress;
	private TextView textView;
	private String web_url;
	private Handler handler;

	public WebHelpServer(Activity activity,WebView webview,Handler handler) {
		// Uses the help address from GetMenuServer as the base.
		this(activity, webview, handler, GetMenuServer.HELP_URL);
	}

	/** 以 baseUrl 为首页地址，产品介绍页(WebProductsServer)同样加载 */
	protected WebHelpServer(Activity activity,WebView webview,Handler handler,String baseUrl) {
		this.context = activity;
		this.activity = activity;
		share = UserToolUtil.getShare(context);
		pt_user_products_web_view = webview;
		this.handler = handler;
		web_url = baseUrl;
		// Builds base + "/?username=<encoded name>&gameid=<id>&os=android"; with no stored name,
		// username is the encoding of an empty string.
		web_url += "/?username=" + ToolUtil.getURLEncoder(share.getString("name", ""));
		web_url += "&gameid=" + PTGameSDK.gameId;
		web_url += "&os=android";	
		LogUtil.e(TAG, "帮助URL："+web_url);
		// Stored in a static field of PTGetUserInfoActivity, so the last server built decides its
		// value.
		PTGetUserInfoActivity.FIRSTURL = web_url;
	}

	public void productWeb(ProgressBar pro,TextView tv) {

		textView = tv;
		progress = pro;
		// Both views are hidden here and are not shown again by this class.
		progress.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
		 
		WebSettings webset = pt_user_products_web_view.getSettings();
		ToolUtil.setWebSettings(webset, context);
		// Caching is turned off, so each visit fetches the page again.
		webset.setCacheMode(WebSettings.LOAD_NO_CACHE);
		CookieManager.getInstance().setAcceptCookie(true);
		pt_user_products_web_view.loadUrl(web_url);
		pt_user_products_web_view.setWebChromeClient(new WebChromeClient(){
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			LogUtil.e(TAG, "进度条改变："+newProgress);
			// WebView reports 0 to 100 and Activity.setProgress expects 0 to 10000, so 100 becomes
			// 10000.
			activity.setProgress(newProgress*100);
		}
		});
		pt_user_products_web_view.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens in this same view instead of an outside browser; returning true
				// marks it as handled.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view,  int errorCode,  String description,  String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Stops the load and blanks the view before sending 2001 to the handler.
				view.stopLoading();  
				view.clearView(); 
				handler.sendEmptyMessage(2001);
				
			}
		});
		
	}
}
