package reflection;

import enums.EntryList;
import enums.EntryLists;

public enum Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    /**
     * Built once from values() when the enum class loads.
     */
    private static final EntryList ALL = EntryLists.of(values());

}
