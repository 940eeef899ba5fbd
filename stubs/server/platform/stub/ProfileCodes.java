package platform.stub;

/** Profile replies: t=35, t=36, t=37 (the media address), the products and help pages and a file to download (see the README). */
final class ProfileCodes {
    private ProfileCodes() {
    }

    static void register(final PlatformServer s) {
    }
}
