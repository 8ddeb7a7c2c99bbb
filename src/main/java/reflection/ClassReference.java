/*
 * Describes a reflected class, with a membership test for values, its short and full names, and a
 * redeclared hashCode.
 */
package reflection;

public interface ClassReference extends MemberContainer, ReflectElement, Classifier {
    boolean accepts(Object value);

    String shortName();

    String fullName();

    @Override
    int hashCode();
}
