/*
 * Singleton with a private constructor whose toString returns the text "kotlin.Unit".
 */
package app.lang;

public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {
    }

    @Override // java.lang.Object
    public String toString() {
        return "kotlin.Unit";
    }
}
