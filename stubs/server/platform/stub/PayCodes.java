package platform.stub;

/** Pay replies: t=7, t=8, t=9, t=12, t=13 and the web pay pages (see the README). */
final class PayCodes {
    private PayCodes() {
    }

    static void register(final PlatformServer s) {
        // user info: nickname, level, safe phone ("-1" none), balance in fen; unknown session: 404
        s.on("13", p -> {
            PlatformServer.Account a = s.session(p);
            if (a == null) return null;
            return Json.obj("ptinfo", Json.obj("name", a.nickname, "level", a.level, "phone", a.phone,
                    "balance", String.valueOf(a.balance))).toString();
        });
    }
}
