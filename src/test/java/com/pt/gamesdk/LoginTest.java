package com.pt.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pt.gamesdk.activity.PTLoginActivity;
import com.pt.gamesdk.server.LoginRecordServer;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

import platform.stub.PlatformServer;

public class LoginTest extends SdkTestBase {
    private final BlockingQueue<Integer> codes = new ArrayBlockingQueue<Integer>(4);

    private PTLoginActivity openWindow() {
        PTGameSDK.getInstance().showLoginWindow(app, (code, msg) -> codes.add(code));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PTLoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PTLoginActivity.class, started).setup().get();
    }

    private void addAccount(String name, String pwd) {
        server.accounts.put(name, new PlatformServer.Account("20001", name, ToolUtil.getMD5(pwd)));
    }

    @Test
    public void loginThroughTheWindowStoresTheSessionAndRecordsTheAccount() throws Exception {
        assertEquals(2, initSdk());
        addAccount("gamer_01", "abc123");
        PTLoginActivity a = openWindow();
        type(a, "pt_input_username_edit", "gamer_01");
        type(a, "pt_input_password_edit", "wrong1");
        click(a, "pt_login_btn");
        awaitToast("密码错误");
        assertFalse(a.isFinishing());

        type(a, "pt_input_password_edit", "abc123");
        click(a, "pt_login_btn");
        waitFor(a::isFinishing);
        assertEquals(Integer.valueOf(2), codes.poll());
        SharedPreferences share = UserToolUtil.getShare(app);
        PlatformServer.Account acc = server.accounts.get("gamer_01");
        assertEquals("20001", share.getString("uid", ""));
        assertEquals(acc.sign, share.getString("sign", ""));
        assertEquals(acc.sid, PTGameSDK.getInstance().getSid());
        assertEquals("20001", PTGameSDK.getInstance().getUserName());
        assertEquals("1", PTGameSDK.getInstance().getGamestatus(app));
        assertTrue(share.getString("loginTime", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(Arrays.asList("gamer_01"), LoginRecordServer.getUserList(share));
        assertEquals("abc123", LoginRecordServer.getLoginRecords(app).get(0).get("pwd"));
        assertEquals("测试游戏", LoginRecordServer.getLoginRecords(app).get(0).get("gamename"));
    }

    @Test
    public void loginWithoutAServerReplyShowsTheCommonError() throws Exception {
        assertEquals(2, initSdk());
        PTLoginActivity a = openWindow();
        server.stop();
        type(a, "pt_input_username_edit", "gamer_01");
        type(a, "pt_input_password_edit", "abc123");
        click(a, "pt_login_btn");
        awaitToast(a.getString(Helper.getResStr(a, "pt_catch_error_show_text")));
    }

    @Test
    public void handRegistrationRefusesEmptyOrBadFieldsAndTakenNames() throws Exception {
        assertEquals(2, initSdk());
        addAccount("taken_name", "abc123");
        PTLoginActivity a = openWindow();
        click(a, "pt_register_hand_btn");
        type(a, "pt_register_username_edit", "new_player");
        click(a, "pt_enter_login_btn");
        awaitToast("用户名和密码不能为空!");
        type(a, "pt_register_password_edit", "12345");
        click(a, "pt_enter_login_btn");
        awaitToast("用户名或密码格式不正确!");
        type(a, "pt_register_username_edit", "taken_name");
        type(a, "pt_register_password_edit", "abc123");
        click(a, "pt_enter_login_btn");
        awaitToast("用户名已被注册");

        type(a, "pt_register_username_edit", "new_player");
        click(a, "pt_enter_login_btn");
        waitFor(a::isFinishing);
        assertEquals(Integer.valueOf(2), codes.poll());
        assertEquals("new_player", UserToolUtil.getShare(app).getString("name", ""));
        assertNotNull(server.accounts.get("new_player"));
    }

    @Test
    public void quickRegistrationIsOfferedOnlyWhenInitSaysSo() throws Exception {
        server.games.get("3").quickRegister = "0";
        assertEquals(2, initSdk());
        assertEquals(View.GONE, view(openWindow(), "pt_register_fast_btn").getVisibility());

        server.games.get("3").quickRegister = "1";
        assertEquals(2, initSdk());
        PTLoginActivity a = openWindow();
        click(a, "pt_register_fast_btn");
        waitFor(a::isFinishing);
        SharedPreferences share = UserToolUtil.getShare(app);
        PlatformServer.Account acc = server.accounts.get(share.getString("name", ""));
        assertEquals(acc.pwd, ToolUtil.getMD5(share.getString("password", "")));
    }

    @Test
    public void rememberedAccountsSurviveClearedPreferencesAndCanBePicked() throws Exception {
        initAndLogin();
        addAccount("second_one", "pass22");
        PTLoginActivity a = openWindow();
        type(a, "pt_input_username_edit", "second_one");
        type(a, "pt_input_password_edit", "pass22");
        click(a, "pt_login_btn");
        waitFor(a::isFinishing);

        UserToolUtil.getShare(app).edit().clear().commit();
        assertEquals(2, initSdk());
        a = openWindow();
        ListView list = (ListView) view(a, "pt_login_record_list");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("second_one", ((EditText) view(a, "pt_input_username_edit")).getText().toString());
        int player = PLAYER.equals(list.getAdapter().getItem(0)) ? 0 : 1;
        list.performItemClick(null, player, player);
        assertEquals(PASSWORD, ((EditText) view(a, "pt_input_password_edit")).getText().toString());
    }

    @Test
    public void autoLoginUsesTheRememberedAccountOrOpensTheWindow() throws Exception {
        assertEquals(2, initSdk());
        PTGameSDK.getInstance().fastGame(app, (code, msg) -> codes.add(code));
        assertEquals(PTLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        initAndLogin();
        String oldSid = PTGameSDK.getInstance().getSid();
        PTGameSDK.getInstance().fastGame(app, (code, msg) -> codes.add(code));
        assertEquals(Integer.valueOf(2), codes.poll(10, TimeUnit.SECONDS));
        assertEquals(server.accounts.get(PLAYER).sid, PTGameSDK.getInstance().getSid());
        assertFalse(oldSid.equals(PTGameSDK.getInstance().getSid()));
        assertEquals("0", PTGameSDK.getInstance().getGamestatus(app));

        server.accounts.get(PLAYER).pwd = "changed elsewhere";
        PTGameSDK.getInstance().fastGame(app, (code, msg) -> codes.add(code));
        assertEquals(Integer.valueOf(1), codes.poll(10, TimeUnit.SECONDS));
    }
}
