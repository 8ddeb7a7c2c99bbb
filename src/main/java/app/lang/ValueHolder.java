/*
 * Single-method contract for an object that exposes one value through getValue.
 */
package app.lang;

public interface ValueHolder {
    Object getValue();
}
