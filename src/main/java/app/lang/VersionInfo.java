package app.lang;

final class VersionInfo {
    public static final VersionInfo INSTANCE = new VersionInfo();

    private VersionInfo() {
    }

    /**
     * Every call builds a new Version object.
     */
    public static final Version getVersion() {
        return new Version(2, 0, 21);
    }
}
