/*
 * Describes a reflected type by its type arguments, its classifier and whether it is nullable.
 */
package reflection;

import java.util.List;

public interface TypeInfo extends ReflectElement {
    List getArguments();

    Classifier getClassifier();

    boolean isNullable();
}
