/*
 * Gives every Robolectric test a blank SDK and a running PlatformServer, plus helpers that act on
 * SDK screens as a user would. setUpSdkAndServer clears the SDK's static state and its database
 * files, starts the server, and registers the server's sdkUrl with DNSServer under "testhttp".
 * Tests call initSdk or initAndLogin before opening screens. waitFor runs the main looper so that
 * work posted to it gets done while a test waits.
 */
package com.pt.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.pt.gamesdk.activity.PTGetUserInfoActivity;
import com.pt.gamesdk.callback.UserManagerCallBackListener;
import com.pt.gamesdk.server.DNSServer;
import com.pt.gamesdk.server.FastLogin;
import com.pt.gamesdk.server.LoginRecordServer;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.SysApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import platform.stub.PlatformServer;

/** Each test: a fresh SDK (as in a new process on a new phone: no local databases), the stand-in server on a free port, game 3 on it. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected PlatformServer server;
    /**
     * Seven letters and digits, so it passes the register reply's name check of 6 to 18 letters,
     * digits or underscores with no leading or trailing underscore.
     */
    protected static final String PLAYER = "player1";
    protected static final String PASSWORD = "secret1";
    protected Application app;

    @Before
    public void setUpSdkAndServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // JUnit does not reset static fields between tests, so the SDK singleton, its init flag,
        // its pay listener and SysApplication's instance are cleared before each one.
        reset(PTGameSDK.class, "instance", null);
        reset(PTGameSDK.class, "hasInit", false);
        reset(PTGameSDK.class, "pay_callback_Listener", null);
        reset(SysApplication.class, "instance", null);
        // Deleting these files keeps data saved by an earlier test from being read back;
        // File.delete just returns false when a file is absent.
        for (Class<?> c : new Class<?>[] { DNSServer.class, LoginRecordServer.class }) {
            Field f = c.getDeclaredField("DBPATH");
            f.setAccessible(true);
            new File((String) f.get(null)).delete();
        }
        server = new PlatformServer(0).start();
        // The t=0, t=1 and t=34 replies answer null for a gameid not in games, so the test game is
        // added before any init.
        server.games.put("3", new PlatformServer.Game("3", "测试游戏"));
        DNSServer.updateDnsServerUrl(app, "testhttp", server.sdkUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void reset(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Inits the SDK for game 3 in debug mode; returns the init callback's code (-1: none). */
    protected int initSdk() throws Exception {
        // Room for one code: if the SDK called back twice, the second add would throw
        // IllegalStateException on the calling thread.
        BlockingQueue<Integer> codes = new ArrayBlockingQueue<Integer>(1);
        PTGameSDK.getInstance(app).initPTSDK(app, "cp1", "1-2-3", true, PTGameSDK.PORTRAIT,
                (code, msg) -> codes.add(code));
        Integer code = codes.poll(10, TimeUnit.SECONDS);
        return code == null ? -1 : code;
    }

    /** Inits the SDK and registers (which logs in) PLAYER with PASSWORD through the SDK's own login code. */
    protected void initAndLogin() throws Exception {
        assertEquals(2, initSdk());
        // The test counts a null result from login as success; registering through REGISTER_URL
        // creates PLAYER on the server, and its reply opens a session as a login does.
        assertNull(new FastLogin(app).login(PTSDKCmd.REGISTER_URL, PLAYER, PASSWORD));
    }

    /** Opens the user center as the game does; returns it once the user info has loaded. */
    protected PTGetUserInfoActivity openUserCenter(UserManagerCallBackListener listener) throws Exception {
        PTGameSDK.getInstance().centralOfUser(app, listener);
        PTGetUserInfoActivity a = build(PTGetUserInfoActivity.class, shadowOf(app).getNextStartedActivity());
        waitFor(() -> text(a, "pt_user_nick_tv").length() > 0);
        return a;
    }

    protected static <T extends Activity> T build(Class<T> c, Intent started) {
        assertEquals(c.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(c, started).setup().get();
    }

    protected static View view(Activity a, String id) {
        return a.findViewById(Helper.getResId(a, id));
    }

    protected static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    protected static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    protected static void click(Activity a, String id) {
        // performClick returns false when the view has no click listener, so clicking a dead
        // widget fails the test here.
        assertTrue(view(a, id).performClick());
    }

    protected static void awaitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first idle, so one that already holds returns at
        // once; the 10 ms sleep gives other threads, such as a network request, time to finish.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
