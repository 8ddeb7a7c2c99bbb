package reflection;

/**
 * A descriptor that declares members, such as a class.
 */
public interface MemberContainer {
}
