package com.pt.gamesdk.ui;

/**
 * 滑轮滚动监听器
 * 
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动 开始回调
	 * 
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 滚动 结束回调
	 * 
	 */
	void onScrollingFinished(WheelView wheel);
}
