/*
 * Enum of WARNING, ERROR and HIDDEN, also cached as a Kotlin EnumEntries list.
 */
package app.lang;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Severity {
    WARNING,
    ERROR,
    HIDDEN;
    
    private final static EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
