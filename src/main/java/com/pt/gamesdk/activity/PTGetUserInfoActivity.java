/*
 * Shows the user centre screen: cached account data from shared preferences fills the profile. An
 * AsyncTask requests the player's profile from the server and shows the nickname, bound-phone
 * state and balance, then caches them back into preferences. A Handler made in onCreate takes
 * message codes that reload the profile, open the product or help web page, or show a load error.
 * The screen swaps between the native profile layout and one shared WebView, and webFlag tracks
 * which is shown so the back key can step through web history. Nickname editing swaps two layouts
 * and submits the name through a second AsyncTask; on failure it restores the cached nickname.
 */
package com.pt.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.R;
import com.pt.gamesdk.server.UserHelp;
import com.pt.gamesdk.server.WebHelpServer;
import com.pt.gamesdk.server.WebProductsServer;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** 用户中心主页面*/
public class PTGetUserInfoActivity extends Activity{
	
	/**
	 * Log tag passed to every LogUtil call in this class.
	 */
	private static final String TAG = "PTGetUserInfoActivity";
	/**
	 * Captured at construction and used as the Context by listeners, tasks and Helper lookups, so
	 * inner classes need no qualified this.
	 */
	private Context context = this;
	private SharedPreferences sharedPreferences;
	/**
	 * Static, but set in every onCreate from a localized resource; both tasks show it as a toast
	 * when a request returns nothing or unparsable JSON.
	 */
	private static String ERROR_MSG;
	private UserHelp userHelp;
	
	private Intent intent;
	
	/**
	 * Built by getUserInfoURL just before the task starts; doInBackground reads this field rather
	 * than its params, so it must be set before execute.
	 */
	private String getUserInfoURL;//用户信息请求URL
	private GetUserInfoTask getUserInfoTask;//请求用户信息异步任务
	
	/**
	 * Shared by both tasks: each onPreExecute replaces it with a new UserHelp dialog, and each
	 * onPostExecute cancels it on every path.
	 */
	private Dialog dialog;
	
	private String nickName;//用户昵称
	private String level;//用户等级
	private String phone;//用户绑定手机
	private String gameName;//用户拥有账号游戏名称
	private String username;//用户账号名称
	/**
	 * Defaults to "0" so userPayPt has a value before any profile response; after a response it
	 * holds the server value divided by 10.
	 */
	private String balance = "0";//用户余额
	/**
	 * "0" when the server reports phone "-1", otherwise "1"; stays null until the first profile
	 * response and is passed to the bind screen.
	 */
	private String bindFlag;//用户绑定标志
	/**
	 * Like getUserInfoURL, filled right before the task starts because doInBackground reads the
	 * field.
	 */
	private String updateNicknameURL;//修改用户昵称请求URL
	private UpdateNickNameTask updateNickNameTask;//修改用户昵称异步任务
	
	/**
	 * Deserialized from preferences in startTask; only its size is used, as the text of the
	 * manage-accounts button.
	 */
	private ArrayList<String> recordDatasList = null;
	private TextView pt_record_server_phone_val,pt_record_server_email_val,pt_record_server_qq_val;
	private ProgressBar pt_web_progress;
	private TextView pt_web_error,pt_web_reload,pt_head_text_val,pt_user_username_val;
	/**--------------用户信息主要布局-------------------*/
	private LinearLayout pt_user_main_l,pt_recharge_linear;
	
	private ImageView pt_user_head_img;	
	
	private EditText pt_user_nick_edit;//用户昵称展示编辑文本框
	private TextView pt_user_nick_tv;//用户昵称展示文本框
	
	private TextView pt_user_safe_txt,pt_user_safe_show;//用户安全手机及显示
	
	private TextView pt_user_pay_pt_txt,pt_user_pay_pt_sale_txt;//用户充值葡萄文本显示

	private TextView pt_user_edit_pwd_txt;//用户修改密码
	private TextView pt_user_integral_val;//用户积分显示
	private TextView pt_user_balance_txt,pt_user_balance_val;//用户余额显示
	private TextView pt_user_pay_record_txt;//用户充值记录显示	
	
	private Button pt_user_modify_btn;//用户修改昵称按钮
	
