/*
 * Drives the SDK end to end inside a Robolectric test: play() starts a local PlatformServer,
 * points the SDK's address at it, builds GameActivity (whose onCreate initialises the SDK), then
 * runs login, two payments, the user center and the role and charts queries in that order. Every
 * SDK callback goes through report(), which prints it and raises the shared steps counter;
 * waitSteps() polls that counter while idling the main looper, so each flow waits for its own
 * callback before the next begins. screen() builds each SDK Activity from the next Intent
 * Robolectric recorded, and click() and type() act on that screen's views by resource name.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.server.DNSServer;
import com.pt.gamesdk.tools.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import platform.stub.PlatformServer;

/**
 * The example game: an Activity of the game's own that uses the SDK as a game would, run under
 * Robolectric (the Android host here) against the stand-in platform server. It prints each
 * callback it receives; where an SDK screen opens, play() does what the player would.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Written by callbacks and read by polling loops. It is never reset, so wait targets are
     * running totals: 1 after init, 2 after login, then one more per payment. It is volatile so
     * each poll sees the latest write even if a callback runs on another thread.
     */
    static volatile int steps;
    /**
     * Set in play() and used by the later flows as the host Activity; screen() reads its
     * Application to find the next started Intent.
     */
    static GameActivity game;

    /** The game's screen: it starts the SDK and prints what the SDK reports. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A refused init is only printed, so onCreate still completes and waitSteps(1) then
            // returns only after its 15-second limit.
            try {
                PTGameSDK.getInstance(this).initPTSDK(this, "cp-demo", "1-1-3", true, PTGameSDK.PORTRAIT,
                        (code, msg) -> report("init", code, msg));
            } catch (Exception e) {
                System.out.println("init refused: " + e);
            }
        }
    }

    /**
     * Every listener in this test funnels here, so steps rises by exactly one per callback.
     */
    static void report(String job, int code, String msg) {
        System.out.println("[game] " + job + " callback: " + code + " " + msg);
        steps++;
    }

    @Test
    public void play() throws Exception {
        PlatformServer server = new PlatformServer(0).start();
        server.games.put("3", new PlatformServer.Game("3", "示例游戏"));
        try {
            // Done before GameActivity is built, because building it runs initPTSDK. A throwaway
            // Activity serves as the Context.
            DNSServer.updateDnsServerUrl(Robolectric.buildActivity(Activity.class).get(), "testhttp", server.sdkUrl());
            game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Step 1 is the init callback.
            waitSteps(1);
            login();
            // Runs after login because it sets the balance on the demo_player account, which is
            // the name login() registers.
            pay(server);
            userCenter();
            roleAndCharts();
        } finally {
            server.stop();
        }
    }

    /** The game opens the login window; the player registers a new account there. */
    private void login() throws Exception {
        PTGameSDK.getInstance().showLoginWindow(game, (code, msg) -> report("login", code, msg));
        // The login window is the Activity that showLoginWindow started.
        Activity window = screen();
        // Switches the window to the registration form. The two fields typed next exist only after
        // this layout change.
        click(window, "pt_register_hand_btn");
        type(window, "pt_register_username_edit", "demo_player");
        type(window, "pt_register_password_edit", "demo123");
        click(window, "pt_enter_login_btn");
        // Waits for the login callback, which brings the total to 2.
        waitSteps(2);
        System.out.println("[game] logged in as " + PTGameSDK.getInstance().getUserName()
                + ", sid " + PTGameSDK.getInstance().getSid());
    }

    /** The game uploads the player's role, then reads the ranking, the charts and the server time. */
    private void roleAndCharts() {
        com.pt.gamesdk.bean.GameUserInfo role = new com.pt.gamesdk.bean.GameUserInfo();
        role.setGameRole("剑客");
        role.setRoleLevel(12);
        role.setGamescore(880);
        PTGameSDK sdk = PTGameSDK.getInstance();
        sdk.postGameUserInfo(role);
        System.out.println("[game] ranking: " + sdk.getUserRanking(game, "1", "10"));
        for (com.pt.gamesdk.bean.Charts c : sdk.getChartsByPage(game, role, "1", "10")) {
            System.out.println("[game] charts #" + c.getRank() + " " + c.getName() + " " + c.getRole()
                    + " Lv" + c.getLevel() + " " + c.getScore());
        }
        System.out.println("[game] server time: " + sdk.getServerTime(game));
    }

    /** The game opens the user center; the player reads it and returns to the game. */
    private void userCenter() throws Exception {
        PTGameSDK.getInstance().centralOfUser(game, (code, msg) -> report("user center", code, msg));
        Activity center = screen();
        android.widget.TextView nick = center.findViewById(Helper.getResId(center, "pt_user_nick_tv"));
        // Polls up to 500 rounds of 20 ms (about 10 s) for the nickname to be filled, idling the
        // main looper each round so posted work can run. If it never fills, the print below shows
        // an empty nickname instead of failing.
        for (int i = 0; i < 500 && nick.length() == 0; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("[game] user center: nickname " + nick.getText() + ", safe phone "
                + ((android.widget.TextView) center.findViewById(Helper.getResId(center, "pt_user_safe_show"))).getText());
        click(center, "pt_user_return_to_game_bottom_btn");
    }

    /** The game sells a pack twice: paid with the grapes the operator credited, then (grapes short) by phone card. */
    private void pay(PlatformServer server) throws Exception {
        // 1000 fen at 10 fen per grape is 100 grapes. PTPayGrapeActivity compares this fen balance
        // with the pack's needed fen.
        server.accounts.get("demo_player").balance = 1000; // the operator credits 100 grapes (fen)
        com.pt.gamesdk.bean.PaymentInfo pack = new com.pt.gamesdk.bean.PaymentInfo();
        pack.setGameRole("剑客");
        pack.setExtraInfo("pack-1");
        pack.setPaySubjectInfo("金币礼包");
        // The 6 yuan pass expects to finish on the grape screen. Every other amount takes the
        // phone-card branch below.
        for (String amount : new String[] { "6", "10" }) {
            // Keeps the count from before this pass, so the wait at the end asks for exactly one
            // more callback.
            int before = steps;
            pack.setAmount(amount);
            PTGameSDK.getInstance().showPayWindow(game, pack, (code, msg) -> report("pay " + amount + "元", code, msg));
            Activity grapes = screen();
            android.widget.TextView lest = grapes.findViewById(Helper.getResId(grapes, "pt_pay_grape_lest_val"));
            // Waits for the balance query to replace the shown "0". A real balance of 0 keeps the
            // text at "0", so the wait runs its full 500 rounds.
            until(() -> !"0".equals(lest.getText().toString()));
            System.out.println("[game] pay " + amount + "元: " + lest.getText() + " grapes, "
                    + ((android.widget.TextView) grapes.findViewById(Helper.getResId(grapes, "pt_pay_grape_need_count"))).getText() + " needed");
            // PTPayGrapeActivity.submit() decides the outcome from the balance and its use-grapes
            // check box: it either pays in grapes or opens the pay-method screen.
            click(grapes, "pt_pay_grape_sub_btn");
            if (!"6".equals(amount)) {
                // The pay-method screen is the Activity that submit() started.
                android.widget.ListView list = screen().findViewById(Helper.getResId(game, "payListView"));
                until(() -> list.getAdapter() != null);
                // Each row view is built directly from the adapter, and the row whose label equals
                // the phone-card label is clicked. The cast assumes every row is a Button.
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    android.widget.Button row = (android.widget.Button) list.getAdapter().getView(i, null, list);
                    if ("手机充值卡".contentEquals(row.getText())) row.performClick();
                }
                // A condition that is always true runs one idle and one 20 ms sleep, so the row
                // click's start is recorded before screen() reads it.
                until(() -> true);
                Activity card = screen();
                type(card, "pt_pay_telcard_no_edit", "1234567890123");
                type(card, "pt_pay_telcard_password_edit", "12345678");
                click(card, "pt_pay_card_ok_btn");
            }
            waitSteps(before + 1);
        }
    }

    /**
     * Idles the main looper and sleeps 20 ms up to 500 times, returning as soon as the condition
     * holds. The condition is checked only after the first idle. On timeout it returns silently,
     * and the caller carries on with whatever state exists.
     */
    static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (condition.call()) return;
        }
    }

    /** The SDK screen the last call opened. */
    @SuppressWarnings("unchecked")
    static Activity screen() throws Exception {
        // getNextStartedActivity consumes the Intent, so each call moves on to the following
        // start. If nothing was started, the intent is null and the next line throws, which ends
        // play().
        Intent intent = Shadows.shadowOf(game.getApplication()).getNextStartedActivity();
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Passing the same Intent gives the screen its extras. setup() takes it through create,
        // start and resume before any view is touched.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /**
     * Views are resolved by resource name with Helper.getResId against the given Activity.
     */
    static void click(Activity a, String id) {
        a.findViewById(Helper.getResId(a, id)).performClick();
    }

    static void type(Activity a, String id, String text) {
        ((EditText) a.findViewById(Helper.getResId(a, id))).setText(text);
    }

    /**
     * Unlike until(), this loop ends on a 15-second wall-clock limit. It returns without error if
     * the count is not reached, so a missing callback shows only in later steps.
     */
    static void waitSteps(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (steps < n && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
