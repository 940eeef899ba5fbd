package com.pt.gamesdk.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 无标题的对话框，内容由调用者 setContentView 设置
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
