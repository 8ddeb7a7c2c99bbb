/*
 * Supplies gRPC write buffers over a new okio Buffer, clamping the size hint to between 4096 and
 * 1048576; a hint of 100 gives 4096.
 */
package app.transport;

import io.grpc.internal.WritableBuffer;
import io.grpc.internal.WritableBufferAllocator;

import okio.Buffer;

class BufferFactory implements WritableBufferAllocator {
  @Override
  public WritableBuffer allocate(int hint) {
    int capacity = Math.min(1048576, Math.max(4096, hint));
    return new CountingBuffer(new Buffer(), capacity);
  }
}
