package platform.stub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.stream.Collectors;

/**
 * User-center replies: t=5, t=16, t=17, t=18, t=19 (see the README). t=18 stands in for the SMS
 * gateway: it sends no text, it keeps the code on the account and logs it.
 */
final class UserCodes {
    private UserCodes() {
    }

    static void register(final PlatformServer s) {
        final Random random = new Random();

        s.on("5", p -> {
            PlatformServer.Account a = s.accounts.get(String.valueOf(p.get("n")));
            if (a == null || !a.uid.equals(p.get("u"))) return modify("0", "用户不存在", "");
            if (!a.pwd.equalsIgnoreCase(String.valueOf(p.get("oldpwd")))) return modify("0", "当前密码错误", "");
            a.pwd = p.get("pwd");
            return modify("1", "密码修改成功", a.sign);
        });

        s.on("16", p -> {
            PlatformServer.Account a = s.session(p);
            String nick = p.get("nickname");
            boolean ok = a != null && nick != null && !nick.trim().isEmpty();
            if (ok) a.nickname = nick;
            return Json.obj("modify", Json.obj("type", ok ? "1" : "0")).toString();
        });

        s.on("17", p -> {
            PlatformServer.Account a = s.session(p);
            if (a == null) return null;
            long from = System.currentTimeMillis() - Long.parseLong(p.get("days")) * 86400000L;
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return Json.obj("payrecord", Json.arr(s.orders.values().stream()
                    .filter(o -> o.uid.equals(a.uid) && "1".equals(o.status) && o.time >= from)
                    .sorted((x, y) -> Long.compare(y.time, x.time))
                    .map(o -> Json.obj("orderid", o.orderid, "money", o.money, "paytype", o.paytype, "time", f.format(new Date(o.time))))
                    .collect(Collectors.toList()))).toString();
        });

        s.on("18", p -> {
            PlatformServer.Account a = s.session(p);
            if (a == null) return null;
            a.smsPhone = p.get("phone");
            a.smsCode = String.format("%06d", random.nextInt(1000000));
            System.out.println("[platform] SMS stand-in: code " + a.smsCode + " for " + a.smsPhone);
            return bind("1", "验证码已发送");
        });

        s.on("19", p -> {
            PlatformServer.Account a = s.session(p);
            if (a == null) return null;
            if (a.smsCode == null || !a.smsCode.equals(p.get("code")) || !a.smsPhone.equals(p.get("phone"))) {
                return bind("0", "验证码错误");
            }
            a.phone = a.smsPhone;
            a.smsCode = null;
            return bind("1", "绑定成功");
        });
    }

    private static String modify(String isLogin, String info, String sign) {
        return Json.obj("modify", Json.obj("isLogin", isLogin, "info", info, "sign", sign, "posturl", "")).toString();
    }

    private static String bind(String type, String msg) {
        return Json.obj("bind", Json.obj("type", type, "msg", msg)).toString();
    }
}
