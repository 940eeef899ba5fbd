/*
 * register adds six handlers that share three maps living in the registered handlers. t=10 fills
 * the roles that the t=29 ranking reads, t=32 keeps user data per game and uid, and t=15 remembers
 * redeemed codes so it can tell a used code from an unknown one. Some handlers return null: t=10
 * for an action other than 3, t=29 without a session, and t=32, t=33 and t=15 for an unknown game.
 */
package platform.stub;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Data replies: t=10, t=15, t=29, t=32, t=33 and the order query t=11 (see the README). */
final class DataCodes {
    private DataCodes() {
    }

    static void register(final PlatformServer s) {
        final Map<String, Map<String, String>> roles = new ConcurrentHashMap<String, Map<String, String>>();
        final Map<String, String> userData = new ConcurrentHashMap<String, String>();
        final Set<String> usedGifts = ConcurrentHashMap.newKeySet();

        // role upload (action 3): the session's latest role for the game, "1" kept, "0" refused
        s.on("10", p -> {
            if (!"3".equals(p.get("action"))) return null;
            boolean ok = s.session(p) != null && s.games.containsKey(p.get("gameid"));
            if (ok) roles.put(p.get("gameid") + "/" + p.get("u"), p);
            return Json.obj("loginfo", Json.obj("type", ok ? "1" : "0")).toString();
        });

        // ranking: the game's uploaded roles by score, then level; page npage (from 1) of pages rows
        s.on("29", p -> {
            if (s.session(p) == null) return null;
            List<Map<String, String>> ranked = new ArrayList<Map<String, String>>();
            for (Map<String, String> r : roles.values()) {
                if (r.get("gameid").equals(p.get("gameid"))) ranked.add(r);
            }
            ranked.sort(Comparator.<Map<String, String>>comparingInt(r -> num(r, "gamescore"))
                    .thenComparingInt(r -> num(r, "rolelevel")).reversed());
            int size = num(p, "pages");
            int from = (num(p, "npage") - 1) * size;
            List<Json> page = new ArrayList<Json>();
            for (int i = from; i < Math.min(from + size, ranked.size()); i++) {
                Map<String, String> r = ranked.get(i);
                page.add(Json.obj("rank", i + 1, "name", s.accountByUid(r.get("u")).nickname,
                        "role", URLDecoder.decode(r.get("gamerole"), "UTF-8"), "level", num(r, "rolelevel"),
                        "score", num(r, "gamescore")));
            }
            return Json.obj("charts", Json.arr(page)).toString();
        });

        // order query: the game's order under cporderid; sign = MD5(gameid + cporderid + apiKey)
        s.on("11", p -> {
            PlatformServer.Game g = s.games.get(p.get("gameid"));
            if (g == null || !AccountCodes.md5(g.id + p.get("cporderid") + g.apiKey).equals(p.get("sign"))) {
                return Json.obj("order", Json.obj("resint", "9", "resstr", "签名错误")).toString();
            }
            for (PlatformServer.Order o : s.orders.values()) {
                if (g.id.equals(o.gameid) && p.get("cporderid").equals(o.cporderid)) {
                    return Json.obj("order", Json.obj("resint", "1", "resstr", "查询成功", "orderid", o.orderid,
                            "cporderid", o.cporderid, "money", o.money, "status", o.status)).toString();
                }
            }
            return Json.obj("order", Json.obj("resint", "0", "resstr", "订单不存在")).toString();
        });

        // server time in ms
        s.on("33", p -> {
            if (!s.games.containsKey(p.get("gameid"))) return null;
            return Json.obj("json", Json.obj("resint", "1",
                    "result", Json.obj("tstamp", String.valueOf(System.currentTimeMillis())))).toString();
        });

        // user data: kept when the request's sign (MD5(tstamp + userdata + apiKey)) holds; the kept data comes back signed
        s.on("32", p -> {
            PlatformServer.Game g = s.games.get(p.get("gameid"));
            if (g == null) return null;
            String key = g.id + "/" + p.get("u");
            String data = p.get("userdata");
            if (data != null && !data.isEmpty()
                    && AccountCodes.md5(p.get("tstamp") + data + g.apiKey).equals(p.get("sign"))) {
                userData.put(key, data);
            }
            data = userData.getOrDefault(key, "");
            String ts = String.valueOf(System.currentTimeMillis());
            return Json.obj("json", Json.obj("resint", "1", "result", Json.obj("userdata", data, "tstamp", ts,
                    "sign", AccountCodes.md5(ts + data + g.apiKey)))).toString();
        });

        // gift code (actnum, sign = MD5(gameid + actnum + apiKey)): code "0" once, signed; used or unknown refused
        s.on("15", p -> {
            PlatformServer.Game g = s.games.get(p.get("gameid"));
            if (g == null) return null;
            String code = p.get("actnum");
            if (!AccountCodes.md5(g.id + code + g.apiKey).equals(p.get("sign"))) return refuse("2", "签名错误");
            String gift = g.gifts.remove(code);
            if (gift == null) {
                return usedGifts.contains(g.id + "/" + code) ? refuse("1", "礼包码已使用") : refuse("1", "礼包码不存在");
            }
            usedGifts.add(g.id + "/" + code);
            String data = Json.obj("actnum", code, "gift", gift, "uid", p.get("u")).toString();
            String ts = String.valueOf(System.currentTimeMillis());
            return Json.obj("exchange", Json.obj("code", "0", "msg", "兑换成功", "signsource",
                    URLEncoder.encode(data, "UTF-8"), "ts", ts, "sign", AccountCodes.md5(ts + data + g.apiKey))).toString();
        });
    }

    private static int num(Map<String, String> p, String key) {
        return Integer.parseInt(p.get(key));
    }

    private static String refuse(String code, String msg) {
        return Json.obj("exchange", Json.obj("code", code, "msg", msg)).toString();
    }
}
