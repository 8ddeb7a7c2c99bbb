/*
 * Turns a list of frame Header name/value pairs into gRPC Metadata. Names and values are
 * interleaved into an array with two entries per header and converted through
 * TransportFrameUtil.toRawSerializedHeaders. The two public methods produce identical results.
 */
package app.transport;

import app.frames.Header;
import io.grpc.InternalMetadata;
import io.grpc.Metadata;
import io.grpc.internal.TransportFrameUtil;

import java.util.List;
import java.util.logging.Logger;

abstract class HeaderBlocks {
  private static final Logger logger = Logger.getLogger(HeaderBlocks.class.getName());

  public static Metadata toHeaderBlock(List list) {
    return InternalMetadata.newMetadata(toHeaderBytes(list));
  }

  private static byte[][] toHeaderBytes(List headers) {
    // Three headers give six slots: name and value in turn.
    byte[][] headerBytes = new byte[(headers.size() * 2)][];
    int index = 0;
    for (Header headerField : (List<Header>) headers) {
      headerBytes[index++] = headerField.name.toByteArray();
      headerBytes[index++] = headerField.value.toByteArray();
    }
    return TransportFrameUtil.toRawSerializedHeaders(headerBytes);
  }

  public static Metadata toHeaderBlockCopy(List list) {
    return InternalMetadata.newMetadata(toHeaderBytes(list));
  }
}
