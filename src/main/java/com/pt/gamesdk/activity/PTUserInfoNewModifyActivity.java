/*
 * Shows the signed-in user's profile and lets them edit it. When the screen opens, it fetches the
 * profile from the server and fills the main page's text views. Fields change through choice
 * dialogs or through a single-field edit page pushed on top, and on save every field is uploaded
 * together. Pages live on a view stack, so edit pages slide in and pop back; currentViewID names
 * the field on top, and isEditFlag records unsaved changes so back and save can choose between
 * prompting, uploading or finishing. The avatar is cached in a per-uid file whose freshness is
 * judged by comparing a stored "ver" number with the server's; new pictures go camera or gallery,
 * then crop, then a background upload, with outcomes passed to the main thread as handler message
 * codes.
 */
package com.pt.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.help.AnalysisXML;
import com.pt.gamesdk.server.ModifyUserServer;
import com.pt.gamesdk.server.UserHelp;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTConstantUtil;
import com.pt.gamesdk.tools.StreamUtil;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;
import com.pt.gamesdk.ui.ArrayWheelAdapter;
import com.pt.gamesdk.ui.City;
import com.pt.gamesdk.ui.OnWheelChangedListener;
import com.pt.gamesdk.ui.Province;
import com.pt.gamesdk.ui.WheelView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * Activity holding every view reference, the page stack and the avatar state for the profile
 * screen; all methods work on these shared fields rather than passing state between them.
 */
public class PTUserInfoNewModifyActivity extends Activity{

	private static final String TAG="PTUserInfoNewModifyActivity";
	/**
	 * The activity itself, kept as a Context for Helper resource lookups, toasts, dialogs and
	 * preference access.
	 */
	private Context context=this;

	private TextView pt_head_text_val;
	private Button pt_user_main_back_btn;
	private Button pt_user_main_back_point;
	private Button pt_user_return_to_game_btn;

	private ImageView pt_modify_icon_imgv;

	private LinearLayout pt_name_linearlayout;
	private LinearLayout pt_sex_linearlayout;
	private LinearLayout pt_address_linearlayout;
	private LinearLayout pt_sign_linearlayout;
	private LinearLayout pt_education_linearlayout;
	private LinearLayout pt_job_linearlayout;
	private LinearLayout pt_birthday_linearlayout;
	private LinearLayout pt_email_linearlayout;
	private LinearLayout pt_phone_linearlayout;
	private LinearLayout pt_qq_linearlayout;
	private LinearLayout pt_weixin_linearlayout;
	private RelativeLayout pt_upload_icon_linearlayout;//上传头像

	private TextView pt_user_name_tv;
	private TextView pt_user_sign_tv;
	private TextView pt_user_sex_tv;
	private TextView pt_user_education_tv;
	private TextView pt_user_profession_tv;
	private TextView pt_user_birthday_tv;
	private TextView pt_user_email_tv;
	private TextView pt_user_phone_tv;
	private TextView pt_user_qq_tv;
	private TextView pt_user_weixin_tv;
	private TextView pt_user_address_tv;

	/**
	 * Zero while the main page is on top; modifySingleWideget sets it to one of the
	 * *_CHILD_VIEW_ID tags so refreshIndexViewByChildView knows which field to validate, and
	 * popViewFromStack and onKeyDown put it back to zero.
	 */
	private int currentViewID;

	/**
	 * Shared by both AsyncTasks: each onPreExecute replaces it with a new dialog, and
	 * onPostExecute dismisses or cancels whichever one is current.
	 */
	private Dialog progressDialog;

	/**
	 * Created in onCreate; background threads post codes 1 and 2 (download result), 2000 and 2001
	 * (upload result), and the date listener posts 100, so every view update from those paths runs
	 * on the main thread.
	 */
	private Handler handler;

	//根据id获取界面的参数
	private RelativeLayout pt_user_relayout;

	//当前试图
	private View currentView;


	//第二级界面参数*****************************************************
	private EditText pt_single_page_et;

	private TextView pt_sample1_tv;
	private TextView pt_sample2_tv;
	private TextView pt_sample3_tv;
	private TextView pt_sample4_tv;
	private TextView pt_sample5_tv;
	private TextView pt_sample6_tv;
	private TextView pt_sample7_tv;

	//是否有修改
	private boolean isEditFlag;


	/**
	 * While currentPhoto is PT_LOCAL_OLD_PHOTO, setPhoto and the sex dialog redraw the default
	 * icon for the shown sex; PT_SERVER_NEW_PHOTO marks a real picture being shown, which a sex
	 * change must not overwrite.
	 */
	private static final int PT_LOCAL_OLD_PHOTO=0x000000;//本地就是旧的图片
	private static final int PT_SERVER_NEW_PHOTO=0x000001;//服务器上的新的图片
	private int currentPhoto;//当前设置的头像是从服务器得到的还是自己本地设置的

	//头像上传路径
	private String fileLocalPath;

    //============================================================================================
	private static final int PT_NAME_CHILD_VIEW_ID=0x000003E9;
	/**
	 * Tags put on the tappable rows and used as case labels; they run from 1001 to 1009 in
	 * decimal, so none collides with 0, which currentViewID uses for the main page.
	 */
	private static final int PT_SIGN_CHILD_VIEW_ID=0x000003EA;
	private static final int PT_EMAIL_CHILD_VIEW_ID=0x000003EB;
	private static final int PT_PHONE_CHILD_VIEW_ID=0x000003EC;
	private static final int PT_QQ_CHILD_VIEW_ID=0x000003ED;
	private static final int PT_WEIXIN_CHILD_VIEW_ID=0x000003EE;
	private static final int PT_EDUCATION_CHILD_VIEW_ID=0x000003EF;
	private static final int PT_PROFESSION_CHILD_VIEW_ID=0x000003F0;//职业
	private static final int PT_ADDRESS_CHILD_VIEW_ID=0x000003F1;//地址
   //=============================================================================================



	//异步操作
	private ModifyUserServer pt_modify_user_server;

	/**
	 * Read once in iniData to seed mYear/mMonth/mDay with today's date.
	 */
	private Calendar calendar;

	/**
	 * Camera output file, set by byHand only when storage is mounted, rebuilt in onActivityResult
	 * if null, and deleted by submit whatever the upload outcome.
	 */
	private File temp_file;
	//SDCARD中的路径
	private static final String TEMP_FILE_NAME="pt_temp_photo.jpg";
	/**
	 * Request codes passed to startActivityForResult and switched on in onActivityResult: camera,
	 * gallery pick, then crop.
	 */
	private final int OPEN_RESULT=1;
	private final int PICK_RESULT=2;
	private final int PHOTO_REQUEST_CUT=3;

	//获取uid
	private String userId;
	/**
	 * Preferences holding uid, sid, the avatar "ver", the last chosen province/city indexes and
	 * "<uid>_sex".
	 */
	private SharedPreferences shared;
	/**
	 * Server avatar version kept as a string; every reader replaces a non-numeric value with "0"
	 * before Integer.parseInt, so parsing cannot fail on it.
	 */
	private String serverVer;

	//裁剪后的头像
	private Bitmap corpBitmap;

	//*****************************************************************
	int mYear;
	/**
	 * Starts as Calendar's zero-based month (January is 0); onDateSet stores the picked month
	 * one-based, e.g. March becomes 3, which is what the birthday text then shows.
	 */
	int mMonth;
	int mDay;

	/**
	 * Built once on first use by getTime and reused afterwards, so it opens on the date it was
	 * first created with.
	 */
	private Dialog timeDialog;

	//****************************************************************
	private static final int ADDRESS_DIALOG=0;//地址
	/**
	 * Values for current_dialog_type, which tells the single shared list-dialog listener whether
	 * the chosen index belongs to PT_EDUCATION or PT_PROFESSION.
	 */
	private static final int EDUCATION_DIALOG=1;//学历
	private static final int PROFESSION_DIALOG=2;//职业

	//*****************************************************************

	private static final String[] PT_ADDRESS={"北京","上海","广州","深圳","成都","杭州","郑州",
		"济南","西安","重庆","天津","哈尔滨","东莞","武汉","长沙","其他"};// 地址

	/**
	 * Items shown by showListDialog; the tapped index indexes this array directly, so order here
	 * is order on screen.
	 */
	private static final String[] PT_EDUCATION={"小学及以上","初中","高中","中专","大专","本科","研究生","博士生及以上"};//学历

	/**
	 * Same index-to-text rule as PT_EDUCATION, used when current_dialog_type is PROFESSION_DIALOG.
	 */
	private static final String[] PT_PROFESSION={"在校学生","自由职业","办公职员","企业高管","私营业主","公务员","家庭主妇","在家待业","光荣退休","其他"};//职业

	/**
	 * Built by initAnim before the first push; pushes use left_out/right_in and pops use
	 * right_out/left_in.
	 */
	private TranslateAnimation anim_left_out,anim_right_in,anim_right_out,anim_left_in;

	//使用栈保存每一个界面，达到适用任何层级界面都可切换
	private Stack<View> stackView=new Stack<View>();

	//保存当前弹框类型
	private int current_dialog_type=0;

	/**
	 * Makes newView the content view and top of the stack; the previous top, if any, slides left
	 * out, and the new view slides in from the right only when something is under it, so the first
	 * page appears without animation.
	 */
	public void pushViewToStack(View newView){
		if(stackView.size()>0){
			View oldView=stackView.peek();
			oldView.clearFocus();
			oldView.startAnimation(anim_left_out);
		}
		stackView.push(newView);
		currentView=newView;
		// setContentView must come before any findViewById for the new page, since lookups search
		// the current content only.
		setContentView(newView);
		newView.requestFocus();
		if(stackView.size()>1){
			newView.startAnimation(anim_right_in);
		}
	}


