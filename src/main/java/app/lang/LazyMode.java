package app.lang;

import app.enums.EnumEntries;
import app.enums.EnumEntryLists;

public enum LazyMode {
    SYNCHRONIZED,
    PUBLICATION,
    NONE;
    
    /**
     * Entries are built once from values(), in declaration order.
     */
    private final static EnumEntries $ENTRIES = EnumEntryLists.of(values());
}
