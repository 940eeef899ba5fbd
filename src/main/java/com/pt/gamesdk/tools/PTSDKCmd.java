/*
 * Defines numeric string codes from 0 to 31, with no 28, alongside two static strings left
 * unassigned and one reassignable URL string. Codes in PTConstantUtil carry on from 32, so any new
 * code must differ from every value in both classes.
 */
package com.pt.gamesdk.tools;

public class PTSDKCmd {

	/**
	 * Not initialised here, so both hold null until something assigns them.
	 */
	public static String HttpName;
	public static String HttpServerName;
	/**
	 * Each code is a decimal string, so two codes are equal only when their text matches exactly:
	 * "7" equals "7" but not "07".
	 */
	public final static String IS_FIRST = "0";
	public final static String PASS_ACT = "1";
	public final static String REGISTER_URL = "2";
	public final static String FAST_REGISTER = "3";
	public final static String LOGIN_URL = "4";
	public final static String MODIFY = "5";
	public final static String USER_TELEMA = "6";
	public final static String USER_PAYPOST = "7";
	public final static String CHECK_PAY = "8";
	public final static String USER_PAYLIST = "9";
	public final static String PASS_SER = "10";
	public final static String SIGN_POST = "11";
	public final static String PAY_PT_POST = "12";
	public final static String GET_PT_USER_INFO = "13";
	public final static String GET_PT_GAME_GIFT = "14";
	public final static String EXCHANGE_GIFT_PACKAGE = "15";
	public final static String MODIFY_USER_NAME_NICK = "16";
	public final static String GET_PAY_RECORDS = "17";
	public final static String USER_BIND_PHONE_REQ = "18";
	public final static String VERFY_USER_PHONE_CODE = "19";
	public final static String GET_PT_HELP_CENTER = "20";
	public final static String GET_PT_HELP_LIST_BY_HELPID = "21";
	public final static String GET_PT_HELP_ITEM_BY_KEYWORD = "22";
	public final static String GET_PT_ITEM_CONTENT_BY_ITEMID = "23";
	public final static String POST_USER_SUGGESTION_REQ = "24";
	public final static String GET_BACK_ACC_AND_PASSWORD_REQ = "25";
	public final static String USER_RESET_PASSWORD_REQ = "26";
	public final static String GET_PHONE_VERIFY_CODE = "27";
	public final static String GET_USER_GAME_CHARTS = "29";
	public final static String GET_PT_GIFT_INFO = "30";
	public final static String GET_USER_PHONE_STATE = "31";
	
	
	/**
	 * Public and not final, so its value can be replaced at run time.
	 */
	public static String HTTPWEBZFBURL = "http://test.example:8080/gamesdk/paychannellist";

}
