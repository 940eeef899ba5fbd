/*
 * Web page for the product list: reuses WebHelpServer's loading with GetMenuServer.PRODUCTS_URL
 * and adds a download listener. Each download the page starts is handed to DownloadService with
 * its URL and a file name guessed from the URL, Content-Disposition and MIME type.
 */
package com.pt.gamesdk.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 产品介绍网页：与帮助中心相同地加载 GetMenuServer.PRODUCTS_URL，网页中的下载交给DownloadService
 */
public class WebProductsServer extends WebHelpServer {
	private Activity activity;
	private WebView webview;

	public WebProductsServer(Activity activity, WebView webview, Handler handler) {
		super(activity, webview, handler, GetMenuServer.PRODUCTS_URL);
		this.activity = activity;
		this.webview = webview;
	}

	@Override
	public void productWeb(ProgressBar pro, TextView tv) {
		// The parent sets up the page first; the listener is attached only once productWeb has
		// run.
		super.productWeb(pro, tv);
		//下载游戏安装包
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(activity, DownloadService.class);
				intent.putExtra("url", url);
				// URLUtil.guessFileName falls back to the URL's last path segment when
				// Content-Disposition gives no name.
				intent.putExtra("apkName", URLUtil.guessFileName(url, contentDisposition, mimetype));
				activity.startService(intent);
			}
		});
	}
}