	LinearLayout pt_user_edit_nick_l1;	
	private Button pt_user_main_back_btn;//修改昵称时主界面物理遮挡按钮
	private Button pt_user_main_back_point;
	private Button pt_user_return_to_game_btn;//返回游戏第一个按钮	
	private Button pt_user_edit_nick_btn;//编辑昵称按钮	
	private LinearLayout pt_user_edit_nick_l;	
	
	private Button pt_user_return_to_game_bottom_btn;//返回游戏底部按钮	
	private Button pt_user_manger_count_btn;//管理账号按钮
	private TextView pt_user_manger_txt;//管理账号文本视图
	private View pt_edit_nick_line;
	
	private LinearLayout pt_user_common_web_l;//用户中心通用WebView布局
	private LinearLayout pt_web_error_l;//用户中心网页加载出错布局	
	private WebView pt_user_common_web_view;		
	
	/**--------------底部bottom按钮布局-------------------*/
	private LinearLayout pt_user_bottom_user_l;//底部个人中心
	
	/**
	 * Starts as "user", is replaced by a non-empty "module" extra, and is set to "products" or
	 * "help" by the web loaders, which stops onRestart from reloading the profile.
	 */
	private String module = "user";//传递过来的模块
	
	/**
	 * Only read here, in onKeyDown, as the page where back navigation inside the WebView stops.
	 */
	public static String FIRSTURL;
	/**
	 * True while the WebView layout is shown (set by clearWeb), false once startTask restores the
	 * profile layout.
	 */
	private boolean webFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Layouts, views, strings and drawables are all looked up by resource name through Helper
		// instead of through R constants.
		setContentView(Helper.getLayoutId(this, "pt_user_main"));
		
		SysApplication.getInstance().addActivity(this);
		
		// Orientation follows the SDK-wide setting in PTGameSDK.
		PTGetUserInfoActivity.this.setRequestedOrientation(PTGameSDK.ORIENTATION);
		sharedPreferences = UserToolUtil.getShare(context);
		/*语言配置*/		
		ERROR_MSG = this.getString(Helper.getResStr(context, "pt_catch_error_show_text"));
		
		// Read once per creation; username is shown in the profile and sent to the bind-phone
		// screen.
		this.gameName = sharedPreferences.getString("gamename", "");
		this.username = sharedPreferences.getString("name", "");
		
		
		intent = getIntent();
		String moduleName = intent.getStringExtra("module");
		// A missing or empty extra leaves module at "user".
		if(!UserToolUtil.isNullOrEmpty(moduleName)){
			this.module = moduleName;
		}
		
