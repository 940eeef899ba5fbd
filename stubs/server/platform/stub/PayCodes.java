package platform.stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pay replies: t=7, t=8, t=9, t=12, t=13 and the web pay pages (see the README). Orders go to s.orders:
 * grape payments (isptb "1") and phone cards are settled at once; orders handed to a pay plug-in or a
 * web page stay unpaid ("-9"), since nothing here pays them.
 */
final class PayCodes {
    private PayCodes() {
    }

    static void register(final PlatformServer s) {
        final AtomicInteger next = new AtomicInteger(1);
        // user info: nickname, level, safe phone ("-1" none), balance in fen; unknown session: 404
        s.on("13", p -> {
            PlatformServer.Account a = s.session(p);
            if (a == null) return null;
            return Json.obj("ptinfo", Json.obj("name", a.nickname, "level", a.level, "phone", a.phone,
                    "balance", String.valueOf(a.balance))).toString();
        });
        s.on("9", p -> {
            PlatformServer.Game g = s.games.get(String.valueOf(p.get("gameid")));
            if (g == null) return null;
            List<Json> list = new ArrayList<Json>();
            for (String pay : g.pays.split(",")) {
                String[] f = pay.split(":");
                list.add(Json.obj("paytype", f[0], "payid", f[1], "sale", "1", "payName", f[2]));
            }
            return Json.obj("list", Json.obj("paylist", Json.arr(list))).toString();
        });
        s.on("7", p -> order(s, p, next.getAndIncrement(), false));
        s.on("12", p -> order(s, p, next.getAndIncrement(), true));
        s.on("8", p -> {
            PlatformServer.Order o = s.orders.get(String.valueOf(p.get("orderid")));
            if (o == null) return null;
            return Json.obj("checkpay", Json.obj("type", o.status, "msg", state(o))).toString();
        });
        // where the web pay page's links lead: the order's state
        PlatformServer.Code done = p -> {
            PlatformServer.Order o = s.orders.get(String.valueOf(p.get("orderid")));
            return o == null ? null : "<html><body><p>订单 " + o.orderid + "：" + state(o) + "</p></body></html>";
        };
        s.page("lastpage", done);
        s.page("otherpage", done);
    }

    /** A new order of the session's account (t=7 for the game, t=12 a grape recharge with ptb grapes). */
    private static String order(PlatformServer s, Map<String, String> p, int n, boolean recharge) {
        PlatformServer.Account a = s.session(p);
        if (a == null) return null;
        PlatformServer.Order o = new PlatformServer.Order(String.format("PT%06d", n), a.uid);
        o.cporderid = p.get("cporderid");
        o.gameid = p.get("gameid");
        o.payid = p.get("payid");
        o.paytype = String.valueOf(p.get("paytype"));
        o.money = p.get("money");
        s.orders.put(o.orderid, o);
        if ("1".equals(p.get("isptb"))) {
            int fen = Math.round(Float.parseFloat(o.money) * 100 * Float.parseFloat(s.games.get(o.gameid).discount));
            if (a.balance < fen) return settle(o, "0", "葡萄余额不足");
            a.balance -= fen;
            return settle(o, "1", "支付成功");
        }
        if (o.paytype.matches("SZX|UNICOM|TELECOM")) {
            if (!String.valueOf(p.get("cardno")).matches("\\d{10,20}") || !String.valueOf(p.get("cardpwd")).matches("\\d{8,21}")) {
                return settle(o, "0", "充值卡卡号或密码有误");
            }
            // a recharge sends the card's value as goodprices, so its card must cover the grapes wanted, at 10 a yuan
            BigDecimal price = recharge ? new BigDecimal(p.get("ptb")).movePointLeft(1) : new BigDecimal(p.get("goodprices"));
            if (new BigDecimal(o.money).compareTo(price) < 0) return settle(o, "0", "充值卡面额不足");
            if (recharge) a.balance += Integer.parseInt(p.get("ptb")) * 10;
            return settle(o, "1", "支付成功");
        }
        if (o.paytype.endsWith("ZFB") && !"ZFB".equals(o.paytype)) {
            String page = s.baseUrl() + "/page/%s?orderid=" + o.orderid;
            return "<html><body><p>订单 " + o.orderid + "：" + o.money + " 元</p><a href=\"" + String.format(page, "lastpage")
                    + "\">支付完成</a> <a href=\"" + String.format(page, "otherpage") + "\">取消支付</a></body></html>";
        }
        String content = "ZFB".equals(o.paytype)
                ? "out_trade_no=\"" + o.orderid + "\"&subject=\"" + p.get("subject") + "\"&total_fee=\"" + o.money + "\"" : "";
        String tn = "YLZF".equals(o.paytype) ? "TN" + o.orderid : "";
        return reply(o, "1", "订单已生成", content, tn);
    }

    private static String settle(PlatformServer.Order o, String status, String msg) {
        o.status = status;
        return reply(o, status, msg, "", "");
    }

    private static String reply(PlatformServer.Order o, String type, String msg, String content, String tn) {
        return Json.obj("pay", Json.obj("type", type, "msg", msg, "orderid", o.orderid,
                "alipay_sign", Json.obj("alipaycontent", content, "alipysign", content.isEmpty() ? "" : Integer.toHexString(content.hashCode())),
                "extra_orderid", tn, "mode", tn.isEmpty() ? "" : "01")).toString();
    }

    private static String state(PlatformServer.Order o) {
        return "1".equals(o.status) ? "支付成功" : "0".equals(o.status) ? "支付失败" : "订单未支付";
    }
}
