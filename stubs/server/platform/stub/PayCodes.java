package platform.stub;

/** Pay replies: t=7, t=8, t=9, t=12, t=13 and the web pay pages (see the README). */
final class PayCodes {
    private PayCodes() {
    }

    static void register(final PlatformServer s) {
    }
}
