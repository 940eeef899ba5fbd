/*
 * Runs SQL against a SQLite database on top of DataBaseHelper. Each method opens the database,
 * runs one statement and closes it again, so the dataBase field holds a handle only during a call.
 * creatDataBase runs DDL on the file at the constructor's path, getListMap turns a query into row
 * maps, and updateDate runs a write statement and reports whether it ran.
 */
package com.pt.gamesdk.help;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pt.gamesdk.tools.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBServerTool extends DataBaseHelper{
	 private static final String TAG = "DBServerTool";
	 private SQLiteDatabase dataBase;
	 /**
	  * Path given to the constructor; creatDataBase opens the database file at this path directly.
	  */
	 private String DBPATH;
	 private Context context;
	 
	public DBServerTool(Context pContext,String pDATABASE_NAME) {
		super(pContext,pDATABASE_NAME);	
		this.DBPATH = pDATABASE_NAME;
		this.context = pContext;
    }
	/**
	 * 创建新表
	 */
	public void  creatDataBase(String pSQL){
		try {
			dataBase = getWritableDatabase();
			LogUtil.i(TAG, "创建数据库路径:"+DBPATH);
			// Replaces the helper's handle with one opened at DBPATH, creating the file if absent,
			// so pSQL runs against that file.
			dataBase = SQLiteDatabase.openOrCreateDatabase(DBPATH, null);
			dataBase.execSQL(pSQL);
			dataBase.close();
		} catch (Exception lE) {
			lE.printStackTrace();
			if(dataBase != null){
				dataBase.close();
			}
		}

	}
	/**
	 * 获取list map返回集合
	 * @param context
	 * @param lSql
	 * @param paramars
	 * @return 查询结果，出错时可能为null
	 */
	public List<HashMap<String,Object>> getListMap(final Context context,String lSql,String[] paramars){
		dataBase = getWritableDatabase();
		List<HashMap<String,Object>> result = null;
		Cursor cur = null;
		try {
			LogUtil.i(TAG, "开始查询");
			cur = dataBase.rawQuery(lSql,paramars);
			if(cur != null) {
				int count = cur.getCount();
				LogUtil.i(TAG, "有多少条记录："+count);
				int len  = cur.getColumnCount();
				result = new ArrayList<HashMap<String,Object>>();
				
				// Each row becomes a map from lower-cased column name to the column read as a
				// String; a query with no rows gives an empty list, while an exception before the
				// list is built leaves null.
				if(cur.moveToFirst()){
					do{
						HashMap<String, Object> map = new HashMap<String, Object>();
						for(int i=0;i<len;i++){
							String hkey  = cur.getColumnName(i).toLowerCase();
							String hval = cur.getString(i);
							map.put(hkey, hval);
							LogUtil.i(TAG, "打出查到项和对应信息："+hkey+"======="+hval);
						}
						result.add(map);
					}while(cur.moveToNext());
				}
					
				
			}else{
				LogUtil.i(TAG, "没有记录");
			}
		} catch (Exception e) {
			LogUtil.i(TAG, "查询本地错误："+e.getMessage());
		}finally{
			if(cur != null){
				cur.close();
			}
			// The handle is closed and nulled after every query, so each call reopens the database
			// through getWritableDatabase.
			if(dataBase != null){
				dataBase.close();
				dataBase = null;
				LogUtil.i(TAG, "关闭数据库");
			}

		}
		
		return result;
	}
	/**
	 * 执行更新语句（如INSERT OR REPLACE）
	 * @param context
	 * @param pSql
	 * @param paramars
	 * @return 是否执行成功
	 */
	public boolean  updateDate(final Context context,String pSql,String[] paramars){
		boolean flag = false;
		dataBase = getWritableDatabase();
		 
			try {
				 LogUtil.i(TAG, "开始执行");
				 dataBase.execSQL(pSql,paramars);
				 // Reached only when execSQL did not throw, so true means the statement ran.
				 flag = true;
			} catch (Exception e) {			
				LogUtil.i(TAG, "更新本地DB错误："+e.getMessage());
			}finally{
				if(dataBase != null){
					dataBase.close();
					dataBase = null;
					LogUtil.i(TAG, "关闭数据库");
				}
			}
			LogUtil.i(TAG, "执行结果："+flag);
		return flag;
	}
	
	
}
