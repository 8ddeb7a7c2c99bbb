/*
 * Applies send-window flow control to outgoing data frames, using one connection window with id 0
 * and one StreamWindow per stream, each starting at 65535 bytes. data sends at once when the
 * stream has nothing queued and both windows cover the payload; otherwise it sends what fits and
 * queues the rest in the stream. Window updates release queued data: a stream update flushes that
 * stream, and a connection update runs distributeBytes, which shares the connection window over
 * the StreamRegistry's streams. Frames go through FrameWriter, and its IOExceptions are rethrown
 * as RuntimeException.
 */
package app.transport;

import app.frames.FrameWriter;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import okio.Buffer;

class FlowController {
  private int initialWindowSize;
  private final FrameWriter frameWriter;
  private final StreamWindow connectionWindow;
  private final StreamRegistry transport;

  public FlowController(StreamRegistry transport, FrameWriter frameWriter) {
    this.transport = Preconditions.checkNotNull(transport, "transport");
    this.frameWriter = Preconditions.checkNotNull(frameWriter, "frameWriter");
    this.initialWindowSize = 65535;
    // The connection window has no listener, so sendData must never be called on it.
    this.connectionWindow = new StreamWindow(0, this.initialWindowSize, null);
  }

  public StreamWindow newStream(WriteListener stream, int streamId) {
    return new StreamWindow(streamId, this.initialWindowSize, Preconditions.checkNotNull(stream, "stream"));
  }

  public void data(boolean endOfStream, StreamWindow stream, Buffer source, boolean flush) {
    Preconditions.checkNotNull(source, "source");
    int writableWindow = stream.writableWindow();
    boolean hasBufferedData = stream.hasBufferedData();
    int size = (int) source.size();
    // With anything already queued, the whole payload is queued behind it so byte order is kept.
    // Example: window 100, 300 bytes, empty queue sends 100 bytes now and queues the remaining
    // 200.
    if (hasBufferedData || writableWindow < size) {
      if (!hasBufferedData && writableWindow > 0) {
        stream.sendData(source, writableWindow, false);
      }
      // source.size() is read after the partial send, so only the remainder is queued, and it
      // keeps the endOfStream mark. An empty payload with endOfStream takes the else branch and
      // sends one zero-length end frame.
      stream.writeData(source, (int) source.size(), endOfStream);
    } else {
      stream.sendData(source, size, endOfStream);
    }
    if (flush) {
      flush();
    }
  }

