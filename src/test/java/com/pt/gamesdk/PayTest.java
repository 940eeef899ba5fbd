/*
 * Drives the SDK's payment flow end to end against the stub platform server: the game's pay call,
 * the grape pay screen, the money pay list and its phone-card, bank-card, web and secure-pay
 * branches, and grape recharge. Each test starts the real activities from the intents the SDK
 * fires, and presses the same buttons a player would. It then checks three things: the codes sent
 * to the game's pay listener, the orders and balances the server records, and the values left in
 * shared preferences. Listener calls are queued as "code message" strings in `calls` so a test can
 * read them in order.
 */
package com.pt.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pt.gamesdk.activity.PTGetUserInfoActivity;
import com.pt.gamesdk.activity.PTPayMainActivity;
import com.pt.gamesdk.bean.PaymentInfo;
import com.pt.gamesdk.exception.InputParamErrorException;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.UserToolUtil;
import com.unionpay.uppay.PayActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platform.stub.PlatformServer;

public class PayTest extends SdkTestBase {
    /**
     * Holds every pay-listener callback as "code message". `add` throws once eight are waiting, so
     * a test must read them with `nextCall` as they come.
     */
    private final BlockingQueue<String> calls = new ArrayBlockingQueue<String>(8);

    private PaymentInfo info(String amount) {
        PaymentInfo info = new PaymentInfo();
        info.setAmount(amount);
        info.setGameRole("hero");
        info.setExtraInfo("x1");
        info.setPaySubjectInfo("金币 礼包");
        return info;
    }

    /** The game asks to pay; returns the grape pay screen it opened. */
    private Activity pay(String amount) throws Exception {
        // The listener turns each callback into one string, so a test can assert code and text
        // together, such as "4005 支付成功".
        PTGameSDK.getInstance().showPayWindow(app, info(amount), (code, msg) -> calls.add(code + " " + msg));
        return open(shadowOf(app).getNextStartedActivity());
    }

