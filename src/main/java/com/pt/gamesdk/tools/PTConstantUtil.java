/*
 * Holds shared string constants: numeric codes 32 to 37 that carry on from the codes in PTSDKCmd,
 * lowercase module keys, and one process-wide mutable list.
 */
package com.pt.gamesdk.tools;

import java.util.ArrayList;
import java.util.List;

public class PTConstantUtil {
	/**
	 * Public and not final, so any caller can add to, clear or replace it; it starts empty.
	 */
	public static List<String> DOWNLIST = new ArrayList<String>();
	public final static String GET_PT_SERVER_TIME = "33";// 获取pt服务器时间
	public final static String GET_PT_MENU_TYPE = "34";// 获取pt下载专区类型
	public final static String GET_PT_USER_DATA = "35";// 获取用户数据
	public final static String UPLOAD_PT_USER_DATA = "36";// 上传用户数据
	public final static String UPLOAD_PT_ICON_DATA = "37";// 上传用户头像数据
	public static final String UP_DOWN_USER_DATA = "32";// 下载游戏列表用来上下比较
	
	public final static String USER_MODULE_USER_PRODUCTS = "products";// 排行榜游戏
	public final static String USER_MODULE_USER_GIFT = "gift";// 游戏礼包
	public final static String USER_MODULE_USER_FORUM = "forum";// 游戏论坛
	public final static String USER_MODULE_USER_STRATEGY = "strategy";// 游戏攻略
	public final static String USER_MODULE_USER_HELP = "help";// 游戏帮助
	public final static String USER_MODULE_USER_USER = "user";// 个人中心
}
