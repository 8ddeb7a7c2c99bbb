package app.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import app.frames.Header;
import io.grpc.Metadata;
import okio.ByteString;
import org.junit.Test;

public class TransportTest {
    @Test
    public void buffersClampTheirCapacityAndCountWrites() {
        CountingBuffer small = (CountingBuffer) new BufferFactory().allocate(100);
        assertEquals(4096, small.writableBytes());
        small.write((byte) 'h');
        small.write("ello".getBytes(), 0, 4);
        assertEquals(5, small.readableBytes());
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
        assertArrayEquals(new byte[] {1, 2, 3}, md.get(Metadata.Key.of("trace-bin", Metadata.BINARY_BYTE_MARSHALLER)));
    }
}
