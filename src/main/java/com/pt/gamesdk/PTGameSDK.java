/*
 * Holds the SDK's shared state, mostly in static fields, and routes calls from the game to the
 * platform's screens, services and server helpers. initPTSDK must run first: it picks the server
 * address, splits agentId into channel, parent-channel and game IDs, saves them to preferences,
 * builds the config and activation URLs, and starts a worker thread. That thread fetches the
 * config, then checks activation and reports to the init callback. The other entry points check
 * hasInit or sharedPreferences, store the server ID and listeners in statics, and then start
 * activities or the floating-window service.
 */
package com.pt.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pt.gamesdk.activity.PTGetUserInfoActivity;
import com.pt.gamesdk.activity.PTLoginActivity;
import com.pt.gamesdk.activity.PTPayGrapeActivity;
import com.pt.gamesdk.activity.PTRechargeActivity;
import com.pt.gamesdk.activity.PTScreenActivity;
import com.pt.gamesdk.bean.Charts;
import com.pt.gamesdk.bean.GameUserInfo;
import com.pt.gamesdk.bean.PaymentInfo;
import com.pt.gamesdk.callback.InitCallBackListener;
import com.pt.gamesdk.callback.LoginCallBackListener;
import com.pt.gamesdk.callback.PayCallBackListener;
import com.pt.gamesdk.callback.PostUserInfoCallBackListener;
import com.pt.gamesdk.callback.UserManagerCallBackListener;
import com.pt.gamesdk.charts.GetCharts;
import com.pt.gamesdk.charts.UserRanking;
import com.pt.gamesdk.exception.InitCallBackNullException;
import com.pt.gamesdk.exception.InputParamErrorException;
import com.pt.gamesdk.server.Advertisement;
import com.pt.gamesdk.server.DNSServer;
import com.pt.gamesdk.server.FastLogin;
import com.pt.gamesdk.server.FloatWindowService;
import com.pt.gamesdk.server.GetMenuServer;
import com.pt.gamesdk.server.LoginRecordServer;
import com.pt.gamesdk.server.QueryPTInfo;
import com.pt.gamesdk.server.RabbitServer;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.InputCheckVild;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.RoleInfo;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏平台SDK核心类
 */

public class PTGameSDK {
	/** 平台SDK版本号 **/
	public static final String VERSION = "1-1-111-s";
	public static final String TAG = "PTGameSDK";
	/**
	 * Created only by getInstance(Context); the no-argument getInstance returns null until that
	 * has run once.
	 */
	private static PTGameSDK instance = null; // 设计为单例
	public GameUserInfo sinfo = null;
	/**
	 * Activation query URL, built in initPTSDK and requested by activate().
	 */
	public String cUrl = null;
	/**
	 * Config query URL, built in initPTSDK and requested by InitAndActivateReq().
	 */
	public String fUrl = null;
	public String ptUrl = null;
	public Handler mHandler = null;
	/**
	 * Set by initPTSDK, or lazily by getGamestatus; several methods treat null as "not
	 * initialized" and do nothing.
	 */
	public SharedPreferences sharedPreferences = null;
	/**
	 * Filled from the server's "ptpay" field during the config fetch.
	 */
	public static String ptpay;//平台支持的支付方式
	/**
	 * Stays "1" until the config response supplies "discount".
	 */
	public static String grape_sale = "1"; //葡萄的折扣值
	public static String grape_balance;//用户葡萄账户余额
	public static UserManagerCallBackListener user_callback_listener;
	/**
	 * Cleared by centralOfUser and set again by startFloatServer; showFloat and returnGame("game")
	 * restart the floating window only while it is true.
	 */
	public static boolean openFloat = true; //是否激活浮点球

	public static final int LANDSCAPE = 6;//游戏方向为横屏
	public static final int PORTRAIT = 7;//游戏方向为竖屏
	/**
	 * Config field "direction" equal to "0" selects LANDSCAPE; any other value, including a
	 * missing response, leaves or sets PORTRAIT.
	 */
	public static int ORIENTATION = PORTRAIT;//游戏方向，初始化默认为PORTRAIT，由服务端返回的 direction 决定
	/**
	 * Copied from initPTSDK's orientation argument and not changed by the server response.
	 */
	public static int ORI_INIT_LO = PORTRAIT;//初始化SDK时设定游戏方向为 ORIENTATION_PORTRAIT（竖屏） 或 ORIENTATION_LANDSCAPE（横屏）

