package com.pt.gamesdk.ui;

/**
 * 滑轮适配器接口
 * 
 * 
 */
public interface WheelAdapter {

	/**
	 * 获取项目数
	 * @return 项目数
	 */
	public int getItemsCount();
	
	/**
	 * 滑轮项目创建
	 * @param index 项目编号
	 * @return 返回已经创建的项目
	 */
	public String getItem(int index);
	
	/**
	 * 最大长度
	 * @return 最大长度
	 */
	public int getMaximumLength();
}
