/*
 * Holds one HTTP/2 header field as a name and value pair of byte strings in final fields.
 */
package app.frames;

import okio.ByteString;

/**
 * One HTTP/2 header field.
 */
public final class Header {
    public final ByteString name;
    public final ByteString value;

    public Header(ByteString name, ByteString value) {
        this.name = name;
        this.value = value;
    }
}