	/**
	 * Set before the network config arrives, so true does not mean the init callback has fired
	 * yet.
	 */
	private static boolean hasInit = false;//初始化状态
	/**
	 * Reset to "0" at the start of each config fetch and on a parse error; becomes "1" only when
	 * the server's "type" is not "0".
	 */
	public static String is_first = "0";// 是否开启快速注册
	public static String adswitch;//广告开关，为"2"时开启百度广告
	/**
	 * Replaced only by a non-empty "mediaurl" from the server.
	 */
	public static String MEDIAURL = "";
	public static int paySwitch;
	/**
	 * Written by showLoginWindow, setServerId and showPayWindow; a payment with server ID 0 stores
	 * -1 here.
	 */
	public static int serId = 0; //区服ID
	public static int gameId = 0;//游戏ID
	/**
	 * This and the next two IDs come from the three dash-separated parts of agentId.
	 */
	public static int channalId = 0;//渠道ID
	public static int pachannalId = 0;//渠道ID
	public static int roleLevel = 0;//玩家该服的角色等级
	public static String cpId = null;//CP方ID
	public static String sessionId = null;
	public static String eInfo = null;//游戏拓展信息
	public static String gRole = null;//游戏角色
	public static String IMEI = null;
	public static String pSubject = null;//PT支付平台的支付标题
	public static String pBody = null;//PT支付平台的支付内容
	public static String cpOrderId=null;
	/**
	 * Only updated when showPayWindow accepts the amount.
	 */
	public static String amount="0";
	public static String payfrom="0"; //支付来源
	/**
	 * Always the application context, so this static field keeps no Activity alive.
	 */
	public static Context context = null;

	/**
	 * These three values are URL-encoded and sent as the model, brand and os parameters of fUrl.
	 */
	public static String android_os_version_number = null;//android 系统版本号
	public static String android_mobile_phone_brand = null;//手机品牌
	public static String android_mobile_phone_model = null;//手机型号
	public static String gameName = null;//游戏名称

	/** Debug模式，默认关闭 **/
	public static boolean DEBUG_MODE = false;

	/**
	 * Called from worker threads: code 2 on success, 1 when the activation reply is missing or
	 * cannot be parsed.
	 */
	public static InitCallBackListener init_callback_listener = null;
	public static LoginCallBackListener loginListener = null;
	public static PayCallBackListener pay_callback_Listener = null;
	public static PostUserInfoCallBackListener postListener = null;

	PTGameSDK(Context context) {
		super();
		//读取 pt_print_locat 定位符，作为日志标识
		PTGameSDK.context = context.getApplicationContext();
		// The string resource "pt_print_locat" becomes the tag prefix that LogUtil uses for its
		// output.
		String printLocation = context.getResources().getString(
				Helper.getResStr(context, "pt_print_locat"));
		LogUtil.flag = printLocation;
	}

	/**
	 * Only the first call's context is used; later calls return the existing instance unchanged.
	 */
	public static PTGameSDK getInstance(Context context) {

		if (instance == null) {
			instance = new PTGameSDK(context);
		}

		return instance;
	}

	public static PTGameSDK getInstance() {

		return instance;
	}

	/**
	 * Returns null when preferences are not loaded yet or no "sid" has been stored.
	 */
	public String getSid() {
		String sid = null;

		if (sharedPreferences != null) {
			sid = sharedPreferences.getString("sid", null);
		}

		return sid;
	}
	/**
	 * 获取用户名
	 */
	public String getUserName() {
		// Needs sharedPreferences to be set already, by initPTSDK or getGamestatus; returns ""
		// when no "uid" is stored.
		return sharedPreferences.getString("uid", "");
	}


