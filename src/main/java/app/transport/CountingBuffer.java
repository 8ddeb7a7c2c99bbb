/*
 * WritableBuffer that appends into an okio Buffer while counting. Each write lowers the remaining
 * capacity and raises the written count by the same length, so readableBytes plus writableBytes
 * stays equal to the initial capacity. getSink exposes the collected bytes, and release does
 * nothing.
 */
package app.transport;

import io.grpc.internal.WritableBuffer;

import okio.Buffer;

class CountingBuffer implements WritableBuffer {
  private final Buffer sink;
  private int remaining;
  private int written;

  CountingBuffer(Buffer sink, int initialCapacity) {
    this.sink = sink;
    this.remaining = initialCapacity;
  }

  @Override
  public int readableBytes() {
    return this.written;
  }

  @Override
  public int writableBytes() {
    return this.remaining;
  }

  @Override
  public void write(byte value) {
    this.sink.writeByte(value);
    this.remaining--;
    this.written++;
  }

  Buffer getSink() {
    return this.sink;
  }

  @Override
  public void release() {
  }

  @Override
  public void write(byte[] source, int offset, int byteCount) {
    this.sink.write(source, offset, byteCount);
    this.remaining -= byteCount;
    this.written += byteCount;
  }
}
