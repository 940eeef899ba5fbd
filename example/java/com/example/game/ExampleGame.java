package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.server.DNSServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import platform.stub.PlatformServer;

/**
 * The example game: an Activity of the game's own that uses the SDK as a game would, run under
 * Robolectric (the Android host here) against the stand-in platform server. It prints each
 * callback it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    static volatile int steps;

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
            Robolectric.buildActivity(GameActivity.class).setup();
            waitSteps(1);
        } finally {
            server.stop();
        }
    }

    private static void waitSteps(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (steps < n && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
