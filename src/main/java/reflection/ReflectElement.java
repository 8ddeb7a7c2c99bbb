package reflection;

/**
 * Anything a reflection descriptor can describe.
 */
public interface ReflectElement {
}
