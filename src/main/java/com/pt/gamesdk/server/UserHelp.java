/*
 * Builds the parameter maps for customer-service requests and drives a six-tab bottom menu inside
 * an activity. The map builders read the stored uid and sign from shared preferences and add the
 * static SDK ids; they only describe a request and send nothing. getBottomOnclick looks up the
 * menu views, so it must run before getMode. getMode highlights one tab through changeLearBg and
 * posts that tab's message code to the handler passed to the constructor.
 */
package com.pt.gamesdk.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.UserToolUtil;

import java.util.HashMap;
import java.util.Map;

public class UserHelp {
	private static final String TAG="UserHelp";
	private Context context;
	private Activity activity;
	private SharedPreferences share;
	
	 /**
	  * One layout, button and label per tab, all filled in by getBottomOnclick; they stay null
	  * until it has run.
	  */
	 private LinearLayout pt_user_bottom_user_l;
	 private LinearLayout pt_user_bottom_gift_l;
	 private LinearLayout pt_user_bottom_products_l;
	 private LinearLayout pt_user_bottom_forum_l;
	 private LinearLayout pt_user_bottom_strategy_l;
	 private LinearLayout pt_user_bottom_help_l;
	 private Button pt_user_bottom_user_btn;
	 private Button pt_user_bottom_gift_btn;
	 private Button pt_user_bottom_products_btn;
	 private Button pt_user_bottom_forum_btn;
	 private Button pt_user_bottom_strategy_btn;
	 private Button pt_user_bottom_help_btn;
	 private TextView pt_user_bottom_user_txt;
	 private TextView pt_user_bottom_gift_txt;
	 private TextView pt_user_bottom_products_txt;
	 private TextView pt_user_bottom_forum_txt;
	 private TextView pt_user_bottom_strategy_txt;
	 private TextView pt_user_bottom_help_txt;
	
	 /**
	  * Drawable ids for the selected and unselected tab backgrounds, resolved by resource name in
	  * getBottomOnclick.
	  */
	 private int pt_user_bottom_check_bg_id;
	 private int pt_user_bottom_no_check_bg_id;
	 /**
	  * Receives the tab codes 3001 to 3006 from changeLearBg; only the two-argument constructor
	  * sets it.
	  */
	 private Handler handler;
	
	/**
	 * Leaves handler null, so tab switching through getMode needs the two-argument constructor
	 * instead.
	 */
	public UserHelp(Activity activity){
		this.context = activity;
		this.activity = activity;
		share = UserToolUtil.getShare(context);
	}
	
	public UserHelp(Activity activity,Handler handler){
		LogUtil.i(TAG,"初始化");
		this.context = activity;
		this.activity = activity;
		this.handler = handler;
		share = UserToolUtil.getShare(context);
	}
	
