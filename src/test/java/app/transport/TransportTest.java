/*
 * Unit tests for the transport's flow control, buffer allocation and header conversion. The
 * FrameWriter below consumes each data frame's bytes and logs it as "stream:length", so the tests
 * can compare the exact frame sequence.
 */
package app.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.frames.FrameWriter;
import app.frames.Header;
import io.grpc.Metadata;
import okio.Buffer;
import okio.ByteString;
import org.junit.Test;

public class TransportTest {
    /** Records each frame as "stream:length", with "E" on end of stream, and each flush. */
    final List<String> frames = new ArrayList<>();
    final FrameWriter writer = new FrameWriter() {
        @Override
        public void flush() {
            frames.add("flush");
        }

        @Override
        public int maxDataLength() {
            return 16384;
        }

        @Override
        public void data(boolean endStream, int streamId, Buffer source, int byteCount) throws IOException {
            source.skip(byteCount);
            frames.add(streamId + ":" + byteCount + (endStream ? "E" : ""));
        }
    };

    static Buffer bytes(int n) {
        return new Buffer().write(new byte[n]);
    }

    @Test
    public void dataWaitsForWindowWhenTheConnectionWindowIsUsedUp() {
        List<FlowController.StreamWindow> streams = new ArrayList<>();
        // The supplier reads the list each time it is called, so the two streams added below are
        // visible to the controller.
        FlowController fc = new FlowController(() -> streams.toArray(new FlowController.StreamWindow[0]), writer);
        int[] written = new int[1];
        // Each stream's callback adds the bytes sent for it, so written totals what went out on
        // both streams.
        FlowController.StreamWindow one = fc.newStream(n -> written[0] += n, 1);
        FlowController.StreamWindow three = fc.newStream(n -> written[0] += n, 3);
        streams.add(one);
        streams.add(three);

        fc.data(true, one, bytes(40000), true);
        // 40000 bytes fit the connection window and are cut at the 16384 frame limit: 16384 +
        // 16384 + 7232, the last marked end of stream, then one flush.
        assertEquals(Arrays.asList("1:16384", "1:16384", "1:7232E", "flush"), frames);

        frames.clear();
        fc.data(true, three, bytes(40000), true);
        // Only 16384 + 9151 = 25535 connection bytes were left, so that much of stream 3 goes out
        // and 14465 bytes wait, with no end-of-stream mark yet.
        assertEquals(Arrays.asList("3:16384", "3:9151", "flush"), frames);

        frames.clear();
        fc.data(true, three, bytes(10), true);
        // These 10 bytes queue behind the rest; nothing fits, yet the flush still happens.
        assertEquals(Arrays.asList("flush"), frames);

        frames.clear();
        fc.windowUpdate(null, 20000);
        // Null targets the connection window; 20000 covers the 14465 + 10 = 14475 queued bytes,
        // sent as one frame below 16384 carrying end of stream.
        assertEquals(Arrays.asList("3:14475E", "flush"), frames);
        // 40000 + 40000 + 10 bytes in all.
        assertEquals(80010, written[0]);
    }

    @Test
    public void buffersClampTheirCapacityAndCountWrites() {
        CountingBuffer small = (CountingBuffer) new BufferFactory().allocate(100);
        // Capacity is clamped: a 100 byte request gets 4096 writable bytes and a 2000000 byte one
        // gets 1048576.
        assertEquals(4096, small.writableBytes());
        small.write((byte) 'h');
        small.write("ello".getBytes(), 0, 4);
        assertEquals(5, small.readableBytes());
        // Writes count against capacity: 5 bytes written leave 4091 of 4096.
        assertEquals(4091, small.writableBytes());
        assertEquals("hello", small.getSink().readUtf8());
        assertEquals(1048576, new BufferFactory().allocate(2000000).writableBytes());
    }

    @Test
    public void headersBecomeMetadataWithBinaryValuesDecoded() {
        List<Header> headers = Arrays.asList(
                new Header(ByteString.encodeUtf8("user-agent"), ByteString.encodeUtf8("test")),
                new Header(ByteString.encodeUtf8("trace-bin"), ByteString.encodeUtf8("AQID")));
        Metadata md = HeaderBlocks.toHeaderBlock(headers);
        assertEquals("test", md.get(Metadata.Key.of("user-agent", Metadata.ASCII_STRING_MARSHALLER)));
        // A key ending in -bin has its value decoded into bytes, while other keys keep their text.
        assertArrayEquals(new byte[] {1, 2, 3}, md.get(Metadata.Key.of("trace-bin", Metadata.BINARY_BYTE_MARSHALLER)));
    }
}