	/**
	 * 初始化PT游戏SDK
	 *
	 * @throws com.pt.gamesdk.exception.InputParamErrorException
	 * @throws com.pt.gamesdk.exception.InitCallBackNullException
	 */
	public void initPTSDK(Context context, String cpId, String agentId,
						  boolean debugMode, int orientation, InitCallBackListener callback)
			throws InitCallBackNullException, InputParamErrorException {
		// The callback itself is not checked here, only context, agentId and cpId.
		if (context == null || agentId == null || cpId == null) {
			throw new InitCallBackNullException(
					" context==null or agentId == null or cpId == null !");
		}
		// In debug mode the address stored under "testhttp" wins over the "pt_http_test_url"
		// resource; the notification server address always comes from a resource here but may
		// later be replaced by "cpdns".
		if (debugMode) {
			//测试环境地址加载
			PTSDKCmd.HttpName = DNSServer.getDnsServerUrl(context, "testhttp");
			if (PTSDKCmd.HttpName == null || "".equals(PTSDKCmd.HttpName)) {
				PTSDKCmd.HttpName = context.getString(Helper.getResStr(context,
						"pt_http_test_url"));
			}
			PTSDKCmd.HttpServerName = context.getString(Helper.getResStr(
					context, "pt_http_test_server_url"));

		} else {
			//正式环境地址加载
			PTSDKCmd.HttpName = DNSServer
					.getDnsServerUrl(context, "httpname");
			if (PTSDKCmd.HttpName == null || "".equals(PTSDKCmd.HttpName)) {
				PTSDKCmd.HttpName = context.getString(Helper.getResStr(context,
						"pt_http_url"));
			}
			PTSDKCmd.HttpServerName = context.getString(Helper.getResStr(
					context, "pt_http_server_url"));
		}
		// These two assignments happen before agentId is validated, so they stay changed even when
		// the checks below throw.
		PTGameSDK.DEBUG_MODE = debugMode;
		ORI_INIT_LO = orientation;
		if(!agentId.contains("-")){
			Log.e(TAG, "agentID格式有误");
			throw new InputParamErrorException();
		}
		String[] keyStr = agentId.split("-");
		// agentId must have exactly three parts, e.g. "12-3-456" gives channalId 12, pachannalId 3
		// and gameId 456; "12-3" or "12-3-" fails here, because split drops trailing empty parts.
		if(keyStr.length != 3){
			Log.e(TAG, "agentID有误");
			throw new InputParamErrorException();
		}

		PTGameSDK.cpId = cpId;
		init_callback_listener = callback;
		sharedPreferences = UserToolUtil.getShare(context);
		// Integer.parseInt throws NumberFormatException for a part such as "a", after cpId, the
		// callback and the preferences have already been assigned.
		channalId = Integer.parseInt(keyStr[0]);
		pachannalId = Integer.parseInt(keyStr[1]);
		gameId = Integer.parseInt(keyStr[2]);

		// commit() writes synchronously, so the IDs are on disk before the network work starts.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("gameID", gameId);
		editor.putInt("channelID", channalId);
		editor.putInt("pchannelID", pachannalId);
		editor.commit();
		TelephonyManager TelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = TelephonyMgr.getDeviceId();
		// A null device ID is sent as mid=0 in both URLs.
		if (IMEI == null) {
			IMEI = "0";
		}

		// Set before the network work, so the login and pay entry points are open even if the
		// config fetch later fails.
		hasInit = true;

		android_os_version_number = ToolUtil.getURLEncoder(android.os.Build.VERSION.RELEASE);
		android_mobile_phone_brand = ToolUtil.getURLEncoder(android.os.Build.BRAND);
		android_mobile_phone_model = ToolUtil.getURLEncoder(android.os.Build.MODEL);

		// For HttpName "h" and the IDs above this yields
		// "h?t=<PASS_ACT>&gameid=456&channelid=12&mid=<IMEI>&pchannelid=3".
		cUrl = PTSDKCmd.HttpName + "?t=" + PTSDKCmd.PASS_ACT + "&gameid="
				+ String.valueOf(gameId) + "&channelid="
				+ String.valueOf(PTGameSDK.channalId) + "&mid=" + IMEI
				+ "&pchannelid=" + String.valueOf(pachannalId);

		// Same base parameters as cUrl, plus device model, brand, OS release and the SDK VERSION.
		fUrl = PTSDKCmd.HttpName + "?t=" + PTSDKCmd.IS_FIRST + "&gameid="
				+ String.valueOf(gameId) + "&channelid="
				+ String.valueOf(PTGameSDK.channalId) + "&mid=" + IMEI
				+ "&pchannelid=" + String.valueOf(pachannalId)
				+ "&model="+ android_mobile_phone_model + "&brand=" + android_mobile_phone_brand
				+ "&os=" + android_os_version_number + "&v=" + VERSION;

		// Returns at once; the config fetch and activation run on a new thread while the lines
		// below go on, so initPTSDK finishes before the init callback fires.
		InitAndActivateReq();
		LoginRecordServer.initDataFromDB(sharedPreferences, context);
		//加载菜单
		GetMenuServer gms = new GetMenuServer(context);
		gms.setShowMenu();
	}

