package com.pt.gamesdk.tools;

import android.util.Log;

/**
 * 日志输出，flag 为日志标识(取自 pt_print_locat)，加在每条日志前
 */
public class LogUtil {
	public static String flag = "";

	public static void i(String tag, String msg) {
		Log.i(tag, flag + " " + msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, flag + " " + msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, flag + " " + msg);
	}
}