    /** Pays with no grapes, so the grape screen goes on to the money pay methods. */
    private PTPayMainActivity moneyPay(String amount) throws Exception {
        // The grape screen's submit button is pressed with too few grapes, so the next started
        // activity is the pay list. A test must lower the balance first, or this cast fails.
        click(pay(amount), "pt_pay_grape_sub_btn");
        return (PTPayMainActivity) open(shadowOf(app).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // Reads the target class from the intent's component, so whatever screen the SDK chose is
        // built with the extras it was given.
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // `setup()` runs the activity through create, start and resume, so its views exist and its
        // first load has begun when this returns.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The pay list's row buttons once the list (t=9) has loaded. */
    private static List<Button> rows(Activity main) throws Exception {
        ListView list = (ListView) view(main, "payListView");
        // Waits for the adapter, which appears only after the list is filled.
        waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        List<Button> rows = new ArrayList<Button>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no convert view, so a click reaches whatever listener
            // `getView` attaches.
            rows.add((Button) adapter.getView(i, null, list));
        }
        return rows;
    }

    private static void clickRow(Activity main, String name) throws Exception {
        for (Button b : rows(main)) {
            if (name.equals(b.getText().toString())) {
                b.performClick();
                // Runs the work the click posted to the main thread before the caller looks at the
                // result.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test if no row carries that exact label.
        fail("no row " + name);
    }

    private String nextCall() throws Exception {
        // Waits first, because `poll` would return null on an empty queue.
        waitFor(() -> !calls.isEmpty());
        return calls.poll();
    }

    private PlatformServer.Order onlyOrder() {
        // Asserts exactly one order exists, so a flow that wrongly creates two orders fails here.
        assertEquals(1, server.orders.size());
        return server.orders.values().iterator().next();
    }

    /** Runs the main looper while its clock moves on 250 ms a step, until the condition holds. */
    private static void waitAdvancing(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Each check moves the main looper's clock on by 250 ms, which lets timed polling run
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return condition.call();
        });
    }

    @Test
    public void enoughGrapesPayAtTheGamesDiscountAndLowerTheBalance() throws Exception {
        // Game "3" gets a 0.5 discount. The asserted figures below show 100 for a stored 1000 and
        // 30 needed, with the stored balance falling by 300 to 700, so screen counts are a tenth
        // of stored ones.
        server.games.get("3").discount = "0.5";
        initAndLogin();
        PlatformServer.Account acc = server.accounts.get(PLAYER);
        acc.balance = 1000;
        Activity a = pay("6");
        waitFor(() -> "100".equals(text(a, "pt_pay_grape_lest_val")));
        assertEquals("金币 礼包", text(a, "pt_pay_grape_goods_name"));
        assertEquals("6元", text(a, "pt_pay_grape_goods_price"));
        assertEquals("30", text(a, "pt_pay_grape_need_count"));

        click(a, "pt_pay_grape_sub_btn");
        // A grape payment settles at once: order status "1", money "6", the listener told of
        // success, and the screen closed.
        assertEquals("4005 支付成功", nextCall());
        assertEquals(700, acc.balance);
        assertEquals("1", onlyOrder().status);
        assertEquals("6", onlyOrder().money);
        assertTrue(a.isFinishing());
    }

    @Test
    public void tooFewGrapesGoOnToThePayMethodsTheGameOffers() throws Exception {
        // The game offers five entries. The test expects the two phone-card entries to show as one
        // "手机充值卡" row, giving four rows in the order checked below.
        server.games.get("3").pays = "ZFB:1:安全支付,SZX:2:移动充值卡,UNICOM:3:联通充值卡,YLZF:5:信用卡,CARDZFB:8:储蓄卡网页支付";
        initAndLogin();
        // A stored 50 shows as "5", too few for a 6 元 item, so submitting moves on to the money
        // pay list.
        server.accounts.get(PLAYER).balance = 50;
        Activity a = pay("6");
        waitFor(() -> "5".equals(text(a, "pt_pay_grape_lest_val")));
        click(a, "pt_pay_grape_sub_btn");
        assertEquals(a.getString(Helper.getResStr(a, "pt_pay_grape_result_not_enough")), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(app).getNextStartedActivity();
        // "comefrom" is "2" when the list is reached from the grape screen; the recharge paths
        // below expect "0" and "1".
        assertEquals("2", next.getStringExtra("comefrom"));
        SharedPreferences share = UserToolUtil.getShare(app);
        assertEquals("6", share.getString("pay_amount", ""));
        assertEquals("6", share.getString("goodprices", ""));
        // The amount and price are left in shared preferences for the pay list, with "isptb" "0"
        // on this path.
        assertEquals("0", share.getString("isptb", ""));

        Activity main = open(next);
        List<String> names = new ArrayList<String>();
        for (Button b : rows(main)) names.add(b.getText().toString());
        assertEquals(Arrays.asList("安全支付", "手机充值卡", "信用卡", "储蓄卡网页支付"), names);
        click(main, "pt_pay_return_to_game_btn");
        // Returning to the game reports "返回游戏", closes both screens and creates no order.
        assertEquals("4005 返回游戏", nextCall());
        assertTrue(main.isFinishing() && a.isFinishing());
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void anUnpaidBankCardOrderIsPolledUntilThePlatformSettlesIt() throws Exception {
        initAndLogin();
        // The default game's pay list offers a "银行卡" row.
        PTPayMainActivity main = moneyPay("6");
        clickRow(main, "银行卡");
        IntentForResult[] plugin = new IntentForResult[1];
        // The bank-card row opens the card-pay plugin for a result, possibly from a background
        // thread, so the test waits until that start is recorded.
        waitFor(() -> (plugin[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        Activity pa = Robolectric.buildActivity(PayActivity.class, plugin[0].intent).setup().get();
        // Hands the plugin's result back to the pay list, as the system would.
        shadowOf(main).receiveResult(plugin[0].intent, shadowOf(pa).getResultCode(), shadowOf(pa).getResultIntent());
        PlatformServer.Order order = onlyOrder();
        assertEquals("YLZF", order.paytype);

        // Twelve 250 ms steps move the clock on 3 seconds. The short sleeps let background
        // requests finish between steps, so the polling has run against the still-unpaid order.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        TextView result = d.findViewById(Helper.getResId(app, "pt_grape_pay_result_text"));
        assertEquals(order.orderid, ((TextView) d.findViewById(Helper.getResId(app, "pt_grape_pay_order_val"))).getText().toString());
        assertEquals(View.GONE, result.getVisibility());
        // While the order stays "-9" the result dialog shows the order id but keeps its result
        // text hidden.
        assertEquals("-9", order.status);

        order.status = "1"; // the bank's notice reaches the platform
        // After the server marks the order paid, polling goes on until the dialog reveals "支付成功".
        waitAdvancing(() -> result.getVisibility() == View.VISIBLE);
        assertEquals("支付成功", result.getText().toString());
        d.findViewById(Helper.getResId(app, "pt_tel_pay_finish")).performClick();
        assertEquals("4005 支付操作完成", nextCall());
    }

    @Test
    public void rechargeEndsUnpaidBySecurePayAndCreditsGrapesByPhoneCardFromTheUserCenter() throws Exception {
        initAndLogin();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A recharge opened by the game sends "grape_type" "0".
        PTGameSDK.getInstance().gotoPayGrape("gameGrape", game);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("0", intent.getStringExtra("grape_type"));
        Activity r = open(intent);
        click(r, "pt_user_recharge_sub_btn");
        // Submitting before any amount is chosen only shows a prompt.
        assertEquals(r.getString(Helper.getResStr(r, "pt_user_recharge_show_msg")), ShadowToast.getTextOfLatestToast());
        click(r, "pt_recharge_two_hun_btn");
        assertEquals("20元", text(r, "pt_user_recharge_amount"));
        type(r, "pt_recharge_input_amount_edit", "55");
        // A typed 55 replaces the 20 元 button's choice: 55 grapes cost 5.5 元.
        assertEquals("5.5元", text(r, "pt_user_recharge_amount"));
        click(r, "pt_user_recharge_sub_btn");
        IntentForResult next = shadowOf(r).getNextStartedActivityForResult();
        assertEquals("0", next.intent.getStringExtra("comefrom"));
        // The money and grape counts reach the pay list through shared preferences ("pay_amount"
        // 5.5, "ptbVal" 55).
        assertEquals("5.5", UserToolUtil.getShare(app).getString("pay_amount", ""));
        assertEquals("55", UserToolUtil.getShare(app).getString("ptbVal", ""));

        Activity main = open(next.intent);
        clickRow(main, "信用卡网页支付");
        IntentForResult web = shadowOf(main).getNextStartedActivityForResult();
        // The web credit-card row opens its page for a result with "pay_id" "9" and "cardtype"
        // "1".
        assertEquals("9", web.intent.getStringExtra("pay_id"));
        assertEquals("1", web.intent.getStringExtra("cardtype"));
        clickRow(main, "手机充值卡"); // then closed by back: no result, the pay list stays
        IntentForResult cardScreen = shadowOf(main).getNextStartedActivityForResult();
        Activity back = open(cardScreen.intent);
        back.onBackPressed();
        // The card screen closed by back returns its result to the pay list. The list stays open,
        // so another method can still be chosen.
        shadowOf(main).receiveResult(cardScreen.intent, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertFalse(main.isFinishing());
        clickRow(main, "安全支付");
        waitFor(main::isFinishing);
        // Secure pay ends the list with result code 1001. Its order stays unpaid at "-9" for 5.5
        // 元, and no grapes are credited.
        assertEquals(1001, shadowOf(main).getResultCode());
        PlatformServer.Order order = onlyOrder();
        assertEquals("ZFB", order.paytype);
        assertEquals("5.5", order.money);
        assertEquals("-9", order.status);
        assertEquals(0, server.accounts.get(PLAYER).balance);
        // The recharge screen closes when the list returns 1001.
        shadowOf(r).receiveResult(next.intent, 1001, null);
        assertTrue(r.isFinishing());

        // from the user center, with no pay listener set: a 10 元 phone card buys 100 grapes
        click(openUserCenter((code, msg) -> { }), "pt_recharge_linear");
        Activity recharge = open(shadowOf(app).getNextStartedActivity());
        click(recharge, "pt_recharge_one_hun_btn");
        click(recharge, "pt_user_recharge_sub_btn");
        next = shadowOf(recharge).getNextStartedActivityForResult();
        // A recharge from the user center sends "comefrom" "1".
        assertEquals("1", next.intent.getStringExtra("comefrom"));
        clickRow(open(next.intent), "手机充值卡");
        Activity card = open(shadowOf(app).getNextStartedActivity());
        type(card, "pt_pay_telcard_no_edit", "1234567890123");
        type(card, "pt_pay_telcard_password_edit", "12345678");
        click(card, "pt_pay_card_ok_btn");
        waitFor(card::isFinishing);
        // A successful phone-card recharge from the user center closes the card screen and opens
        // the user center again.
        assertEquals(PTGetUserInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // 100 grapes are stored as 1000, matching the tenth seen in the first test.
        assertEquals(1000, server.accounts.get(PLAYER).balance);
    }

    @Test
    public void thePhoneCardScreenRefusesAnEmptyFieldThenSendsTheCard() throws Exception {
        // Only the mobile and telecom cards are offered, so the unicom option is expected hidden.
        server.games.get("3").pays = "SZX:2:移动充值卡,TELECOM:6:电信充值卡";
        initAndLogin();
        PTPayMainActivity main = moneyPay("25");
        clickRow(main, "手机充值卡");
        Activity card = open(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, view(card, "pt_pay_tel_unicom").getVisibility());
        view(card, "pt_pay_tel_chinanet").performClick();
        ((Spinner) view(card, "pt_pay_money_spinner_val")).setSelection(3);
        type(card, "pt_pay_telcard_no_edit", "1234567890123");
        // The card number alone is refused with a toast and no order is created.
        click(card, "pt_pay_card_ok_btn");
        assertEquals("请输入充值卡卡号和密码", ShadowToast.getTextOfLatestToast());
        assertTrue(server.orders.isEmpty());

        type(card, "pt_pay_telcard_password_edit", "12345678");
        click(card, "pt_pay_card_ok_btn");
        assertEquals("4005 支付操作完成", nextCall());
        PlatformServer.Order order = onlyOrder();
        assertEquals("TELECOM", order.paytype);
        assertEquals("6", order.payid);
        // The order is expected at 50, not the 25 passed to the pay call, after spinner index 3
        // was chosen.
        assertEquals("50", order.money);
        assertEquals("1", order.status);
        assertTrue(card.isFinishing() && main.isFinishing());
    }

    @Test
    public void showPayWindowRefusesBadAmountsAndMissingInfo() throws Exception {
        try {
            // `getInstance(app)` before init and login makes `showPayWindow` throw
            // `InputParamErrorException`.
            PTGameSDK.getInstance(app).showPayWindow(app, info("6"), null);
            fail("paid before init");
        } catch (InputParamErrorException expected) {
        }
        initAndLogin();
        // Each amount here is checked to start no screen: negative, zero, non-numeric, more than
        // two decimals, or null. The amount is used as the assertion message, so a failure names
        // it.
        for (String bad : new String[] { "-1", "0", "abc", "1.234", null }) {
            PTGameSDK.getInstance().showPayWindow(app, info(bad), null);
            assertNull(bad, shadowOf(app).getNextStartedActivity());
        }
        PaymentInfo noRole = info("6");
        noRole.setGameRole(null);
        try {
            // A null game role throws instead of silently doing nothing.
            PTGameSDK.getInstance().showPayWindow(app, noRole, null);
            fail("paid without a role");
        } catch (InputParamErrorException expected) {
        }
    }
}
