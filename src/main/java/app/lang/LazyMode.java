/*
 * Enum of three constants, also cached as a Kotlin EnumEntries list.
 */
package app.lang;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LazyMode {
    SYNCHRONIZED,
    PUBLICATION,
    NONE;
    
    private final static EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
