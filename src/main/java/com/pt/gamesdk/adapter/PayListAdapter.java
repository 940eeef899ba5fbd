/*
 * Binds a list of payment channel maps to button rows and forwards each button tap as a message
 * code to the handler passed in, so the owning screen decides what each code does. For each row,
 * the map's "type" entry, and for "CARDZFB" also its "id" entry, chooses both the background
 * drawable name and the message code, while "payName" supplies the button text.
 */
package com.pt.gamesdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.LogUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 动态充值列表适配器
 * 
 */
public class PayListAdapter extends BaseAdapter {

	private static final String TAG = "PayListAdapter";
	private Activity activity;
	private List<HashMap<String, Object>> list;
	private Handler handler;

	/**
	 * The list and handler are kept by reference, and getCount reads the list size on every call,
	 * so later edits to the list show after the adapter is refreshed.
	 */
	public PayListAdapter(Activity activity, List<HashMap<String, Object>> list, Handler handler) {
		this.list = list;
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StringBuffer names = new StringBuffer();
		ViewHolder holder;
		// Inflates the row and caches its button on first use; recycled rows reuse the cached
		// holder and skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(Helper.getLayoutId(activity, "pt_paylist_item"), null);
			holder.payBtn = (Button) convertView.findViewById(Helper.getResId(activity, "pt_paylist_btn"));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {

			final String type = list.get(position).get("type").toString();
			final String text = list.get(position).get("payName").toString();
			final String id = list.get(position).get("id").toString();
			// The alipay drawable is the default and stays for any type not matched below,
			// including "CARDZFB" with an id other than "8" or "9".
			names.append("pt_pay_grape_alipay");

			// 支付宝
			if ("ZFB".equals(type)) {
				// Replacing the whole range with an empty string clears the buffer before the new
				// name is appended.
				names = names.replace(0, names.length(), "");
				names.append("pt_pay_grape_alipay");
			}

			// 银行卡
			if ("YLZF".equals(type)) {
				names = names.replace(0, names.length(), "");
				names.append("pt_pay_grape_bank");
			}

			// 信用卡
			if ("XYK".equals(type)) {
				names = names.replace(0, names.length(), "");
				names.append("pt_pay_grape_informat");
			}

			// 充值卡
			if ("CZK".equals(type)) {
				names = names.replace(0, names.length(), "");
				names.append("pt_pay_grape_tel");
			}
			
			// 网页支付宝	
			if ("WAPZFB".equals(type)) {
				names = names.replace(0, names.length(), "");
				names.append("pt_pay_grape_web_alipay");
			}
			// "CARDZFB" rows are split by id; for example, type "CARDZFB" with id "9" gets the
			// credit card drawable and sends code 307.
			if ("CARDZFB".equals(type)) {
				// 网银
				if ("8".equals(id)) {
					names = names.replace(0, names.length(), "");
					names.append("pt_pay_grape_webcard");
				}
				// 信用卡
				if ("9".equals(id)) {
					names = names.replace(0, names.length(), "");
					names.append("pt_pay_grape_credit_card");
				}
			}

			// Helper.getResDraw resolves the chosen drawable name to a resource id at runtime.
			holder.payBtn.setBackgroundDrawable(activity.getResources().getDrawable(
					Helper.getResDraw(activity, names.toString())));

			holder.payBtn.setText(text);

			holder.payBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Codes run from 301 to 307 for the known types; any other type sends the
					// message with what left as obtained.
					Message msg = Message.obtain();

					if ("ZFB".equals(type)) {
						msg.what = 301;
					}
					if ("YLZF".equals(type)) {
						msg.what = 302;
					}
					if ("XYK".equals(type)) {
						msg.what = 303;
					}
					if ("CZK".equals(type)) {
						msg.what = 304;
					}
					// 网页支付宝支付渠道
					if ("WAPZFB".equals(type)) {
						msg.what = 305;
					}
					if ("CARDZFB".equals(type)) {
						// 网银
						if ("8".equals(id)) {
							msg.what = 306;
						}
						// 信用卡
						if ("9".equals(id)) {
							msg.what = 307;
						}
					}

					handler.sendMessage(msg);
				}
			});

		} catch (Exception e) {
			LogUtil.e(TAG, "动态充值列表异常：" + e.getMessage());
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Caches the row's button on the recycled view through setTag.
	 */
	static class ViewHolder {

		Button payBtn;
	}

}