	/**
	 * Returns to the page under the top one and resets currentViewID to 0, or finishes the
	 * activity when only the root page is left, returning null in that case.
	 */
	public View popViewFromStack(){
		if(stackView.size()>1){
			View oldView=stackView.pop();
			oldView.clearFocus();
			oldView.startAnimation(anim_right_out);

			currentView=stackView.peek();
			setContentView(currentView);
			currentView.requestFocus();
			currentView.startAnimation(anim_left_in);

			currentViewID=0;
			return currentView;
		}else{
			// Root page only: leaving it means leaving the screen, with no save prompt at this
			// point.
			finish();
			return null;
		}
	}


	/**
	 * All four slides last 400 ms, move linearly by one full view width, and keep their end
	 * position through setFillAfter; e.g. left_out moves from x offset 0 to -1 width.
	 */
	private void initAnim(){
		anim_left_out = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,-1f,
				Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0f);
		anim_left_out.setDuration(400);
		anim_left_out.setFillAfter(true);
		anim_left_out.setInterpolator(new LinearInterpolator());

		anim_right_in = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0f,
				Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f);
		anim_right_in.setDuration(400);
		anim_right_in.setFillAfter(true);
		anim_right_in.setInterpolator(new LinearInterpolator());

		anim_right_out = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1.0f,
				Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0f);
		anim_right_out.setDuration(400);
		anim_right_out.setFillAfter(true);
		anim_right_out.setInterpolator(new LinearInterpolator());

		anim_left_in = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0,
				Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0f);
		anim_left_in.setDuration(400);
		anim_left_in.setFillAfter(true);
		anim_left_in.setInterpolator(new LinearInterpolator());
	}


	/**
	 * Inflates with a null parent, so the returned view is detached until pushViewToStack sets it
	 * as content.
	 */
	public View layoutToView(int id){
		return LayoutInflater.from(this).inflate(id, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: iniData builds the animations and paths the push needs, the push sets the
		// content so getViewVyId can find the views, and the handler exists before any thread can
		// post to it.
		super.onCreate(savedInstanceState);
		iniData();
		pushViewToStack(layoutToView(Helper.getLayoutId(context, "pt_modify_user_info_view_new")));

		// Registers with the app-wide activity list and applies the SDK's configured orientation.
		SysApplication.getInstance().addActivity(this);
		setRequestedOrientation(PTGameSDK.ORIENTATION);
		//初始化视图
		getViewVyId();
		//设置监听
		setOnClickListen();

		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Handles a finished download: normalizes serverVer, writes the bytes to
					// fileLocalPath, shows that file, then records serverVer as the local "ver" so
					// the next launch sees equal versions.
					if(!UserToolUtil.isNumber(serverVer)){
						serverVer="0";
					}
					//设置头像
					byte[] result = (byte[]) msg.obj;
					// result is the byte array newDownLoad put in msg.obj; code 1 is only sent
					// when it is non-null.
					LogUtil.e(TAG, "resultSize:"+result.length);
					//写到指定存储卡位置
					UserToolUtil.writeToSd(result, fileLocalPath);
					//获取bitmap
					setPhtotoByBitmap();

					//重新设置   如果新设置的版本不一致  则直接使用当前版本
					Editor editor = shared.edit();
					// Storing the server's number makes refereshUIData take the equal-version path
					// next time and read the file instead of downloading again.
					editor.putString("ver", serverVer);
					editor.commit();

					break;
				case 2://下载失败
					// Download failed or threw: fall back to the default icon for the shown sex.
					currentPhoto=PT_LOCAL_OLD_PHOTO;
					setPhoto();
					break;

				//=====================================================================================================
				case 100://日历设置
					// Posted from onDateSet; marks the profile edited and shows year-month-day
					// with the one-based month, e.g. 2000-3-7.
					isEditFlag=true;
					pt_user_birthday_tv.setText(mYear+"-"+mMonth+"-"+mDay);
					break;
				case 2000://图片上传成功
					LogUtil.e(TAG, "上传成功");
					// Upload accepted: submitBimapSv shows the cropped picture, bumps the version
					// and caches the file.
					submitBimapSv();
					ToolUtil.toastShow("头像上传成功", context);
					break;
				case 2001://图片上传失败
					LogUtil.e(TAG, "上传失败");
					// Upload failed: setPhoto only redraws when currentPhoto is still
					// PT_LOCAL_OLD_PHOTO, so a previously shown real picture stays.
					setPhoto();
					ToolUtil.toastShow("头像上传失败", context);
					break;
				//=====================================================================================================
				}
			};
		};

		//先判断本地是否已经存在文件     如果存在则直接加载到上面     否则初始化图片   获取   获取到则存储本地    否则继续加载默认的图片

		File file = new File(fileLocalPath);
		// Shows the cached avatar at once, before the network fetch; refereshUIData may later
		// replace it.
		if (file.exists() && file.isFile()) {
			LogUtil.e(TAG, "文件存在，去设置");
			setPhtotoByBitmap();
		}

		//获取网络参数进行刷新
		pt_modify_user_server = new ModifyUserServer(context);
		//获取服务器上的用户数据
		GetUserDatTask getUserTask=new GetUserDatTask();
		// The fetch fills the fields in onPostExecute; until then the page shows only the layout's
		// defaults.
		getUserTask.execute("");
	}

	/**
	 * Resets per-screen state and loads the province/city lists; must run before the first
	 * pushViewToStack because that uses the animations built here.
	 */
	private void iniData() {
		userId="";
		shared=UserToolUtil.getShare(context);
		// One cached file per uid, so several accounts on one device do not share an avatar; e.g.
		// uid 123 gives the ldata path plus "123.jpg".
		fileLocalPath = UserToolUtil.getSDPath("ldata")+shared.getString("uid", "")+".jpg";
		serverVer="0";

		isEditFlag=false;
		currentPhoto=PT_LOCAL_OLD_PHOTO;

		calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);

		temp_file = null;
		//初始化动画
		initAnim();

		//加载所有地市数据
		iniCityData();
	}

	/**
	 * Binds every main-page view and tags the rows that open the single-field page; requires the
	 * main layout to already be the content view.
	 */
	@SuppressLint("NewApi")
	private void getViewVyId() {
		// Header buttons are searched inside pt_user_relayout because the single-field page reuses
		// the same ids for its own header.
		pt_user_relayout = (RelativeLayout) findViewById(Helper.getResId(context, "pt_user_relayout"));
		//公共左右按钮和value
		pt_user_main_back_point = (Button) pt_user_relayout.findViewById(Helper.getResId(context, "pt_user_main_back_point"));
		pt_user_main_back_btn = (Button) pt_user_relayout.findViewById(Helper.getResId(context, "pt_user_main_back_btn"));
		pt_head_text_val = (TextView) pt_user_relayout.findViewById(Helper.getResId(context, "pt_head_text_val"));
		pt_head_text_val.setText("用户信息");
		pt_user_return_to_game_btn = (Button) pt_user_relayout.findViewById(Helper.getResId(context, "pt_user_return_to_game_btn"));
		// The header's right button becomes the save button on this page.
		pt_user_return_to_game_btn.setText("保存");
		pt_user_return_to_game_btn.setBackgroundResource(Helper.getResDraw(context, "pt_head_round_bg"));
		//头像
		pt_upload_icon_linearlayout = (RelativeLayout) findViewById(Helper.getResId(context, "pt_upload_icon_linearlayout"));
		pt_modify_icon_imgv = (ImageView) findViewById(Helper.getResId(context, "pt_modify_icon_imgv"));//上传头像的imageview

		// Default male icon until the profile or a cached file says otherwise.
		Bitmap bitmap= BitmapFactory.decodeResource(getResources(), Helper.getResDraw(context, "pt_male_icon"));
		Bitmap corner_bit_map= UserToolUtil.toRoundCorner(bitmap,5,context);
		pt_modify_icon_imgv.setImageBitmap(corner_bit_map);
		//姓名
		pt_name_linearlayout = (LinearLayout) findViewById(Helper.getResId(context, "pt_name_linearlayout"));
		// The tag is read back in the click listener through Integer.valueOf(getTag().toString())
		// to pick the field; rows without a tag open dialogs instead.
		pt_name_linearlayout.setTag(PT_NAME_CHILD_VIEW_ID);
		pt_user_name_tv = (TextView) findViewById(Helper.getResId(context, "pt_user_name_tv"));
		//性别
		pt_sex_linearlayout = (LinearLayout) findViewById(Helper.getResId(context, "pt_sex_linearlayout"));
		pt_user_sex_tv = (TextView) findViewById(Helper.getResId(context, "pt_user_sex_tv"));
		//地址
		pt_address_linearlayout = (LinearLayout) findViewById(Helper.getResId(context, "pt_address_linearlayout"));
		pt_address_linearlayout.setTag(PT_ADDRESS_CHILD_VIEW_ID);
		pt_user_address_tv = (TextView) findViewById(Helper.getResId(context, "pt_user_address_tv"));
		//签名
		pt_sign_linearlayout = (LinearLayout) findViewById(Helper.getResId(context, "pt_sign_linearlayout"));
		pt_sign_linearlayout.setTag(PT_SIGN_CHILD_VIEW_ID);
		pt_user_sign_tv = (TextView) findViewById(Helper.getResId(context, "pt_user_sign_tv"));
		//教育
		pt_education_linearlayout = (LinearLayout) findViewById(Helper.getResId(context, "pt_education_linearlayout"));
		pt_education_linearlayout.setTag(PT_EDUCATION_CHILD_VIEW_ID);
		pt_user_education_tv = (TextView) findViewById(Helper.getResId(context, "pt_user_education_tv"));
		//职业
		pt_job_linearlayout = (LinearLayout) findViewById(Helper.getResId(context, "pt_job_linearlayout"));
		pt_job_linearlayout.setTag(PT_PROFESSION_CHILD_VIEW_ID);
		pt_user_profession_tv = (TextView) findViewById(Helper.getResId(context, "pt_user_job_tv"));
		//生日
		pt_birthday_linearlayout = (LinearLayout) findViewById(Helper.getResId(context, "pt_birthday_linearlayout"));
		pt_user_birthday_tv = (TextView) findViewById(Helper.getResId(context, "pt_user_birthday_tv"));
		//邮箱
		pt_email_linearlayout = (LinearLayout) findViewById(Helper.getResId(context, "pt_email_linearlayout"));
		pt_email_linearlayout.setTag(PT_EMAIL_CHILD_VIEW_ID);
		pt_user_email_tv = (TextView) findViewById(Helper.getResId(context, "pt_user_email_tv"));
		//手机
		pt_phone_linearlayout = (LinearLayout) findViewById(Helper.getResId(context, "pt_phone_linearlayout"));
		pt_phone_linearlayout.setTag(PT_PHONE_CHILD_VIEW_ID);
		pt_user_phone_tv = (TextView) findViewById(Helper.getResId(context, "pt_user_phone_tv"));
		//QQ
		pt_qq_linearlayout = (LinearLayout) findViewById(Helper.getResId(context, "pt_qq_linearlayout"));
		pt_qq_linearlayout.setTag(PT_QQ_CHILD_VIEW_ID);
		pt_user_qq_tv = (TextView) findViewById(Helper.getResId(context, "pt_user_qq_tv"));
		//微信
		pt_weixin_linearlayout = (LinearLayout) findViewById(Helper.getResId(context, "pt_weixin_linearlayout"));
		pt_weixin_linearlayout.setTag(PT_WEIXIN_CHILD_VIEW_ID);
		pt_user_weixin_tv = (TextView) findViewById(Helper.getResId(context, "pt_user_weixin_tv"));

		//View ID
		currentViewID=0;

	}

	/**
	 * Wires every tap on the main page: header back buttons prompt or exit, save uploads, text
	 * rows open the single-field page, and sex, address, education, profession and birthday rows
	 * open dialogs.
	 */
	private void setOnClickListen() {

		//左右返回按钮设置监听
		pt_user_main_back_point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both back buttons share one path: prompt to save when there are edits, otherwise
				// finish.
				showDialogOrExit();
			}
		});

		pt_user_main_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialogOrExit();
			}
		});

		pt_user_return_to_game_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//保存
				saveMsgOrExit();
			}
		});

		//上传头像的监听
		pt_upload_icon_linearlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showBottomMenu();
			}
		});

		pt_name_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The clicked row's tag selects which field the pushed page edits.
				modifySingleWideget(Integer.valueOf(arg0.getTag().toString()));
			}
		});

		pt_sex_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSexDialog();
			}
		});

		pt_address_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showCityDialog();
			}
		});

		pt_sign_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				modifySingleWideget(Integer.valueOf(arg0.getTag().toString()));
			}
		});

		pt_education_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Set before showing, since the list listener reads it when an item is tapped.
				current_dialog_type=EDUCATION_DIALOG;
				//显示对话框
				showListDialog("请选择您的学历",PT_EDUCATION);
			}
		});

		pt_job_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				current_dialog_type=PROFESSION_DIALOG;
				//显示对话框
				showListDialog("请选择您的职业",PT_PROFESSION);
			}
		});

		pt_birthday_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//显示对话框
				getTime();
			}
		});

		pt_email_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				modifySingleWideget(Integer.valueOf(arg0.getTag().toString()));
			}
		});
		pt_phone_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				modifySingleWideget(Integer.valueOf(arg0.getTag().toString()));
			}
		});
		pt_qq_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				modifySingleWideget(Integer.valueOf(arg0.getTag().toString()));
			}
		});
		pt_weixin_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				modifySingleWideget(Integer.valueOf(arg0.getTag().toString()));
			}
		});
	}






	/**=================================================================================================
	 * 头像上传成功后刷新UI并写入本地******************************************************************************
	 */
	private void submitBimapSv() {
		// Runs on the main thread after a successful upload; with no cropped bitmap it falls back
		// to the default icon, though the version is still bumped and the write below still runs.
		if(corpBitmap==null){
			ToolUtil.toastShow("获取头像失败", context);
			currentPhoto=PT_LOCAL_OLD_PHOTO;
			setPhoto();
		}else{
			currentPhoto=PT_SERVER_NEW_PHOTO;
			// Rounded with the same radius of 5 used for every avatar on this screen.
			Bitmap corner_bit_map= UserToolUtil.toRoundCorner(corpBitmap,5,context);
			pt_modify_icon_imgv.setImageBitmap(corner_bit_map);
		}

		//获取版本
		if(!UserToolUtil.isNumber(serverVer)){
			serverVer="0";
		}
		// Bumps the stored version by one so it matches the photover sent in submit, e.g.
		// serverVer "3" uploads photover 4 and local "ver" becomes "4". On the next launch the
		// server's 4 then equals the local 4, and the cached file is read instead of downloaded.
		// serverVer becomes 4 too, so a second upload in this session sends 5.
		int version = Integer.parseInt(serverVer);
		version++;
		serverVer = String.valueOf(version);

		Editor editor = shared.edit();
		editor.putString("ver", String.valueOf(version));
		editor.commit();

		//写本地
		byte[] result = UserToolUtil.bitmapBytes(corpBitmap);
		UserToolUtil.writeToSd(result, fileLocalPath);

	}

    /**
     * Shows the birthday picker; it cannot be dismissed by tapping outside, only by choosing a
     * date or the dialog's own buttons.
     */
    private void getTime() {
		//日期弹框只创建一次
		if(timeDialog==null){
			timeDialog = new DatePickerDialog(this,mDateSetListener,mYear,mMonth,mDay);
			LogUtil.e(TAG, "显示");
		}
		timeDialog.setCancelable(false);
		timeDialog.show();
	}

    /**
     * Stores the picked date, converting the month to one-based, and hands display to the handler
     * with code 100.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			// DatePicker months are zero-based, so picking March gives 2 here and 3 is stored.
			mMonth = monthOfYear+1;
			mDay = dayOfMonth;
			//消失弹框
			timeDialog.dismiss();
			LogUtil.e(TAG, "消失");
			/**
			 *
			 * 设置日期的显示
			 */
			handler.sendEmptyMessage(100);
		}};

	/**
	 * Starts the camera; when storage is mounted the photo is written to the fixed temp file,
	 * otherwise no output location is given.
	 */
	private void byHand() {
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			temp_file=new File(Environment.getExternalStorageDirectory(), TEMP_FILE_NAME);
			it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp_file));
		}
		startActivityForResult(it,OPEN_RESULT);
	}

	/**
	 * Opens any app that can pick an image; the chosen item's Uri returns in onActivityResult's
	 * data.
	 */
	private void getByPhone() {
		Intent it=new Intent(Intent.ACTION_PICK);
		it.setType("image/*");
		startActivityForResult(it, PICK_RESULT);
	}


	/**
	 * Pops up the camera / gallery / cancel menu anchored to the bottom of the window; each choice
	 * dismisses the popup first.
	 */
	@SuppressLint("InflateParams") private void showBottomMenu(){
		LayoutInflater mLayoutInfalter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = mLayoutInfalter.inflate(Helper.getLayoutId(context, "pt_photo_dialog_view"), null);

		final PopupWindow mPopupWindow = new PopupWindow(menuView,LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
		//处理图像并显示
		mPopupWindow.setFocusable(true);
		// A background drawable plus focusability lets taps outside and the back key close the
		// popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAtLocation((View) findViewById(Helper.getResId(context, "pt_modify_icon_imgv")), Gravity.BOTTOM,0,0);


		menuView.findViewById(Helper.getResId(context, "pt_take_photo_tv")).
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPopupWindow.dismiss();
				byHand();//手机拍照
			}
		});
		menuView.findViewById(Helper.getResId(context, "pt_take_photo_storage_tv")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPopupWindow.dismiss();
				getByPhone();//从相册中选取
			}
		});
		menuView.findViewById(Helper.getResId(context, "pt_photo_cancel_tv")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPopupWindow.dismiss();
			}
		});
	}

	/**=================================================================================================
	 * 结果返回******************************************************************************************
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Camera and gallery results both go on to the crop activity; only the crop result starts
		// an upload.
		switch(requestCode) {
		case OPEN_RESULT://拍照修改头像
			if(resultCode==RESULT_OK) {
				// Drops the image view's drawing cache so the old avatar is not reused once a new
				// one is set.
				pt_modify_icon_imgv.setDrawingCacheEnabled(false);
				// The camera wrote its output to byHand's fixed file; a screen recreated while the
				// camera ran finds it again under the same name.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					if(temp_file==null) temp_file=new File(Environment.getExternalStorageDirectory(), TEMP_FILE_NAME);
					crop(Uri.fromFile(temp_file));
				}else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			break;

		case PICK_RESULT://从相册选取
			if(resultCode==RESULT_OK) {
				pt_modify_icon_imgv.setDrawingCacheEnabled(false);
				// A picked image arrives as data.getData(); with no data nothing is cropped.
				if(data!=null) {
					crop(data.getData());

				}else{
					return;
				}
			}
			break;

		case PHOTO_REQUEST_CUT:
			// A cancelled crop returns no data, so nothing is uploaded and the avatar stays as it
			// is.
			if (data==null) {
				return;
			}
			if(data!=null) {
				try {
					// crop asks for return-data, so the cropped bitmap arrives inline under "data"
					// rather than as a file.
					corpBitmap = (Bitmap) data.getParcelableExtra("data");
					submit(corpBitmap);

				}catch(OutOfMemoryError e) {
					// A bitmap too large for memory skips the upload and asks the runtime to
					// reclaim memory.
					System.gc();
					System.runFinalization();
				}
			}else{
				return;
			}
			break;

			default:
				break;
		}

		// Reached for every request code except the early-return cases above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the system crop activity for a square 1:1 crop scaled to 60 by 60, as PNG, without face
	 * detection, returned in the result intent.
	 */
	private void crop(Uri uri) {
		Intent it=new Intent("com.android.camera.action.CROP");
		it.setDataAndType(uri, "image/*");
		it.putExtra("crop","true");
		it.putExtra("aspectX",1);
		it.putExtra("aspectY", 1);
		it.putExtra("outputX", 60);
		it.putExtra("outputY", 60);
		it.putExtra("outputFormat", "PNG");
		it.putExtra("noFaceDetection", true);
		it.putExtra("return-data", true);
		startActivityForResult(it,PHOTO_REQUEST_CUT);

	}

	/**=======================================================================================================================
	 * 上传头像
	 */
	private void submit(final Bitmap bitmap) {
		// Encodes and posts the avatar off the main thread, then reports 2000 or 2001 through the
		// handler.
		Thread thread = new Thread() {
			public void run() {
				try {
					LogUtil.e(TAG, "图片上传");
					// The bitmap is converted to a string by convertIconToString, after
					// compressImage when isSurpassMaxSize reports it above the limit passed as 15.
					String photoStr;
					//判断图片是否太大
					if(UserToolUtil.isSurpassMaxSize(bitmap, 15)){
						//压缩图片
						Bitmap  comBitmap = UserToolUtil.compressImage(bitmap);
						photoStr=UserToolUtil.convertIconToString(comBitmap);
					}else{
						//打成base64
						photoStr=UserToolUtil.convertIconToString(bitmap);
					}

					LogUtil.e(TAG, "photoStr:"+photoStr);
					Map<String, String> map = new HashMap<String, String>();
					//获取uid
					String uid=UserToolUtil.getShare(context).getString("uid", null);
					map.put("t", PTConstantUtil.UPLOAD_PT_ICON_DATA);
					map.put("u", uid);
					map.put("channelid", String.valueOf(PTGameSDK.channalId));
					map.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
					map.put("gameid",String.valueOf(PTGameSDK.gameId));
					map.put("mid", PTGameSDK.IMEI);
					map.put("photostr", photoStr);

					//校准版本
					if(!UserToolUtil.isNumber(serverVer)){
						serverVer="0";
					}
					// Sends the next version, e.g. serverVer "3" uploads photover 4; serverVer
					// itself only changes in submitBimapSv after success.
					int photoVer=Integer.parseInt(serverVer)+1;
					LogUtil.e(TAG, "上传版本:"+photoVer);
					map.put("photover", String.valueOf(photoVer));

					map.put("sid", UserToolUtil.getShare(context).getString("sid", ""));


					// Posts the form to the media URL; the reply must be JSON, or the constructor
					// below throws into the catch and reports failure.
					String getStr = UserToolUtil.getResponseValues(map, PTGameSDK.MEDIAURL);
					LogUtil.e(TAG, "PTGameSDK.MEDIAURL："+PTGameSDK.MEDIAURL);

					LogUtil.e(TAG, "接收getStr："+getStr);

					JSONObject jsonObject = new JSONObject(getStr);

					// A missing resint counts as 0, so only an explicit 1 is success.
					int resInt=jsonObject.optInt("resint", 0);

					if(resInt==1){
						// The temp camera file is deleted on success, on failure and on exception
						// alike, once the bitmap has been taken from the crop result.
						handler.sendEmptyMessage(2000);

						if(temp_file!=null&&temp_file.exists()){
							temp_file.delete();
						}
					}else{
						handler.sendEmptyMessage(2001);
						if(temp_file!=null&&temp_file.exists()){
							temp_file.delete();
						}
					}
				}catch(Exception e) {
					// Any exception, including a network or JSON error, ends in the same 2001
					// failure message.
					if(temp_file!=null&&temp_file.exists()){
						temp_file.delete();
					}
					e.printStackTrace();
					LogUtil.e(TAG, "异常："+e.getMessage());
					handler.sendEmptyMessage(2001);
				}
			};
		};
		thread.start();
	}

	//=================================================================================================
	/**
	 * 退出前询问是否保存
	 */
	private void showSaveDialog(){
		//显示保存对话框
		final Dialog user_save_dialog=new Dialog(context,Helper.getResStyle(context, "pt_photo_dialogstyle"));
		// Two choices: discard edits and finish, or upload through saveMsgOrExit.
		user_save_dialog.setContentView(Helper.getLayoutId(context, "pt_user_msg_save_dialog"));
		user_save_dialog.show();

		user_save_dialog.findViewById(Helper.getResId(context, "pt_usernot_save_tv")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//不保存直接销毁页面
				user_save_dialog.dismiss();
				// Finishes without uploading; edits shown on screen are lost.
				finish();
			}
		});

		user_save_dialog.findViewById(Helper.getResId(context, "pt_user_yes_save_tv")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// isEditFlag is still true here, so saveMsgOrExit uploads.
				user_save_dialog.dismiss();
				//保存修改的值
				saveMsgOrExit();
			}
		});
	}

	//==================================================================================================

	private void showSexDialog(){
		//显示性别对话框
		final Dialog pt_user_male_female_dialog=new Dialog(context,Helper.getResStyle(context, "pt_photo_dialogstyle"));
		// Picking either sex marks the page edited and redraws the default icon only while no real
		// picture is shown.
		pt_user_male_female_dialog.setContentView(Helper.getLayoutId(context, "pt_user_female_male_dialog"));
		pt_user_male_female_dialog.show();
		//点击男
		pt_user_male_female_dialog.findViewById(Helper.getResId(context, "pt_usermale_dialog_tv")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isEditFlag=true;
				pt_user_male_female_dialog.dismiss();
				// A downloaded or uploaded avatar (PT_SERVER_NEW_PHOTO) must survive a sex change.
				if(currentPhoto!=PT_SERVER_NEW_PHOTO){
					//设置头像
					Bitmap bitmap= BitmapFactory.decodeResource(getResources(), Helper.getResDraw(context, "pt_male_icon"));
					Bitmap corner_bit_map=UserToolUtil.toRoundCorner(bitmap,5,context);
					pt_modify_icon_imgv.setImageBitmap(corner_bit_map);
				}
				//设置性别
				pt_user_sex_tv.setText("男");
			}
		});

		//点击女
		pt_user_male_female_dialog.findViewById(Helper.getResId(context, "pt_userfemale_dialog_tv")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isEditFlag=true;
				pt_user_male_female_dialog.dismiss();
				if(currentPhoto!=PT_SERVER_NEW_PHOTO){
					//设置头像
					Bitmap bitmap= BitmapFactory.decodeResource(getResources(), Helper.getResDraw(context, "pt_female_icon"));
					Bitmap corner_bit_map=UserToolUtil.toRoundCorner(bitmap,5,context);
					pt_modify_icon_imgv.setImageBitmap(corner_bit_map);
				}
				pt_user_sex_tv.setText("女");
			}
		});
	}

    /**
     * Pushes the single-field page, fills its header, input and hint for the tagged field, and
     * wires clear, back, save and sample buttons; tags not in the switch leave currentViewID
     * unchanged.
     */
    public void modifySingleWideget(int view_tag){

		pushViewToStack(layoutToView(Helper.getLayoutId(context, "pt_modify_single_page_view")));

		// These lookups must follow the push, since findViewById only sees the page just set as
		// content.
		RelativeLayout pt_single_page_relayout = (RelativeLayout) findViewById(Helper.getResId(context, "pt_single_page_relayout"));
		//添加对应处理事件
		Button pt_user_single_back_point = (Button) pt_single_page_relayout.findViewById(Helper.getResId(context, "pt_user_main_back_point"));
		Button pt_user_single_back_btn = (Button) pt_single_page_relayout.findViewById(Helper.getResId(context, "pt_user_main_back_btn"));
		TextView pt_single_head_text_val = (TextView) pt_single_page_relayout.findViewById(Helper.getResId(context, "pt_head_text_val"));
		Button pt_user_single_save_btn = (Button) pt_single_page_relayout.findViewById(Helper.getResId(context, "pt_user_return_to_game_btn"));
		pt_user_single_save_btn.setText("保存");
		pt_user_single_save_btn.setBackgroundResource(Helper.getResDraw(context, "pt_head_round_bg"));

		// Fields are rebound on every call because each push inflates a fresh page.
		pt_single_page_et = (EditText) findViewById(Helper.getResId(context, "pt_single_page_et"));
		final ImageView pt_close_img = (ImageView) findViewById(Helper.getResId(context, "pt_close_img"));
		TextView pt_single_sample_tv = (TextView) findViewById(Helper.getResId(context, "pt_single_sample_tv"));
		// Single-line input, so the Enter key does not add newlines to any field.
		pt_single_page_et.setSingleLine();

		pt_sample1_tv = (TextView) findViewById(Helper.getResId(context, "pt_sample1_tv"));
		pt_sample2_tv = (TextView) findViewById(Helper.getResId(context, "pt_sample2_tv"));
		pt_sample3_tv = (TextView) findViewById(Helper.getResId(context, "pt_sample3_tv"));
		pt_sample4_tv = (TextView) findViewById(Helper.getResId(context, "pt_sample4_tv"));
		pt_sample5_tv = (TextView) findViewById(Helper.getResId(context, "pt_sample5_tv"));
		pt_sample6_tv = (TextView) findViewById(Helper.getResId(context, "pt_sample6_tv"));
		pt_sample7_tv = (TextView) findViewById(Helper.getResId(context, "pt_sample7_tv"));

		//当前子View的ID
		//判断是那个点进来的页面  对应显示对应的文字
        switch(view_tag){
        case PT_NAME_CHILD_VIEW_ID:
		//隐藏示例文字
		pt_sample1_tv.setVisibility(View.GONE);
		pt_sample2_tv.setVisibility(View.GONE);
		pt_sample3_tv.setVisibility(View.GONE);
		pt_sample4_tv.setVisibility(View.GONE);
		pt_sample5_tv.setVisibility(View.GONE);
		pt_sample6_tv.setVisibility(View.GONE);
		pt_sample7_tv.setVisibility(View.GONE);

        currentViewID=PT_NAME_CHILD_VIEW_ID;//修改名字
		pt_single_head_text_val.setText("编辑姓名");
		// Prefills with the current value and puts the cursor at its end; an empty value shows
		// nothing and hides the clear button.
		if(pt_user_name_tv.getText().length()!=0){
			pt_single_page_et.setText(pt_user_name_tv.getText());
			pt_single_page_et.setSelection(pt_user_name_tv.getText().toString().length());
			pt_close_img.setVisibility(View.VISIBLE);
		} else {
			pt_single_page_et.setText("");
			pt_close_img.setVisibility(View.GONE);
		}
		pt_single_sample_tv.setText("2-10个字符，支持中英文、数字");
        break;

        case PT_SIGN_CHILD_VIEW_ID:
        //显示示例文字
		pt_sample1_tv.setVisibility(View.VISIBLE);
		pt_sample2_tv.setVisibility(View.VISIBLE);
		pt_sample3_tv.setVisibility(View.VISIBLE);
		pt_sample4_tv.setVisibility(View.VISIBLE);
		pt_sample5_tv.setVisibility(View.VISIBLE);
		pt_sample6_tv.setVisibility(View.VISIBLE);
		pt_sample7_tv.setVisibility(View.VISIBLE);

		// Only the signature page shows the seven sample texts; tapping one copies it into the
		// input.
		pt_sample1_tv.setText(Helper.getResStr(context,"pt_nick_sample1_text"));
		pt_sample2_tv.setText(Helper.getResStr(context,"pt_nick_sample2_text"));
		pt_sample3_tv.setText(Helper.getResStr(context,"pt_nick_sample3_text"));
		pt_sample4_tv.setText(Helper.getResStr(context,"pt_nick_sample4_text"));
		pt_sample5_tv.setText(Helper.getResStr(context,"pt_nick_sample5_text"));
		pt_sample6_tv.setText(Helper.getResStr(context,"pt_nick_sample6_text"));
		pt_sample7_tv.setText(Helper.getResStr(context,"pt_nick_sample7_text"));

		currentViewID=PT_SIGN_CHILD_VIEW_ID;//修改签名
		pt_single_head_text_val.setText("编辑签名");

		if(pt_user_sign_tv.getText().length()!=0){
			pt_single_page_et.setText(pt_user_sign_tv.getText());
			pt_single_page_et.setSelection(pt_user_sign_tv.getText().toString().length());
			pt_close_img.setVisibility(View.VISIBLE);
		} else {
			pt_single_page_et.setText("");
			pt_close_img.setVisibility(View.GONE);
		}
		pt_single_sample_tv.setText("请不要超过70个字符");
        break;
        case PT_EMAIL_CHILD_VIEW_ID:
		//隐藏示例文字
		pt_sample1_tv.setVisibility(View.GONE);
		pt_sample2_tv.setVisibility(View.GONE);
		pt_sample3_tv.setVisibility(View.GONE);
		pt_sample4_tv.setVisibility(View.GONE);
		pt_sample5_tv.setVisibility(View.GONE);
		pt_sample6_tv.setVisibility(View.GONE);
		pt_sample7_tv.setVisibility(View.GONE);

        currentViewID=PT_EMAIL_CHILD_VIEW_ID;//修改邮箱
		pt_single_head_text_val.setText("编辑邮箱");
		if(pt_user_email_tv.getText().length()!=0){
			pt_single_page_et.setText(pt_user_email_tv.getText());
			pt_single_page_et.setSelection(pt_user_email_tv.getText().toString().length());
			pt_close_img.setVisibility(View.VISIBLE);
		} else {
			pt_single_page_et.setText("");

			pt_close_img.setVisibility(View.GONE);
		}
		pt_single_sample_tv.setText("例如：email@mail.example");
        break;

        case PT_PHONE_CHILD_VIEW_ID:
		//隐藏示例文字
		pt_sample1_tv.setVisibility(View.GONE);
		pt_sample2_tv.setVisibility(View.GONE);
		pt_sample3_tv.setVisibility(View.GONE);
		pt_sample4_tv.setVisibility(View.GONE);
		pt_sample5_tv.setVisibility(View.GONE);
		pt_sample6_tv.setVisibility(View.GONE);
		pt_sample7_tv.setVisibility(View.GONE);

        currentViewID=PT_PHONE_CHILD_VIEW_ID;//修改手机
		pt_single_head_text_val.setText("编辑手机");
		if(pt_user_phone_tv.getText().length()!=0){
			pt_single_page_et.setText(pt_user_phone_tv.getText());
			pt_single_page_et.setSelection(pt_user_phone_tv.getText().toString().length());
			pt_close_img.setVisibility(View.VISIBLE);
		} else {
			pt_single_page_et.setText("");

			pt_close_img.setVisibility(View.GONE);
		}
		pt_single_sample_tv.setText("11个字符，只支持数字");
        break;

        case PT_QQ_CHILD_VIEW_ID:
		//隐藏示例文字
		pt_sample1_tv.setVisibility(View.GONE);
		pt_sample2_tv.setVisibility(View.GONE);
		pt_sample3_tv.setVisibility(View.GONE);
		pt_sample4_tv.setVisibility(View.GONE);
		pt_sample5_tv.setVisibility(View.GONE);
		pt_sample6_tv.setVisibility(View.GONE);
		pt_sample7_tv.setVisibility(View.GONE);

		currentViewID=PT_QQ_CHILD_VIEW_ID;//修改QQ
		pt_single_head_text_val.setText("编辑QQ");
		if(pt_user_qq_tv.getText().length()!=0){
			pt_single_page_et.setText(pt_user_qq_tv.getText());
			pt_single_page_et.setSelection(pt_user_qq_tv.getText().toString().length());
			pt_close_img.setVisibility(View.VISIBLE);
		} else {
			pt_single_page_et.setText("");

			pt_close_img.setVisibility(View.GONE);
		}
		pt_single_sample_tv.setText("5-16个字符，只支持数字");
        break;

        case PT_WEIXIN_CHILD_VIEW_ID:
		//隐藏示例文字
		pt_sample1_tv.setVisibility(View.GONE);
		pt_sample2_tv.setVisibility(View.GONE);
		pt_sample3_tv.setVisibility(View.GONE);
		pt_sample4_tv.setVisibility(View.GONE);
		pt_sample5_tv.setVisibility(View.GONE);
		pt_sample6_tv.setVisibility(View.GONE);
		pt_sample7_tv.setVisibility(View.GONE);

		        currentViewID=PT_WEIXIN_CHILD_VIEW_ID;//修改微信
				pt_single_head_text_val.setText("编辑微信");
				if(pt_user_weixin_tv.getText().length()!=0){
					pt_single_page_et.setText(pt_user_weixin_tv.getText());
					pt_single_page_et.setSelection(pt_user_weixin_tv.getText().toString().length());
					pt_close_img.setVisibility(View.VISIBLE);
				} else {
					pt_single_page_et.setText("");

					pt_close_img.setVisibility(View.GONE);
				}
				pt_single_sample_tv.setText("4-20个字符，支持中英文、数字");
        break;

        }


		//清除文本框
		pt_close_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing an empty field is skipped; clearing a non-empty one triggers
				// afterTextChanged, which hides the button.
				if(pt_single_page_et.getText().length()!=0){
					pt_single_page_et.setText("");
				}
		}});

		//根据文本内容控制清除按钮的显示

		pt_single_page_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Keeps the clear button visible exactly when there is text.
				if(arg0.length()!=0){
					pt_close_img.setVisibility(View.VISIBLE);
				}else{
					pt_close_img.setVisibility(View.GONE);
				}
			}
		});

		//添加相应的监听事件-----------------------------------------------------------------------------------------------------------------
		//顶部两个返回键的监听
		pt_user_single_back_point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back discards the typed text; only save copies it to the main page.
				closeInputAndOutStack();
			}
		});

		pt_user_single_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeInputAndOutStack();
			}
		});

		//保存按钮
		pt_user_single_save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Validates and, if valid, copies the input to the main page and pops; invalid
				// input shows a toast and stays.
				refreshIndexViewByChildView(pt_single_page_et);
			}
		});

		//示例1
		pt_sample1_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Replaces the whole input with the sample and moves the cursor to the end.
				pt_single_page_et.setText(Helper.getResStr(context,"pt_nick_sample1_text"));
				pt_single_page_et.setSelection(pt_single_page_et.getText().toString().length());
			}
		});
		//示例2
		pt_sample2_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pt_single_page_et.setText(Helper.getResStr(context,"pt_nick_sample2_text"));
				pt_single_page_et.setSelection(pt_single_page_et.getText().toString().length());
			}
		});
		//示例3
		pt_sample3_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pt_single_page_et.setText(Helper.getResStr(context,"pt_nick_sample3_text"));
				pt_single_page_et.setSelection(pt_single_page_et.getText().toString().length());
			}
		});
		//示例4
		pt_sample4_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pt_single_page_et.setText(Helper.getResStr(context,"pt_nick_sample4_text"));
				pt_single_page_et.setSelection(pt_single_page_et.getText().toString().length());
			}
		});
		//示例5
		pt_sample5_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pt_single_page_et.setText(Helper.getResStr(context,"pt_nick_sample5_text"));
				pt_single_page_et.setSelection(pt_single_page_et.getText().toString().length());
			}
		});
		//示例6
		pt_sample6_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pt_single_page_et.setText(Helper.getResStr(context,"pt_nick_sample6_text"));
				pt_single_page_et.setSelection(pt_single_page_et.getText().toString().length());
			}
		});
		//示例7
		pt_sample7_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pt_single_page_et.setText(Helper.getResStr(context,"pt_nick_sample7_text"));
				pt_single_page_et.setSelection(pt_single_page_et.getText().toString().length());
			}
		});

	}

	//关闭输入法弹出堆栈
	public void closeInputAndOutStack(){
		// Hides the keyboard using the focused view's window token, then returns to the previous
		// page; pushViewToStack requests focus on each page so a focused view exists.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //强制隐藏输入法，关闭窗口时
        im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		popViewFromStack();
	}

	//对应item窗口刷新
    public void refreshIndexViewByChildView(EditText et){
		//根据当前的View和输入值
		final String allTypeString=et.getText().toString();
    	// Each case copies the input only when it passes its rule; every success sets isEditFlag
    	// and pops the page.
    	switch(currentViewID){
    	      //修改姓名
    	case PT_NAME_CHILD_VIEW_ID:
    		// Length 2 to 10 inclusive: "Al" passes, an 11-character name is rejected.
    		if(allTypeString.length()>=2&&allTypeString.length()<=10){
    			isEditFlag=true;
    			// pt_single_page_et is the same EditText passed in as et.
    			pt_user_name_tv.setText(pt_single_page_et.getText());
    			closeInputAndOutStack();
    		}else{
    			ToolUtil.toastShow("姓名格式不正确", context);
    		}
    		break;
    		//修改签名
		case PT_SIGN_CHILD_VIEW_ID:
		    // Up to 70 characters, empty included, so a signature can be cleared.
		    if(pt_single_page_et.getText().length()>70){
				ToolUtil.toastShow("个性签名超过限定字数", context);
		    } else{
		    	isEditFlag=true;
		    	pt_user_sign_tv.setText(pt_single_page_et.getText());
		    	closeInputAndOutStack();
		    }
			break;
			//修改邮箱
		case PT_EMAIL_CHILD_VIEW_ID:
			//判断邮箱格式
			if(UserToolUtil.isEmail(allTypeString)){
				// isEmail decides validity; the same check in getUserPageUploadMap sends invalid
				// text as empty.
				isEditFlag=true;
				pt_user_email_tv.setText(pt_single_page_et.getText());
				closeInputAndOutStack();
			}else{
				ToolUtil.toastShow("邮箱格式不正确", context);
			}
			break;
			//修改手机
		case PT_PHONE_CHILD_VIEW_ID:
			// Uses ToolUtil.isPhoneNumber, the same check getUserPageUploadMap applies before
			// upload.
			if(ToolUtil.isPhoneNumber(allTypeString)){
				isEditFlag=true;
				pt_user_phone_tv.setText(pt_single_page_et.getText());
				closeInputAndOutStack();
			}else{
				ToolUtil.toastShow("手机号码格式不正确", context);
			}

			break;
			//修改qq
		case PT_QQ_CHILD_VIEW_ID:
			//判断qq格式
			if(UserToolUtil.isNumber(allTypeString)&&allTypeString.length()>=5&&allTypeString.length()<=16){
				// Must pass isNumber and be 5 to 16 characters: "12345" passes, "1234" fails.
				isEditFlag=true;
				pt_user_qq_tv.setText(pt_single_page_et.getText());
				closeInputAndOutStack();
			}else{
				ToolUtil.toastShow("QQ格式不正确", context);
			}
			break;

		case PT_WEIXIN_CHILD_VIEW_ID:
			//判断微信格式
			if(allTypeString.length()>=4&&allTypeString.length()<=20){
				// Only length is checked, 4 to 20 characters; any characters are accepted.
				isEditFlag=true;
				pt_user_weixin_tv.setText(pt_single_page_et.getText());
				closeInputAndOutStack();
			}else{
				ToolUtil.toastShow("微信号格式不正确", context);
			}
			break;
    	}
	}


