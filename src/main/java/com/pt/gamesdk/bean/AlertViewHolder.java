/*
 * Finds views in an inflated alert layout by resource name through Helper and sets each up in one
 * call. Text views and buttons get their text, and linear layouts are made visible; each found
 * view is returned for further setup.
 */
package com.pt.gamesdk.bean;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pt.gamesdk.tools.Helper;

/**
 * 通用提示框布局(pt_alert_commom_xml)的控件持有者，按资源名查找控件
 */
public class AlertViewHolder {
	private View view;
	private Context context;

	public TextView pt_alert_title;
	public TextView pt_alert_twoTextView;
	public LinearLayout pt_alert_two_l;
	public Button pt_long_btn;

	public AlertViewHolder(View view, Context context) {
		this.view = view;
		this.context = context;
	}

	/**
	 * The name must match a view id in this layout; if findViewById finds nothing, setText fails
	 * on the null result.
	 */
	public TextView getTextView(String text, String name) {
		TextView tv = (TextView) view.findViewById(Helper.getResId(context, name));
		tv.setText(text);
		return tv;
	}

	public Button getButton(String text, String name) {
		Button btn = (Button) view.findViewById(Helper.getResId(context, name));
		btn.setText(text);
		return btn;
	}

	/**
	 * Unlike the text getters this changes visibility, not text: the layout is forced to VISIBLE
	 * and returned.
	 */
	public LinearLayout getLinearLayout(String name) {
		LinearLayout l = (LinearLayout) view.findViewById(Helper.getResId(context, name));
		l.setVisibility(View.VISIBLE);
		return l;
	}
}
