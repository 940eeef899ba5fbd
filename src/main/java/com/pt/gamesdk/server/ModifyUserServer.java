/*
 * Requests and parses user profile data. createUserAskMap builds the request parameters from
 * stored preferences and SDK globals. getUserData or uploadData posts a map to the SDK endpoint
 * and returns the raw reply. analycisGetJsonData or anylycisJsonUploadResult then turns that reply
 * into a flat string map. The static post helpers need no instance, while the map builder reads
 * the instance's SharedPreferences.
 */
package com.pt.gamesdk.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTConstantUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.UserToolUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserServer {

    private static final String TAG = "ModifyUserServer";

    private Context context;

    private SharedPreferences share;

    public ModifyUserServer(Context context) {
        this.context = context;
        share = UserToolUtil.getShare(context);
    }

    public String uploadUserIcon() {
        return null;
    }

    /**
     * Returns "" when the post throws; unlike uploadData, it passes a null reply from
     * getContentByPost through unchanged.
     */
    public static String getUserData(Map<String, String> userAskMap) {
        String user_msg_json_string = "";
        try {
            user_msg_json_string = JsonTool.getContentByPost(PTSDKCmd.HttpName, userAskMap);
        } catch (Exception e) {
            LogUtil.e(TAG, "获取服务器时间异常:" + e.getMessage());
            e.printStackTrace();
        }
        return user_msg_json_string;
    }
    
    /**
     * Makes the same post as getUserData but turns a null reply into "", so callers always get a
     * non-null string.
     */
    public static String uploadData(Map<String, String> uploadMap) {
        String user_msg_json_string = "";
        try {
            user_msg_json_string = JsonTool.getContentByPost(PTSDKCmd.HttpName, uploadMap);
        } catch (Exception e) {
            LogUtil.e(TAG, "获取服务器时间异常:" + e.getMessage());
            e.printStackTrace();
        }
        if(user_msg_json_string == null)
            user_msg_json_string = "";
        return user_msg_json_string;
    }

    public Map<String, String> createUserAskMap() {
        Map<String, String> map = new HashMap<>();
        // uid falls back to null and sid to "" when nothing has been stored.
        String uid = share.getString("uid", null);
        map.put("t", PTConstantUtil.GET_PT_USER_DATA);
        map.put("u", uid);
        map.put("channelid", String.valueOf(PTGameSDK.channalId));
        map.put("pchannelid", String.valueOf(PTGameSDK.pachannalId));
        map.put("gameid", String.valueOf(PTGameSDK.gameId));
        map.put("mid", PTGameSDK.IMEI);
        map.put("sid", share.getString("sid", ""));
        return map;
    }



    /**
     * 解析上传个人信息后的result信息
     */
    public Map<String, String> anylycisJsonUploadResult(String resultString) {
        // Expects {"result":{"resint":n,"resstr":{"resstr":s,"resint":m}}}; missing numeric fields
        // default to 0, so an absent inner resint yields "0" for resstr_resint.
        Map<String, String> resultMap = new HashMap<>();
        JSONObject resultObject = null;
        JSONObject resstrObject = null;
        try {
            resultObject = new JSONObject(resultString);
            resultObject = resultObject.getJSONObject("result");
            int resint = resultObject.optInt("resint", 0);
            resultMap.put("resint", String.valueOf(resint));
            // getJSONObject throws when "resstr" is missing, so the returned map then holds only
            // "resint"; a parse error yields a partial or empty map, never null.
            resstrObject = resultObject.getJSONObject("resstr");
            String resstr = resstrObject.optString("resstr", "");
            int resstr_resint = resstrObject.optInt("resint", 0);
            resultMap.put("resstr", resstr);
            resultMap.put("resstr_resint", String.valueOf(resstr_resint));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultMap;
    }

    /**
     * 解析从服务器获取到的json用户数据
     */
    public Map<String, String> analycisGetJsonData(String jsonString) {
        JSONObject jsonObject = null;
        Map<String, String> serverMap = new HashMap<>();
        JSONObject userInFoObj = null;
        try {
            jsonObject = new JSONObject(jsonString);
            // resint defaults to 0 when absent and is stored before userinfo is checked.
            int resint = jsonObject.optInt("resint", 0);
            serverMap.put("resint", String.valueOf(resint));
            userInFoObj = jsonObject.optJSONObject("userinfo");
            // Without a "userinfo" object the method returns null instead of a map, so callers
            // must check for null.
            if(userInFoObj == null){
                serverMap = null;
            }else {
                String userid = userInFoObj.optString("userid", "");
                serverMap.put("userid", userid);
                String fullname = userInFoObj.optString("fullname", "");
                serverMap.put("fullname", fullname);
                String signature = userInFoObj.optString("signature", "");
                serverMap.put("signature", signature);
                String birthday = userInFoObj.optString("birthday", "");
                serverMap.put("birthday", birthday);
                String sex = userInFoObj.optString("sex", "");
                serverMap.put("sex", sex);
                String education = userInFoObj.optString("education", "");
                serverMap.put("education", education);
                String profession = userInFoObj.optString("profession", "");
                serverMap.put("profession", profession);
                // Unlike the other text fields, qq defaults to null, so the map can hold a null
                // value under "qq".
                String qq = userInFoObj.optString("qq", null);
                serverMap.put("qq", qq);
                String weixin = userInFoObj.optString("weixin", "");
                serverMap.put("weixin", weixin);
                String phone = userInFoObj.optString("phone", "");
                serverMap.put("phone", phone);
                String email = userInFoObj.optString("email", "");
                serverMap.put("email", email);
                String area = userInFoObj.optString("area", "");
                serverMap.put("area", area);
                String address = userInFoObj.optString("address", "");
                serverMap.put("address", address);
                // headphoto is required: if it is missing, getJSONObject throws and the caught
                // exception leaves the map with every field up to address but no headphoto or ver.
                JSONObject headphotoObj = userInFoObj.getJSONObject("headphoto");
                String headphoto = headphotoObj.optString("headphoto", "");
                serverMap.put("headphoto", headphoto);
                // ver defaults to "0" when the photo object has none.
                String ver = headphotoObj.optString("ver", "0");
                serverMap.put("ver", ver);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return serverMap;
    }


}
