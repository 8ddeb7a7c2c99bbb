package reflection;

/**
 * The accessor that writes a mutable property.
 */
public interface MutableAccessor extends CallableProperty.Accessor {
}