	/**
	 * Fetches the config on a background thread, copies its "fast" fields into statics and
	 * preferences, then always runs checkActivation on that same thread.
	 */
	private void InitAndActivateReq() {
		LogUtil.i(TAG, "初始化，加载SDK接口消息：" + fUrl);

		Thread fth = new Thread() {

			@Override
			public void run() {

				is_first = "0";
				// A null body skips parsing and leaves the earlier static values, but activation
				// is still checked below.
				String xbody = JsonTool.getContent(fUrl);
				if (xbody != null) {
					LogUtil.i(TAG, "t=0, 初始化，加载SDK接口消息返回消息xbody= " + xbody);
					JSONObject jb;
					try {
						jb = new JSONObject(xbody);
						// Each getString throws JSONException for a missing key, which ends
						// parsing: fields read earlier keep their new values, and is_first is
						// reset, e.g. a reply without "mediaurl" has is_first set to "1" and then
						// back to "0".
						JSONObject jo = jb.getJSONObject("fast");
						String paySw = jo.getString("payswitch");
						// An empty "payswitch" keeps the previous paySwitch, which is then saved
						// again.
						if(!"".equals(paySw) && paySw != null){
							paySwitch = Integer.parseInt(paySw);
						}
						gameName = jo.getString("name");
						String phone = jo.getString("tel");
						String email = jo.getString("email");
						String qq = jo.getString("qq");
						// Game name and the contact details are saved so that later screens can
						// read them from preferences.
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putInt("payswitch", paySwitch);
						editor.putString("gamename", gameName);
						editor.putString("service_phone", phone);
						editor.putString("service_email", email);
						editor.putString("service_qq", qq);
						editor.commit();
						adswitch = jo.getString("adswitch");
						grape_sale = jo.getString("discount");//获取葡萄折扣价
						String direction = jo.getString("direction");//获取游戏默认方向
						if ("0".equals(direction)) {
							ORIENTATION = LANDSCAPE;
						} else {
							ORIENTATION = PORTRAIT;
						}
						ptpay = jo.getString("ptpay");
						String dnsSwitch = jo.getString("dnsswitch");
						String httpName = jo.getString("dns");
						//如果返回的dns开关是1并且当前dns与默认dns不一致的符合要求才能进入
						if ("1".equals(dnsSwitch)
								&& !(PTSDKCmd.HttpName
								.equalsIgnoreCase(httpName))) {
							PTSDKCmd.HttpName = httpName;
						}
						if (DEBUG_MODE) { //更新本地数据库
							DNSServer.updateDnsServerUrl(context, "testhttp",
									PTSDKCmd.HttpName);
						} else {
							DNSServer.updateDnsServerUrl(context, "httpname",
									PTSDKCmd.HttpName);
						}
						//如果type=0，停止使用快速注册接口功能
						if (jo.getString("type").equals("0")) {
							LogUtil.i(TAG, "type=0, 停止使用当前快速注册接口");
						} else {
							LogUtil.i(TAG, "type=1,开启使用当前快速注册接口");
							is_first = "1";
						}
						String mediaurl = jo.getString("mediaurl");//获取视频地址
						//视频地址赋值
						if(mediaurl != null && !"".equals(mediaurl)){
							MEDIAURL = mediaurl;
						}
						// A non-empty "cpdns" replaces the notification server address chosen from
						// resources in initPTSDK.
						String cpdns = jo.getString("cpdns");//获取CP录入DNS地址，动态切换通知服务器地址
						if(cpdns != null && !"".equals(cpdns)){
							PTSDKCmd.HttpServerName = cpdns;
						}
					} catch (JSONException e) {
						LogUtil.e(TAG, "解析返回信息异常:" + e.getMessage());
						is_first = "0";
					}

				}
				// 激活游戏
				checkActivation();

			}

		};
		fth.start();
	}

