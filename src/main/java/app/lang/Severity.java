package app.lang;

import app.enums.EnumEntries;
import app.enums.EnumEntryLists;

public enum Severity {
    WARNING,
    ERROR,
    HIDDEN;
    
    /**
     * Entries are built once from values() when the class initializes.
     */
    private final static EnumEntries $ENTRIES = EnumEntryLists.of(values());
}
