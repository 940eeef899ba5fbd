package platform.stub;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

/**
 * Profile replies: t=35 profile, t=36 update, t=37 head photo upload (the media address), the
 * products ("choice") and help pages, and under <base>/file/ the binary files they point at: an
 * account's head photo and a game's package.
 */
final class ProfileCodes {
    private static final String[] FIELDS = { "fullname", "signature", "birthday", "sex", "education", "profession",
            "qq", "weixin", "phone", "email", "area", "address" };

    private ProfileCodes() {
    }

    static void register(final PlatformServer s) {
        s.on("35", p -> {
            PlatformServer.Account a = session(s, p);
            if (a == null) return Json.obj("resint", 0).toString();
            Object[] kv = new Object[FIELDS.length * 2 + 4];
            kv[0] = "userid";
            kv[1] = a.uid;
            for (int i = 0; i < FIELDS.length; i++) {
                kv[2 + 2 * i] = FIELDS[i];
                kv[3 + 2 * i] = a.profile.get(FIELDS[i]);
            }
            kv[kv.length - 2] = "headphoto";
            kv[kv.length - 1] = Json.obj("headphoto", s.baseUrl() + "/file/photo" + a.uid + ".jpg",
                    "ver", String.valueOf(a.photoVer));
            return Json.obj("resint", 1, "userinfo", Json.obj(kv)).toString();
        });

        s.on("36", p -> {
            PlatformServer.Account a = session(s, p);
            if (a == null) return Json.obj("result", Json.obj("resint", 0, "resstr", "登录已失效")).toString();
            for (String f : FIELDS) {
                if (p.containsKey(f)) a.profile.put(f, p.get(f));
            }
            return Json.obj("result", Json.obj("resint", 1, "resstr", "修改成功")).toString();
        });

        // photostr: Base64 of the image; photover: its version
        s.on("37", p -> {
            PlatformServer.Account a = session(s, p);
            String ver = String.valueOf(p.get("photover"));
            byte[] photo = Base64.getMimeDecoder().decode(p.getOrDefault("photostr", ""));
            if (a == null || photo.length == 0 || !ver.matches("\\d+")) return Json.obj("resint", 0).toString();
            a.photo = photo;
            a.photoVer = Integer.parseInt(ver);
            return Json.obj("resint", 1).toString();
        });

        s.page("choice", p -> {
            StringBuilder sb = new StringBuilder("<html><body><h3>精品推荐</h3>");
            for (PlatformServer.Game g : s.games.values()) {
                sb.append("<p>").append(g.name).append(" <a href=\"").append(s.baseUrl()).append("/file/game")
                        .append(g.id).append(".apk\">下载</a></p>");
            }
            return sb.append("</body></html>").toString();
        });

        s.page("help", p -> {
            PlatformServer.Game g = s.games.get(p.get("gameid"));
            if (g == null) return null;
            return "<html><body><h3>帮助中心</h3><p>" + p.get("username") + "，您好。客服电话 " + g.tel + "，邮箱 "
                    + g.email + "，QQ " + g.qq + "</p></body></html>";
        });

        s.files(name -> {
            if (name.matches("photo\\d+\\.jpg")) {
                PlatformServer.Account a = s.accountByUid(name.replaceAll("\\D", ""));
                return a == null ? null : a.photo;
            }
            PlatformServer.Game g = name.matches("game\\w+\\.apk") ? s.games.get(name.substring(4, name.length() - 4)) : null;
            return g == null ? null : String.join("", Collections.nCopies(500, "package of game " + g.id + "\n"))
                    .getBytes(StandardCharsets.UTF_8);
        });
    }

    /** The account whose uid (u) and session id (sid) the request carries, or null. */
    private static PlatformServer.Account session(PlatformServer s, Map<String, String> p) {
        PlatformServer.Account a = s.accountByUid(p.get("u"));
        return a != null && a.sid != null && a.sid.equals(p.get("sid")) ? a : null;
    }
}
