package com.pt.gamesdk.server;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebProductsServer {
	public WebProductsServer(Activity activity, WebView webview, Handler handler) {
	}

	public void productWeb(ProgressBar pro, TextView tv) {
	}
}
