package com.pt.gamesdk.tools;

/**
 * 输入校验
 */
public class InputCheckVild {
	/** 金额：正数，最多两位小数 */
	public static final int MONEY = 11;

	public static boolean checkValid(String value, int type) {
		if (value == null) {
			return false;
		}
		switch (type) {
		case MONEY:
			return value.matches("^\\d+(\\.\\d{1,2})?$") && Double.parseDouble(value) > 0;
		default:
			return false;
		}
	}
}
