package com.pt.gamesdk.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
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

/**
 * 产品介绍网页：加载到传入的WebView，出错时通过handler通知，网页中的下载交给DownloadService
 */
public class WebProductsServer {
	private static final String TAG="WebProductsServer";
	private Context context;
	private Activity activity;
	private WebView pt_user_products_web_view;
	private SharedPreferences share;
	private String web_url;
	private Handler handler;

	public WebProductsServer(Activity activity,WebView webview,Handler handler) {
		this.context = activity;
		this.activity = activity;
		share = UserToolUtil.getShare(context);
		pt_user_products_web_view = webview;
		this.handler = handler;
		web_url = GetMenuServer.PRODUCTS_URL;
		web_url += "/?username=" + share.getString("name", "");
		web_url += "&gameid=" + PTGameSDK.gameId;
		web_url += "&os=android";
		LogUtil.e(TAG, "产品URL："+web_url);
		PTGetUserInfoActivity.FIRSTURL = web_url;
	}

	public void productWeb(ProgressBar pro,TextView tv) {
		pro.setVisibility(View.GONE);
		tv.setVisibility(View.GONE);

		WebSettings webset = pt_user_products_web_view.getSettings();
		ToolUtil.setWebSettings(webset, context);
		webset.setCacheMode(WebSettings.LOAD_NO_CACHE);
		CookieManager.getInstance().setAcceptCookie(true);
		pt_user_products_web_view.loadUrl(web_url);
		pt_user_products_web_view.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				activity.setProgress(newProgress*100);
			}
		});
		pt_user_products_web_view.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.stopLoading();
				view.clearView();
				handler.sendEmptyMessage(2001);
			}
		});
		//下载游戏安装包
		pt_user_products_web_view.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(context, DownloadService.class);
				intent.putExtra("url", url);
				intent.putExtra("apkName", URLUtil.guessFileName(url, contentDisposition, mimetype));
				context.startService(intent);
			}
		});
	}
}
