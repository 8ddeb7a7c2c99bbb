/*
 * Supplies one shared iterator over nothing: hasNext is always false and next always throws
 * NoSuchElementException.
 */
package iterators;

import java.util.Iterator;
import java.util.NoSuchElementException;

public enum NoElementsIterator implements Iterator<Object> {
    INSTANCE;

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public Object next() {
        throw new NoSuchElementException();
    }
}
