package io.grpc.f0.a;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import io.grpc.Drainable;
import io.grpc.KnownLength;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds either the message c or the buffer e, never both; the first read or drain consumes c.
 */
final class a extends InputStream implements Drainable, KnownLength {
  private final Parser<?> d;
  private ByteArrayInputStream e;
  private MessageLite c;

  a(MessageLite c, Parser<?> d) {
    this.c = c;
    this.d = d;
  }

  @Override
  public int drainTo(OutputStream target) throws IOException {
    int written;
    if (c != null) {
      written = c.getSerializedSize();
      c.writeTo(target);
      c = null;
    } else if (e != null) {
      written = (int) b.a(e, target);
      e = null;
    } else {
      written = 0;
    }
    return written;
  }

  @Override
  public int read() {
    if (c != null) {
      e = new ByteArrayInputStream(c.toByteArray());
      c = null;
    }
    if (e != null) {
      return e.read();
    }
    return -1;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    if (c != null) {
      int size = c.getSerializedSize();
      // An empty message reports end of stream at once instead of returning 0.
      if (size == 0) {
        c = null;
        e = null;
        return -1;
      }
      // When the whole message fits, it is encoded straight into b; checkNoSpaceLeft confirms
      // exactly size bytes were written.
      if (len >= size) {
        CodedOutputStream stream = CodedOutputStream.newInstance(b, off, size);
        c.writeTo(stream);
        stream.flush();
        stream.checkNoSpaceLeft();
        c = null;
        e = null;
        return size;
      }
      e = new ByteArrayInputStream(c.toByteArray());
      c = null;
    }
    if (e != null) {
      return e.read(b, off, len);
    }
    return -1;
  }

  @Override
  public int available() {
    if (c != null) {
      return c.getSerializedSize();
    } else if (e != null) {
      return e.available();
    } else {
      return 0;
    }
  }

  MessageLite c() {
    // Fails once any read or drain has started, since both clear c.
    if (c == null) {
      throw new IllegalStateException("message not available");
    }
    return c;
  }

  Parser<?> e() {
    return d;
  }
}
