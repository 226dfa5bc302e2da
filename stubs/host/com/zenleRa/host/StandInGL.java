// Stands in for: the device's GPU behind OpenGL ES 1.x (javax.microedition.khronos.opengles.GL10 /
// GL11, as AndroidGraphics wraps it). It keeps the textures it is given (glTexImage2D /
// glTexSubImage2D) and the triangles it is asked to draw (vertex arrays or buffers, the bound
// texture, glDrawElements / glDrawArrays), and can write the last frame as a PNG by filling each
// drawn triangle from its texture (nearest texel, modulated by the vertex color, blended with
// glBlendFunc's alpha factors). Every other call is accepted and does nothing.
package com.zenleRa.host;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Calls reach invoke through a dynamic proxy and only change the state kept in fields; glClear and
 * draws fill the current frame, and endFrame promotes it so lastFrameImage can rasterise it. Much
 * of GL is not modelled: there is no depth or scissor test, no matrix stack, no texture filtering
 * or wrap modes, and only triangle primitives are recorded.
 */
public class StandInGL implements InvocationHandler {
  /** A texture as uploaded: ARGB texels, row 0 first. */
  public static final class Texture {
    public int width, height;
    public int[] argb = new int[0];
  }

  /** A vertex attribute pointer: a client-side Buffer, or an offset into a buffer object. */
  private static final class Pointer {
    int size, type, stride, offset, vbo;
    Buffer client;
  }

  /** One drawn triangle: per vertex x, y (image pixels, y down), u, v, r, g, b, a. */
  private record Triangle(float[][] v, Texture texture, int blendSrc, int blendDst) {}

  private final GL11 proxy;
  private final int width, height;
  private final Map<Integer, Texture> textures = new HashMap<>();
  private final Map<Integer, ByteBuffer> buffers = new HashMap<>();
  private final Set<Integer> caps = new HashSet<>(), clientStates = new HashSet<>();
  private final Pointer vertex = new Pointer(), color = new Pointer(), texCoord = new Pointer();
  private float[] projection = identity(), modelView = identity();
  private final float[] currentColor = {1, 1, 1, 1};
  private int matrixMode = GL10.GL_MODELVIEW, boundTexture, arrayBuffer, elementBuffer, nextName = 1;
  private int unpackAlignment = 4, blendSrc = GL10.GL_ONE, blendDst = GL10.GL_ZERO;
  private int[] viewport;
  private int clearColor = 0xff000000, frameClear = 0xff000000, lastClear = 0xff000000;
  private boolean frameTouched;
  private List<Triangle> frame = new ArrayList<>(), lastFrame = new ArrayList<>();

