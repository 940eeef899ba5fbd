/*
 * Fetches the SDK's menu configuration from the server and publishes it through static fields that
 * other code reads. setShowMenu posts the parameters from getMenuMap on a new background thread
 * and keeps the reply in msgStr. getMenuListInfo then walks the reply's "menu" array and fills the
 * static name, URL and visibility fields for each menuid. setShowMenu returns before the request
 * finishes, so readers see the defaults (GONE, null) until the thread has parsed a reply.
 */
package com.pt.gamesdk.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTConstantUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.UserToolUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMenuServer {

    private static final String TAG = "GetMenuServer";

    private Context context;
    private SharedPreferences share;
    /**
     * Raw reply from the last request; the background thread writes it and then reads it back in
     * getMenuListInfo on that same thread.
     */
    private String msgStr;



	/**
	 * Display names for each menu entry, shared by every instance; each is set only when its
	 * menuid appears in the reply, and otherwise keeps its earlier value.
	 */
	public static String USER_NAME;
	public static String PRODUCTS_NAME;
	public static String GIFT_NAME;
	public static String HELP_NAME;
	public static String FORUM_NAME;
	public static String STRATEGY_NAME;

	/**
	 * Only the products, gift, help and strategy entries carry a URL; the account and bbs entries
	 * set only a name and a visibility.
	 */
	public static String PRODUCTS_URL;
	public static String GIFT_URL;
	public static String HELP_URL;
	public static String FORUM_URL;
	public static String STRATEGY_URL;

	/**
	 * Every item starts as GONE, so menu items stay hidden until a parsed reply sets them.
	 */
	public static int USER_SHOW = View.GONE;
    public static int GIFT_SHOW = View.GONE;
    public static int HELP_SHOW = View.GONE;
    public static int PRODUCTS_SHOW = View.GONE;
    public static int FORUM_SHOW = View.GONE;
    public static int STRATEGY_SHOW = View.GONE;


    public GetMenuServer(Context context) {
        this.context = context;
        share = UserToolUtil.getShare(context);
    }

    /**
     * The request runs fire-and-forget: the background thread logs any network or parsing error,
     * and nothing is reported to the caller.
     */
    public void setShowMenu() {
        new Thread() {
            @Override
            public void run() {
                try {
                    msgStr = JsonTool.getContentByPost(PTSDKCmd.HttpName, getMenuMap());
                    LogUtil.e(TAG, "菜单json:" + msgStr);
                    getMenuListInfo();
                } catch (Exception e) {
                    LogUtil.e(TAG, "获取菜单JSON异常:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }.start();
    }

	private void getMenuListInfo(){
		try {
			// A null or empty reply skips parsing entirely; a reply without a "menu" array throws
			// JSONException, which the outer catch logs.
			if(!UserToolUtil.isNullOrEmpty(msgStr)) {
				JSONObject json = new JSONObject(msgStr);
				JSONArray jsonList  = json.getJSONArray("menu");
				if (!(UserToolUtil.isNullOrEmpty(jsonList.toString()))) {
					JSONObject job;
					int len = jsonList.length();
					for (int i = 0; i < len; i++) {
						// Each entry has its own try, so a malformed entry is logged and skipped
						// while later entries still apply.
						try {
							job = jsonList.getJSONObject(i);
							// The result is discarded, but getInt still throws when "orederid" is
							// absent or not numeric, and that skips the whole entry.
							job.getInt("orederid");
							String url = job.getString("url");
							String menuname = job.getString("menuname");
							String menuid= job.getString("menuid");
							String nullity=job.getString("nullity");

							// Each matching entry first resets its item to GONE and shows it only
							// when nullity is the string "0"; for example, nullity "1" hides the
							// forum. A duplicate menuid later in the array overwrites the earlier
							// one.
							if ("bbs".equals(menuid)) {
								FORUM_SHOW=View.GONE;
								if ("0".equals(nullity)) {
									FORUM_SHOW=View.VISIBLE;
								}
								FORUM_NAME = menuname;
							}

							if ("choice".equals(menuid)) {
								PRODUCTS_SHOW=View.GONE;
								if ("0".equals(nullity)) {
									PRODUCTS_SHOW=View.VISIBLE;
								}
								PRODUCTS_NAME = menuname;
								PRODUCTS_URL=url;
							}

							if ("help".equals(menuid)) {
								HELP_SHOW=View.GONE;
								if ("0".equals(nullity)) {
									HELP_SHOW=View.VISIBLE;
								}
								HELP_NAME = menuname;
								HELP_URL=url;
							}

							if ("strategy".equals(menuid)) {
								STRATEGY_SHOW=View.GONE;
								if ("0".equals(nullity)) {
									STRATEGY_SHOW=View.VISIBLE;
								}
								STRATEGY_NAME = menuname;
								STRATEGY_URL=url;
							}

							if ("account".equals(menuid)) {
								USER_SHOW=View.GONE;
								if ("0".equals(nullity)) {
									USER_SHOW=View.VISIBLE;
								}
								USER_NAME = menuname;
							}

							if ("gift".equals(menuid)) {
								GIFT_SHOW=View.GONE;
								if ("0".equals(nullity)) {
									GIFT_SHOW=View.VISIBLE;
								}
								GIFT_NAME = menuname;
								GIFT_URL=url;
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e(TAG,"解析菜单循环异常："+e.getMessage());
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.e(TAG,"解析菜单JSON异常："+e.getMessage());
		}
	}
	
    private Map<String, String> getMenuMap() {
        Map<String, String> map = new HashMap<String, String>();
        // uid is null when none is stored, and it is put into the map as null.
        String uid = share.getString("uid", null);
        map.put("t", PTConstantUtil.GET_PT_MENU_TYPE);
        map.put("u", uid);
        map.put("channelid", String.valueOf(PTGameSDK.channalId));
        map.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
        map.put("gameid", String.valueOf(PTGameSDK.gameId));
        map.put("mid", PTGameSDK.IMEI);
		map.put("os","2");
        LogUtil.e(TAG, "提交参数:" + map.toString());
        return map;
    }


}
