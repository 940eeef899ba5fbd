/*
 * Talks to the SDK endpoint for server time, cloud user-data sync and gift-code redemption.
 * Requests are signed, and replies verified, with MD5 over a timestamp, the payload and the
 * caller's APIKey. Each public method posts a parameter map built from the stored uid and
 * PTGameSDK globals, then returns the reply as a JSON string, or "" after a caught failure. A
 * verified reply whose signature doesn't match is rewritten to resint or code "9" with its payload
 * cleared, so callers can treat "9" as a rejected reply.
 */
package com.pt.gamesdk.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTConstantUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RabbitServer {

    private static final String TAG = "RabbitServer";

    private Context context;
    private SharedPreferences share;


    public RabbitServer(Context context) {
        this.context = context;
        share = UserToolUtil.getShare(context);
    }

    /**
     * Returns the raw server reply unparsed, or "" when the post throws.
     */
    public String getPtServerTime(){
        String timeJson = "";
        try {
            timeJson =JsonTool.getContentByPost(PTSDKCmd.HttpName, getServerTimeMap());
        }catch (Exception e){
            LogUtil.e(TAG, "获取服务器时间异常:" + e.getMessage());
            e.printStackTrace();
        }
        return timeJson;
    }

    /**
     * Expects {"json":{"resint":"1","result":{"userdata","tstamp","sign"}}}; a reply with any
     * other resint is passed back unchanged, rewrapped under "json".
     */
    public String getUpDownData(String dataver,String userdata,String APIKey){
        String str = "";
        try {
            String json =JsonTool.getContentByPost(PTSDKCmd.HttpName, getUpDownMap(dataver,userdata,APIKey));
            JSONObject jsonObject = new JSONObject();
            JSONObject obj = new JSONObject(json);
            obj = obj.getJSONObject("json");
            String resint = obj.getString("resint");
            if("1".equals(resint)){
                JSONObject job = obj.getJSONObject("result");
                String data=job.getString("userdata");
                LogUtil.e(TAG, "签名前字符：" + data);
                String ts = job.getString("tstamp");
                // Recomputes the signature as MD5 of tstamp, userdata and APIKey joined in that
                // order; for example, tstamp "1000", userdata "abc" and key "K" hash "1000abcK".
                String newSign = ToolUtil.getMD5(ts + data + APIKey);
                String getSign = job.getString("sign");
                LogUtil.e(TAG, "签名：newSign："+newSign+">>>getSign:"+getSign);
                if(newSign.equals(getSign)){
                    LogUtil.e(TAG,"签名相同");
                }else{
                    // On a mismatch the result is blanked and resint set to "9", so the unverified
                    // userdata does not reach the caller.
                    obj.put("resint","9");
                    obj.put("result", "");
                    LogUtil.e(TAG,"签名不相同");
                }
            }
            jsonObject.put("json",obj);
            LogUtil.e(TAG,"新："+jsonObject);
            str = jsonObject.toString();
        }catch (Exception e){
            LogUtil.e(TAG, "上传下载用户数据异常:" + e.getMessage());
            e.printStackTrace();
        }
        return str;
    }

    private Map<String, String> getServerTimeMap(){
        Map<String, String> map = new HashMap<String, String>();
        String uid = share.getString("uid", null);
        map.put("t", PTConstantUtil.GET_PT_SERVER_TIME);
        map.put("u", uid);
        map.put("channelid", String.valueOf(PTGameSDK.channalId));
        map.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
        map.put("gameid", String.valueOf(PTGameSDK.gameId));
        map.put("mid", PTGameSDK.IMEI);
        return map;
    }

    private Map<String, String> getUpDownMap(String dataver,String userdata,String APIKey){
        Map<String, String> map = new HashMap<String, String>();
        String uid = share.getString("uid", null);
        map.put("t", PTConstantUtil.UP_DOWN_USER_DATA);
        map.put("u", uid);
        map.put("channelid", String.valueOf(PTGameSDK.channalId));
        map.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
        map.put("gameid", String.valueOf(PTGameSDK.gameId));
        map.put("mid", PTGameSDK.IMEI);
        map.put("dataver",dataver);
        map.put("userdata",userdata);
        // time is in milliseconds and joins the strings with "+", so it becomes decimal text; the
        // same value is sent as tstamp so the server can recompute the sign.
        long time = System.currentTimeMillis();
        LogUtil.e(TAG, "时间:" + time);
        String sign = ToolUtil.getMD5(time +  userdata+APIKey);
        map.put("sign",sign);
        map.put("tstamp",String.valueOf(time));
        LogUtil.e(TAG, "参数："+map.toString());
        return map ;
    }

    /**
     * Signs the activation code, posts it and passes the reply through checkExchange; an exception
     * during these steps gives "".
     */
    public String getExchangenJson( String actnum,String APIKey) {
        String res;
        try {
        	String sign=getSign(actnum, APIKey);
            res = JsonTool.getContentByPost(PTSDKCmd.HttpName, getExchangenMap(actnum,APIKey,sign));
            LogUtil.e(TAG, "检查前的json:" + res);
            res=checkExchange(res,APIKey);
            LogUtil.e(TAG, "检查后的json:" + res);
        } catch (Exception e) {
            res = "";
            LogUtil.e(TAG, "获取礼包JSON异常:" + e.getMessage());
            e.printStackTrace();
        }
        return res;
    }

	private Map<String, String> getExchangenMap(String actnum, String APIKey,String sign) {
        Map<String, String> map = new HashMap<>();
        String uid = share.getString("uid", null);
        map.put("t", PTSDKCmd.EXCHANGE_GIFT_PACKAGE);
        map.put("u", uid);
        map.put("channelid", String.valueOf(PTGameSDK.channalId));
        map.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
        map.put("gameid", String.valueOf(PTGameSDK.gameId));
        map.put("mid", PTGameSDK.IMEI);
        map.put("sign",sign);
        map.put("actnum",actnum);
        return map;
    }

	/**
	 * Expects {"exchange":{"code":"0","signsource":...,"ts":...,"sign":...}}; any code other than
	 * "0" passes through unverified and unchanged.
	 */
	private String checkExchange(String json,String APIKey) {
		String str = "";
		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject obj = new JSONObject(json);
			obj = obj.getJSONObject("exchange");
			String code = obj.getString("code");
			if ("0".equals(code)) {
				String data = obj.getString("signsource");
				// signsource arrives URL-encoded and is decoded before hashing, so the signature
				// covers the decoded text, which must itself be a JSON object.
				data=URLDecoder.decode(data, "UTF-8");
				LogUtil.e(TAG, "签名前字符：" + data);
				String ts = obj.getString("ts");
				String newSign = ToolUtil.getMD5(ts + data + APIKey);
				String getSign = obj.getString("sign");
				LogUtil.e(TAG, "签名：newSign：" + newSign + ">>>getSign:"
						+ getSign);
				if (newSign.equals(getSign)) {
					LogUtil.e(TAG, "签名相同");
					// On a match the decoded text is stored under "data" as a parsed object and
					// signsource is blanked; if the decoded text isn't a JSON object, the
					// JSONException makes the method return "".
					obj.put("data", new JSONObject(data));
					obj.put("signsource", "");
				} else {
					obj.put("code", "9");
					obj.put("data", "");
					obj.put("signsource", "");
					obj.put("sign", "");
					LogUtil.e(TAG, "签名不相同");
				}
			}
			jsonObject.put("exchange", obj);
			LogUtil.e(TAG, "新：" + jsonObject);
			str = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return str;
	}

    /**
     * For example, gameId 12, actnum "X9" and key "K" hash "12X9K".
     */
    private String getSign(String actnum, String APIKey) {
		String gid = String.valueOf(PTGameSDK.gameId);
		return ToolUtil.getMD5(gid+ actnum +APIKey);
		
	}

}
