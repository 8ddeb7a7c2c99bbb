/*
 * Declares the sink for outgoing HTTP/2 frames: callers size DATA payloads by maxDataLength, write
 * them with data, then call flush.
 */
package app.frames;

import java.io.IOException;

import okio.Buffer;

/**
 * Writes HTTP/2 frames to the connection.
 */
public interface FrameWriter {
    void flush() throws IOException;

    /** The largest DATA frame payload the peer accepts. */
    int maxDataLength();

    /** Writes one DATA frame that takes byteCount bytes out of source. */
    void data(boolean endStream, int streamId, Buffer source, int byteCount) throws IOException;
}
