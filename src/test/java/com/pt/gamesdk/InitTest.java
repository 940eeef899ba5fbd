package com.pt.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import com.pt.gamesdk.exception.InitCallBackNullException;
import com.pt.gamesdk.exception.InputParamErrorException;
import com.pt.gamesdk.server.DNSServer;
import com.pt.gamesdk.server.GetMenuServer;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.UserToolUtil;

import org.junit.Test;

public class InitTest extends SdkTestBase {

    @Test
    public void initAppliesConfigActivatesOnceAndLoadsMenu() throws Exception {
        GetMenuServer.HELP_URL = null;
        server.games.get("3").direction = "0";
        assertEquals(2, initSdk());
        SharedPreferences share = UserToolUtil.getShare(app);
        assertEquals("测试游戏", share.getString("gamename", ""));
        assertEquals("400-000-0000", share.getString("service_phone", ""));
        assertEquals(3, share.getInt("gameID", 0));
        assertEquals(PTGameSDK.LANDSCAPE, PTGameSDK.ORIENTATION);
        assertEquals("1", PTGameSDK.is_first);
        assertEquals(server.baseUrl() + "/media", PTGameSDK.MEDIAURL);
        assertEquals(server.sdkUrl(), DNSServer.getDnsServerUrl(app, "testhttp"));
        assertFalse(share.getBoolean("isFirst", true));
        waitFor(() -> GetMenuServer.HELP_URL != null);
        assertEquals("帮助中心", GetMenuServer.HELP_NAME);
        assertEquals(0, GetMenuServer.PRODUCTS_SHOW);
        assertEquals(8, GetMenuServer.GIFT_SHOW);

        // activated already: a second start reports success without asking again
        server.games.remove("3");
        assertEquals(2, initSdk());
    }

    @Test
    public void initFailsWhenTheServerIsDown() throws Exception {
        server.stop();
        assertEquals(1, initSdk());
    }

    @Test
    public void nullArgumentsThrowAndABadAgentIdIsRefused() throws Exception {
        try {
            PTGameSDK.getInstance(app).initPTSDK(app, null, "1-2-3", true, PTGameSDK.PORTRAIT, (c, m) -> { });
            fail();
        } catch (InitCallBackNullException expected) {
        }
        try {
            PTGameSDK.getInstance(app).initPTSDK(app, "cp1", "123", true, PTGameSDK.PORTRAIT, (c, m) -> { });
            fail("took a bad agentId");
        } catch (InputParamErrorException expected) {
        }
        assertEquals(3001, PTGameSDK.getInstance().showLoginWindow(app, 1));
        assertEquals(server.sdkUrl(), PTSDKCmd.HttpName);
    }
}
