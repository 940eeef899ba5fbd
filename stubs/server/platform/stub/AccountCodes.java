/*
 * register adds three handlers that share a uid counter starting at 10001 and a set of uid/gameid
 * pairs. Every success passes through session, which gives the account a fresh sign and sid each
 * time, so only its latest login's sign matches the account.
 */
package platform.stub;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Account replies: t=2 register, t=3 quick register, t=4 log in. Each success opens a session
 * (new sign and sid) and answers
 * {"login":{isLogin:"1",info,uid,name,pwd,sign,sid,gamestatus}}; a refusal is {"login":{isLogin:"0",info}}.
 * pwd is the MD5 the SDK sent, or for t=3 the plain password the server made up. gamestatus is "1"
 * on an account's first login to a game, then "0".
 */
final class AccountCodes {
    private AccountCodes() {
    }

    static void register(final PlatformServer s) {
        final AtomicInteger nextUid = new AtomicInteger(10001);
        final Set<String> played = ConcurrentHashMap.newKeySet();

        s.on("2", p -> {
            String name = p.get("n");
            if (name == null || !name.matches("^(?!_)(?!.*?_$)[a-zA-Z0-9_]{6,18}$") || empty(p.get("pwd"))) {
                return refuse("用户名或密码格式不正确");
            }
            if (s.accounts.containsKey(name)) return refuse("用户名已被注册");
            PlatformServer.Account a = new PlatformServer.Account(String.valueOf(nextUid.getAndIncrement()), name, p.get("pwd"));
            s.accounts.put(name, a);
            return session(a, p, played, p.get("pwd"));
        });

        s.on("3", p -> {
            int uid = nextUid.getAndIncrement();
            String plain = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
            PlatformServer.Account a = new PlatformServer.Account(String.valueOf(uid), "pt" + uid, md5(plain));
            s.accounts.put(a.name, a);
            return session(a, p, played, plain);
        });

        s.on("4", p -> {
            PlatformServer.Account a = s.accounts.get(String.valueOf(p.get("n")));
            if (a == null) return refuse("用户名不存在");
            if (!a.pwd.equalsIgnoreCase(String.valueOf(p.get("pwd")))) return refuse("密码错误");
            return session(a, p, played, p.get("pwd"));
        });
    }

    private static String session(PlatformServer.Account a, Map<String, String> p, Set<String> played, String pwd) {
        a.sign = md5(a.uid + UUID.randomUUID());
        a.sid = UUID.randomUUID().toString();
        String status = played.add(a.uid + "/" + p.get("gameid")) ? "1" : "0";
        return Json.obj("login", Json.obj("isLogin", "1", "info", "登录成功", "uid", a.uid, "name", a.name,
                "pwd", pwd, "sign", a.sign, "sid", a.sid, "gamestatus", status)).toString();
    }

    private static String refuse(String info) {
        return Json.obj("login", Json.obj("isLogin", "0", "info", info)).toString();
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