	/**
	 * "isFirst" defaults to true and is cleared only by activate() when the server reply type is
	 * not "0", so a device that gets type "0" is queried again on every init.
	 */
	private void checkActivation() {

		boolean isFirst = sharedPreferences.getBoolean("isFirst", true);
		if (isFirst) {
			LogUtil.i(TAG, "isFirst = true, 当前IMEI手机第一次被激活游戏");
			activate();

			// adswitch is null when the config fetch failed, and "2".equals(null) is false, so no
			// advert call is made then.
			if ("2".equals(adswitch)) {
				//有百度广告
				Advertisement adv = new Advertisement(context);
				adv.AdvertForBaiDu();
			}
		}else{
			LogUtil.i(TAG, "isFirst = false, 当前IMEI手机以前已经被激活！");
			// On this path the success callback comes from the config thread, with no activation
			// request.
			init_callback_listener.callback(2,
					"PTSDK 初始化成功!");
		}
	}

	/**
	 * Sends cUrl on its own thread and reports the init result through init_callback_listener.
	 */
	private void activate() {

		Log.i(TAG, " 检测当前IMEI是否被激活, 如果没有则激活当前用户：" + cUrl);

		Thread thread = new Thread() {

			@Override
			public void run() {

				String xbody = JsonTool.getContent(cUrl);
				if (xbody != null) {
					LogUtil.i(TAG, " 激活用户请求返回值 back = " + xbody);
					JSONObject jb;
					try {
						jb = new JSONObject(xbody);
						JSONObject jo = jb.getJSONObject("activation");

						String type = jo.getString("type");
						// Both branches report success (2); only the branch for any type other
						// than "0" clears "isFirst".
						if (type != null && type.equals("0")) {
							LogUtil.i(TAG, "当前IMEI以前已经被激活：type = 0 已经被激活");
							init_callback_listener.callback(
									2,
									"PTSDK 初始化成功!");
						} else {
							SharedPreferences.Editor editor = sharedPreferences
									.edit();
							editor.putBoolean("isFirst", false);
							editor.commit();
							LogUtil.i(TAG, "检测当前IMEI现在已经被成功激活：type=1 ");
							init_callback_listener.callback(
									2,
									"PTSDK 初始化成功!");
						}

					} catch (JSONException e) {
						// A reply without an "activation" object, or one that is not valid JSON,
						// reports failure (1).
						init_callback_listener.callback(1, "PTSDK 初始化失败!");
					}
				} else {
					LogUtil.i(TAG, "检测当前IMEI现在已经被成功激活：nbody==null! ");
					init_callback_listener.callback(1,
							"PTSDK 初始化失败!");
				}
			}
		};
		thread.start();//先开辟一个线程，然后启动线程

	}

	/**
	 * 显示登陆界面，成功返回3000，未初始化返回3001
	 */
	public int showLoginWindow(Context context, int serverId) {

		// Stays 3001 unless the SDK is initialized and preferences are loaded.
		int result = 3001;

		if (hasInit && sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("serverID", serverId);
			editor.commit();
			serId = serverId;
			Intent intent = new Intent();
			intent.setClass(context, PTLoginActivity.class);
			// NEW_TASK is needed because the caller may pass a non-Activity context, such as the
			// application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			result = 3000;
		}

		return result;
	}

	/**
	 * 提供一个默认的showLoginWindow()方法
	 */
	public void showLoginWindow(Context context, LoginCallBackListener listener) {
		// Uses -1 as the server ID when the game does not choose one.
		showLoginWindow(context,-1,listener);
	}

	/**
	 * 游戏自动登陆
	 */
	public void fastGame(Context context, LoginCallBackListener listener) {
		// Does nothing when the listener is null or init has not run; the listener is stored in
		// loginListener before FastLogin starts.
		if (listener != null && hasInit && sharedPreferences != null) {
			loginListener = listener;
			FastLogin fs = new FastLogin(context);
			fs.fastLogin();
		}
	}

