/*
 * Package-private singleton whose static getVersion builds a new KotlinVersion object on every
 * call.
 */
package app.lang;

import kotlin.KotlinVersion;

final class VersionInfo {
    public static final VersionInfo INSTANCE = new VersionInfo();

    private VersionInfo() {
    }

    public static final KotlinVersion getVersion() {
        return new KotlinVersion(2, 0, 21);
    }
}