//判断手机格式是否正确
	public static boolean isPhoneNumber(String phone){
		boolean isPhone=false;
		Pattern p = Pattern.compile("^[1][0-9]{10}$");
		if(p.matcher(phone).matches())
		isPhone=true;
		return isPhone;
	}


	/**
	 * Builds the upload form from the texts currently shown, so fields that only show a hint send
	 * "".
	 */
	public Map<String, String> getUserPageUploadMap() {
		Map<String, String> userpagemap = new HashMap<String, String>();
		// A missing uid puts null in the map.
		String uid = UserToolUtil.getShare(context).getString("uid", null);
		userpagemap.put("t", PTConstantUtil.UPLOAD_PT_USER_DATA);
		userpagemap.put("u", uid);
		userpagemap.put("channelid", String.valueOf(PTGameSDK.channalId));
		userpagemap.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
		userpagemap.put("gameid",String.valueOf(PTGameSDK.gameId));
		userpagemap.put("mid", PTGameSDK.IMEI);

		userpagemap.put("sid", UserToolUtil.getShare(context).getString("sid", ""));

		String fullname =pt_user_name_tv.getText().toString();
		String signature = pt_user_sign_tv.getText().toString();
		String birthday = pt_user_birthday_tv.getText().toString();
		String sex=pt_user_sex_tv.getText().toString();
		//如果性别为空,则默认为男,如果性别不为空,则判断是男还是女
		if (UserToolUtil.isNullOrEmpty(sex)) {
			// Empty or male text sends "1", female text sends "0"; any other text is sent
			// unchanged.
			sex="1";
		}else if (sex.contains("男")) {
			sex="1";
		} else if (sex.contains("女")) {
			sex="0";
		}
		String education=pt_user_education_tv.getText().toString();
		String profession=pt_user_profession_tv.getText().toString();
		String qq=pt_user_qq_tv.getText().toString();
		String weixin=pt_user_weixin_tv.getText().toString();
		String phone=pt_user_phone_tv.getText().toString();
		// An invalid phone or email is sent as "" rather than rejected.
		if(!ToolUtil.isPhoneNumber(phone))
			phone="";
		String email=pt_user_email_tv.getText().toString();
		if(!UserToolUtil.isEmail(email))
			email="";
		String address=pt_user_address_tv.getText().toString();


		userpagemap.put("fullname", fullname);
		userpagemap.put("signature", signature);
		userpagemap.put("birthday", birthday);
		userpagemap.put("sex", sex);
		userpagemap.put("education", education);
		userpagemap.put("profession", profession);
		userpagemap.put("qq", qq);
		userpagemap.put("weixin", weixin);
		userpagemap.put("phone", phone);
		userpagemap.put("email", email);
		// The one address text is sent under both "area" and "address".
		userpagemap.put("area", address);
		userpagemap.put("address", address);

		shared = UserToolUtil.getShare(context);
		// Sends the locally stored avatar version, or "" when none has been saved.
		userpagemap.put("ver", shared.getString("ver", ""));

		//日志中不输出会话id
		Map<String, String> logMap = new HashMap<String, String>(userpagemap);
		logMap.remove("sid");
		LogUtil.e(TAG, "map:" + logMap.toString());
		return userpagemap;

	}




	/**
	 * Fills the page from the fetched profile and decides how to get the avatar by comparing
	 * server and local versions.
	 */
	private void refereshUIData(Map<String, String> data) {
		// userId is only logged here.
		userId=data.get("userid");
		LogUtil.d(TAG, "userid:" + userId);
		//先判断服务器上&&本地的版本号是否一致   若不一致就下载需要的  一致就设置本地
		//获取下来的用户的版本号
		serverVer = data.get("ver");
		//判断是否为纯数字
		if(!UserToolUtil.isNumber(serverVer)){
			// Non-numeric versions count as "0" so the comparisons below can parse them.
			serverVer="0";
		}

		//获取下来的用户的头像地址
		String iconUrl = data.get("headphoto");
		shared = UserToolUtil.getShare(context);
		//获取本地的用户的版本号
		String verson=shared.getString("ver", "");
		// Same normalization for the locally stored version, which is "" when never saved.
		if(!UserToolUtil.isNumber(verson)){
			verson="0";
		}
		//目录    当前目录/ldata/+uid.jpg   保证唯一
		fileLocalPath =UserToolUtil.getSDPath("ldata")+shared.getString("uid", "")+".jpg";
		//=========================先处理版本和下载的事项111111111111111111111111111111===========================================================================

//================1.如果获取到的版本是0    则直接设置默认图片   并且不进行下载动作=========================================================================
		if("0".equals(serverVer)){//加载自己本地的图片进行显示     本地的原始图片
			// Server has no avatar: show the default icon; no download is started.
			setPhoto();
		}
//================2.如果本地没有版本而服务器有   则开启下载线程      下载好了之后设置本地存储文件的图片
		else if("0".equals(verson)&&!"0".equals(serverVer)){
			// Server has an avatar but nothing is recorded locally: download it.
			LogUtil.e(TAG, "不存在版本");
			//启动下载新的文件进行替换
			newDownLoad(iconUrl);
		}else{
			// Both numeric and the server's is non-zero; a local version higher than the server's
			// matches neither branch below, so whatever onCreate showed stays.
			int local = Integer.parseInt(verson);
			int newVer = Integer.parseInt(serverVer);
			LogUtil.e(TAG, "local:"+local);
			LogUtil.e(TAG, "newVer:"+newVer);

			// e.g. local 2, server 3: download; handler case 1 then stores "3".
			if(local<newVer){
				newDownLoad(iconUrl);
				//启动下载新的文件进行替换
			}
			// Equal versions: use the cached file, downloading only when it is missing.
			if(local==newVer){//以本地为主
//================3.如果获取到的版本和本地的版本已经一致了   直接读取本地文件
				File file = new File(fileLocalPath);
				LogUtil.e(TAG, "fileLocalPath:"+fileLocalPath);
				if (file.exists() && file.isFile()) {
					LogUtil.e(TAG, "文件存在，去设置");
					setPhtotoByBitmap();
				}else{//如果本地文件不存在    则马上启动下载操作 下载好了编辑存储文件
					LogUtil.e(TAG, "图片不存在，去下载");
					newDownLoad(iconUrl);
				}
			}
		}
		//===============================================11111111111111111111111111111111111===========================



		//男--女
		if (UserToolUtil.isNullOrEmpty(data.get("sex"))) {
			// Empty sex shows the pt_male_text resource; a non-numeric value makes Integer.valueOf
			// throw, and the task's catch then cancels the progress dialog with the remaining
			// fields unfilled.
			pt_user_sex_tv.setText(Helper.getResStr(context, "pt_male_text"));
		} else if (Integer.valueOf(data.get("sex")) == 1) {
			pt_user_sex_tv.setText("男");
		} else {
			pt_user_sex_tv.setText("女");
		}
		// The default icon follows the sex, so it is chosen again now that the sex is shown.
		if("0".equals(serverVer)){
			// Runs after the sex text is set, since setPhoto picks the icon from that text.
			setPhoto();
		}


		//地址
		if (UserToolUtil.isNullOrEmpty(data.get("address"))) {
			// Empty fields get a hint, not text, so their text stays empty and is uploaded as "".
			pt_user_address_tv.setHint(Helper.getResStr(context, "pt_input_address_hint"));
		} else {
			pt_user_address_tv.setText(data.get("address"));
		}

		//个性签名
		if (UserToolUtil.isNullOrEmpty(data.get("signature"))) {
			pt_user_sign_tv.setHint(Helper.getResStr(context, "pt_inputuser_sign_hint"));
		} else {
			pt_user_sign_tv.setText(data.get("signature"));
		}

		//学历
		if (UserToolUtil.isNullOrEmpty(data.get("education"))) {
			pt_user_education_tv.setHint(Helper.getResStr(context, "pt_education_hint"));
		} else {
			pt_user_education_tv.setText(data.get("education"));
		}

		//职业
		if (UserToolUtil.isNullOrEmpty(data.get("profession"))) {
			pt_user_profession_tv.setHint(Helper.getResStr(context, "pt_job_hint"));
		} else {
			pt_user_profession_tv.setText(data.get("profession"));
		}

		//生日
		if (UserToolUtil.isNullOrEmpty(data.get("birthday"))) {
			// The birthday hint uses today's date with the month made one-based, e.g. zero-based
			// month 2 shows as 3.
			pt_user_birthday_tv.setHint(mYear+"-"+(mMonth+1)+"-"+mDay);
		} else {
			pt_user_birthday_tv.setText(data.get("birthday"));
		}

		//email
		if (UserToolUtil.isNullOrEmpty(data.get("email"))) {
			pt_user_email_tv.setHint(Helper.getResStr(context, "pt_input_email_hint"));
		} else {
			pt_user_email_tv.setText(data.get("email"));
		}

		//手机
		if (UserToolUtil.isNullOrEmpty(data.get("phone"))) {
			pt_user_phone_tv.setHint(Helper.getResStr(context, "pt_input_phone_hint"));
		} else {
			pt_user_phone_tv.setText(data.get("phone"));
		}

		//QQ
		if (UserToolUtil.isNullOrEmpty(data.get("qq"))) {
			pt_user_qq_tv.setHint(Helper.getResStr(context,"pt_input_qq_hint"));
		} else {
			pt_user_qq_tv.setText(data.get("qq"));
		}

		//微信
		if (UserToolUtil.isNullOrEmpty(data.get("weixin"))) {
			pt_user_weixin_tv.setHint(Helper.getResStr(context, "pt_input_weixin_hint"));
		} else {
			pt_user_weixin_tv.setText(data.get("weixin"));
		}



		//用户名
		if (UserToolUtil.isNullOrEmpty(data.get("fullname"))) {
			pt_user_name_tv.setHint(Helper.getResStr(context, "pt_input_name_hint"));
		} else {
			pt_user_name_tv.setText(data.get("fullname"));
		}
	}



	/**
	 * Draws the default icon for the shown sex only while no real picture is in use; text with
	 * neither sex leaves the image unchanged.
	 */
	private void setPhoto() {
		//判断当前用户的性别设置图片
		if(currentPhoto==PT_LOCAL_OLD_PHOTO){
			if(pt_user_sex_tv.getText().toString().contains("男")){
				Bitmap bitmap= BitmapFactory.decodeResource(getResources(), Helper.getResDraw(context, "pt_male_icon"));
				Bitmap corner_bit_map= UserToolUtil.toRoundCorner(bitmap,5,context);
				pt_modify_icon_imgv.setImageBitmap(corner_bit_map);
			}else if(pt_user_sex_tv.getText().toString().contains("女")){
				Bitmap bitmap= BitmapFactory.decodeResource(getResources(), Helper.getResDraw(context, "pt_female_icon"));
				Bitmap corner_bit_map= UserToolUtil.toRoundCorner(bitmap,5,context);
				pt_modify_icon_imgv.setImageBitmap(corner_bit_map);
			}
		}

	}

	/**
	 * 读取本地图片
	 */
	private void setPhtotoByBitmap() {
		// Loads the cached file at fileLocalPath; a file that does not decode to a bitmap falls
		// back to the default icon, and a read error is only printed, leaving the image unchanged.
		LogUtil.e(TAG, "已经在设置图片");
			try {
				LogUtil.e(TAG, "fileLocalPath:"+fileLocalPath);
				//转字节流
				byte[] result =UserToolUtil.readInputStream(StreamUtil.fileToInputStream(new File(fileLocalPath)));
				LogUtil.e(TAG, "result:"+result.toString());
				//bitmap
				Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
				//Bitmap   ===》圆角
				if(bitmap==null){
					currentPhoto=PT_LOCAL_OLD_PHOTO;
					setPhoto();
				}else{
					Bitmap corner_bit_map=UserToolUtil.toRoundCorner(bitmap,5,context);
					pt_modify_icon_imgv.setImageBitmap(corner_bit_map);
					// Marks a real picture as shown so later sex changes keep it.
					currentPhoto=PT_SERVER_NEW_PHOTO;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public String readSDFile(String fileName) throws IOException {

		File file = new File(fileName);

		FileInputStream fis = new FileInputStream(file);

		int length = fis.available();

		byte [] buffer = new byte[length];
		fis.read(buffer);

		String res = EncodingUtils.getString(buffer, "UTF-8");

		fis.close();
		return res;
	}

	/**
	 * Downloads the avatar on a new thread and hands the bytes to the handler with code 1, or
	 * sends 2 on a null result or an exception.
	 */
	public void newDownLoad(final String urlPath) {
		Thread thread = new Thread() {
			public void run() {
				try {
					byte[] result = UserToolUtil.getByteByDownload(urlPath);
					if (result == null) {
						LogUtil.e(TAG, "下载失败");
						handler.sendEmptyMessage(2);
					} else {
						//下载成功
						LogUtil.e(TAG, "下载成功");
						Message msg = Message.obtain();
						msg.obj = result;
						msg.what = 1;
						// msg.obj carries the bytes to the main thread, where handler case 1
						// writes and shows them.
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "下载异常:"+e.getMessage());
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			};
		};
		thread.start();
	}

	//显示学历和职业弹框
	public void showListDialog(String title,String [] arrayString){
		 // Shows a plain item list; the listener uses current_dialog_type to decide which field
		 // and array the tapped index belongs to.
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(title);
		 builder.setItems(arrayString, new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
			 switch(current_dialog_type){
			 case EDUCATION_DIALOG://学历赋值
				 isEditFlag=true;
				 // which is the tapped item's index, the same position as in the array shown.
				 pt_user_education_tv.setText(PT_EDUCATION[which]);
			 break;
			 case PROFESSION_DIALOG://职业赋值
					 isEditFlag=true;
					 pt_user_profession_tv.setText(PT_PROFESSION[which]);
				break;
			 }
		 }
		 });
		 builder.create().show();

	}

	//点击保存-----
	private void saveMsgOrExit() {
		//对于界面传入的值进行存储
		if(isEditFlag){
			//保存所有UI的部件的值
			UploadUserDatTask uploadUserTask=new UploadUserDatTask();
			// Edits exist: upload everything; the task finishes the activity once the server
			// replies.
			uploadUserTask.execute("");
		}else{
			// Nothing changed, so leave without contacting the server.
			isEditFlag=false;
			finish();
		}
	}

	//返回和退出按钮
	private void showDialogOrExit() {
	//有修改时提示保存
		if(isEditFlag){
		   // Unsaved edits: ask whether to save before leaving.
		   showSaveDialog();
		}else{
		isEditFlag=false;
		finish();
	}
	}

	/**
	 * Back on an edit page pops to the main page; back on the main page prompts or exits. Other
	 * keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.i(TAG, "currentViewID:" + currentViewID);
			LogUtil.i(TAG, "editflag:" + isEditFlag);
			// Non-zero means a single-field page is on top.
			if(currentViewID!=0){
				currentViewID=0;
				//关闭
				//隐藏键盘
				closeInputAndOutStack();
			}else{
				showDialogOrExit();
			}
			// Back is always consumed here, so the default finish never runs.
			isKeyDown = true;
		}
		else {
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}

	//保存性别
	public void saveSexToSp(String sex) {
		// Stores the shown sex under "<uid>_sex", with empty text replaced by "男", so each account
		// keeps its own value.
		Editor saveSexEditor=shared.edit();
		final String uid=shared.getString("uid", "");
		final String sexvalue=UserToolUtil.isNullOrEmpty(sex)?"男":sex;
		saveSexEditor.putString(uid+"_sex",sexvalue);
		saveSexEditor.commit();
	}



	//====================================================================================================================================================
	private WheelView proviceWheelView;
	/**
	 * The two wheels of the address dialog, rebound each time it opens.
	 */
	private WheelView cityWeelView;
	/**
	 * provinces[i] names province i and cities[i] lists its cities, both built by
	 * iniCitysArrayAndProvince in the parser's order.
	 */
	private String[] provinces;
	private String[][] cities;
	private AnalysisXML xmlParser;
	private ArrayList<ArrayList<City>> listCityList;
	private ArrayList<Province> listProvince;
	//保存城市的id，省市id
	private int provincesId;
	/**
	 * Indexes the wheels currently point at, saved to preferences on confirm.
	 */
	private int cityId;

	/**
	 * Opens the two-wheel picker on the last confirmed province and city; the province wheel
	 * reloads the city wheel, and confirm writes "province city" to the address row.
	 */
	private void showCityDialog() {
		// Zero defaults open on the first province and city.
		provincesId = shared.getInt("pt_provinces_id", 0);
		cityId = shared.getInt("pt_city_id", 0);

		final Dialog dialog = new Dialog(this,Helper.getResStyle(context, "pt_photo_dialogstyle"));
		dialog.setContentView(Helper.getLayoutId(context, "pt_cities_dialog"));

		proviceWheelView = (WheelView) dialog.findViewById(Helper.getResId(context, "pt_country"));
		cityWeelView = (WheelView) dialog.findViewById(Helper.getResId(context, "pt_city"));

		proviceWheelView.setAdapter(new ArrayWheelAdapter<String>(provinces));
		proviceWheelView.setVisibleItems(5);
		proviceWheelView.setCyclic(true);
		cityWeelView.setVisibleItems(5);
		cityWeelView.setCyclic(true);

		//设置
		proviceWheelView.setCurrentItem(provincesId);
		// Loads the saved province's cities before restoring the saved city index.
		cityWeelView.setAdapter(new ArrayWheelAdapter<String>(cities[provincesId]));
		cityWeelView.setCurrentItem(cityId);

		proviceWheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				provincesId = newValue;
				cityWeelView.setAdapter(new ArrayWheelAdapter<String>(cities[newValue]));
				// Jumps to the middle city, e.g. 11 cities selects index 5.
				cityWeelView.setCurrentItem(cities[newValue].length / 2);
			}
		});
		cityWeelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				cityId = newValue;
				// City scrolling is turned off for province indexes 31 and 32 and on for every
				// other.
				if (provincesId == 31 || provincesId == 32) {
					cityWeelView.setIsScroll(false);
				} else {
					cityWeelView.setIsScroll(true);
				}
			}
		});

		dialog.findViewById(Helper.getResId(context, "pt_sure_btn")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text is the province and city names joined by a space, e.g. the first province
				// and its third city when the indexes are 0 and 2.
				pt_user_address_tv.setText(provinces[provincesId]+ " "+ cities[provincesId][cityId]);
				Editor editor=shared.edit();
				editor.putInt("pt_provinces_id", provincesId);
				editor.putInt("pt_city_id", cityId);
				editor.commit();

				isEditFlag=true;
				dialog.dismiss();
			}
		});

		dialog.findViewById(Helper.getResId(context, "pt_cancel_btn")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves the address row and saved indexes untouched.
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Parses the bundled province/city data; only a successful parse builds the arrays, so on
	 * failure provinces and cities stay null.
	 */
	public void iniCityData() {
		xmlParser = new AnalysisXML(this);
		if (xmlParser.parseProvinceCity()) {
			listCityList = xmlParser.getCityList();
			listProvince = xmlParser.getProvinceList();
			iniCitysArrayAndProvince();
		}
	}

	/**
	 * Copies the parsed lists into plain string arrays for the wheel adapters; cities is jagged
	 * because each province has its own count.
	 */
	private void iniCitysArrayAndProvince() {
		cities = new String[listCityList.size()][];
		for (int i = 0; i < listCityList.size(); i++) {
			cities[i] = new String[listCityList.get(i).size()];
			for (int j = 0; j < listCityList.get(i).size(); j++) {
				cities[i][j] = listCityList.get(i).get(j).getName();
			}
		}
		provinces = new String[listProvince.size()];
		for (int i = 0; i < listProvince.size(); i++) {
			provinces[i] = listProvince.get(i).getName();
		}
	}


	//=====================================================================================================================================================

	//**************************从服务器获取用户数据*****************************************************************************************************************************//
	private class GetUserDatTask extends AsyncTask<String, Integer, String>{
		/**
		 * Fetches the profile for the form built by createUserAskMap; the response is kept in a
		 * field as well as returned.
		 */
		String response;
		@Override
		protected String doInBackground(String... params) {
			response = ModifyUserServer.getUserData(pt_modify_user_server.createUserAskMap());
			LogUtil.i(TAG, "---> usermsg: " + response);
			return response;
		}

		@Override
		protected void onPreExecute() {
			// A progress dialog is shown for the whole fetch.
			UserHelp uh = new UserHelp(PTUserInfoNewModifyActivity.this);
			progressDialog = uh.creatDialog();
		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only resint 1 fills the page; any other value, missing response or parse
					// error just closes the dialog.
					int result = jsonObject.optInt("resint");
					LogUtil.e(TAG, "usermsg:"+jsonObject);
					if (result ==1) {//获取用户信息
						Map<String, String> userDatMap = pt_modify_user_server.analycisGetJsonData(response);
						refereshUIData(userDatMap);
						// Dismissed only after refereshUIData completes; if it throws, the catch
						// cancels the dialog instead.
						progressDialog.dismiss();
					} else {
						progressDialog.cancel();
						//读取用户信息异常
					}
				} catch (Exception ex) {
					progressDialog.cancel();
					ex.printStackTrace();
				}
			} else {
				progressDialog.cancel();
			}
		}
	}



	// /**************************获取数据上传服务器*****************************************************************************************************************************/
	private class UploadUserDatTask extends AsyncTask<String, Integer, String>{
		/**
		 * Uploads every field; getUserPageUploadMap runs here in doInBackground and reads the text
		 * views from the background thread.
		 */
		String response;
		@Override
		protected String doInBackground(String... params) {
			response = ModifyUserServer.uploadData(getUserPageUploadMap());
			LogUtil.i(TAG, "---> ModifyPasswordURL_RESPONSE: " + response);
			return response;
		}

		@Override
		protected void onPreExecute() {
			UserHelp uh = new UserHelp(PTUserInfoNewModifyActivity.this);
			progressDialog = uh.creatDialog();
		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The upload reply nests resint inside a "result" object, unlike the fetch
					// reply.
					int result = jsonObject.optJSONObject("result").optInt("resint");
					LogUtil.e(TAG, "result:"+jsonObject);
					if (result ==1) {//上传用户信息成功
						ToolUtil.toastShow("信息修改成功", context);

						//保存性别变化
						saveSexToSp(pt_user_sex_tv.getText().toString());

						// Success stores the sex per uid, clears the edit flag and leaves the
						// screen.
						isEditFlag=false;
						progressDialog.dismiss();
						finish();
					} else {
						// A server refusal also leaves the screen, after a failure toast.
						isEditFlag=false;
						ToolUtil.toastShow("信息修改失败", context);
						progressDialog.cancel();
						//上传用户信息异常
						finish();
					}
				} catch (Exception ex) {
					ToolUtil.toastShow("信息修改失败", context);
					progressDialog.cancel();
					//异常
					finish();
					ex.printStackTrace();
				}
			} else {
				// No response: only the dialog closes; the activity and isEditFlag stay as they
				// were, so save can be tried again.
				progressDialog.cancel();
			}
		}
	}




}