  public void flush() {
    try {
      this.frameWriter.flush();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public boolean updateInitialWindowSize(int newInitialWindowSize) {
    if (newInitialWindowSize >= 0) {
      // The difference is added to every registered stream window. For example, 65535 to 100000
      // adds 34465 to each. The method returns true only when the windows grew, and a negative
      // size throws.
      int delta = newInitialWindowSize - this.initialWindowSize;
      this.initialWindowSize = newInitialWindowSize;
      for (StreamWindow window : this.transport.getStreams()) {
        window.increaseWindow(delta);
      }
      return delta > 0;
    }
    throw new IllegalArgumentException("Invalid initial window size: " + newInitialWindowSize);
  }

  public int windowUpdate(StreamWindow stream, int delta) {
    // A null stream means the update targets the connection window, which can unblock every
    // stream.
    if (stream == null) {
      int result = this.connectionWindow.increaseWindow(delta);
      distributeBytes();
      return result;
    }
    int result = stream.increaseWindow(delta);
    ProgressCounter progress = new ProgressCounter();
    // After the window grows, as much queued data as the new writable window allows is sent at
    // once.
    stream.flushWrites(stream.writableWindow(), progress);
    if (progress.hasCount()) {
      flush();
    }
    return result;
  }

  public void distributeBytes() {
    StreamWindow[] activeStreams = this.transport.getStreams();
    // Shuffling the array through its list view varies which streams get the rounded-up shares.
    Collections.shuffle(Arrays.asList(activeStreams));
    int connectionWindowSize = this.connectionWindow.getWindow();
    int streamCount = activeStreams.length;
    // Share the connection window among the streams that still have data, compacting the array each round.
    while (streamCount > 0 && connectionWindowSize > 0) {
      // Each round offers every remaining stream an equal, rounded-up share. Example: 10 bytes
      // over 3 streams gives a cap of 4, taken as 4, 4 and 2. Streams with no writable bytes left
      // drop out, and the loop ends when the window or the streams run out.
      int maxBytesToSend = (int) Math.ceil((float) connectionWindowSize / streamCount);
      int index = 0;
      for (int i = 0; i < streamCount && connectionWindowSize > 0; i++) {
        StreamWindow stream = activeStreams[i];
        // writableBytes is the queued data the stream window allows, less what earlier rounds
        // already allocated to it.
        int taken = Math.min(connectionWindowSize, Math.min(stream.writableBytes(), maxBytesToSend));
        if (taken > 0) {
          stream.allocate(taken);
          connectionWindowSize -= taken;
        }
        if (stream.writableBytes() > 0) {
          activeStreams[index++] = stream;
        }
      }
      streamCount = index;
    }
    ProgressCounter progress = new ProgressCounter();
    for (StreamWindow stream : this.transport.getStreams()) {
      // Allocation only reserves bytes; the actual sending happens here, which also lowers the
      // real connection window. Resetting afterwards makes the next distribution start from zero.
      stream.flushWrites(stream.getAllocated(), progress);
      stream.resetAllocated();
    }
    if (progress.hasCount()) {
      flush();
    }
  }

  private static final class ProgressCounter {
    int count;

    ProgressCounter() {
    }

    boolean hasCount() {
      return this.count > 0;
    }

    void increment() {
      this.count++;
    }
  }

  public final class StreamWindow {
    /**
     * Bytes reserved for this stream during the current distributeBytes pass.
     */
    private int allocated;
    /**
     * Data waiting for window space, sent in order by flushWrites.
     */
    private final Buffer buffer = new Buffer();
    /**
     * Once set, this mark stays set (it is only ever OR-ed in) and is sent with the frame that
     * empties the queue.
     */
    private boolean endOfStream = false;
    /**
     * Runs once, when a flush leaves the queue empty, and is then cleared.
     */
    private Runnable onDrained;
    private final WriteListener stream;
    private final int streamId;
    private int window;

    StreamWindow(int streamId, int initialWindow, WriteListener stream) {
      this.streamId = streamId;
      this.window = initialWindow;
      this.stream = stream;
    }

    void allocate(int amount) {
      this.allocated += amount;
    }

    int getAllocated() {
      return this.allocated;
    }

    void resetAllocated() {
      this.allocated = 0;
    }

    void writeData(Buffer data, int length, boolean endOfStream) {
      this.buffer.write(data, length);
      this.endOfStream |= endOfStream;
    }

    boolean hasBufferedData() {
      return this.buffer.size() > 0;
    }

    int increaseWindow(int delta) {
      // Only positive deltas are checked for overflow. The negative deltas from sendData can push
      // the window below zero, and readableWindow clamps that at 0.
      if (delta > 0 && Integer.MAX_VALUE - delta < this.window) {
        throw new IllegalArgumentException("Window size overflow for stream: " + this.streamId);
      } else {
        this.window += delta;
        return this.window;
      }
    }

    int readableWindow() {
      // The queued bytes that the stream window alone would let through.
      return Math.max(0, Math.min(this.window, (int) this.buffer.size()));
    }

    int writableBytes() {
      return readableWindow() - this.allocated;
    }

    int getWindow() {
      return this.window;
    }

    int writableWindow() {
      // A send needs room in both this stream's window and the shared connection window.
      return Math.min(this.window, FlowController.this.connectionWindow.getWindow());
    }

    void sendData(Buffer source, int byteCount, boolean endOfStream) {
      while (true) {
        // Splits the send into frames of at most maxDataLength. With a 16384 limit, 40000 bytes go
        // out as 16384, 16384 and 7232. Both windows are lowered before each frame is written.
        int frameLength = Math.min(byteCount, FlowController.this.frameWriter.maxDataLength());
        FlowController.this.connectionWindow.increaseWindow(-frameLength);
        increaseWindow(-frameLength);
        try {
          // End-of-stream is marked only on the frame that consumes the last byte of source.
          boolean endStream = source.size() == frameLength && endOfStream;
          FlowController.this.frameWriter.data(endStream, this.streamId, source, frameLength);
          this.stream.onBytesWritten(frameLength);
          byteCount -= frameLength;
          if (byteCount <= 0) {
            return;
          }
        } catch (IOException ioException) {
          throw new RuntimeException(ioException);
        }
      }
    }

    /**
     * Sends up to scheduledByteCount queued bytes and returns how many it sent, recounting the
     * writable window after each chunk. A chunk that empties the queue carries the pending
     * end-of-stream mark.
     */
    int flushWrites(int scheduledByteCount, ProgressCounter progress) {
      int flushed = 0;
      int chunkSize = Math.min(scheduledByteCount, writableWindow());
      while (hasBufferedData() && chunkSize > 0) {
        if (chunkSize >= this.buffer.size()) {
          flushed += (int) this.buffer.size();
          sendData(this.buffer, (int) this.buffer.size(), this.endOfStream);
        } else {
          flushed += chunkSize;
          sendData(this.buffer, chunkSize, false);
        }
        // Counts each chunk so callers can tell whether a FrameWriter flush is needed.
        progress.increment();
        chunkSize = Math.min(scheduledByteCount - flushed, writableWindow());
      }
      if (!hasBufferedData() && this.onDrained != null) {
        this.onDrained.run();
        this.onDrained = null;
      }
      return flushed;
    }
  }

  public interface StreamRegistry {
    StreamWindow[] getStreams();
  }

  public interface WriteListener {
    void onBytesWritten(int frameLength);
  }
}
