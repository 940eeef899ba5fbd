package platform.stub;

/** User-center replies: t=5, t=16, t=17, t=18, t=19 (see the README). */
final class UserCodes {
    private UserCodes() {
    }

    static void register(final PlatformServer s) {
    }
}