	public Map<String, String> getHotQuesMap() {
		// Both values default to null when nothing is stored, and HashMap keeps them as entries
		// with null values.
		String sign = share.getString("sign", null);
		String uid = share.getString("uid", null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", PTSDKCmd.GET_PT_HELP_CENTER);
		map.put("u", uid);
		map.put("channelid", String.valueOf(PTGameSDK.channalId));
		map.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
		map.put("gameid", String.valueOf(PTGameSDK.gameId));
		map.put("serverid", String.valueOf(PTGameSDK.serId));
		map.put("sign", sign);
		// Of the request builders here, only this one adds mid, taken from the device identifier
		// held by PTGameSDK.
		map.put("mid", PTGameSDK.IMEI);
		return map;
	}

	/**
	 * 分类信息
	 */
	public Map<String, String> getClassifyMap(String helpid, String ismyhelp, String replytype) {
		// Unlike getHotQuesMap, no sign is read or added; helpid, ismyhelp and replytype go in
		// exactly as given.
		String uid = share.getString("uid", null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", PTSDKCmd.GET_PT_HELP_LIST_BY_HELPID);
		map.put("u", uid);
		map.put("channelid", String.valueOf(PTGameSDK.channalId));
		map.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
		map.put("gameid", String.valueOf(PTGameSDK.gameId));
		map.put("serverid", String.valueOf(PTGameSDK.serId));
		map.put("helpid", helpid);
		map.put("ismyhelp", ismyhelp);
		map.put("replytype", replytype);
		return map;
	}

	// 客服中是否查询关键词
	public Map<String, String> getKeyWordMap(String keyword) {
		String uid = share.getString("uid", null);
		String sign = share.getString("sign", null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", PTSDKCmd.GET_PT_HELP_ITEM_BY_KEYWORD);
		map.put("u", uid);
		map.put("channelid", String.valueOf(PTGameSDK.channalId));
		map.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
		map.put("gameid", String.valueOf(PTGameSDK.gameId));
		map.put("serverid", String.valueOf(PTGameSDK.serId));
		map.put("sign", sign);
		// The keyword is stored as given, with no encoding or trimming here.
		map.put("keyword", keyword);
		return map;
	}

	/**
	 * 客服中心查看详情
	 */
	public Map<String, String> getDetailMap(String helpid, String itemid) {
		// Like getClassifyMap, this request carries uid but no sign.
		String uid = share.getString("uid", null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", PTSDKCmd.GET_PT_ITEM_CONTENT_BY_ITEMID);
		map.put("u", uid);
		map.put("channelid", String.valueOf(PTGameSDK.channalId));
		map.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
		map.put("gameid", String.valueOf(PTGameSDK.gameId));
		map.put("serverid", String.valueOf(PTGameSDK.serId));
		map.put("itemid", itemid);
		map.put("helpid", helpid);
		return map;
	}

	/**
	 * 客服中提交问题
	 */
	public Map<String, String> getSubmitQuesMap(String content, String infotype, String issuetype, String email,
			String phone) {
		// Carries both uid and sign; a null email or phone still becomes an entry with a null
		// value.
		String uid = share.getString("uid", null);
		String sign = share.getString("sign", null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("t", PTSDKCmd.POST_USER_SUGGESTION_REQ);
		map.put("u", uid);
		map.put("sign", sign);
		map.put("channelid",String.valueOf(PTGameSDK.channalId));
		map.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
		map.put("gameid", String.valueOf(PTGameSDK.gameId));
		map.put("serverid", String.valueOf(PTGameSDK.serId));
		map.put("content", content);
		map.put("infotype", infotype);
		map.put("issuetype", issuetype);
		map.put("email", email);
		map.put("phone", phone);
		return map;
	}
	
	
	public Dialog creatDialog(){
		Dialog dialog = new AlertDialog.Builder(context).create();
		try {
			// The window exists before show(), so its alpha can be set first; 0.9 makes the dialog
			// slightly translucent.
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();  
			lp.alpha = 0.9f;
			dialog.getWindow().setAttributes(lp);
			// show() comes before setContentView because an AlertDialog builds its own content
			// when first shown and would replace a layout set earlier.
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(Helper
					.getLayoutId(context, "pt_loading_process_dialog_anim"));
		} catch (Exception e) {
			// On any failure the dialog is still returned, possibly unshown or without the loading
			// layout.
			e.printStackTrace();
		}
		return dialog;
	}
	
	
//底部菜单
	public void getBottomOnclick(String type) {
		// Views are found by resource name through Helper; each one must exist in the current
		// layout, or the calls that follow fail with a null reference.
		pt_user_bottom_user_l = (LinearLayout) activity.findViewById(Helper.getResId(context, "pt_user_bottom_user_l"));
		pt_user_bottom_gift_l = (LinearLayout) activity.findViewById(Helper.getResId(context,"pt_user_bottom_gift_l"));
		pt_user_bottom_products_l = (LinearLayout) activity.findViewById(Helper.getResId(context, "pt_user_bottom_products_l"));
		pt_user_bottom_forum_l = (LinearLayout) activity.findViewById(Helper.getResId(context, "pt_user_bottom_forum_l"));
		pt_user_bottom_strategy_l = (LinearLayout) activity.findViewById(Helper.getResId(context, "pt_user_bottom_strategy_l"));
		pt_user_bottom_help_l = (LinearLayout) activity.findViewById(Helper.getResId(context, "pt_user_bottom_help_l"));
		// Each tab's visibility comes from a static int in GetMenuServer, so hidden tabs keep
		// their listeners but cannot be tapped.
		pt_user_bottom_user_l.setVisibility(GetMenuServer.USER_SHOW);
		pt_user_bottom_gift_l.setVisibility(GetMenuServer.GIFT_SHOW);
		pt_user_bottom_products_l.setVisibility(GetMenuServer.PRODUCTS_SHOW);
		pt_user_bottom_forum_l.setVisibility(GetMenuServer.FORUM_SHOW);
		pt_user_bottom_strategy_l.setVisibility(GetMenuServer.STRATEGY_SHOW);
		pt_user_bottom_help_l.setVisibility(GetMenuServer.HELP_SHOW);
		pt_user_bottom_user_btn = (Button) activity.findViewById(Helper.getResId(context, "pt_user_bottom_user_btn"));
		pt_user_bottom_gift_btn = (Button) activity.findViewById(Helper.getResId(context, "pt_user_bottom_gift_btn"));
		pt_user_bottom_products_btn = (Button) activity.findViewById(Helper.getResId(context, "pt_user_bottom_products_btn"));
		pt_user_bottom_forum_btn = (Button) activity.findViewById(Helper.getResId(context, "pt_user_bottom_forum_btn"));
		pt_user_bottom_strategy_btn = (Button) activity.findViewById(Helper.getResId(context, "pt_user_bottom_strategy_btn"));
		pt_user_bottom_help_btn = (Button) activity.findViewById(Helper.getResId(context, "pt_user_bottom_help_btn"));
		pt_user_bottom_user_txt = (TextView) activity.findViewById(Helper.getResId(context, "pt_user_bottom_user_txt"));
		pt_user_bottom_gift_txt = (TextView) activity.findViewById(Helper.getResId(context, "pt_user_bottom_gift_txt"));
		pt_user_bottom_products_txt = (TextView) activity.findViewById(Helper.getResId(context, "pt_user_bottom_products_txt"));
		pt_user_bottom_forum_txt = (TextView) activity.findViewById(Helper.getResId(context, "pt_user_bottom_forum_txt"));
		pt_user_bottom_strategy_txt = (TextView) activity.findViewById(Helper.getResId(context, "pt_user_bottom_strategy_txt"));
		pt_user_bottom_help_txt = (TextView) activity.findViewById(Helper.getResId(context, "pt_user_bottom_help_txt"));
		// Tab labels come from GetMenuServer rather than from the layout.
		pt_user_bottom_user_txt.setText(GetMenuServer.USER_NAME);
		pt_user_bottom_gift_txt.setText(GetMenuServer.GIFT_NAME);
		pt_user_bottom_products_txt.setText(GetMenuServer.PRODUCTS_NAME);
		pt_user_bottom_forum_txt.setText(GetMenuServer.FORUM_NAME);
		pt_user_bottom_strategy_txt.setText(GetMenuServer.STRATEGY_NAME);
		pt_user_bottom_help_txt.setText(GetMenuServer.HELP_NAME);
		pt_user_bottom_check_bg_id = Helper.getResDraw(context, "pt_user_bottom_check_bg");
		pt_user_bottom_no_check_bg_id = Helper.getResDraw(context, "pt_user_bottom_no_check_bg");
		// The layout and the button of a tab both call getMode with the same key, so tapping
		// either has the same effect.
		pt_user_bottom_user_l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMode("user");
			}
		});
		pt_user_bottom_user_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMode("user");
			}
		});
		pt_user_bottom_gift_l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMode("gift");
			}
		});
		pt_user_bottom_gift_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMode("gift");
			}
		});
		pt_user_bottom_products_l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMode("products");
			}
		});
		pt_user_bottom_products_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMode("products");
			}
		});
		pt_user_bottom_forum_l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMode("forum");
			}
		});
		pt_user_bottom_forum_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMode("forum");
			}
		});
		pt_user_bottom_strategy_l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMode("strategy");
			}
		});
		pt_user_bottom_strategy_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMode("strategy");
			}
		});
		pt_user_bottom_help_l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMode("help");
			}
		});
		pt_user_bottom_help_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMode("help");
			}
		});
		// Highlights the requested tab at once, which also posts its code to the handler.
		getMode(type);
	}
	
	/**
	 * The checks are independent, and a type matching none of the six keys, null included, changes
	 * nothing and sends no message.
	 */
	public  void getMode(String type){
		if("user".equals(type)){
			changeLearBg(pt_user_bottom_user_l,3001);
		}
		if("gift".equals(type)){
			changeLearBg(pt_user_bottom_gift_l,3002);
		}
		if("products".equals(type)){
			changeLearBg(pt_user_bottom_products_l,3003);
		}
		if("forum".equals(type)){
			changeLearBg(pt_user_bottom_forum_l,3004);
		}
		if("strategy".equals(type)){
			changeLearBg(pt_user_bottom_strategy_l,3005);
		}
		if("help".equals(type)){
			changeLearBg(pt_user_bottom_help_l,3006);
		}
	}
	
	/**
	 * Resets all six tabs to the unselected background, then marks the chosen one; for example,
	 * getMode("gift") clears every tab, highlights the gift layout and sends 3002.
	 */
	private void changeLearBg(LinearLayout linearLayout,int what){
		change(pt_user_bottom_user_l, pt_user_bottom_no_check_bg_id);
		change(pt_user_bottom_gift_l, pt_user_bottom_no_check_bg_id);
		change(pt_user_bottom_products_l, pt_user_bottom_no_check_bg_id);
		change(pt_user_bottom_forum_l, pt_user_bottom_no_check_bg_id);
		change(pt_user_bottom_strategy_l, pt_user_bottom_no_check_bg_id);
		change(pt_user_bottom_help_l, pt_user_bottom_no_check_bg_id);
		change(linearLayout, pt_user_bottom_check_bg_id);
		// Sent after the backgrounds change, so the receiver sees the new selection already drawn.
		handler.sendEmptyMessage(what);
	}
	
	private void change(LinearLayout ln,int id){
		// The drawable is looked up through the context's resources on every call.
		ln.setBackgroundDrawable(context.getResources().getDrawable(id));
	}
}
