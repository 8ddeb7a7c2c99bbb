/*
 * Lists the four visibility levels KCallable.getVisibility can report, and keeps their entries in
 * a private EnumEntries list built from values().
 */
package reflection;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    private static final EnumEntries ALL = EnumEntriesKt.enumEntries(values());

}
