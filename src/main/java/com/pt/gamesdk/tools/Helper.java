package com.pt.gamesdk.tools;

import android.content.Context;

/**
 * 按名称查找当前应用包中的资源ID
 */
public class Helper {

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getResId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getResStr(Context context, String name) {
		return getId(context, name, "string");
	}

	public static int getResDraw(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getResStyle(Context context, String name) {
		return getId(context, name, "style");
	}
}
