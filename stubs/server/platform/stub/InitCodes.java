/*
 * All three handlers return null for a gameid not in games; the t=0 config puts this server's
 * sdkUrl in its dns field, and t=34 builds six entries from two parallel lists.
 */
package platform.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Init replies: t=0 game config, t=1 device activation, t=34 user-center menu. */
final class InitCodes {
    private InitCodes() {
    }

    static void register(final PlatformServer s) {
        final Set<String> activated = ConcurrentHashMap.newKeySet();

        s.on("0", p -> {
            PlatformServer.Game g = s.games.get(p.get("gameid"));
            if (g == null) return null;
            return Json.obj("fast", Json.obj(
                    "payswitch", "1", "name", g.name, "tel", g.tel, "email", g.email, "qq", g.qq,
                    "adswitch", g.adswitch, "discount", g.discount, "direction", g.direction, "ptpay", "1",
                    "dnsswitch", "1", "dns", s.sdkUrl(), "type", g.quickRegister,
                    "mediaurl", s.baseUrl() + "/media", "cpdns", "")).toString();
        });

        // "1": this device is activated for the game now; "0": it was before
        s.on("1", p -> {
            if (!s.games.containsKey(p.get("gameid"))) return null;
            boolean first = activated.add(p.get("gameid") + "/" + p.get("mid"));
            return Json.obj("activation", Json.obj("type", first ? "1" : "0")).toString();
        });

        // menu ids the user center knows: account, choice (products), help shown; gift, bbs, strategy hidden
        s.on("34", p -> {
            if (!s.games.containsKey(p.get("gameid"))) return null;
            List<Json> menu = new ArrayList<Json>();
            List<String> ids = Arrays.asList("account", "choice", "help", "gift", "bbs", "strategy");
            List<String> names = Arrays.asList("个人中心", "精品推荐", "帮助中心", "礼包", "论坛", "攻略");
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.get(i);
                menu.add(Json.obj("orederid", i + 1, "url", s.baseUrl() + "/page/" + id, "menuname", names.get(i),
                        "menuid", id, "nullity", i < 3 ? "0" : "1"));
            }
            return Json.obj("menu", Json.arr(menu)).toString();
        });
    }
}
