/*
 * ClassCastException subtype that carries only a message and adds no state.
 */
package app.lang;

public class CastException extends ClassCastException {
    public CastException(String message) {
        super(message);
    }
}
