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
    static volatile int steps;
    static GameActivity game;

    /** The game's screen: it starts the SDK and prints what the SDK reports. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                PTGameSDK.getInstance(this).initPTSDK(this, "cp-demo", "1-1-3", true, PTGameSDK.PORTRAIT,
                        (code, msg) -> report("init", code, msg));
            } catch (Exception e) {
                System.out.println("init refused: " + e);
            }
        }
    }

    static void report(String job, int code, String msg) {
        System.out.println("[game] " + job + " callback: " + code + " " + msg);
        steps++;
    }

    @Test
    public void play() throws Exception {
        PlatformServer server = new PlatformServer(0).start();
        server.games.put("3", new PlatformServer.Game("3", "示例游戏"));
        try {
            DNSServer.updateDnsServerUrl(Robolectric.buildActivity(Activity.class).get(), "testhttp", server.sdkUrl());
            game = Robolectric.buildActivity(GameActivity.class).setup().get();
            waitSteps(1);
            login();
        } finally {
            server.stop();
        }
    }

    /** The game opens the login window; the player registers a new account there. */
    private void login() throws Exception {
        PTGameSDK.getInstance().showLoginWindow(game, (code, msg) -> report("login", code, msg));
        Activity window = screen();
        click(window, "pt_register_hand_btn");
        type(window, "pt_register_username_edit", "demo_player");
        type(window, "pt_register_password_edit", "demo123");
        click(window, "pt_enter_login_btn");
        waitSteps(2);
        System.out.println("[game] logged in as " + PTGameSDK.getInstance().getUserName()
                + ", sid " + PTGameSDK.getInstance().getSid());
    }

    /** The SDK screen the last call opened. */
    @SuppressWarnings("unchecked")
    static Activity screen() throws Exception {
        Intent intent = Shadows.shadowOf(game.getApplication()).getNextStartedActivity();
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    static void click(Activity a, String id) {
        a.findViewById(Helper.getResId(a, id)).performClick();
    }

    static void type(Activity a, String id, String text) {
        ((EditText) a.findViewById(Helper.getResId(a, id))).setText(text);
    }

    static void waitSteps(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (steps < n && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
