/*
 * Keeps two copies of the device's account history and converts between them. Each successful
 * login is written as a row, keyed by name, to a SQLite file under
 * UserToolUtil.getSDPath("ldata"). The account names are also stored in the shared preferences as
 * a Base64 string of a serialized ArrayList. initDataFromDB rebuilds the preference copy from the
 * database when that list is empty; updateLoginData and getLoginRecords create the table if needed
 * before use.
 */
package com.pt.gamesdk.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.pt.gamesdk.help.DBServerTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本机登录过的账号记录：存于外部存储的SQLite文件，游戏重装后仍可找回
 */
public class LoginRecordServer {
	private static final String TAG = "LoginRecordServer";
	/**
	 * The path is computed once, when the class loads.
	 */
	private static final String DBPATH = UserToolUtil.getSDPath("ldata") + "llogin.db";
	/**
	 * name is the primary key, so each account has at most one row.
	 */
	private static final String CREATE_LOGIN_TAB = "create table if not exists [llogin] ([name] varchar2 not null,"
			+ " [pwd] varchar2, [logintime] varchar2, [gamename] varchar2, constraint [] primary key ([name]));";
	/** 账号列表在登录信息中的键：Base64编码的序列化 ArrayList&lt;String&gt; */
	public static final String USER_LIST_KEY = "haoyu_user_info";

	/**
	 * 新增或刷新一条登录记录
	 */
	public static void updateLoginData(Context context, String name, String pwd, String loginTime,
			String gameName) {
		DBServerTool dbs = new DBServerTool(context, DBPATH);
		dbs.creatDataBase(CREATE_LOGIN_TAB);
		// replace into drops any row with the same name and inserts the new one, so a repeat login
		// refreshes pwd, time and game instead of adding a row. A null game name is stored as the
		// empty string.
		boolean flag = dbs.updateDate(context,
				"replace into llogin (name,pwd,logintime,gamename) values (?,?,?,?)",
				new String[] { name, pwd, loginTime, gameName == null ? "" : gameName });
		LogUtil.i(TAG, "保存登录记录：" + name + " " + flag);
	}

	/**
	 * 全部登录记录，最近登录的在前；每条含 name、pwd、logintime、gamename
	 */
	public static List<HashMap<String, Object>> getLoginRecords(Context context) {
		DBServerTool dbs = new DBServerTool(context, DBPATH);
		dbs.creatDataBase(CREATE_LOGIN_TAB);
		// Sorting the text logintime gives newest first because its fields are fixed width. A null
		// query result becomes an empty list so callers can iterate without a check.
		List<HashMap<String, Object>> list = dbs.getListMap(context,
				"select name,pwd,logintime,gamename from llogin order by logintime desc", null);
		return list == null ? new ArrayList<HashMap<String, Object>>() : list;
	}

	/** 删除一条登录记录 */
	public static void deleteLoginData(Context context, String name) {
		new DBServerTool(context, DBPATH).updateDate(context, "delete from llogin where name = ?", new String[] { name });
	}

	/**
	 * 登录信息中没有账号列表时，从本地记录恢复账号列表、各账号密码和最近登录的账号
	 */
	public static void initDataFromDB(SharedPreferences share, Context context) {
		// A non-empty list means the preferences already hold the accounts, so the database is not
		// read.
		if (!getUserList(share).isEmpty()) {
			return;
		}
		List<HashMap<String, Object>> records = getLoginRecords(context);
		if (records.isEmpty()) {
			return;
		}
		ArrayList<String> names = new ArrayList<String>();
		SharedPreferences.Editor editor = share.edit();
		for (HashMap<String, Object> record : records) {
			String name = (String) record.get("name");
			names.add(name);
			editor.putString(name + "_pwd", (String) record.get("pwd"));
		}
		// The remembered account is filled only when none exists; it becomes the first record, the
		// most recent login, together with that record's password.
		if (share.getString("name", null) == null) {
			editor.putString("name", names.get(0));
			editor.putString("password", (String) records.get(0).get("pwd"));
		}
		// Per-account passwords and the remembered account are committed here, before saveUserList
		// commits the name list separately.
		editor.commit();
		saveUserList(share, names);
		LogUtil.i(TAG, "从本地记录恢复账号：" + names.size());
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<String> getUserList(SharedPreferences share) {
		String base = share.getString(USER_LIST_KEY, "");
		// An absent key reads as the empty string, which means an empty list.
		if (base.length() == 0) {
			return new ArrayList<String>();
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(Base64.decode(base, Base64.DEFAULT)));
			ArrayList<String> list = (ArrayList<String>) ois.readObject();
			ois.close();
			return list;
		} catch (Exception e) {
			LogUtil.e(TAG, "读取账号列表异常：" + e.getMessage());
			return new ArrayList<String>();
		}
	}

	public static void saveUserList(SharedPreferences share, ArrayList<String> list) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(list);
			oos.close();
			// Encoded with Base64.DEFAULT, the same flag getUserList decodes with, so the round
			// trip matches.
			share.edit().putString(USER_LIST_KEY, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT))
					.commit();
		} catch (Exception e) {
			LogUtil.e(TAG, "保存账号列表异常：" + e.getMessage());
		}
	}
}
