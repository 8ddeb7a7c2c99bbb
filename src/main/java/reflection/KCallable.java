/*
 * Describes a reflected callable by its name, parameters, return type, type parameters, visibility
 * and modifier flags. call takes positional arguments, and callBy takes a map.
 */
package reflection;

import java.util.List;
import java.util.Map;

public interface KCallable extends ReflectElement {
    String getName();

    List getParameters();

    TypeInfo getReturnType();

    List getTypeParameters();

    Visibility getVisibility();

    boolean isAbstract();

    boolean isFinal();

    boolean isOpen();

    boolean isSuspend();

    Object call(Object... args);

    Object callBy(Map args);
}
