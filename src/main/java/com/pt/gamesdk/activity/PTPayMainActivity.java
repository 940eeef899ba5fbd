/*
 * Loads the payment methods enabled for the game from the server and lists them, then sends the
 * user down the chosen path: an in-app Alipay or UnionPay call, or a separate activity for phone
 * cards or web payment. The static handler joins these steps. Codes 301–307 pick a payment path,
 * codes 1–5 run a one-second timer that polls the order status, and other codes show outcomes in a
 * result dialog and then refresh the balance. Network calls run in AsyncTasks or a plain thread,
 * and their replies reach the UI thread as handler messages. The intent's "comefrom" value decides
 * which server URL is used and how resultForPay ends the flow.
 */
package com.pt.gamesdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.adapter.PayListAdapter;
import com.pt.gamesdk.server.PayServer;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.MyDialog;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.SysApplication;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.zhifu.AlixPay;
import com.pt.gamesdk.zhifu.MobileSecurePayHelper;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTPayMainActivity extends Activity {
	
	private static final String TAG = "PTPayMainActivity";
	private PTGameSDK pt_game_sdk;
	private SharedPreferences sharedPreferences;
	private Context context=this;
	private Intent intent;
	/**
	 * user_id, user_name, pay_amount and goodprices come from the preferences file in onCreate,
	 * with "" when absent. comefrom and paidu come from the launching intent; comefrom "0", "1" or
	 * "2" selects the ending in resultForPay and the URL built in executePay.
	 */
	private String user_id,user_name,pay_amount,goodprices,comefrom,paidu;
	
	private Button pt_pay_return_to_game_btn,pt_pay_main_back_btn,pt_tel_pay_finish,pt_tel_pay_continue;
	private TextView pt_head_text_val,pt_pay_main_userid_txt,pt_pay_main_grape_rmb,pt_main_service_phone_txt,
	pt_pay_grape_rmb_val,pt_grape_need_pay_val,pt_grape_need_pay_rmb_val,pt_grape_pay_order_val,
	pt_grape_pay_result_text,pt_pay_grape_lest_val;
	private LinearLayout pt_tel_pay_dialog_l,pt_pay_grape_lest_l,pt_pay_grape_need_pay_l,pt_grape_pay_order_l;
	private ListView payListView;
	private PayListAdapter payListAdapter;
	
	private Dialog dialog;
	/**
	 * Static, and replaced each time update_handler runs, so it points at the newest instance's
	 * handler. The polling thread, sendMsgTimer and the list adapter all post to it.
	 */
	public static Handler handler;
	private String payURL,payServerURL,checkOrderStatusURL,getUserInfoURL;
	/**
	 * order_id is set from the payment reply, in PayServerTask or dealAlipayResult, and is then
	 * used by polling and shown in the result dialog. unsigned_content and alipay_sign are kept so
	 * message 200 can pass them back to AlixPay.
	 */
	private String order_id,unsigned_content,alipay_sign;
	/**
	 * Filled by GetPayListTask only from entries whose sale is "1", so every *_sale field is
	 * either "1" or null. A method the server does not list leaves its fields null.
	 */
	private String alipay_pay_id,web_zfb_pay_id,card_zfb_pay_id,credit_zfb_pay_id,bank_pay_id,informat_pay_id,mobile_pay_id,unicom_pay_id,chinanet_pay_id;
	private String alipay_pay_type,web_zfb_pay_type,card_zfb_pay_type,credit_zfb_pay_type,bank_pay_type,mobile_pay_type,unicom_pay_type,chinanet_pay_type;
	private String alipay_pay_sale,web_zfb_pay_sale,card_zfb_pay_sale,credit_zfb_pay_sale,bank_pay_sale,mobile_pay_sale;
	private String unicom_pay_sale,chinanet_pay_sale;
	/**
	 * Records which method executePay last ran so PayServerTask knows how to read the reply. Only
	 * executeAlipayPay and executeBankPay set it, always before calling executePay.
	 */
	private String currType;
	private float balance;
	/**
	 * Becomes "check" once message 200 has handed a trade result to AlixPay. Message 10 reads it
	 * to choose between ending the flow and showing a failure.
	 */
	private String step;
	private static String ERROR_MSG;
	public static PTPayMainActivity PayAct = null;
	/**
	 * Marks a user cancel so that resultForPay does not report completion when comefrom is "2".
	 */
	private boolean cancleFlag = false; 
	
	//查询支付自动次数循环
	private int waitTime = 0;
	/**
	 * waitTime counts the seconds since polling started, and loadTime is the last second at which
	 * a query is made. Terminal outcomes set waitTime to 1000, 2000, 3000 or 4000; each is above
	 * loadTime, which stops the timer in message 4 and makes later message-1 ticks do nothing.
	 */
	private int loadTime = 32;
	private GetPayListTask getPayListTask;
	private PayServerTask payServerTask;
	private GetUserInfoTask getUserInfoTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout, view and string ids are looked up by resource name through Helper rather than
		// through R constants.
		this.setContentView((Helper.getLayoutId(context, "pt_pay_main")));
		
		// Registered so that SysApplication.exit(), used by the return button and resultForPay,
		// can close this screen together with the others.
		SysApplication.getInstance().addActivity(this);
		//请求屏幕方向
		this.setRequestedOrientation(PTGameSDK.ORIENTATION);

		pt_game_sdk=PTGameSDK.getInstance();
		sharedPreferences=this.getSharedPreferences("haoyu_fytx_user_info", Context.MODE_PRIVATE);
		
		//通用异常信息
		ERROR_MSG=this.getString(Helper.getResStr(context, "pt_catch_error_show_text"));
		
		intent=this.getIntent();
		comefrom = intent.getStringExtra("comefrom");
		paidu = intent.getStringExtra("paidu");
		user_id=sharedPreferences.getString("uid", "");
		user_name=sharedPreferences.getString("name", "");
		pay_amount=sharedPreferences.getString("pay_amount", "");
		goodprices=sharedPreferences.getString("goodprices", "");
		
		pt_pay_return_to_game_btn=(Button)findViewById(Helper.getResId(context, "pt_pay_return_to_game_btn"));
		pt_pay_main_userid_txt=(TextView)findViewById(Helper.getResId(context, "pt_pay_main_userid_txt"));
		pt_pay_main_grape_rmb=(TextView)findViewById(Helper.getResId(context, "pt_pay_main_grape_rmb"));
		pt_main_service_phone_txt=(TextView)findViewById(Helper.getResId(context, "pt_pay_telcard_phone_txt"));
		pt_pay_main_back_btn=(Button)findViewById(Helper.getResId(context, "pt_pay_main_back_btn"));
		payListView=(ListView)findViewById(Helper.getResId(context, "payListView"));
		pt_head_text_val=(TextView)findViewById(Helper.getResId(context, "pt_head_text_val"));
		pt_head_text_val.setText(this.getString(Helper.getResStr(context, "pt_grape_pay_choose_text")));
		
		
		pt_pay_main_userid_txt.setText(user_name);
		pt_pay_main_grape_rmb.setText(pay_amount+"元");
		pt_main_service_phone_txt.setText(sharedPreferences.getString("service_phone", ""));
		
		
		/**
		 * 返回游戏按钮事件
		 */
		pt_pay_return_to_game_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tells the game through code 4005 that the user left payment before the SDK
				// returns to the game and closes its activities.
				if (PTGameSDK.pay_callback_Listener != null) PTGameSDK.pay_callback_Listener.callback(4005, "返回游戏");
				
				PTGameSDK.getInstance().returnGame("game");
				
				SysApplication.getInstance().exit();
			}
		});
		
		/**
		 * 客服电话点击拨号
		 */
		pt_main_service_phone_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String number = sharedPreferences.getString("service_phone", "");
				ToolUtil.callPhone(PTPayMainActivity.this, number);
			}
		});
		
		/**
		 * 返回按钮事件
		 */
		pt_pay_main_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The handler must exist before GetPayListTask finishes, because onPostExecute gives it to
		// the list adapter.
		update_handler();
		payURL=this.getPayUrl();
		getPayListTask = new GetPayListTask();
		getPayListTask.execute(new String[]{""});
	}
	
	/**
	 * Runs only with a network connection, Alipay marked for sale and the secure-pay plugin
	 * detected. When detectMobile_sp returns false, nothing more happens here.
	 */
	private void executeAlipayPay() {
		if(!ToolUtil.isConnect(context)) {
			String conn = context.getResources().getString(Helper.getResStr(context, "pt_net_notconn_text"));
			ToolUtil.toastShow(conn, context);
		} else if(!"1".equals(alipay_pay_sale)) {
			String msg = context.getResources().getString(Helper.getResStr(context, "pt_grape_pay_repaired_text"));
			ToolUtil.toastShow(msg, context);
		} else {
			MobileSecurePayHelper mps = new MobileSecurePayHelper(context);
			boolean flag = mps.detectMobile_sp();
			LogUtil.i(TAG, "是否安装有插件："+flag);
			if (flag==true) {
				//实时写入支付方式
				currType = alipay_pay_type;
				executePay(alipay_pay_id,alipay_pay_type);
			}
		}
	}
	
	/**
	 * pid is bank_pay_id for message 302 or informat_pay_id for 303. Both come from YLZF entries,
	 * so currType is always bank_pay_type and PayServerTask handles the reply as UnionPay.
	 */
	private void executeBankPay(String pid) {
		if(!ToolUtil.isConnect(context)) {
			String conn = context.getResources().getString(Helper.getResStr(context, "pt_net_notconn_text"));
			ToolUtil.toastShow(conn, context);
		} else if(!"1".equals(bank_pay_sale)) {
			String msg = context.getResources().getString(Helper.getResStr(context, "pt_grape_pay_repaired_text"));
			ToolUtil.toastShow(msg, context);
		} else {
			//实时写入支付方式
			currType = bank_pay_type;
			executePay(pid,bank_pay_type);
		}
	}
	
	/**
	 * Opens the phone-card screen and passes it all three carriers' ids, types and sale flags,
	 * which that screen chooses among.
	 */
	private void executeTelPay() {
		if(!ToolUtil.isConnect(context)) {
			String conn = context.getResources().getString(Helper.getResStr(context, "pt_net_notconn_text"));
			ToolUtil.toastShow(conn, context);
		} else if(!"1".equals(mobile_pay_sale)&&(!"1".equals(unicom_pay_sale)&&(!"1".equals(chinanet_pay_sale)))) {
			String msg = context.getResources().getString(Helper.getResStr(context, "pt_grape_pay_repaired_text"));
			ToolUtil.toastShow(msg, context);
		} else {
			Intent intent = new Intent();
			intent.setClass(context, PTTelCardPayActivity.class);
			
			intent.putExtra("comefrom", comefrom);
			intent.putExtra("mobile_pay_id", mobile_pay_id);
			intent.putExtra("mobile_pay_type", mobile_pay_type);
			intent.putExtra("mobile_pay_sale", mobile_pay_sale);
			
			intent.putExtra("unicom_pay_id", unicom_pay_id);
			intent.putExtra("unicom_pay_type", unicom_pay_type);
			intent.putExtra("unicom_pay_sale", unicom_pay_sale);
			
			intent.putExtra("chinanet_pay_id", chinanet_pay_id);
			intent.putExtra("chinanet_pay_type", chinanet_pay_type);
			intent.putExtra("chinanet_pay_sale", chinanet_pay_sale);
			
			intent.putExtra("user_id", user_id);
			intent.putExtra("pay_amount", pay_amount);
			intent.putExtra("goodprices", goodprices);
			intent.putExtra("comefrom", comefrom);		
			intent.putExtra("paidu", paidu);
			// With comefrom "0" the screen is started for a result, so a 1001 it returns also
			// closes this activity through onActivityResult.
			if ("0".equals(comefrom)) {
				startActivityForResult(intent, 1);
			} else {
				context.startActivity(intent);
			}	
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtil.e(TAG, "返回resultCode:"+resultCode);

		// 1001 is passed on to this activity's own caller before finishing, so a whole chain of
		// payment screens closes with the same code.
		if (1001 == resultCode) {
		    setResult(1001);
			finish();
		} else if (1002 == resultCode) {
			
		} else if (1003 == resultCode) {
		    LogUtil.e(TAG, "网页支付宝回来取消");
		    cancleFlag = true;
		} else if (1004 == resultCode) {
		    LogUtil.e(TAG, "网页支付宝完成");
			resultForPay();
		} else if (1005 == resultCode) {
			LogUtil.e(TAG, "银行卡网页支付宝回来取消");
		    cancleFlag = true;
		} else if (1006 == resultCode) {
			LogUtil.e(TAG, "银行卡网页支付宝完成");
			resultForPay();
		} else if (data != null) {
			
			// Any other code that comes with data is read as the UnionPay result in extra
			// "pay_result": "cancel" ends the flow, and any other value starts polling the order.
			// A screen closed by back returns no data and changes nothing.
			String status = data.getExtras().getString("pay_result");
			
	 		if (status != null) {
				if(status.equalsIgnoreCase("cancel")) {
					handler.sendEmptyMessage(5);
				} else {
					sendMsgTimer();
				}
			} else {
				// A UnionPay reply without "pay_result" cannot be classed, so the loading dialog
				// is closed and a generic error toast is shown.
				if (dialog != null) dialog.dismiss();
				ToolUtil.toastShow("服务异常，请稍后再试!",context);
			}
			}
	 }
	/**
	 * Builds the status query for the current order_id, then restarts the timer at second 0
	 * through message 4. For example, message 4 at waitTime 0 posts message 1 with 0, which opens
	 * the result dialog and runs the first query; waitTime becomes 1 and message 4 is queued again
	 * 1000 ms later.
	 */
	private void sendMsgTimer() {
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName);
		
		// 查询订单状态：t=8，orderid 为订单号
		url.append("?t=");
		url.append(PTSDKCmd.CHECK_PAY);
		
		url.append("&orderid=").append(order_id);
		
		checkOrderStatusURL = url.toString();
		
		LogUtil.i(TAG, "<--- checkOrderStatusURL_REQUEST: "+checkOrderStatusURL);
		waitTime=0;
        handler.sendEmptyMessage(4);
	}
	/**
	 * Runs one status query off the UI thread and turns the reply into a message. checkpay.type 0
	 * gives what 3 with "0", meaning failed. Types 1 to 4 give what 2, meaning success. -9 gives
	 * what 3 with "-9", meaning still processing. Any other type, a null response or a JSON error
	 * gives what 3 with display text.
	 */
	private void checkOrderStatus(){
		Thread thread=new Thread() {
			String response;
			public void run() {
					Message msg = Message.obtain();
				 try {
					 response = JsonTool.getContent(checkOrderStatusURL);
					 LogUtil.i(TAG, "---> checkOrderStatusURL_RESPONSE: "+response);
					 LogUtil.i(TAG, "当前waitTime值："+waitTime);
					// A null response is treated as a network or server problem rather than as an
					// order state.
					if(response != null) {
						  JSONObject jo = new JSONObject(response);
						  JSONObject data=jo.getJSONObject("checkpay");
						  int result = Integer.parseInt(data.getString("type"));
						  String return_msg = data.getString("msg");
						  
						   if(result == 0) {
							   LogUtil.i(TAG, "充值失败："+return_msg);
							   msg.what = 3;
							   msg.obj = "0";
							   handler.sendMessage(msg);
						   } else if(result == 1 || result == 2 || result == 3 || result == 4) {
							   LogUtil.i(TAG, "充值成功："+return_msg);
							   msg.what = 2;
							   msg.obj = return_msg;
							   handler.sendMessage(msg);
						   } else if(result == -9) {
							   LogUtil.i(TAG, "正在处理："+return_msg);
							   msg.what = 3;
							   msg.obj = "-9";
							   handler.sendMessage(msg);
						   } else {
							   msg.what = 3;
							   msg.obj = "查询数据异常，请稍后再试!";
							   handler.sendMessage(msg);
						   }
					   } else {
						   msg.what = 3;
						   msg.obj = "用户网络或者服务器问题，请重新尝试!";
						   handler.sendMessage(msg);
					   }
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = 3;
						msg.obj = ERROR_MSG;
						handler.sendMessage(msg);
					}	
			};
		};
		thread.start();
	}
	
	
	private void update_handler(){
		handler=new Handler(){
					@Override
					public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:// 反查订单
						// msg.obj carries the tick number that message 4 put there, which is
						// waitTime at the moment of posting.
						int time = (Integer)msg.obj;
						// Tick 0 swaps the loading dialog for the result dialog, shows the order
						// number and makes the first query.
						if(time==0) {
							dialog.dismiss();
							createDialog();
							pt_grape_pay_order_l.setVisibility(View.VISIBLE);
							pt_grape_pay_order_val.setText(order_id);
							LogUtil.i(TAG, "触发查询事件："+time);
							checkOrderStatus();
						}else if(time>1&&time<=loadTime&&((time-1)&time)==0){
							// 仅在 2 的幂次秒数时查询
							LogUtil.i(TAG, "触发查询事件："+time);
							checkOrderStatus();
						}
						break;
					case 2:// 充值成功
						String mess = (String)msg.obj;
						// Setting 1000 stops the timer. A message 4 already queued still fires
						// once, but its tick of 1000 fails the time<=loadTime test and does
						// nothing.
						waitTime = 1000;
						LogUtil.i(TAG, "成功显示结果："+mess);
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						String ms = context.getResources().getString(Helper.getResStr(context, "pt_grape_pay_success_text"));
        				pt_grape_pay_result_text.setText(ms);
        				getBalance();
						break;
					case 3:// 充值失败
						LogUtil.i(TAG, "当前秒数："+waitTime);
						String mesf = (String)msg.obj;
						LogUtil.i(TAG, "失败显示结果："+mesf);
						// "0" is a final failure and is shown at once. A "-9" or an error text is
						// shown only when it arrives after the last tick, when waitTime has
						// reached loadTime; earlier ones are ignored so the next power-of-two
						// query can retry. For example, -9 at second 8 shows nothing, while -9 at
						// second 32 shows the querying text.
						if ("0".equals(mesf)) {
							waitTime = 2000;
							mesf = context.getResources().getString(Helper.getResStr(context, "pt_grape_pay_fail_text"));
							pt_grape_pay_result_text.setVisibility(View.VISIBLE);
	        				pt_grape_pay_result_text.setText(mesf);
	        				getBalance();
						} else if(waitTime >= loadTime&&"-9".equals(mesf)) {
		        				waitTime = 3000;
		        				pt_grape_pay_result_text.setVisibility(View.VISIBLE);
		        				mesf = context.getResources().getString(Helper.getResStr(context, "pt_grape_pay_querying_text"));
		        				pt_grape_pay_result_text.setText(mesf);
		        				getBalance();
		        			} else if(waitTime >= loadTime&&!"-9".equals(mesf)&&!"0".equals(mesf)) {
		        				waitTime = 4000;
		             			pt_grape_pay_result_text.setVisibility(View.VISIBLE);
		             			pt_grape_pay_result_text.setText(mesf);
		             			getBalance();
		        			}
						break;
					case 4:// 控制反查时间
						// Posts the current second as message 1, then schedules itself again after
						// one second until waitTime reaches loadTime. At second 32 it posts its
						// last tick and stops rescheduling.
						Message mes = Message.obtain();
						mes.what = 1;
						mes.obj = waitTime;
						handler.sendMessage(mes);
						
						if(waitTime < loadTime) {
							waitTime = waitTime + 1;
							mes = handler.obtainMessage(4);
							handler.sendMessageDelayed(mes, 1000); 
						}
						break;
					// Sent by onActivityResult when UnionPay reports "cancel": the flow ends as a
					// cancel.
					case 5:
						if (dialog != null) dialog.dismiss();
						cancleFlag = true;
						resultForPay();
						break;
					// 301 to 307 each start one payment path. 302 and 303 are the two bank
					// entries, and 306 and 307 are the debit ("0") and credit ("1") card web
					// payments.
					case 301:
						executeAlipayPay();
						break;
					case 302:
						executeBankPay(bank_pay_id);
						break;
					case 303:
						executeBankPay(informat_pay_id);
						break;
					case 304:
						executeTelPay();
						break;
					case 305:
						executeWebPay();
						break;
					case 306:
						executeWebCardPay("0");
						break;
					case 307:
						executeWebCardPay("1");
						break;
					
					case 9:// 支付成功
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
        				String info = context.getResources().getString(Helper.getResStr(context, "pt_grape_pay_success_text"));
        				pt_grape_pay_result_text.setText(info);
        				getBalance();
						break;
					case 10:// 支付失败
						// Until message 200 has set step, a failure means no payment was
						// attempted, so it is treated like a cancel. After that, the failure is
						// shown in the result dialog with the order number.
						if(!"check".equals(step)) {
							LogUtil.i(TAG, "未支付情况下");
							dialog.dismiss();
							cancleFlag = true;
							resultForPay();
						} else {
							pt_grape_pay_order_l.setVisibility(View.VISIBLE);
							pt_grape_pay_order_val.setText(order_id);
							pt_grape_pay_result_text.setVisibility(View.VISIBLE);
	        				pt_grape_pay_result_text.setText("支付失败!请重新尝试或联系客服");
	        				getBalance();
						}
						break;
					case 100:
						if (dialog != null) dialog.dismiss();
						break;
					case 200:
						if (dialog != null) dialog.dismiss();
						// Setting step first makes any later message 10 show a failure instead of
						// closing the screen.
						step = "check";
						LogUtil.i(TAG, "已经有支付操作情况下");
						createDialog();
						pt_grape_pay_order_l.setVisibility(View.VISIBLE);
						pt_grape_pay_order_val.setText(order_id);
						
						Bundle bundle = msg.getData();   
						String infos = bundle.getString("info");
						String sign = bundle.getString("sign");
						String status = bundle.getString("tradeStatus");
						// The order id, content and signature saved by dealAlipayResult go back
						// into AlixPay with the trade fields from the message bundle.
						AlixPay check = new AlixPay(PTPayMainActivity.this,order_id,unsigned_content,alipay_sign);
						check.tradeBack(infos,sign,status);
						break;
					}
					super.handleMessage(msg);
				}
			};
	}
	
	/**
	 * Builds the result dialog and hides the order row, the balance row, the amount-due row, the
	 * result text and the continue button; each caller reveals what it needs. The view fields are
	 * rebound on every call, so the handler and GetUserInfoTask always update the newest dialog.
	 * It cannot be cancelled, so the finish button, which calls resultForPay, is the way out.
	 */
	private void createDialog() {
		try{
			dialog = new MyDialog(context);
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.alpha = 0.9f;	
			dialog.getWindow().setAttributes(lp);
			dialog.setContentView(Helper.getLayoutId(context, "pt_tel_pay_dialog"));
			pt_grape_pay_order_l = (LinearLayout) dialog.findViewById(Helper.getResId(context, "pt_grape_pay_order_l"));
			pt_tel_pay_dialog_l = (LinearLayout) dialog.findViewById(Helper.getResId(context, "pt_tel_pay_dialog_l"));
			pt_pay_grape_lest_l = (LinearLayout) dialog.findViewById(Helper.getResId(context, "pt_pay_grape_lest_l"));
			
			pt_pay_grape_need_pay_l = (LinearLayout) dialog.findViewById(Helper.getResId(context, "pt_pay_grape_need_pay_l"));
			
			pt_grape_pay_order_l.setVisibility(View.GONE);
			pt_pay_grape_lest_l.setVisibility(View.GONE);
			pt_pay_grape_need_pay_l.setVisibility(View.GONE);
			
			
			pt_pay_grape_rmb_val = (TextView) dialog.findViewById(Helper.getResId(context, "pt_pay_grape_rmb_val"));
			pt_grape_need_pay_val = (TextView) dialog.findViewById(Helper.getResId(context, "pt_grape_need_pay_val"));
			pt_grape_need_pay_rmb_val = (TextView) dialog.findViewById(Helper.getResId(context, "pt_grape_need_pay_rmb_val"));
			pt_grape_pay_order_val = (TextView) dialog.findViewById(Helper.getResId(context, "pt_grape_pay_order_val"));
			
			pt_grape_pay_result_text = (TextView) dialog.findViewById(Helper.getResId(context, "pt_grape_pay_result_text"));
			pt_pay_grape_lest_val = (TextView) dialog.findViewById(Helper.getResId(context, "pt_pay_grape_lest_val"));
			
			pt_tel_pay_finish = (Button) dialog.findViewById(Helper.getResId(context, "pt_tel_pay_finish"));
			pt_tel_pay_continue = (Button) dialog.findViewById(Helper.getResId(context, "pt_tel_pay_continue"));
			
			pt_grape_pay_result_text.setVisibility(View.GONE);
			pt_tel_pay_continue.setVisibility(View.GONE);
			
			pt_tel_pay_finish.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (dialog != null) dialog.dismiss();
					resultForPay();
				}
			});
			
			pt_tel_pay_continue.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (dialog != null) dialog.dismiss();	
				}
			});
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * comefrom "0" returns 1001 to the caller, the same code onActivityResult passes up. "1"
	 * closes all SDK activities and reports 4006 before returning to the user center. "2" reports
	 * 4005 and returns to the game, but only when no cancel is marked. Any other value, or a
	 * cancelled "2", leaves this screen open.
	 */
	private void resultForPay() {	
		if ("0".equals(comefrom)) {
		    LogUtil.e(TAG, "葡萄充值操作结束");
		    
			setResult(1001);
			finish();
		}
		if("1".equals(comefrom)) {
			SysApplication.getInstance().exit();
			//返回用户中心接口
			if (PTGameSDK.pay_callback_Listener != null) PTGameSDK.pay_callback_Listener.callback(4006, "返回用户中心");
			PTGameSDK.getInstance().returnGame("user");
		}
		if ("2".equals(comefrom)&&!cancleFlag) {
			SysApplication.getInstance().exit();
			PTGameSDK.pay_callback_Listener.callback(4005, "支付操作完成");
			PTGameSDK.getInstance().returnGame("game");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared each time the activity comes to the foreground. Cases 5 and 10 set it just
		// before calling resultForPay, which is where it is read.
		cancleFlag = false;
	}

	/**
	 * Reuses the shared dialog field, so a later dismiss() closes whichever of the loading or
	 * result dialog is newest. The content is set after show() because an AlertDialog installs its
	 * own layout when it is first shown, which would replace a layout set earlier.
	 */
	private void createLoadingDialog() {
		try {
			dialog = new AlertDialog.Builder(context).create();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.alpha = 0.9f;	
			dialog.getWindow().setAttributes(lp);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(Helper.getLayoutId(context, "pt_loading_process_dialog_anim"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Produces HttpName?t=<USER_PAYLIST>&gameid=<gameId>.
	 */
	private String getPayUrl() {
		StringBuilder url = new StringBuilder(PTSDKCmd.HttpName);
			
		url.append("?t=");
		url.append(PTSDKCmd.USER_PAYLIST);
		
		url.append("&gameid=").append(PTGameSDK.gameId);
		
		return url.toString();
	}
	
	/**
	 * Folds the three carrier types into one "CZK" row. It removes any earlier CZK row and appends
	 * a new one with the latest id, so the list never holds more than one, and the break is
	 * enough. For example, SZX with id a and then UNICOM with id b leave a single CZK row with id
	 * b, placed after the rows added before UNICOM.
	 */
	private void checkPayList(List<HashMap<String, Object>> list,String id) {
		if (list != null && list.size() > 0) {
			int length = list.size();
			for (int j=0;j<length;j++) {
				if (list.get(j).get("type").equals("CZK")) {
					list.remove(j);
					break;
				}
			}
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("type", "CZK");
		map.put("payName", "手机充值卡");
		list.add(map);
	}
	//获取账户余额
	private class GetUserInfoTask extends AsyncTask<String, Integer, String> {
		
		String response;
	 
		protected String doInBackground(String... para) {
			LogUtil.i(TAG, "<--- GetUserInfoURL_REQUEST: "+getUserInfoURL);
			response = JsonTool.getContent(getUserInfoURL);
			LogUtil.i(TAG, "---> GetUserInfoURL_RESPONSE: "+response);
			return response;
		}
 
		@Override
		protected void onPreExecute() {
		}
 
		@Override
		protected void onPostExecute(String response) {
			
			if(response != null) {
				JSONObject jo;
				try {
					jo = new JSONObject(response);
					JSONObject ptinfo = jo.getJSONObject("ptinfo");
					String balanceText = ptinfo.getString("balance");
					pt_tel_pay_dialog_l.setVisibility(View.GONE);            
					pt_pay_grape_lest_l.setVisibility(View.VISIBLE);
					
					
					// The server value is divided by 10 for the shown count and by 100 for yuan.
					// For example, "1250" shows 125 and "(12.5元)". "0" or an empty value shows the
					// fixed zero texts.
					if(!"0".equals(balanceText)&&balanceText != null&&!"".equals(balanceText)) {
						balance = Float.parseFloat(balanceText);
						pt_pay_grape_lest_val.setText(((int)(balance/10))+"");
						pt_pay_grape_rmb_val.setText("("+(balance/100f)+"元)");
					} else {
						pt_pay_grape_lest_val.setText("0");
						pt_pay_grape_rmb_val.setText("(0.00元)");
					}
					
				} catch (JSONException e) {
					pt_tel_pay_dialog_l.setVisibility(View.GONE);   
					ToolUtil.toastShow(ERROR_MSG, context);
					e.printStackTrace();
				}
			}  else {
				ToolUtil.toastShow(ERROR_MSG, context);
				pt_tel_pay_dialog_l.setVisibility(View.GONE);   
			}
		}
	}
	
	//获取支付方式列表
	private class GetPayListTask extends AsyncTask<String, Integer, String> {
		
		String response;
	 
		protected String doInBackground(String... para) {
			LogUtil.i(TAG, "<--- payURL_REQUEST: "+payURL);
			response = JsonTool.getContent(payURL);
			LogUtil.i(TAG, "---> payURL_RESPONSE: "+response);
			return response;
		}
 
		@Override
		protected void onPreExecute() {
			createLoadingDialog();
		}
 
		@Override
		protected void onPostExecute(String response) {
			if(response != null) {
				try {
					JSONObject jo = new JSONObject(response);
					JSONObject datalist=jo.getJSONObject("list");
					JSONArray list = datalist.getJSONArray("paylist");
					LogUtil.i(TAG, "---> 获取得到的list: "+list);
					String type;
					String id;
					String sale;
					String payName;
					List<HashMap<String, Object>> mlist = new ArrayList<HashMap<String, Object>>();
					if (list != null&&list.length()>0) {
						int len = list.length();
						LogUtil.i(TAG, "---> 获取得到的paylist长度: "+len);
						JSONObject job;
						for (int i=0;i<len;i++) {
							job = list.getJSONObject(i);
							LogUtil.i(TAG, "---> 获取得到的job对象: "+job);
							type = job.getString("paytype");
							id = job.getString("payid");
							sale = job.getString("sale");
							payName = job.getString("payName");
							if ("1".equals(sale)) {
								if ("ZFB".equals(type)) {
									alipay_pay_id = id;
									alipay_pay_type = type;
									alipay_pay_sale = sale;
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("type",type);
									map.put("payName",payName);
									mlist.add(map);
								} 
								if ("WAPZFB".equals(type)) {
									web_zfb_pay_id = id;
									web_zfb_pay_type = type;
									web_zfb_pay_sale = sale;
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("type",type);
									map.put("payName",payName);
									mlist.add(map);
								}
								// CARDZFB id "8" fills the debit-card fields and id "9" the
								// credit-card fields. Either way a row is added; any other id adds
								// a row without filling any fields.
								if ("CARDZFB".equals(type)) {
									if("8".equals(id)) {
										card_zfb_pay_id = id;
										card_zfb_pay_type = type;
										card_zfb_pay_sale = sale;
									} 
									if("9".equals(id)) {
										credit_zfb_pay_id = id;
										credit_zfb_pay_type = type;
										credit_zfb_pay_sale = sale;
									}
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("type",type);
									map.put("payName",payName);
									mlist.add(map);
								}
								if ("SZX".equals(type)) {
									mobile_pay_id = id;
									mobile_pay_type = type;
									mobile_pay_sale = sale;
									checkPayList(mlist,id);
								}
								if ("UNICOM".equals(type)) {
									unicom_pay_id = id;
									unicom_pay_type = type;
									unicom_pay_sale = sale;
									checkPayList(mlist,id);
								}
								if ("TELECOM".equals(type)) {
									chinanet_pay_id = id;
									chinanet_pay_type = type;
									chinanet_pay_sale = sale;
									checkPayList(mlist,id);
								}
								// Each YLZF entry overwrites bank_pay_*, so bank_pay_id holds the
								// id of the last one listed. Id "5" is also saved as
								// informat_pay_id and its row is typed "XYK", while bank_pay_type
								// stays "YLZF".
								if ("YLZF".equals(type)) {
									bank_pay_id = id;
									bank_pay_type = type;
									bank_pay_sale = sale;
									if ("5".equals(id)) {
										informat_pay_id = id;
										type = "XYK";
									} 
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("type",type);
									map.put("payName",payName);
									mlist.add(map);
								}
							}
						}
					}
					payListAdapter = new PayListAdapter(PTPayMainActivity.this, mlist, handler);
					payListView.setAdapter(payListAdapter);
					ToolUtil.setListViewHeight(payListView);
					dialog.dismiss();
				} catch (JSONException e) {
					dialog.dismiss();
					ToolUtil.toastShow(ERROR_MSG, context);
					e.printStackTrace();
				}
			}  else {
				dialog.dismiss();
				ToolUtil.toastShow(ERROR_MSG, context);
			}
		}
	}
	
	/**
	 * 提交支付请求
	 */
	private void executePay(String payId,String payType) {
		// With comefrom "0" or "1", placeholder card fields of "-1" and paidu are added and
		// getPtPayUrl is used; any other comefrom uses getPayServerUrl with the common fields
		// only.
		Map<String,String> map = new HashMap<String,String>();
		if ("1".equals(comefrom) || "0".equals(comefrom)) {
			map.put("cardno", "-1");
			map.put("cardpwd", "-1");
			map.put("paidu", paidu);
		}
		map.put("pay_id", payId);
		map.put("user_id", user_id);
		map.put("pay_type", payType);
		map.put("pay_amount", pay_amount);
		map.put("goodprices", goodprices);
		
		PayServer payserver = new PayServer(context,sharedPreferences,map);
		
		if ("1".equals(comefrom) || "0".equals(comefrom)) {
			payServerURL = payserver.getPtPayUrl(PTSDKCmd.HttpName);
		} else {
			payServerURL = payserver.getPayServerUrl(PTSDKCmd.HttpName);
		}
		
		payServerTask = new PayServerTask();
		payServerTask.execute(new String[]{""});
	}
	
	/**
	 * Sends the payment request and handles the "pay" object according to currType. Alipay replies
	 * go to dealAlipayResult. UnionPay replies save orderid and start the UnionPay plugin with
	 * extra_orderid and mode; the plugin's result comes back to onActivityResult, which then polls
	 * that order_id.
	 */
	private class PayServerTask extends AsyncTask<String, Integer, String> {
		
		String response;
	 
		protected String doInBackground(String... para) {
			LogUtil.i(TAG, "<--- payServerURL_REQUEST: "+payServerURL);
			response = JsonTool.getContent(payServerURL);
			LogUtil.i(TAG, "---> payServerURL_RESPONSE: "+response);
			return response;
		}
 
		@Override
		protected void onPreExecute() {
			createLoadingDialog();
		}
 
		@Override
		protected void onPostExecute(String response) {
			if(response != null) {
				try {
					JSONObject jobj = new JSONObject(response);
					JSONObject jobj_pay = jobj.getJSONObject("pay");
					String pay_mes_type = jobj_pay.getString("type");
					
					if(currType.equals(alipay_pay_type)) {
						dealAlipayResult(pay_mes_type, jobj_pay);
					}
					
					if(currType.equals(bank_pay_type)) {
						String extra_orderid = jobj_pay.getString("extra_orderid");
						String mode = jobj_pay.getString("mode");
						order_id = jobj_pay.getString("orderid");
						
						// The plugin starts only when both the extra order id and the order id are
						// non-empty; otherwise a generic error toast is shown.
						if(!"".equals(extra_orderid)&&extra_orderid != null && !"".equals(order_id) && order_id != null) {
							UPPayAssistEx.startPayByJAR(PTPayMainActivity.this, PayActivity.class, null, null, extra_orderid, mode);
						}else {
							ToolUtil.toastShow(ERROR_MSG, context);
						}
					}
					dialog.dismiss();
				} catch (JSONException e) {
					dialog.dismiss();
					ToolUtil.toastShow(ERROR_MSG, context);
					e.printStackTrace();
				}
			}  else {
				dialog.dismiss();
				ToolUtil.toastShow(ERROR_MSG, context);
			}
		}
	}
	
	/**
	 * resultType "0" means the server refused the payment, and its msg is shown. Otherwise the
	 * order id, content and signature are read and stored, and AlixPay.pay() runs only when all
	 * three are non-empty.
	 */
	private void dealAlipayResult(String resultType,JSONObject jobj) {
		try {
			if(resultType.equals("0")) {
				ToolUtil.toastShow(jobj.getString("msg"), context);
				if (dialog != null) dialog.dismiss();
			} else {
				order_id = jobj.getString("orderid");
				JSONObject jobj_payinfo = jobj.getJSONObject("alipay_sign");
				unsigned_content = jobj_payinfo.getString("alipaycontent");
				alipay_sign = jobj_payinfo.getString("alipysign");
				
				LogUtil.i(TAG, "order_id = "+order_id+" | unsigned_content = "+unsigned_content+" | private_key = "+alipay_sign);
				
				if(!"".equals(order_id)&&order_id != null && !"".equals(unsigned_content) && unsigned_content != null && !"".equals(alipay_sign) && alipay_sign != null) {
					AlixPay topay=new AlixPay(this,order_id,unsigned_content,alipay_sign);
					topay.pay();
				}else {
					ToolUtil.toastShow(ERROR_MSG, context);
				}
			}
		} catch (JSONException e) {
			if (dialog != null) dialog.dismiss();
			
			ToolUtil.toastShow(ERROR_MSG, context);
			return;
		}
	}
	/**
	 * A PayServer with no parameter map is enough to build the user-info URL from the preferences.
	 */
	private void getBalance() {
		PayServer ps = new PayServer(context,sharedPreferences,null);
		
		getUserInfoURL = ps.getUserInfoURL();
		
		getUserInfoTask = new GetUserInfoTask();
		getUserInfoTask.execute(new String[]{""});
	}
	
	/**
	 * Opens the web Alipay screen for a result. onActivityResult handles the codes it returns,
	 * 1003 for cancel and 1004 for done.
	 */
	private void executeWebPay() {
		if(!ToolUtil.isConnect(context)) {
			String conn = context.getResources().getString(Helper.getResStr(context, "pt_net_notconn_text"));
			ToolUtil.toastShow(conn, context);
		} else{
			Intent intent = new Intent();
			intent.setClass(context, PTWebPayActivity.class);

			intent.putExtra("user_id", user_id);
			intent.putExtra("pay_amount", pay_amount);
			intent.putExtra("goodprices", goodprices);
			intent.putExtra("pay_id", web_zfb_pay_id);
			intent.putExtra("pay_type", web_zfb_pay_type);
			
			intent.putExtra("comefrom", comefrom);		
			intent.putExtra("paidu", paidu);
			startActivityForResult(intent, 1);
		}
	}
	
	/**
	 * cardType "1" sends the credit-card id and type, and any other value the debit-card ones.
	 * cardType is also passed on so the web screen knows which card it is handling.
	 */
	private void executeWebCardPay(String cardType) {
		if(!ToolUtil.isConnect(context)) {
			String conn = context.getResources().getString(Helper.getResStr(context, "pt_net_notconn_text"));
			ToolUtil.toastShow(conn, context);
		} else {
			Intent intent = new Intent();
			intent.setClass(context, PTWebCarPayActivity.class);

			intent.putExtra("user_id", user_id);
			intent.putExtra("pay_amount", pay_amount);
			intent.putExtra("goodprices", goodprices);
			intent.putExtra("pay_id", "1".equals(cardType) ? credit_zfb_pay_id : card_zfb_pay_id);
			intent.putExtra("pay_type", "1".equals(cardType) ? credit_zfb_pay_type : card_zfb_pay_type);
			
			intent.putExtra("comefrom", comefrom);	
			intent.putExtra("cardtype", cardType);	
			intent.putExtra("paidu", paidu);
			startActivityForResult(intent, 1);
		}
	}
	
}
