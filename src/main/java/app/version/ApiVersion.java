/*
 * Three-constant enum whose Kotlin entries list is built once from values() when the class loads.
 */
package app.version;

public enum ApiVersion {
    LANGUAGE_VERSION,
    COMPILER_VERSION,
    API_VERSION;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
