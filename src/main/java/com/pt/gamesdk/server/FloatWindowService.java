/*
 * Service that keeps a floating button above other windows while it runs. onCreate inflates
 * pt_float, wires its button to PTGameSDK.returnGame("user") and adds the view to the
 * WindowManager at the top-left. onDestroy removes that same view before the service ends.
 */
package com.pt.gamesdk.server;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.Helper;

/**
 * 浮点球：悬浮在游戏之上的按钮，点击打开个人中心，服务停止时移除
 */
public class FloatWindowService extends Service {

	private WindowManager windowManager;
	private View floatView;

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		floatView = LayoutInflater.from(this).inflate(Helper.getLayoutId(this, "pt_float"), null);
		floatView.findViewById(Helper.getResId(this, "pt_float_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PTGameSDK.getInstance().returnGame("user");
			}
		});
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		windowManager.addView(floatView, params);
	}

	@Override
	public void onDestroy() {
		windowManager.removeView(floatView);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started and stopped.
		return null;
	}
}
