// Stands in for: the 13 native methods of libGDX 0.9.9 com.badlogic.gdx.utils.BufferUtils (gdx
// native library, memcpy/memset on direct buffers). Offsets and counts are in bytes, measured from
// the start of the buffer (not its position), as the native code does; the one exception is
// copyJni(float[], Buffer, numFloats, offset), which copies src[offset..] to the buffer's start.
package com.zenleRa.host;

import com.badlogic.gdx.utils.BufferUtils;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = BufferUtils.class, isInAndroidSdk = false)
public class ShadowBufferUtils {

  /**
   * freeMemory does nothing in this stub, unlike libGDX, which frees the native memory behind a
   * buffer made by newDisposableByteBuffer; here that buffer comes from allocateDirect and is
   * reclaimed by the garbage collector once unreferenced.
   */
  @Implementation
  protected static void freeMemory(ByteBuffer buffer) {}

  @Implementation
  protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
    return ByteBuffer.allocateDirect(numBytes);
  }

  /**
   * Always returns 0 in this stub, unlike libGDX, which returns the buffer's native memory
   * address, so no code here can use it as a pointer.
   */
  @Implementation
  protected static long getBufferAddress(Buffer buffer) { return 0; }

  @Implementation
  public static void clear(ByteBuffer buffer, int numBytes) {
    for (int i = 0; i < numBytes; i++) buffer.put(i, (byte) 0);
  }

  @Implementation
  protected static void copyJni(float[] src, Buffer dst, int numFloats, int offset) {
    copyJni(src, offset << 2, dst, 0, numFloats << 2);
  }

  @Implementation
  protected static void copyJni(byte[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
    put(dst, dstOffset, ByteBuffer.wrap(src, srcOffset, numBytes).slice());
  }

  @Implementation
  protected static void copyJni(char[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
    ByteBuffer b = scratch(numBytes);
    b.asCharBuffer().put(src, srcOffset >> 1, numBytes >> 1);
    put(dst, dstOffset, b);
  }

  @Implementation
  protected static void copyJni(short[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
    ByteBuffer b = scratch(numBytes);
    b.asShortBuffer().put(src, srcOffset >> 1, numBytes >> 1);
    put(dst, dstOffset, b);
  }

  @Implementation
  protected static void copyJni(int[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
    ByteBuffer b = scratch(numBytes);
    b.asIntBuffer().put(src, srcOffset >> 2, numBytes >> 2);
    put(dst, dstOffset, b);
  }

  @Implementation
  protected static void copyJni(long[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
    ByteBuffer b = scratch(numBytes);
    b.asLongBuffer().put(src, srcOffset >> 3, numBytes >> 3);
    put(dst, dstOffset, b);
  }

  @Implementation
  protected static void copyJni(float[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
    ByteBuffer b = scratch(numBytes);
    b.asFloatBuffer().put(src, srcOffset >> 2, numBytes >> 2);
    put(dst, dstOffset, b);
  }

  @Implementation
  protected static void copyJni(double[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
    ByteBuffer b = scratch(numBytes);
    b.asDoubleBuffer().put(src, srcOffset >> 3, numBytes >> 3);
    put(dst, dstOffset, b);
  }

  @Implementation
  protected static void copyJni(Buffer src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
    put(dst, dstOffset, bytes(src, srcOffset, numBytes));
  }

  private static ByteBuffer scratch(int numBytes) {
    return ByteBuffer.allocate(numBytes).order(ByteOrder.nativeOrder());
  }

  /** Writes the bytes (native order) at a byte offset from the start of any direct buffer. */
  static void put(Buffer dst, int off, ByteBuffer src) {
    src = src.duplicate().order(ByteOrder.nativeOrder());
    int n = src.remaining();
    dst = dst.duplicate().clear(); // native code ignores position and limit
    if (dst instanceof ByteBuffer d) d.position(off).put(src);
    else if (dst instanceof FloatBuffer d) for (int i = 0; i < n / 4; i++) d.put(off / 4 + i, src.getFloat(i * 4));
    else if (dst instanceof ShortBuffer d) for (int i = 0; i < n / 2; i++) d.put(off / 2 + i, src.getShort(i * 2));
    else if (dst instanceof CharBuffer d) for (int i = 0; i < n / 2; i++) d.put(off / 2 + i, src.getChar(i * 2));
    else if (dst instanceof IntBuffer d) for (int i = 0; i < n / 4; i++) d.put(off / 4 + i, src.getInt(i * 4));
    else if (dst instanceof LongBuffer d) for (int i = 0; i < n / 8; i++) d.put(off / 8 + i, src.getLong(i * 8));
    else if (dst instanceof DoubleBuffer d) for (int i = 0; i < n / 8; i++) d.put(off / 8 + i, src.getDouble(i * 8));
  }

  /** Reads n bytes (native order) from a byte offset from the start of any buffer. */
  static ByteBuffer bytes(Buffer src, int off, int n) {
    ByteBuffer b = scratch(n);
    src = src.duplicate().clear();
    if (src instanceof ByteBuffer s) b.put(s.position(off).limit(off + n)).clear();
    else if (src instanceof FloatBuffer s) for (int i = 0; i < n / 4; i++) b.putFloat(i * 4, s.get(off / 4 + i));
    else if (src instanceof ShortBuffer s) for (int i = 0; i < n / 2; i++) b.putShort(i * 2, s.get(off / 2 + i));
    else if (src instanceof CharBuffer s) for (int i = 0; i < n / 2; i++) b.putChar(i * 2, s.get(off / 2 + i));
    else if (src instanceof IntBuffer s) for (int i = 0; i < n / 4; i++) b.putInt(i * 4, s.get(off / 4 + i));
    else if (src instanceof LongBuffer s) for (int i = 0; i < n / 8; i++) b.putLong(i * 8, s.get(off / 8 + i));
    else if (src instanceof DoubleBuffer s) for (int i = 0; i < n / 8; i++) b.putDouble(i * 8, s.get(off / 8 + i));
    return b;
  }
}
