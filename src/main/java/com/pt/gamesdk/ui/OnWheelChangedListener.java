package com.pt.gamesdk.ui;

/**
 * 滑轮变化监听接口
 * 
 */
public interface OnWheelChangedListener {

	/**
	 * 回调
	 * 
	 * @param wheel
	 *            发送改变的滑轮
	 * @param oldValue
	 *            旧值
	 * @param newValue
	 *            新的值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
