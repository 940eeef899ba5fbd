package platform.stub;

/** Data replies: t=10, t=15, t=29, t=32, t=33 and the order query (see the README). */
final class DataCodes {
    private DataCodes() {
    }

    static void register(final PlatformServer s) {
    }
}
