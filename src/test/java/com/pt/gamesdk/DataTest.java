package com.pt.gamesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.pt.gamesdk.activity.PTScreenActivity;
import com.pt.gamesdk.bean.Charts;
import com.pt.gamesdk.bean.GameUserInfo;
import com.pt.gamesdk.callback.PostUserInfoCallBackListener;
import com.pt.gamesdk.server.FastLogin;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.PTSDKCmd;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import platform.stub.PlatformServer;

public class DataTest extends SdkTestBase {

    private static GameUserInfo role(String name, int level, int score) {
        GameUserInfo info = new GameUserInfo();
        info.setGameRole(name);
        info.setRoleLevel(level);
        info.setGamescore(score);
        info.setServerId(1);
        return info;
    }

    private String key() {
        return server.games.get("3").apiKey;
    }

    /** The private overload with a listener, as the SDK would call it: RoleInfo uploads and reports. */
    private int postWithListener(GameUserInfo info) throws Exception {
        BlockingQueue<Integer> codes = new ArrayBlockingQueue<Integer>(1);
        Method m = PTGameSDK.class.getDeclaredMethod("postGameUserInfo", GameUserInfo.class,
                PostUserInfoCallBackListener.class);
        m.setAccessible(true);
        m.invoke(PTGameSDK.getInstance(), info, (PostUserInfoCallBackListener) (code, msg) -> codes.add(code));
        Integer code = codes.poll(10, TimeUnit.SECONDS);
        return code == null ? -1 : code;
    }

    @Test
    public void uploadedRolesMakeTheRankingAndCharts() throws Exception {
        initAndLogin();
        PTGameSDK sdk = PTGameSDK.getInstance();
        sdk.postGameUserInfo(role("战士", 5, 300));
        assertEquals(null, new FastLogin(app).login(PTSDKCmd.REGISTER_URL, "player2", "secret2"));
        assertEquals(1, postWithListener(role("法师", 9, 500)));

        JSONObject top = new JSONObject(sdk.getUserRanking(app, "1", "10")).getJSONArray("charts").getJSONObject(0);
        assertEquals("player2", top.getString("name"));
        Charts[] all = sdk.getChartsByPage(app, role("法师", 9, 500), "1", "10");
        assertEquals(2, all.length);
        assertEquals("法师", all[0].getRole());
        assertEquals(500, all[0].getScore());
        Charts[] second = sdk.getChartsByPage(app, null, "2", "1");
        assertEquals(1, second.length);
        assertEquals(2, second[0].getRank());
        assertEquals("player1", second[0].getName());
        assertEquals("战士", second[0].getRole());
        assertEquals(5, second[0].getLevel());

        // a stale session: the upload is refused and the charts come back empty
        server.accounts.get("player2").sign = "stale";
        assertEquals(0, postWithListener(role("法师", 10, 900)));
        assertEquals(0, sdk.getChartsByPage(app, null, "1", "10").length);
    }

    @Test
    public void orderQueryNeedsTheGamesSign() throws Exception {
        assertEquals(2, initSdk());
        PlatformServer.Order o = new PlatformServer.Order("PT1001", "10001");
        o.cporderid = "cp-42";
        o.gameid = "3";
        o.money = "6";
        server.orders.put(o.orderid, o);
        PTGameSDK sdk = PTGameSDK.getInstance();
        assertArrayEquals(new String[] { "1", "查询成功", "PT1001", "cp-42", "6", "-9" },
                sdk.getOrderInfo(app, "cp-42", key()));
        assertEquals("0", sdk.getOrderInfo(app, "cp-43", key())[0]);
        assertArrayEquals(new String[] { "9", "签名错误", "", "", "", "" }, sdk.getOrderInfo(app, "cp-42", "wrong"));
        server.stop();
        assertEquals(0, sdk.getOrderInfo(app, "cp-42", key()).length);
    }

    @Test
    public void userDataRoundTripsSignedAndServerTimeIsTheServers() throws Exception {
        initAndLogin();
        PTGameSDK sdk = PTGameSDK.getInstance();
        JSONObject up = new JSONObject(sdk.getUserData(app, "1", "{\"gold\":5}", key())).getJSONObject("json");
        assertEquals("1", up.getString("resint"));
        assertEquals("{\"gold\":5}", up.getJSONObject("result").getString("userdata"));

        // a wrong key: nothing is kept, and the reply's sign does not hold under it
        JSONObject bad = new JSONObject(sdk.getUserData(app, "2", "{\"gold\":0}", "wrong")).getJSONObject("json");
        assertEquals("9", bad.getString("resint"));
        JSONObject down = new JSONObject(sdk.getUserData(app, "1", "", key())).getJSONObject("json");
        assertEquals("{\"gold\":5}", down.getJSONObject("result").getString("userdata"));

        long before = System.currentTimeMillis();
        JSONObject time = new JSONObject(sdk.getServerTime(app)).getJSONObject("json");
        long ts = time.getJSONObject("result").getLong("tstamp");
        assertTrue(ts >= before && ts <= System.currentTimeMillis());
    }

    @Test
    public void giftCodeExchangesOnceThenIsRefused() throws Exception {
        initAndLogin();
        server.games.get("3").gifts.put("GIFT-1", "金币x100");
        PTGameSDK sdk = PTGameSDK.getInstance();
        JSONObject ok = new JSONObject(sdk.getExchangenJson(app, "GIFT-1", key())).getJSONObject("exchange");
        assertEquals("0", ok.getString("code"));
        assertEquals("金币x100", ok.getJSONObject("data").getString("gift"));

        JSONObject again = new JSONObject(sdk.getExchangenJson(app, "GIFT-1", key())).getJSONObject("exchange");
        assertEquals("1", again.getString("code"));
        assertEquals("礼包码已使用", again.getString("msg"));
        JSONObject unknown = new JSONObject(sdk.getExchangenJson(app, "GIFT-2", key())).getJSONObject("exchange");
        assertEquals("礼包码不存在", unknown.getString("msg"));
    }

    @Test
    public void splashShowsForItsTimeThenCloses() throws Exception {
        Method show = PTGameSDK.class.getDeclaredMethod("showScreen");
        show.setAccessible(true);
        show.invoke(PTGameSDK.getInstance(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        PTScreenActivity a = Robolectric.buildActivity(PTScreenActivity.class, started).setup().get();
        assertTrue(a.findViewById(Helper.getResId(a, "pt_screen_imageView")) instanceof ImageView);
        long sleep = Long.parseLong(a.getString(Helper.getResStr(a, "pt_screen_sleep_time")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(sleep / 2));
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(sleep));
        assertTrue(a.isFinishing());
    }
}