		getViewVyId();//初始化View
		setOnClickListen();
		// Created before UserHelp, which receives it, and before productWeb and helpWeb pass it to
		// the web servers.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Code 3001 restores the profile layout and requests the profile again, 3003 and
				// 3006 switch to the web layout, and 2001 shows the web error panel; other codes
				// are ignored.
				switch (msg.what) {
				case 3001://重新加载首页
					startTask();
					break;
				case 3003://产品介绍
					productWeb();
					break;
				case 3006://帮助中心
					helpWeb();
					break;
				case 2001://加载错误
					errorWeb();
					break;
				default:
					break;
				}
			}
			
		};
		
		// Every task here creates its dialog through this screen's own userHelp.
		userHelp = new UserHelp(this, handler);
		
		// Sets up the bottom bar for the current module.
		userHelp.getBottomOnclick(module);//初始化底部按钮
		
		// The avatar is only loaded when the screen opens on the user module.
		if("user".equals(module)){
			getHeadPthoto();//加载头像图片
		}
	}
	
	/**根据id寻找取获取相应的控件*/
	@SuppressLint("NewApi")
	private void getViewVyId(){
		pt_user_common_web_l = (LinearLayout) findViewById(Helper.getResId(context, "pt_user_common_web_l"));//用户中心通用WebView布局
		pt_web_error_l = (LinearLayout) findViewById(Helper.getResId(context, "pt_web_error_l"));//布局
		pt_user_common_web_view = (WebView) findViewById(Helper.getResId(context, "pt_user_common_web_view"));//WebView
		pt_web_progress = (ProgressBar) findViewById(Helper.getResId(context, "pt_web_progress"));
		pt_web_error = (TextView)findViewById(Helper.getResId(context, "pt_web_error"));
		pt_web_reload = (TextView) findViewById(Helper.getResId(context, "pt_web_reload"));
		pt_head_text_val = (TextView)findViewById(Helper.getResId(context, "pt_head_text_val"));
		
		pt_user_main_l = (LinearLayout) findViewById(Helper.getResId(context, "pt_user_main_l"));//用户信息主界面
		pt_recharge_linear = (LinearLayout)findViewById(Helper.getResId(context, "pt_recharge_linear"));
		pt_user_nick_edit = (EditText) findViewById(Helper.getResId(context, "pt_user_nick_edit"));//用户昵称
		pt_user_nick_tv = (TextView) findViewById(Helper.getResId(context, "pt_user_nick_tv"));
		pt_user_head_img = (ImageView) findViewById(Helper.getResId(context, "pt_user_head_img"));//用户头像
		pt_user_edit_pwd_txt = (TextView) findViewById(Helper.getResId(context, "pt_user_edit_pwd_txt"));//修改密码文本按钮
		pt_user_safe_txt = (TextView) findViewById(Helper.getResId(context, "pt_user_safe_txt"));//设置安全手机按钮
		pt_user_safe_show = (TextView) findViewById(Helper.getResId(context, "pt_user_safe_show"));//设置安全手机显示状态栏
		pt_user_pay_pt_txt = (TextView) findViewById(Helper.getResId(context, "pt_user_pay_pt_txt"));//充值葡萄文本按钮
		pt_user_balance_val = (TextView) findViewById(Helper.getResId(context, "pt_user_balance_val"));//用户余额显示值
		pt_user_pay_record_txt = (TextView) findViewById(Helper.getResId(context, "pt_user_pay_record_txt"));//充值记录按钮
		pt_user_manger_txt = (TextView) findViewById(Helper.getResId(context, "pt_user_manger_txt"));//管理账号按钮
		pt_user_username_val = (TextView) findViewById(Helper.getResId(context, "pt_user_username_val"));//用户名称
		pt_user_balance_txt = (TextView) findViewById(Helper.getResId(context, "pt_user_balance_txt"));//用户余额
		pt_user_pay_pt_sale_txt = (TextView) findViewById(Helper.getResId(context, "pt_user_pay_pt_sale_txt"));//充值葡萄折扣文本按钮
		
		pt_user_head_img = (ImageView) findViewById(Helper.getResId(context, "pt_user_head_img"));//用户头像头像
		// A grape_sale of "1" means no discount, so the discount label is left unchanged.
		if(!"1".equals(PTGameSDK.grape_sale)){
			//有折扣时显示折扣
			float sale = Math.round(Float.parseFloat(PTGameSDK.grape_sale)*100)/10.0f;
			String str = String.valueOf(sale);
			if(str.endsWith(".0")){
				str = str.replace(".0", "");
			}
			pt_user_pay_pt_sale_txt.setText("(" + str + "折)");
		}
		
		pt_user_integral_val = (TextView) findViewById(Helper.getResId(context, "pt_user_integral_val"));//用户积分按钮
		
		pt_edit_nick_line = findViewById(Helper.getResId(context, "pt_edit_nick_line"));
		pt_user_modify_btn = (Button) findViewById(Helper.getResId(context, "pt_user_modify_btn"));//修改昵称按钮
		

		pt_user_main_back_btn = (Button) findViewById(Helper.getResId(context, "pt_user_main_back_btn"));//物理退出按钮
		// Both cover buttons start hidden and nothing in this class shows them again.
		pt_user_main_back_btn.setVisibility(View.GONE);	
		pt_user_main_back_point = (Button) findViewById(Helper.getResId(context, "pt_user_main_back_point"));//物理退出按钮
		pt_user_main_back_point.setVisibility(View.GONE);	
		
		pt_user_return_to_game_btn = (Button) findViewById(Helper.getResId(context, "pt_user_return_to_game_btn"));
		
		pt_user_edit_nick_btn = (Button) findViewById(Helper.getResId(context, "pt_user_edit_nick_btn"));//编辑昵称按钮
		
		pt_user_manger_count_btn = (Button) findViewById(Helper.getResId(context, "pt_user_manger_count_btn"));//用户管理个数按钮
		

		pt_user_return_to_game_bottom_btn = (Button) findViewById(Helper.getResId(context, "pt_user_return_to_game_bottom_btn"));//底部返回游戏按钮
		// The bottom button label is fixed here rather than taken from a resource.
		pt_user_return_to_game_bottom_btn.setText("返回游戏");
		pt_user_edit_nick_l = (LinearLayout) findViewById(Helper.getResId(context, "pt_user_edit_nick_l"));
		pt_user_edit_nick_l1 = (LinearLayout) findViewById(Helper.getResId(context, "pt_user_edit_nick_l1"));

		pt_user_bottom_user_l = (LinearLayout) findViewById(Helper.getResId(context, "pt_user_bottom_user_l"));//底部个人中心按钮
		//底部BUTTON选择背景更改
		pt_user_bottom_user_l.setBackgroundDrawable(this.getResources().getDrawable(Helper.getResDraw(context, "pt_user_bottom_check_bg")));
		
		//设置显示客服联系方式
		pt_record_server_phone_val = (TextView)findViewById(Helper.getResId(context, "pt_record_server_phone_val"));
		pt_record_server_email_val = (TextView)findViewById(Helper.getResId(context, "pt_record_server_email_val"));
		pt_record_server_qq_val = (TextView)findViewById(Helper.getResId(context, "pt_record_server_qq_val"));
		// Customer service phone, email and QQ come from preferences; a missing key shows an empty
		// field.
		pt_record_server_phone_val.setText(sharedPreferences.getString("service_phone", ""));
		pt_record_server_email_val.setText(sharedPreferences.getString("service_email", ""));
		pt_record_server_qq_val.setText(sharedPreferences.getString("service_qq", ""));
	}
	
	
	/**
	 * 按钮点击事件处理
	 */
	private void setOnClickListen(){
		//设置返回游戏事件
		pt_user_return_to_game_bottom_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UserToolUtil.returnToGame();
			}
		});
		// The top return button stays hidden on the profile layout; clearWeb shows it when a web
		// page is opened.
		pt_user_return_to_game_btn.setVisibility(View.GONE);
		//设置   返回游戏展示按钮
		pt_user_return_to_game_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UserToolUtil.returnToGame();
			}
		});
		
		//修改密码点击事件
		pt_user_edit_pwd_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, PTUpdatePswActivity.class);
				// Started with request code 1; onActivityResult only checks the result code,
				// toasting on 1001.
				startActivityForResult(intent, 1);
			}
		});
		
		//设置安全手机
		pt_user_safe_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PTBindStartActivity.class); 
				// bindFlag and phone are still null if the profile response has not arrived yet.
				intent.putExtra("bindFlag", bindFlag);
				intent.putExtra("phone", phone);
				intent.putExtra("username", username);
				intent.putExtra("comeFrom", "userinfo");
				context.startActivity(intent);
			}
		});
		
		
		//人民币充值
		pt_user_pay_pt_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Five views (two texts, the recharge row, the discount label and both balance
				// views) all open recharge through userPayPt.
				userPayPt();
			}
		});
		
		//人民币充值
		pt_recharge_linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				userPayPt();
			}
		});
		
		//人民币充值--折扣
		pt_user_pay_pt_sale_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				userPayPt();
			}
		});
		
		//充值e币
		pt_user_balance_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				userPayPt();
			}
		});
		
		//充值e币显示数字
		pt_user_balance_val.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				userPayPt();
			}
		});
		
		//充值历史记录
		pt_user_pay_record_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, PTPayRecordActivity.class);
				context.startActivity(intent);
				
			}
		});
		
		
		pt_user_safe_show.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PTBindStartActivity.class);
				intent.putExtra("bindFlag", bindFlag);
				intent.putExtra("username", username);
				intent.putExtra("comeFrom", "userinfo");
				intent.putExtra("phone", phone);
				context.startActivity(intent);
			}
		});
		
		
		//修改昵称
		pt_user_modify_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Tapping modify first switches back to the display layout; with no connection it
				// only toasts, and an empty or blank nickname sends nothing.
				pt_user_edit_nick_l.setVisibility(View.VISIBLE);
				pt_user_edit_nick_l1.setVisibility(View.GONE);
				if(!ToolUtil.isConnect(context)){
					//网络未连接
					String conn = context.getResources().getString(Helper.getResStr(context, "pt_net_notconn_text"));
					ToolUtil.toastShow(conn, context);
					return;
				}
				// The blank check trims, but getUpdateNickNameURL encodes the untrimmed text.
				if(!UserToolUtil.isNullOrEmpty(pt_user_nick_edit.getText().toString().trim())){
					//修改昵称地址
					updateNicknameURL = getUpdateNickNameURL();
					//开启异步任务
					updateNickNameTask = new UpdateNickNameTask();
					// The parameter is ignored; the task reads updateNicknameURL.
					updateNickNameTask.execute("");
					
				}
				
				
			}
		});
		
		//编辑昵称
		pt_user_edit_nick_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Enters edit mode: hides the display row, shows the edit row and prefills it with
				// the displayed nickname.
				pt_user_edit_nick_l.setVisibility(View.GONE);
				pt_user_edit_nick_l1.setVisibility(View.VISIBLE);
				LogUtil.i(TAG, "点击修改");
				pt_edit_nick_line.setVisibility(View.VISIBLE);
				pt_user_nick_edit.setText(pt_user_nick_tv.getText().toString());
				//失去焦点时恢复昵称显示
				pt_user_nick_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View view, boolean isFocus) {
						if(!isFocus){
							pt_user_edit_nick_l.setVisibility(View.VISIBLE);
							pt_user_edit_nick_l1.setVisibility(View.GONE);
						}
					}
				});
			}
		});
		
		//点击昵称布局时抢占焦点
		pt_user_edit_nick_l.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Making the layout focusable and requesting focus takes focus from the nickname
				// EditText, which fires the listener above. Returning false lets the touch
				// continue to children.
				pt_user_edit_nick_l.setFocusable(true);
				pt_user_edit_nick_l.setFocusableInTouchMode(true);
				pt_user_edit_nick_l.requestFocus();
				return false;
			}
		});
	
		//管理账号
		pt_user_manger_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PTUserManagerActivity.class);
				context.startActivity(intent);
				// Both manage-account entries finish this screen after starting the manager, so it
				// is not left in the back stack.
				finish();
			}
		});
		

		//管理账号按钮
		pt_user_manger_count_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, PTUserManagerActivity.class);
				context.startActivity(intent);
				finish();
			}
		});
		
		pt_user_head_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//进入修改个人信息界面
				Intent intent = new Intent();
				// The avatar opens the profile editor; on return, onRestart reloads the avatar and
				// profile in the user module.
				intent.setClass(context, PTUserInfoNewModifyActivity.class);
				context.startActivity(intent);
			}
		});
		
		
		pt_web_reload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}

		});
	
	}
	
	/**
	 * Sends the displayed (already divided) balance and grape_type "1" to the recharge screen.
	 */
	private void userPayPt(){
		Intent intent = new Intent();
		LogUtil.i(TAG, "传葡萄余额：" + balance);
		intent.putExtra("balance", balance);
		intent.putExtra("grape_type", "1");
		intent.setClass(context, PTRechargeActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 获取修改昵称地址
	 * @return
	 */
	private String getUpdateNickNameURL(){
		
		// Builds HttpName?t=<command>&channelid=…&nickname=…; it has the same parameters as
		// getUserInfoURL plus the nickname.
		StringBuilder sb = new StringBuilder();//初始化StringBuilder对象
		sb.append(PTSDKCmd.HttpName).append("?t=");//用户信息请求URL
		String uid = sharedPreferences.getString("uid", null);
		String sign = sharedPreferences.getString("sign", null);
		// A missing serverID is sent as -1.
		int serverID = sharedPreferences.getInt("serverID", -1);
		sb.append(PTSDKCmd.MODIFY_USER_NAME_NICK);//请求类别
		sb.append("&channelid=").append(PTGameSDK.channalId);//渠道ID
		sb.append("&pchannelid=").append(PTGameSDK.pachannalId);//包ID(平台ID)
		sb.append("&gameid=").append(PTGameSDK.gameId);//游戏ID
		sb.append("&serverid=").append( String.valueOf(serverID));//服务器ID
		sb.append("&mid=").append(PTGameSDK.IMEI);//手机标识符
		sb.append("&u=").append(uid);//用户ID
		sb.append("&sign=").append(sign);//用户登陆签名
		
		String nickName = pt_user_nick_edit.getText().toString();
		try {
			// Encodes the nickname as UTF-8 for the query string, e.g. a space becomes "+". If
			// encoding throws, the nickname parameter is left out.
			nickName = URLEncoder.encode(nickName,"UTF-8");
			sb.append("&nickname=").append(nickName);//昵称
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		
		return sb.toString();
	}
	
	
	/**
	 * 启动读取玩家数据的异步任务
	 **/
	@SuppressLint("NewApi")
	private void startTask(){
		// Restores the native profile layout and main title before the request, undoing what
		// clearWeb did.
		webFlag = false;
		pt_user_return_to_game_btn.setVisibility(View.GONE);
		String mTitle = this.getString(Helper.getResStr(context, "pt_main_title"));
		pt_head_text_val.setText(mTitle);
		pt_user_main_l.setVisibility(View.VISIBLE);
		pt_user_common_web_l.setVisibility(View.GONE);
		ObjectInputStream ois = null;
		ByteArrayInputStream bais = null;
		try{
			// The preference holds a Base64 string of a serialized ArrayList<String> of stored
			// accounts. If it is absent or cannot be read, the exception is caught and the button
			// keeps its previous text.
			String recordbase = sharedPreferences.getString("haoyu_user_info", "");
			byte[] recordByte = recordbase.getBytes();
			byte[] data = Base64.decode(recordByte, Base64.DEFAULT);
			bais = new ByteArrayInputStream(data);
			ois = new ObjectInputStream(bais);
			recordDatasList = (ArrayList<String>) ois.readObject();
			// The count only changes when at least one stored account is found.
			if(recordDatasList != null && recordDatasList.size() > 0){
				String len = recordDatasList.size() + "";
				LogUtil.i(TAG, "查到的用户个数：" + len);
				pt_user_manger_count_btn.setText(len);
			}

			bais.close();
			ois.close();
			
		}catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "读取用户名记录XML文件异常");
		}
		// Rebuilt on each call so it uses the uid and sign currently in preferences.
		getUserInfoURL = getUserInfoURL();//请求用户信息的URL
		getUserInfoTask = new GetUserInfoTask();//初始化异步任务
		getUserInfoTask.execute("");//开启异步任务		
		
	}
	
	/**
	 * 获取用户信息的URL
	 * @return
	 */
	private String getUserInfoURL(){
		StringBuilder sb = new StringBuilder();//初始化StringBuilder对象
		sb.append(PTSDKCmd.HttpName).append("?t=");//用户信息请求URL
		String uid = sharedPreferences.getString("uid", null);
		String sign = sharedPreferences.getString("sign", null);
		int serverID = sharedPreferences.getInt("serverID", -1);
		sb.append(PTSDKCmd.GET_PT_USER_INFO);//请求类别
		sb.append("&channelid=").append(PTGameSDK.channalId);//渠道ID
		sb.append("&pchannelid=").append(PTGameSDK.pachannalId);//包ID(平台ID)
		sb.append("&gameid=").append(PTGameSDK.gameId);//游戏ID
		sb.append("&serverid=").append(String.valueOf(serverID));//服务器ID
		sb.append("&mid=").append(PTGameSDK.IMEI);//手机标识符
		sb.append("&u=").append(uid);//用户ID
		sb.append("&sign=").append(sign);//登陆签名
		return sb.toString();
	}
	
	/**
	 * 获取用户信息的异步任务
	 */
	private class GetUserInfoTask extends AsyncTask<String, Integer, String>{
		
		String response;

		@Override
		protected String doInBackground(String... params) {
			//不输出带登陆签名的完整地址
			LogUtil.i(TAG, "<--- GetUserInfoURL_REQUEST: " + PTSDKCmd.HttpName);
			response =JsonTool.getContent(getUserInfoURL);//发出请求并获得服务器返回的相应信息
			LogUtil.i(TAG, "---> GetUserInfoURL_RESPONSE: " + response);
			return response;			
		}

		@Override
		protected void onPreExecute() {
			//创建ProgressDialog
			dialog = userHelp.creatDialog();
		}

		@Override
		protected void onPostExecute(String response) {
			JSONObject jo;//json对象
			// A null response skips parsing and shows ERROR_MSG.
			if(response != null){
				try {
					jo = new JSONObject(response);//生成json对象
					// Expects {"ptinfo":{"name","level","phone","balance"}}. A missing key throws
					// before the dialog is cancelled, so the catch cancels it too.
					jo = jo.getJSONObject("ptinfo");
					nickName = jo.getString("name");
					level = jo.getString("level");
					phone = jo.getString("phone");//绑定安全手机
					String bal = jo.getString("balance");
					dialog.cancel();
					
					// "-1" is the server's value for no bound phone; the label and bindFlag follow
					// from it.
					if("-1".equals(phone)){
						pt_user_safe_show.setText("未设置");
						bindFlag = "0";
					}else{
						pt_user_safe_show.setText("已绑定手机");
						bindFlag = "1";
					}
					
					if(!"".equals(bal)&& !"0".equals(bal)){
						// The server balance is divided by 10 with integer division before display
						// and before it is passed to recharge. For example, "125" becomes "12". An
						// empty value or "0" shows 0.
						balance = (Integer.parseInt(bal)/10)+"";
						pt_user_balance_val.setText(balance);
					}else{
						balance = "0";
						pt_user_balance_val.setText(balance);
					}
					
					// The username comes from preferences, not from the response.
					pt_user_username_val.setText(username);//用户名
					pt_user_nick_tv.setText(nickName);//昵称
					
					// Caches the profile; the nickname task restores nickName from here when an
					// update fails.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("nickName", nickName);
					editor.putString("level",level);
					editor.putString("phone", phone);
					editor.putString("balance", balance);
					editor.commit();
				} catch (JSONException e) {
					dialog.cancel();
					ToolUtil.toastShow(ERROR_MSG, context);
					e.printStackTrace();
				}
			}else{
				dialog.cancel();
				ToolUtil.toastShow(ERROR_MSG, context);
			}
		}
	}
	
	@Override
	protected void onRestart() {
		// Runs each time the activity comes back to the front while on the user module, so changes
		// made on other screens appear.
		if("user".equals(module)){
			getHeadPthoto();//初始化个人头像
			LogUtil.i(TAG, "onRestart重新请求用户信息");
			startTask();
		}
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "requestCode=" + requestCode+",resultCode="+resultCode);
		// Only resultCode 1001 is treated as success; the request code is not checked.
		if(1001 == resultCode){
			ToolUtil.toastShow("修改成功！", context);
		}
	}

	/**
	 * 修改用户信息的异步任务
	 */
	private class UpdateNickNameTask extends AsyncTask<String,Integer,String>{

		String response;
		@Override
		protected String doInBackground(String... params) {
			//不输出带登陆签名的完整地址
			LogUtil.i(TAG, "<--- updateNicknameURL_REQUEST: " + PTSDKCmd.HttpName);
			response = JsonTool.getContent(updateNicknameURL);
			LogUtil.i(TAG, "---> updateNicknameURL_RESPONSE: " + response);
			return response;
		}
		
		@Override
		protected void onPreExecute() {
			//创建ProgressDialog
			dialog = userHelp.creatDialog();
		}

		@Override
		protected void onPostExecute(String response) {
			JSONObject jo;//json对象
			if(response != null){
				try {
					jo = new JSONObject(response);//生成json对象
					// Expects {"modify":{"type":…}}; type "1" means the nickname was changed and
					// any other value is a failure.
					jo = jo.getJSONObject("modify");
					String type = jo.getString("type");
					dialog.cancel();
					
					SharedPreferences.Editor editor = sharedPreferences.edit();
					
					if("1".equals(type)){
						ToolUtil.toastShow("修改成功！", context);
						// Stores and shows the raw edited text, not the URL-encoded form.
						editor.putString("nickName", pt_user_nick_edit.getText().toString());
						editor.commit();
						pt_user_nick_tv.setText(pt_user_nick_edit.getText().toString());
					}else{
						ToolUtil.toastShow("修改失败！", context);
						// Failure and every error path restore the last cached nickname, which is
						// empty if none was saved.
						pt_user_nick_tv.setText(sharedPreferences.getString("nickName", ""));
					}
				} catch (JSONException e) {
					dialog.cancel();
					ToolUtil.toastShow(ERROR_MSG, context);
					pt_user_nick_tv.setText(sharedPreferences.getString("nickName", ""));
					e.printStackTrace();
				}
			}else{
				dialog.cancel();
				ToolUtil.toastShow(ERROR_MSG, context);
				pt_user_nick_tv.setText(sharedPreferences.getString("nickName", ""));
			}
			
		}
		
	}
	/**
	 * Assigned in onCreate; the web loaders pass it on.
	 */
	private Handler handler;
	/**
	 * 网页加载错误页面布局
	 */
	private void errorWeb(){
		//不显示进度条
		pt_web_progress.setVisibility(View.GONE);
		pt_web_error_l.setVisibility(View.VISIBLE);//显示错误信息
	}
	
	
	/**
	 * 产品介绍网页加载
	 */
	private void productWeb(){
		// Changing module means onRestart no longer reloads the profile.
		module = "products";
		clearWeb();
		pt_head_text_val.setText("");
		// Clears the previous page so it does not show while the new one loads.
		pt_user_common_web_view.clearView();
		String mTitle = this.getString(Helper.getResStr(context, "pt_user_products_text"));	
		pt_head_text_val.setText(mTitle);
		// Gets this WebView, the handler, the progress bar and the error text, and loads the
		// product page into the shared WebView.
		WebProductsServer ps = new WebProductsServer(this, pt_user_common_web_view, handler);
		ps.productWeb(pt_web_progress, pt_web_error);
	}	
	
	
	/**
	 * 帮助中心网页加载
	 */
	private void helpWeb(){
		// Same switch as productWeb, with the help title and WebHelpServer.
		module = "help";
		clearWeb();
		pt_user_common_web_view.clearView();
		pt_head_text_val.setText("");
		String mTitle = this.getString(Helper.getResStr(context, "pt_user_help_heart_text"));
		pt_head_text_val.setText(mTitle);
		WebHelpServer ws = new WebHelpServer(this, pt_user_common_web_view, handler);
		// WebHelpServer's loader is also called productWeb.
		ws.productWeb(pt_web_progress, pt_web_error);
	}
	
	
	private void clearWeb(){
		// Marks the web layout as shown so onKeyDown handles back inside the WebView, and shows
		// the top return-to-game button.
		webFlag = true;
		pt_user_return_to_game_btn.setVisibility(View.VISIBLE);
		pt_user_main_l.setVisibility(View.GONE);
		pt_user_common_web_l.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化头像
	 */
	private void getHeadPthoto() {
		// Looks for <uid>.jpg under the SD path for "ldata"; without it, the preference <uid>_sex
		// picks a bundled icon, and a missing value counts as male.
		String uid = sharedPreferences.getString("uid", "");
		String filePath = UserToolUtil.getSDPath("ldata");
		Bitmap head = UserToolUtil.getBitmapFromSd(filePath+uid+".jpg");
		String sex = sharedPreferences.getString(uid + "_sex", "男");
		LogUtil.e(TAG, "userinfo_sex:" + sex);
		if(head!=null){
			// Every avatar, loaded or bundled, is given rounded corners with radius 5 before
			// display.
			Bitmap bitmap = UserToolUtil.toRoundCorner(head, 5, context);		
			pt_user_head_img.setImageBitmap(bitmap);
		}else{
			// Any value containing 男 gets the male icon; everything else gets the female icon.
			if(sex.contains("男")){
				head = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.pt_male_icon);
				Bitmap bitmap = UserToolUtil.toRoundCorner(head, 5, context);		
				pt_user_head_img.setImageBitmap(bitmap);
			}else{
				head = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.pt_female_icon);
				Bitmap bitmap = UserToolUtil.toRoundCorner(head, 5, context);		
				pt_user_head_img.setImageBitmap(bitmap);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through web history only while the web layout is shown and the WebView can go
		// back. At FIRSTURL, or on the profile layout, the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && webFlag && pt_user_common_web_view.canGoBack()) { 
			String url = pt_user_common_web_view.getUrl();
			LogUtil.e(TAG, "FIRSTURL：" + FIRSTURL);
			LogUtil.e(TAG, "将要访问URL：" + url);
			if(!FIRSTURL.equals(url)){//根据地址判断返回
				// Returning true consumes the key so the activity stays open.
				pt_user_common_web_view.goBack();  //后退
				return true;    //已处理
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