	public void setServerId(int serverId){
		// No-op until preferences are loaded.
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("serverID", serverId);
			editor.commit();
			serId = serverId;
		}
	}

	private void showLoginWindow(Context context, int serverId,
								 LoginCallBackListener listener) {

		// Saves the server ID and listener, then opens the login screen; it does nothing when any
		// of the three conditions fails.
		if (listener != null && hasInit
				&& sharedPreferences != null) {

			if (listener != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("serverID", serverId);
				editor.commit();
				serId = serverId;
				loginListener = listener;
				Intent intent = new Intent();
				intent.setClass(context, PTLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	public void postGameUserInfo(GameUserInfo info) {
		// Uses the static application context, so the constructor must have run; the upload result
		// is only logged.
		UserRanking ur = new UserRanking(context);
		if (ur.uploadUserInfo(info)) {
			LogUtil.i(TAG, "上传成功");
		} else {
			LogUtil.i(TAG, "上传失败");
		}
	}

	private void postGameUserInfo(GameUserInfo info,
								  PostUserInfoCallBackListener listener) {
		LogUtil.i(TAG,
				"用户选服传参信息:==" + "角色名:" + info.getGameRole() + "角色等级:"
						+ String.valueOf(info.getRoleLevel()) + "区服ID:"
						+ String.valueOf(info.getServerId()));
		// The listener is stored even when init has not run, but the role data is sent only after
		// init.
		if (info != null && listener != null) {
			postListener = listener;
			if (hasInit) {
				String id = sharedPreferences.getString("uid", null);
				String loginTime = sharedPreferences.getString("loginTime", null);
				info.setUid(id);
				// With no stored login time, the current time is used, formatted as "yyyy-MM-dd
				// HH:mm:ss".
				if (loginTime == null) {
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
					loginTime = sDateFormat.format(new Date());
				}
				info.setLoginTime(loginTime);
				RoleInfo ro = new RoleInfo(info);
				ro.pass();
			}

		}

	}

	/**
	 * 展示支付界面
	 *
	 * @param context
	 * @param info
	 * @param payCallBackListener
	 * @throws InputParamErrorException
	 *             输入的参数不能为null，请检查金额、角色信息、游戏拓展参数等
	 */
	public void showPayWindow(Context context, PaymentInfo info,
							  PayCallBackListener payCallBackListener)
			throws InputParamErrorException {
		// Before init, this throws the same exception used for bad parameters.
		if (!hasInit) {
			throw new InputParamErrorException();
		}
		// These statics are overwritten before the amount check, so a rejected amount still
		// changes them, though it only logs.
		eInfo = info.getExtraInfo();
		gRole = info.getGameRole();
		roleLevel = info.getRoleLevel();
		pSubject = info.getPaySubjectInfo();
		pBody = info.getPayBodyInfo();
		cpOrderId=info.getOrderId();
		String am = info.getAmount();
		// The amount must pass the MONEY format check and must not be the exact string "0".
		if(InputCheckVild.checkValid(am,InputCheckVild.MONEY) && !"0".equals(am)){
			amount = info.getAmount();
			serId = info.getServerId();
			// Server ID 0 is stored as -1, the same value used by the default login window.
			if (serId == 0) {
				serId = -1;
			}
			// The role and extra info are checked after serId has already been updated.
			if (gRole == null || eInfo == null) {
				throw new InputParamErrorException();
			}
			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("serverID", serId);
				editor.commit();
			}
			// 设置支付结果回调
			pay_callback_Listener = payCallBackListener;
			//对角色进行URLEncoder获取
			eInfo = ToolUtil.getURLEncoder(eInfo);
			gRole = ToolUtil.getURLEncoder(gRole);
			pSubject = ToolUtil.getURLEncoder(pSubject);
			pBody = ToolUtil.getURLEncoder(pBody);
			// The floating window is stopped before the pay screen opens.
			stopFloatServer();
			Intent intent = new Intent();
			intent.setClass(context, PTPayGrapeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}else{
			LogUtil.e(TAG, "金额有误");
		}

	}

	/**
	 * 获取游戏排行榜
	 */
	public Charts[] getChartsByPage(Context context, GameUserInfo gameInfo,
									String npage, String pages) {
		GetCharts getCharts = new GetCharts(context, gameInfo);
		return getCharts.getChartsByPage(npage, pages);
	}

	public String[] getOrderInfo(Context context, String cporderid,String apikey){
		QueryPTInfo qp=new QueryPTInfo(context);
		return qp.queryOrderInfo(cporderid,apikey);
	}

	/**
	 * 从游戏中退出，返回时调用
	 * @param module 如果是从游戏中到游戏，判断是“game”，如果从个人中心到游戏判断为“user”，此时关闭浮点球服务
	 */
	public void returnGame(String module){
		// "game" restarts the floating window only while openFloat is true; "user" opens the user
		// center and stops the window; other values do nothing.
		if("game".equals(module) && openFloat){
			showFloat();
		}
		if("user".equals(module)){
			Intent intent = new Intent();
			intent.setClass(context, PTGetUserInfoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			stopFloatServer();
		}
	}

	/**
	 * 跳转游戏内个人中心充值葡萄页面
	 * @param type 这个是浮点球传入来的参数，代表这是从哪一页传来
	 * @param activity
	 */
	public void gotoPayGrape(String type, Activity activity) {
		// Only "gameGrape" is handled; it passes the cached grape_balance, which may be null, and
		// grape_type "0".
		if("gameGrape".equals(type)){
			Intent intent = new Intent();
			LogUtil.i(TAG, "传葡萄余额：" + grape_balance);
			intent.putExtra("balance", grape_balance);
			intent.putExtra("grape_type", "0");
			intent.setClass(activity, PTRechargeActivity.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * 关闭浮点球服务
	 */
	public void stopFloatServer() {
		Intent intent = new Intent();
		// Uses the static application context, so it works whichever screen calls it.
		intent.setClass(context, FloatWindowService.class);
		context.stopService(intent);
	}

	/**
	 * 激活浮点球服务
	 */
	public void showFloat() {
		if(openFloat){
			// Reuses the listener saved by the last startFloatServer or centralOfUser call.
			startFloatServer(context,user_callback_listener);
		}
	}

	/**
	 * 开启浮点球服务
	 * @param context
	 * @param listener
	 */
	public void startFloatServer(Context context,
								 UserManagerCallBackListener listener) {
		// Both arguments are required; on success the listener is saved and openFloat is set so
		// that showFloat can restart the window later.
		if (context != null && listener != null) {
			user_callback_listener = listener;
			openFloat = true;
			//显示个人中心logo
			Intent intent = new Intent();
			intent.setClass(context, FloatWindowService.class);
			context.startService(intent);
		}
	}

	private void showScreen(){
		Intent intent = new Intent();
		// Uses the application context, which is why NEW_TASK is added.
		intent.setClass(context, PTScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 显示游戏内个人中心
	 * @param context
	 * @param listener
	 */
	public void centralOfUser(Context context, UserManagerCallBackListener listener) {
		if (context != null && listener != null) {
			user_callback_listener = listener;
			// With openFloat false, later showFloat and returnGame("game") calls do not restart
			// the floating window.
			openFloat = false;//不开启浮点球
			Intent intent = new Intent();
			intent.setClass(context, PTGetUserInfoActivity.class);
			intent.putExtra("module", "user");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public String getServerTime(Context context) {
		// Each of these query methods builds a new helper from the given context and returns its
		// result directly.
		RabbitServer rs = new RabbitServer(context);
		return rs.getPtServerTime();
	}

	public String getUserData(Context context, String dataver, String userdata,String apiKey) {
		RabbitServer rs = new RabbitServer(context);
		return rs.getUpDownData(dataver, userdata,apiKey);
	}

	public String getUserRanking(Context context, String npage, String count) {
		UserRanking ur = new UserRanking(context);
		return ur.getRanking(npage, count);
	}
	public String getExchangenJson(Context context, String actnum,String apiKey) {
		RabbitServer rs = new RabbitServer(context);
		return rs.getExchangenJson(actnum,apiKey);
	}

	public String getGamestatus(Context context) {
		// Loads the preferences lazily so this works before initPTSDK; returns "" when no
		// "gamestatus" is stored.
		if(sharedPreferences == null){
			sharedPreferences = UserToolUtil.getShare(context);
		}
		String status = sharedPreferences.getString("gamestatus", "");
		LogUtil.i(TAG,"返回gamestatus："+status);
		return status;
	}
}
