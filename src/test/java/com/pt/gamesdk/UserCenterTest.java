/*
 * Walks through the SDK's user-center screens against the local PlatformServer. Each test
 * registers PLAYER through initAndLogin and opens the info panel, then clicks and types into
 * widgets. It then checks what the screens show and, where it applies, what the server's data now
 * holds. Screens opened from the panel are taken from Robolectric's record of started activities
 * and built with build, so a test steps through them in order. calls collects the code and message
 * passed to the listeners given to openPanel and startFloatServer.
 */
package com.pt.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pt.gamesdk.activity.PTBindStartActivity;
import com.pt.gamesdk.activity.PTGetUserInfoActivity;
import com.pt.gamesdk.activity.PTPayRecordActivity;
import com.pt.gamesdk.activity.PTUpdatePswActivity;
import com.pt.gamesdk.activity.PTUserManagerActivity;
import com.pt.gamesdk.server.FastLogin;
import com.pt.gamesdk.server.FloatWindowService;
import com.pt.gamesdk.server.LoginRecordServer;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;
import com.pt.gamesdk.tools.UserToolUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import platform.stub.PlatformServer;

public class UserCenterTest extends SdkTestBase {
    /**
     * openPanel's listener adds to this; with room for four, a fifth call would make add throw.
     */
    private final BlockingQueue<String> calls = new ArrayBlockingQueue<String>(4);

    private PTGetUserInfoActivity openPanel() throws Exception {
        return openUserCenter((code, msg) -> calls.add(code + " " + msg));
    }

    private PlatformServer.Account player() {
        return server.accounts.get(PLAYER);
    }

    @Test
    public void userPanelShowsTheServersUserInfo() throws Exception {
        initAndLogin();
        player().nickname = "小明";
        player().balance = 125;
        PTGetUserInfoActivity a = openPanel();
        assertEquals("小明", text(a, "pt_user_nick_tv"));
        assertEquals(PLAYER, text(a, "pt_user_username_val"));
        // A stored balance of 125 is expected to show as "12" on the panel.
        assertEquals("12", text(a, "pt_user_balance_val"));
        player().balance = 0; // spent elsewhere; back on the panel it reloads
        // onRestart is expected to reload the info. The test waits until the stored "balance"
        // preference reads "0" before checking the text, as the new value need not be in place
        // when callActivityOnRestart returns.
        new Instrumentation().callActivityOnRestart(a);
        waitFor(() -> "0".equals(UserToolUtil.getShare(app).getString("balance", "")));
        assertEquals("0", text(a, "pt_user_balance_val"));
        assertEquals("未设置", text(a, "pt_user_safe_show"));
        assertEquals("1", text(a, "pt_user_manger_count_btn"));
        assertEquals("400-000-0000", text(a, "pt_record_server_phone_val"));
        assertTrue(((ImageView) view(a, "pt_user_head_img")).getDrawable() instanceof BitmapDrawable);
        // These match the t=34 menu reply, where help is among the first three entries marked
        // nullity "0" and gift among those marked "1".
        assertEquals(View.VISIBLE, view(a, "pt_user_bottom_help_l").getVisibility());
        assertEquals(View.GONE, view(a, "pt_user_bottom_gift_l").getVisibility());
    }

    @Test
    public void nicknameChangeIsSentAndABlankOneIsNot() throws Exception {
        initAndLogin();
        PTGetUserInfoActivity a = openPanel();
        click(a, "pt_user_edit_nick_btn");
        type(a, "pt_user_nick_edit", "  ");
        // The latest dialog is noted before saving a blank nickname; the test reads an unchanged
        // latest dialog afterwards as proof that nothing was sent.
        Dialog loading = ShadowDialog.getLatestDialog();
        click(a, "pt_user_modify_btn");
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertEquals(PLAYER, player().nickname);

        click(a, "pt_user_edit_nick_btn");
        type(a, "pt_user_nick_edit", "新 昵称");
        click(a, "pt_user_modify_btn");
        awaitToast("修改成功！");
        assertEquals("新 昵称", player().nickname);
        assertEquals("新 昵称", text(a, "pt_user_nick_tv"));
    }

