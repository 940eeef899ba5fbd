/*
 * Keeps one URL per app package in a SQLite table named ldns, using DBServerTool for reads and
 * writes. updateDnsServerUrl makes sure the table exists and then writes the package's row,
 * replacing any earlier one. getDnsServerUrl looks the package up and falls back to an empty
 * string.
 */
package com.pt.gamesdk.server;

import android.content.Context;

import com.pt.gamesdk.help.DBServerTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.util.HashMap;
import java.util.List;

public class DNSServer {
	private static final String TAG = "DNSServer";
	private static String DBPATH = UserToolUtil.getSDPath("ldata")+"ldns.db";
	/**
	 * name is the primary key, so the replace statement below overwrites a package's row instead
	 * of adding a second one.
	 */
	private static String CREATE_SER_TAB = "create table if not exists ["+"ldns"+"] ([name] varchar2 not null, [val] varchar2 not null"+

			",constraint [] primary key ([name])"+
			");";
	/**
	 * 查询URL数据表是否有此app的URL记录
	 * @return 记录的URL，没有则为空字符串
	 */
	public static String getDnsServerUrl(Context context, String pPackName){
		String serUrl = "";

		String sql = "select val from ldns where 1=1 and name=?";
		try{
			DBServerTool dbs = new DBServerTool(context,DBPATH);
			List<HashMap<String,Object>> dataList = dbs.getListMap(context, sql, new String[]{pPackName});
			// getListMap returns null on a query error, for example before the table exists, which
			// leaves the empty string; only the first row is read.
			if(dataList!=null&&dataList.size()>0){
				serUrl = dataList.get(0).get("val").toString();
			}
		}catch(Exception e){
			LogUtil.i(TAG, "查询本地错误："+e.getMessage());		
		}
		return serUrl;
	}
	
	/**
	 * 更新URL数据表中此app的URL记录
	 */
	public static void updateDnsServerUrl(Context context,String pPackName,String pUrl){
		String upsql = "replace into ldns (name,val) values (?,?)";
		//保存httpURL到本地数据库
		DBServerTool dbs = new DBServerTool(context, DBPATH);
		// The create statement uses if not exists, so calling it before every write leaves an
		// existing table and its rows alone.
		dbs.creatDataBase(CREATE_SER_TAB);//已创建好则不生效
		try {
			boolean flag = dbs.updateDate(context, upsql, new String[]{pPackName,pUrl});
			LogUtil.i(TAG, "更新httpURL结果："+flag);
		} catch (Exception e) {
			LogUtil.e(TAG, "更新httpURL异常："+e.getMessage());
		}
	}


}