  public StandInGL(int width, int height) {
    this.width = width;
    this.height = height;
    viewport = new int[] {0, 0, width, height};
    proxy = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class}, this);
  }

  /** The GL to hand to AndroidGraphics. */
  public GL11 gl() { return proxy; }

  /** Called by the host after each frame: a frame that cleared or drew becomes the last frame. */
  public synchronized void endFrame() {
    if (frameTouched) {
      lastFrame = frame;
      lastClear = frameClear;
    }
    frame = new ArrayList<>();
    frameTouched = false;
  }

  public synchronized Map<Integer, Texture> textures() { return new HashMap<>(textures); }

  public synchronized int lastFrameTriangles() { return lastFrame.size(); }

  @Override
  public synchronized Object invoke(Object self, Method method, Object[] a) {
    switch (method.getName()) {
      case "glGetString": return switch ((Integer) a[0]) {
          case GL10.GL_VENDOR -> "host";
          case GL10.GL_RENDERER -> "stand-in GL";
          case GL10.GL_VERSION -> "OpenGL ES-CM 1.1";
          default -> "";
        };
      case "glGenTextures": case "glGenBuffers": names(a, true); return null;
      case "glDeleteTextures": case "glDeleteBuffers": names(a, false); return null;
      case "glBindTexture": boundTexture = i(a[1]); textures.computeIfAbsent(boundTexture, k -> new Texture()); return null;
      case "glPixelStorei": if (i(a[0]) == GL10.GL_UNPACK_ALIGNMENT) unpackAlignment = i(a[1]); return null;
      case "glTexImage2D": texImage(a); return null;
      case "glTexSubImage2D": texSubImage(a); return null;
      case "glBindBuffer": if (i(a[0]) == GL11.GL_ARRAY_BUFFER) arrayBuffer = i(a[1]); else elementBuffer = i(a[1]); return null;
      case "glBufferData": bufferData(a); return null;
      case "glBufferSubData": bufferSubData(a); return null;
      case "glEnable": caps.add(i(a[0])); return null;
      case "glDisable": caps.remove(i(a[0])); return null;
      case "glIsEnabled": return caps.contains(i(a[0]));
      case "glEnableClientState": clientStates.add(i(a[0])); return null;
      case "glDisableClientState": clientStates.remove(i(a[0])); return null;
      case "glVertexPointer": pointer(vertex, a); return null;
      case "glColorPointer": pointer(color, a); return null;
      case "glTexCoordPointer": pointer(texCoord, a); return null;
      // Only glColor4f sets the current color; glColor4ub and glColor4x fall to the default branch
      // and leave it unchanged.
      case "glColor4f": for (int k = 0; k < 4; k++) currentColor[k] = (Float) a[k]; return null;
      case "glBlendFunc": blendSrc = i(a[0]); blendDst = i(a[1]); return null;
      case "glViewport": viewport = new int[] {i(a[0]), i(a[1]), i(a[2]), i(a[3])}; return null;
      case "glMatrixMode": matrixMode = i(a[0]); return null;
      // glTranslatef, glRotatef, glScalef, glPushMatrix and glPopMatrix are not handled and do
      // nothing here, whereas GL would change the current matrix or its stack; only loads,
      // multiplies and glOrthof take effect.
      case "glLoadIdentity": setMatrix(identity()); return null;
      case "glLoadMatrixf": setMatrix(floats(a)); return null;
      case "glMultMatrixf": setMatrix(mul(matrix(), floats(a))); return null;
      case "glOrthof": setMatrix(mul(matrix(), ortho(a))); return null;
      // The clear alpha is dropped because the frame keeps no alpha: every pixel of lastFrameImage
      // comes out opaque.
      case "glClearColor": clearColor = argb((Float) a[0], (Float) a[1], (Float) a[2], 1); return null;
      case "glClear":
        if ((i(a[0]) & GL10.GL_COLOR_BUFFER_BIT) != 0) { frame.clear(); frameClear = clearColor; frameTouched = true; }
        return null;
      case "glDrawArrays": draw(i(a[0]), null, i(a[1]), i(a[2]), 0, 0); return null;
      case "glDrawElements":
        if (a[3] instanceof Buffer b) draw(i(a[0]), view(b), 0, i(a[1]), i(a[2]), b.position() * elementSize(b));
        else draw(i(a[0]), buffers.get(elementBuffer), 0, i(a[1]), i(a[2]), i(a[3]));
        return null;
      case "glGetIntegerv":
        // Only GL_MAX_TEXTURE_SIZE gets an answer (4096); every other query writes 0, where a
        // device would report its real limits.
        int value = i(a[0]) == GL10.GL_MAX_TEXTURE_SIZE ? 4096 : 0;
        if (a[1] instanceof IntBuffer b) b.put(b.position(), value); else ((int[]) a[1])[i(a[2])] = value;
        return null;
      case "hashCode": return System.identityHashCode(self);
      case "equals": return self == a[0];
      case "toString": return "StandInGL";
      // Unhandled calls return false, 0, 0f or null, so glGetError always reports GL_NO_ERROR and
      // glIsTexture always answers false.
      default:
        Class<?> r = method.getReturnType();
        if (r == boolean.class) return Boolean.FALSE;
        if (r == int.class) return 0;
        return r == float.class ? (Object) 0f : null;
    }
  }

  private static int i(Object o) { return (Integer) o; }

  private void names(Object[] a, boolean gen) {
    int n = i(a[0]);
    for (int k = 0; k < n; k++) {
      int name;
      if (a[1] instanceof IntBuffer b) {
        if (gen) b.put(b.position() + k, nextName); name = b.get(b.position() + k);
      } else {
        int[] arr = (int[]) a[1];
        if (gen) arr[i(a[2]) + k] = nextName; name = arr[i(a[2]) + k];
      }
      if (gen) nextName++;
      else { textures.remove(name); buffers.remove(name); }
    }
  }

  // ---- textures ----

  private void texImage(Object[] a) {
    if (i(a[1]) != 0) return; // mipmap levels are not kept
    Texture t = textures.computeIfAbsent(boundTexture, k -> new Texture());
    t.width = i(a[3]);
    t.height = i(a[4]);
    t.argb = new int[t.width * t.height];
    if (a[8] != null) upload(t, 0, 0, t.width, t.height, i(a[6]), i(a[7]), (Buffer) a[8]);
  }

  private void texSubImage(Object[] a) {
    Texture t = textures.get(boundTexture);
    if (i(a[1]) == 0 && t != null && a[8] != null)
      upload(t, i(a[2]), i(a[3]), i(a[4]), i(a[5]), i(a[6]), i(a[7]), (Buffer) a[8]);
  }

  private void upload(Texture t, int x0, int y0, int w, int h, int format, int type, Buffer pixels) {
    int bpp = type != GL10.GL_UNSIGNED_BYTE ? 2 : switch (format) {
      case GL10.GL_RGBA -> 4;
      case GL10.GL_RGB -> 3;
      case GL10.GL_LUMINANCE_ALPHA -> 2;
      default -> 1;
    };
    int rowBytes = (w * bpp + unpackAlignment - 1) / unpackAlignment * unpackAlignment;
    ByteBuffer p = ShadowBufferUtils.bytes(pixels, pixels.position() * elementSize(pixels), rowBytes * h);
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++) {
        int o = y * rowBytes + x * bpp, tx = x0 + x, ty = y0 + y;
        if (tx < 0 || ty < 0 || tx >= t.width || ty >= t.height) continue;
        int b0 = p.get(o) & 0xff, c;
        if (bpp == 2 && type != GL10.GL_UNSIGNED_BYTE) {
          int s = b0 | (p.get(o + 1) & 0xff) << 8; // 16-bit texels, little-endian as on the device
          c = switch (type) {
            case GL10.GL_UNSIGNED_SHORT_5_6_5 -> 0xff000000 | ((s >> 11) * 255 / 31) << 16 | (((s >> 5) & 63) * 255 / 63) << 8 | (s & 31) * 255 / 31;
            case GL10.GL_UNSIGNED_SHORT_4_4_4_4 -> (s & 15) * 17 << 24 | (s >> 12) * 17 << 16 | ((s >> 8) & 15) * 17 << 8 | ((s >> 4) & 15) * 17;
            default -> (s & 1) * 255 << 24 | ((s >> 11) * 255 / 31) << 16 | (((s >> 6) & 31) * 255 / 31) << 8 | ((s >> 1) & 31) * 255 / 31;
          };
        } else {
          c = switch (format) {
            case GL10.GL_RGBA -> (p.get(o + 3) & 0xff) << 24 | b0 << 16 | (p.get(o + 1) & 0xff) << 8 | (p.get(o + 2) & 0xff);
            case GL10.GL_RGB -> 0xff000000 | b0 << 16 | (p.get(o + 1) & 0xff) << 8 | (p.get(o + 2) & 0xff);
            case GL10.GL_LUMINANCE_ALPHA -> (p.get(o + 1) & 0xff) << 24 | b0 << 16 | b0 << 8 | b0;
            case GL10.GL_LUMINANCE -> 0xff000000 | b0 << 16 | b0 << 8 | b0;
            default -> b0 << 24 | 0xffffff; // GL_ALPHA: the color comes from the vertex
          };
        }
        t.argb[ty * t.width + tx] = c;
      }
  }

  // ---- buffers and pointers ----

  private void bufferData(Object[] a) {
    int size = i(a[1]);
    ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    if (a[2] instanceof Buffer src) b.put(ShadowBufferUtils.bytes(src, src.position() * elementSize(src), size));
    buffers.put(i(a[0]) == GL11.GL_ARRAY_BUFFER ? arrayBuffer : elementBuffer, b);
  }

  private void bufferSubData(Object[] a) {
    ByteBuffer b = buffers.get(i(a[0]) == GL11.GL_ARRAY_BUFFER ? arrayBuffer : elementBuffer);
    Buffer src = (Buffer) a[3];
    if (b != null) b.put(i(a[1]), ShadowBufferUtils.bytes(src, src.position() * elementSize(src), i(a[2])), 0, i(a[2]));
  }

  private void pointer(Pointer p, Object[] a) {
    p.size = i(a[0]);
    p.type = i(a[1]);
    p.stride = i(a[2]);
    if (a[3] instanceof Buffer b) { p.client = b; p.offset = b.position() * elementSize(b); }
    else { p.client = null; p.offset = i(a[3]); p.vbo = arrayBuffer; }
  }

  private static int elementSize(Buffer b) {
    return b instanceof ByteBuffer ? 1 : b instanceof FloatBuffer || b instanceof IntBuffer ? 4
        : b instanceof java.nio.LongBuffer || b instanceof java.nio.DoubleBuffer ? 8 : 2;
  }

  /** The whole buffer, from its start, as native-order bytes. */
  private static ByteBuffer view(Buffer b) {
    if (b instanceof ByteBuffer bb) return bb.duplicate().clear().order(ByteOrder.nativeOrder());
    return ShadowBufferUtils.bytes(b, 0, b.capacity() * elementSize(b));
  }

  private ByteBuffer data(Pointer p) { return p.client != null ? view(p.client) : buffers.get(p.vbo); }

  private static float component(ByteBuffer d, Pointer p, int index, int c) {
    int typeSize = p.type == GL10.GL_FLOAT || p.type == GL10.GL_FIXED ? 4 : p.type == GL10.GL_SHORT ? 2 : 1;
    int o = p.offset + index * (p.stride != 0 ? p.stride : p.size * typeSize) + c * typeSize;
    return switch (p.type) {
      case GL10.GL_FLOAT -> d.getFloat(o);
      case GL10.GL_FIXED -> d.getInt(o) / 65536f;
      case GL10.GL_SHORT -> d.getShort(o);
      case GL10.GL_UNSIGNED_BYTE -> (d.get(o) & 0xff) / 255f;
      default -> d.get(o);
    };
  }

  // ---- drawing ----

  private void draw(int mode, ByteBuffer indices, int first, int count, int indexType, int indexOffset) {
    if (!clientStates.contains(GL10.GL_VERTEX_ARRAY) || count < 3) return;
    // Points and lines (GL_POINTS, GL_LINES, GL_LINE_STRIP, GL_LINE_LOOP) are dropped, unlike GL,
    // which rasterises them.
    if (mode != GL10.GL_TRIANGLES && mode != GL10.GL_TRIANGLE_STRIP && mode != GL10.GL_TRIANGLE_FAN) return;
    Texture tex = caps.contains(GL10.GL_TEXTURE_2D) && clientStates.contains(GL10.GL_TEXTURE_COORD_ARRAY)
        ? textures.get(boundTexture) : null;
    boolean colors = clientStates.contains(GL10.GL_COLOR_ARRAY);
    ByteBuffer vd = data(vertex), cd = colors ? data(color) : null, td = tex != null ? data(texCoord) : null;
    if (vd == null) return;
    float[] mvp = mul(projection, modelView);
    float[][] verts = new float[count][];
    for (int k = 0; k < count; k++) {
      int idx = indices == null ? first + k
          : indexType == GL10.GL_UNSIGNED_BYTE ? indices.get(indexOffset + k) & 0xff
          : indices.getShort(indexOffset + 2 * k) & 0xffff;
      float x = component(vd, vertex, idx, 0), y = component(vd, vertex, idx, 1);
      float z = vertex.size > 2 ? component(vd, vertex, idx, 2) : 0;
      float cx = mvp[0] * x + mvp[4] * y + mvp[8] * z + mvp[12];
      float cy = mvp[1] * x + mvp[5] * y + mvp[9] * z + mvp[13];
      float cw = mvp[3] * x + mvp[7] * y + mvp[11] * z + mvp[15];
      float[] v = new float[8];
      // Vertices are not clipped against the view volume and depth is discarded, so triangles
      // simply paint over one another in draw order whatever GL_DEPTH_TEST says.
      v[0] = viewport[0] + (cx / cw + 1) / 2 * viewport[2];
      v[1] = height - (viewport[1] + (cy / cw + 1) / 2 * viewport[3]);
      if (td != null) { v[2] = component(td, texCoord, idx, 0); v[3] = component(td, texCoord, idx, 1); }
      for (int c = 0; c < 4; c++)
        v[4 + c] = cd != null ? (c < color.size ? component(cd, color, idx, c) : 1) : currentColor[c];
      verts[k] = v;
    }
    int src = caps.contains(GL10.GL_BLEND) ? blendSrc : GL10.GL_ONE, dst = caps.contains(GL10.GL_BLEND) ? blendDst : GL10.GL_ZERO;
    for (int k = 0; k + 2 < count; k += mode == GL10.GL_TRIANGLES ? 3 : 1) {
      float[][] t = mode == GL10.GL_TRIANGLE_FAN ? new float[][] {verts[0], verts[k + 1], verts[k + 2]}
          : new float[][] {verts[k], verts[k + 1], verts[k + 2]};
      frame.add(new Triangle(t, tex, src, dst));
    }
    frameTouched = true;
  }

  /** The last frame as an image of the surface's size. */
  public synchronized BufferedImage lastFrameImage() {
    int[] px = new int[width * height];
    java.util.Arrays.fill(px, lastClear);
    for (Triangle t : lastFrame) fill(px, t);
    BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    img.setRGB(0, 0, width, height, px, 0, width);
    return img;
  }

  public void writePng(File file) throws IOException {
    File dir = file.getAbsoluteFile().getParentFile();
    if (dir != null) dir.mkdirs();
    ImageIO.write(lastFrameImage(), "png", file);
  }

  private void fill(int[] px, Triangle t) {
    float[] a = t.v[0], b = t.v[1], c = t.v[2];
    float area = (b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]);
    if (area == 0) return;
    int x0 = Math.max(0, (int) Math.floor(Math.min(a[0], Math.min(b[0], c[0]))));
    int x1 = Math.min(width - 1, (int) Math.ceil(Math.max(a[0], Math.max(b[0], c[0]))));
    int y0 = Math.max(0, (int) Math.floor(Math.min(a[1], Math.min(b[1], c[1]))));
    int y1 = Math.min(height - 1, (int) Math.ceil(Math.max(a[1], Math.max(b[1], c[1]))));
    for (int y = y0; y <= y1; y++)
      for (int x = x0; x <= x1; x++) {
        float px0 = x + 0.5f, py0 = y + 0.5f;
        float wa = ((b[0] - px0) * (c[1] - py0) - (b[1] - py0) * (c[0] - px0)) / area;
        float wb = ((c[0] - px0) * (a[1] - py0) - (c[1] - py0) * (a[0] - px0)) / area;
        float wc = 1 - wa - wb;
        if (wa < 0 || wb < 0 || wc < 0) continue;
        float[] s = new float[4];
        for (int k = 0; k < 4; k++) s[k] = wa * a[4 + k] + wb * b[4 + k] + wc * c[4 + k];
        // Texturing always modulates, whatever glTexEnv sets, and samples the nearest texel
        // whatever the filter parameters say.
        if (t.texture != null && t.texture.width > 0) {
          Texture tx = t.texture;
          float u = wa * a[2] + wb * b[2] + wc * c[2], v = wa * a[3] + wb * b[3] + wc * c[3];
          // Coordinates are clamped to the edge, so GL_REPEAT, the GL default wrap mode, does not
          // tile a texture here.
          int tu = Math.min(tx.width - 1, Math.max(0, (int) Math.floor(u * tx.width)));
          int tv = Math.min(tx.height - 1, Math.max(0, (int) Math.floor(v * tx.height)));
          int texel = tx.argb[tv * tx.width + tu];
          s[0] *= ((texel >> 16) & 0xff) / 255f;
          s[1] *= ((texel >> 8) & 0xff) / 255f;
          s[2] *= (texel & 0xff) / 255f;
          s[3] *= (texel >>> 24) / 255f;
        }
        int d = px[y * width + x];
        float sf = factor(t.blendSrc, s[3]), df = factor(t.blendDst, s[3]);
        float r = s[0] * sf + ((d >> 16) & 0xff) / 255f * df;
        float g = s[1] * sf + ((d >> 8) & 0xff) / 255f * df;
        float bl = s[2] * sf + (d & 0xff) / 255f * df;
        px[y * width + x] = argb(r, g, bl, 1);
      }
  }

  /** Blend factors by source alpha (the frame has no alpha of its own: destination alpha is 1). */
  private static float factor(int f, float srcAlpha) {
    return switch (f) {
      // Color-based factors (GL_SRC_COLOR, GL_ONE_MINUS_SRC_COLOR, GL_DST_COLOR,
      // GL_ONE_MINUS_DST_COLOR) all count as 1 here, where GL would scale by the colors.
      case GL10.GL_ZERO, GL10.GL_ONE_MINUS_DST_ALPHA -> 0;
      case GL10.GL_SRC_ALPHA -> srcAlpha;
      case GL10.GL_ONE_MINUS_SRC_ALPHA -> 1 - srcAlpha;
      default -> 1;
    };
  }

  private static int argb(float r, float g, float b, float a) {
    return clamp(a) << 24 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
  }

  private static int clamp(float f) { return Math.max(0, Math.min(255, Math.round(f * 255))); }

  // ---- matrices (column-major, as GL) ----

  private float[] matrix() { return matrixMode == GL10.GL_PROJECTION ? projection : modelView; }

  private void setMatrix(float[] m) {
    if (matrixMode == GL10.GL_PROJECTION) projection = m;
    else if (matrixMode == GL10.GL_MODELVIEW) modelView = m;
  }

  private static float[] floats(Object[] a) {
    float[] m = new float[16];
    if (a[0] instanceof FloatBuffer b) b.duplicate().get(m);
    else System.arraycopy((float[]) a[0], i(a[1]), m, 0, 16);
    return m;
  }

  private static float[] identity() { return new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}; }

  private static float[] ortho(Object[] a) {
    float l = (Float) a[0], r = (Float) a[1], b = (Float) a[2], t = (Float) a[3], n = (Float) a[4], f = (Float) a[5];
    float[] m = identity();
    m[0] = 2 / (r - l); m[5] = 2 / (t - b); m[10] = -2 / (f - n);
    m[12] = -(r + l) / (r - l); m[13] = -(t + b) / (t - b); m[14] = -(f + n) / (f - n);
    return m;
  }

  private static float[] mul(float[] a, float[] b) {
    float[] r = new float[16];
    for (int row = 0; row < 4; row++)
      for (int col = 0; col < 4; col++)
        for (int k = 0; k < 4; k++) r[row + 4 * col] += a[row + 4 * k] * b[k + 4 * col];
    return r;
  }
}