    @Test
    public void passwordChangeRefusesBadInputThenStoresTheNewPassword() throws Exception {
        initAndLogin();
        PTGetUserInfoActivity panel = openPanel();
        click(panel, "pt_user_edit_pwd_txt");
        // The panel opens this screen for a result, so it is read from the for-result record, and
        // the same intent later hands the result back.
        Intent started = shadowOf(panel).getNextStartedActivityForResult().intent;
        PTUpdatePswActivity a = build(PTUpdatePswActivity.class, started);
        assertEquals(PASSWORD, text(a, "pt_user_cur_psw_edit"));
        // The checks run in this order: "ab" in both fields fails the format check; then a valid
        // new password with "ab" still as confirmation fails the match check; only then do both
        // fields agree.
        type(a, "pt_user_new_psw_edit", "ab");
        type(a, "pt_user_again_psw_edit", "ab");
        click(a, "pt_user_update_pwd_commit_btn");
        awaitToast("密码格式不正确!");
        type(a, "pt_user_new_psw_edit", "newpass9");
        click(a, "pt_user_update_pwd_commit_btn");
        awaitToast("新密码和确认密码不一致!");

        type(a, "pt_user_again_psw_edit", "newpass9");
        click(a, "pt_user_update_pwd_commit_btn");
        waitFor(a::isFinishing);
        assertEquals(1001, shadowOf(a).getResultCode());
        // The server keeps the MD5 of the new password, while the device keeps it plain both in
        // the PLAYER_pwd preference and in the first login record.
        assertEquals(ToolUtil.getMD5("newpass9"), player().pwd);
        assertEquals("newpass9", UserToolUtil.getShare(app).getString(PLAYER + "_pwd", ""));
        assertEquals("newpass9", LoginRecordServer.getLoginRecords(app).get(0).get("pwd"));
        shadowOf(panel).receiveResult(started, 1001, null);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneIsBoundOnlyWithTheCodeTheServerSent() throws Exception {
        initAndLogin();
        PTGetUserInfoActivity panel = openPanel();
        click(panel, "pt_user_safe_txt");
        PTBindStartActivity a = build(PTBindStartActivity.class, shadowOf(panel).getNextStartedActivity());
        assertEquals(View.GONE, view(a, "pt_bind_already_l").getVisibility());
        type(a, "pt_input_bind_phone_edit", "1234");
        click(a, "pt_bind_phone_ok_btn");
        awaitToast("请输入正确的手机号码!");
        type(a, "pt_input_bind_phone_edit", "13800138000");
        click(a, "pt_bind_phone_ok_btn");
        awaitToast("验证码已发送");
        String code = player().smsCode;
        // Picks a code certain to differ from the one the server sent, whichever that was.
        type(a, "pt_bind_phone_sub_code_edit", code.equals("000000") ? "111111" : "000000");
        click(a, "pt_bind_phone_sub_ok_btn");
        awaitToast("验证码错误");
        // A wrong code leaves the server's phone at "-1", its value while nothing is bound.
        assertEquals("-1", player().phone);
        type(a, "pt_bind_phone_sub_code_edit", code);
        click(a, "pt_bind_phone_sub_ok_btn");
        waitFor(a::isFinishing);
        assertEquals("13800138000", player().phone);

        panel = openPanel();
        assertEquals("已绑定手机", text(panel, "pt_user_safe_show"));
        click(panel, "pt_user_safe_show");
        // Once a phone is bound, the same screen opens on the already-bound layout showing the
        // number, and its edit button switches to the unbound layout.
        a = build(PTBindStartActivity.class, shadowOf(panel).getNextStartedActivity());
        assertEquals(View.VISIBLE, view(a, "pt_bind_already_l").getVisibility());
        assertEquals("13800138000", text(a, "pt_bind_already_number_text"));
        click(a, "pt_bind_phone_edit_tel_btn");
        assertEquals(View.VISIBLE, view(a, "pt_bind_not_l").getVisibility());
    }

    /**
     * Adds an order for uid whose time is moved ageHours back from the time the Order was given;
     * for example, 24 * 5 = 120 hours is 432,000,000 ms.
     */
    private void order(String id, String uid, String status, long ageHours) {
        PlatformServer.Order o = new PlatformServer.Order(id, uid);
        o.money = "6";
        o.paytype = "301";
        o.status = status;
        o.time -= ageHours * 3600000L;
        server.orders.put(id, o);
    }

    @Test
    public void payRecordsListThePaidOrdersOfThePeriod() throws Exception {
        initAndLogin();
        PTGetUserInfoActivity panel = openPanel();
        click(panel, "pt_user_pay_record_txt");
        PTPayRecordActivity a = build(PTPayRecordActivity.class, shadowOf(panel).getNextStartedActivity());
        waitFor(() -> view(a, "pt_pay_redcord_no_result").getVisibility() == View.VISIBLE);

        String uid = player().uid;
        // A3 has status "-9", A4 belongs to uid 99999 and A5 is 40 days old. So one week should
        // list A1 (1 hour) and A2 (5 days), one day only A1, and one month A1 and A2 again.
        order("A1", uid, "1", 1);
        order("A2", uid, "1", 24 * 5);
        order("A3", uid, "-9", 1);
        order("A4", "99999", "1", 1);
        order("A5", uid, "1", 24 * 40);
        ListView list = (ListView) view(a, "pt_user_pay_record_list");
        click(a, "pt_pay_record_one_week_btn");
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, view(a, "pt_pay_redcord_no_result").getVisibility());
        // The newer order A1 is expected in the first row, with money "6" shown as "6元".
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("A1", ((TextView) row.findViewById(Helper.getResId(a, "pt_pay_record_order_num_val"))).getText().toString());
        assertEquals("6元", ((TextView) row.findViewById(Helper.getResId(a, "pt_pay_record_amount_val"))).getText().toString());
        click(a, "pt_pay_record_one_day_btn");
        waitFor(() -> list.getAdapter().getCount() == 1);
        click(a, "pt_pay_record_one_month_btn");
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void accountManagerSwitchesToAndDeletesRememberedAccounts() throws Exception {
        initAndLogin();
        // The account stores the MD5 of pass22, since the t=4 reply compares the stored password,
        // ignoring case, with the pwd the SDK sends.
        server.accounts.put("second_one", new PlatformServer.Account("20001", "second_one", ToolUtil.getMD5("pass22")));
        assertNull(new FastLogin(app).login(PTSDKCmd.LOGIN_URL, "second_one", "pass22"));
        PTGetUserInfoActivity panel = openPanel();
        click(panel, "pt_user_manger_txt");
        PTUserManagerActivity a = build(PTUserManagerActivity.class, shadowOf(panel).getNextStartedActivity());
        ListView list = (ListView) view(a, "pt_account_record_list_view");
        assertEquals(2, list.getAdapter().getCount());
        // The row order is not assumed; at is PLAYER's row and 1 - at is the other one.
        int at = PLAYER.equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("name")) ? 0 : 1;
        View row = list.getAdapter().getView(at, null, list);
        assertTrue(row.findViewById(Helper.getResId(a, "pt_user_manger_l")).performClick());
        waitFor(() -> !calls.isEmpty());
        assertEquals("2 切换账号成功", calls.poll());
        assertEquals(PLAYER, UserToolUtil.getShare(app).getString("name", ""));
        // The stored sign must be PLAYER's current sign on the server, which session replaces at
        // every login of that account.
        assertEquals(player().sign, UserToolUtil.getShare(app).getString("sign", ""));
        assertTrue(a.isFinishing());

        row = list.getAdapter().getView(1 - at, null, list);
        // Deleting the other account must drop it from the list, the stored user list and the
        // login records, and must remove its saved password.
        assertTrue(row.findViewById(Helper.getResId(a, "pt_user_manger_delete_btn")).performClick());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Arrays.asList(PLAYER), LoginRecordServer.getUserList(UserToolUtil.getShare(app)));
        assertEquals(1, LoginRecordServer.getLoginRecords(app).size());
        assertFalse(UserToolUtil.getShare(app).contains("second_one_pwd"));
    }

    /**
     * Views added through the WindowManager, as recorded by Robolectric's shadow.
     */
    private List<View> overlays() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    @Test
    public void floatBallOpensTheUserCenterAndComesBackWithTheGame() throws Exception {
        initAndLogin();
        PTGameSDK.getInstance().startFloatServer(app, (code, msg) -> calls.add(code + " " + msg));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records a started service, so the test builds and creates
        // FloatWindowService itself from the recorded intent.
        ServiceController<FloatWindowService> ball = Robolectric.buildService(FloatWindowService.class, service).create();
        View button = overlays().get(overlays().size() - 1);
        assertEquals(Helper.getResId(app, "pt_float_btn"), button.getId());

        assertTrue(button.performClick());
        PTGetUserInfoActivity panel = build(PTGetUserInfoActivity.class, shadowOf(app).getNextStartedActivity());
        // Opening the panel is expected to stop the service. Robolectric records the stop but does
        // not destroy the service, so the test destroys it and then checks that its button has
        // left the window.
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ball.destroy();
        assertFalse(overlays().contains(button));

        click(panel, "pt_user_return_to_game_bottom_btn");
        assertTrue(panel.isFinishing());
        assertNotNull(shadowOf(app).getNextStartedService());
    }
}
