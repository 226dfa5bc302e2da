// Stands in for: the 16 native methods of libGDX 0.9.9 com.badlogic.gdx.graphics.g2d.Gdx2DPixmap
// (gdx native library, gdx2d.c). Images are decoded with javax.imageio. As in 0.9.9, a loaded
// image keeps the format of its file: 1 channel (grey) = ALPHA, 2 = LUMINANCE_ALPHA, 3 = RGB888,
// 4 = RGBA8888 (indexed: 3, or 4 with transparency). Pixels lie in a direct ByteBuffer as the native
// code lays them out (RGBA8888 bytes R,G,B,A; 565 and 4444 as little-endian 16-bit words); colors
// passed in and out are RGBA8888 ints. The "pointer" is a handle into a table here.
package com.zenleRa.host;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import javax.imageio.ImageIO;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Every pixmap lives in a static handle table, and all drawing goes through plot, which clips to
 * the pixmap and applies the shared blend flag before store converts the color to the pixmap's
 * format. Decoding uses ImageIO rather than stb_image, so a file that stb_image reads but ImageIO
 * does not, such as TGA, fails to load here.
 */
@Implements(value = Gdx2DPixmap.class, isInAndroidSdk = false)
public class ShadowGdx2DPixmap {
  private static final int ALPHA = 1, LUM_ALPHA = 2, RGB888 = 3, RGBA8888 = 4, RGB565 = 5, RGBA4444 = 6;
  private static final int[] BPP = {0, 1, 2, 3, 4, 2, 2};

  private static final class Pix {
    final int w, h, format;
    final ByteBuffer buf;
    Pix(int w, int h, int format) {
      this.w = w; this.h = h; this.format = format;
      buf = ByteBuffer.allocateDirect(w * h * BPP[format]);
    }
  }

  private static final Map<Long, Pix> pixmaps = new ConcurrentHashMap<>();
  private static final AtomicLong nextHandle = new AtomicLong(1);
  private static volatile int blend = 1; // GDX2D_BLEND_SRC_OVER
  private static volatile String failure = "";

  private static ByteBuffer register(long[] nativeData, Pix p) {
    long handle = nextHandle.getAndIncrement();
    pixmaps.put(handle, p);
    nativeData[0] = handle; nativeData[1] = p.w; nativeData[2] = p.h; nativeData[3] = p.format;
    return p.buf;
  }

  @Implementation
  protected static ByteBuffer load(long[] nativeData, byte[] buffer, int offset, int len, int requestedFormat) {
    BufferedImage img;
    try {
      img = ImageIO.read(new ByteArrayInputStream(buffer, offset, len));
    } catch (Exception e) {
      img = null;
      failure = String.valueOf(e);
    }
    if (img == null) {
      if (failure.isEmpty()) failure = "unknown image format";
      return null;
    }
    int comps = img.getColorModel() instanceof IndexColorModel
        ? (img.getColorModel().hasAlpha() ? 4 : 3) : img.getColorModel().getNumComponents();
    Pix p = new Pix(img.getWidth(), img.getHeight(), Math.max(1, Math.min(4, comps)));
    Raster r = img.getRaster();
    int max = (1 << r.getSampleModel().getSampleSize(0)) - 1;
    for (int y = 0; y < p.h; y++)
      for (int x = 0; x < p.w; x++) {
        int c;
        if (p.format <= 2) { // grey: raw samples (getRGB would apply a gamma change)
          int l = r.getSample(x, y, 0) * 255 / max;
          int a = p.format == 2 ? r.getSample(x, y, 1) * 255 / max : l;
          c = p.format == 1 ? (0xffffff00 | a) : (l << 24 | l << 16 | l << 8 | a);
        } else {
          int argb = img.getRGB(x, y);
          c = argb << 8 | argb >>> 24;
        }
        store(p, x, y, c);
      }
    return register(nativeData, p);
  }

  @Implementation
  protected static ByteBuffer newPixmap(long[] nativeData, int width, int height, int format) {
    return register(nativeData, new Pix(width, height, format));
  }

  @Implementation
  protected static void free(long pixmap) { pixmaps.remove(pixmap); }

  @Implementation
  protected static void clear(long pixmap, int color) {
    Pix p = pixmaps.get(pixmap);
    for (int y = 0; y < p.h; y++) for (int x = 0; x < p.w; x++) store(p, x, y, color);
  }

  @Implementation
  protected static void setPixel(long pixmap, int x, int y, int color) { plot(pixmaps.get(pixmap), x, y, color); }

  @Implementation
  protected static int getPixel(long pixmap, int x, int y) {
    Pix p = pixmaps.get(pixmap);
    return x < 0 || y < 0 || x >= p.w || y >= p.h ? 0 : fetch(p, x, y);
  }

  @Implementation
  protected static void drawLine(long pixmap, int x, int y, int x2, int y2, int color) {
    Pix p = pixmaps.get(pixmap);
    int dx = Math.abs(x2 - x), dy = -Math.abs(y2 - y), sx = x < x2 ? 1 : -1, sy = y < y2 ? 1 : -1, err = dx + dy;
    while (true) {
      plot(p, x, y, color);
      if (x == x2 && y == y2) return;
      int e2 = 2 * err;
      if (e2 >= dy) { err += dy; x += sx; }
      if (e2 <= dx) { err += dx; y += sy; }
    }
  }

  @Implementation
  protected static void drawRect(long pixmap, int x, int y, int width, int height, int color) {
    for (int i = 0; i < width; i++) { setPixel(pixmap, x + i, y, color); if (height > 1) setPixel(pixmap, x + i, y + height - 1, color); }
    for (int j = 1; j < height - 1; j++) { setPixel(pixmap, x, y + j, color); if (width > 1) setPixel(pixmap, x + width - 1, y + j, color); }
  }

  @Implementation
  protected static void fillRect(long pixmap, int x, int y, int width, int height, int color) {
    Pix p = pixmaps.get(pixmap);
    for (int j = Math.max(0, y); j < Math.min(p.h, y + height); j++)
      for (int i = Math.max(0, x); i < Math.min(p.w, x + width); i++) plot(p, i, j, color);
  }

  @Implementation
  protected static void drawCircle(long pixmap, int x, int y, int radius, int color) {
    Pix p = pixmaps.get(pixmap);
    // Plots radius*8 points spaced by angle instead of the midpoint circle walk gdx2d uses, so
    // outline pixels can differ slightly from libGDX.
    int steps = Math.max(8, radius * 8);
    for (int i = 0; i < steps; i++) {
      double a = 2 * Math.PI * i / steps;
      plot(p, x + (int) Math.round(radius * Math.cos(a)), y + (int) Math.round(radius * Math.sin(a)), color);
    }
  }

  @Implementation
  protected static void fillCircle(long pixmap, int x, int y, int radius, int color) {
    Pix p = pixmaps.get(pixmap);
    for (int j = -radius; j <= radius; j++)
      for (int i = -radius; i <= radius; i++) if (i * i + j * j <= radius * radius) plot(p, x + i, y + j, color);
  }

  @Implementation
  protected static void fillTriangle(long pixmap, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
    Pix p = pixmaps.get(pixmap);
    for (int y = Math.min(y1, Math.min(y2, y3)); y <= Math.max(y1, Math.max(y2, y3)); y++)
      for (int x = Math.min(x1, Math.min(x2, x3)); x <= Math.max(x1, Math.max(x2, x3)); x++) {
        long a = edge(x1, y1, x2, y2, x, y), b = edge(x2, y2, x3, y3, x, y), c = edge(x3, y3, x1, y1, x, y);
        if ((a >= 0 && b >= 0 && c >= 0) || (a <= 0 && b <= 0 && c <= 0)) plot(p, x, y, color);
      }
  }

  private static long edge(int ax, int ay, int bx, int by, int x, int y) {
    return (long) (bx - ax) * (y - ay) - (long) (by - ay) * (x - ax);
  }

  /** Copies (nearest-neighbour scaling) a source rectangle onto a destination rectangle. */
  @Implementation
  protected static void drawPixmap(long src, long dst, int srcX, int srcY, int srcWidth, int srcHeight,
      int dstX, int dstY, int dstWidth, int dstHeight) {
    Pix s = pixmaps.get(src), d = pixmaps.get(dst);
    if (dstWidth <= 0 || dstHeight <= 0) return;
    for (int j = 0; j < dstHeight; j++)
      for (int i = 0; i < dstWidth; i++) {
        int sx = srcX + i * srcWidth / dstWidth, sy = srcY + j * srcHeight / dstHeight;
        if (sx < 0 || sy < 0 || sx >= s.w || sy >= s.h) continue;
        plot(d, dstX + i, dstY + j, fetch(s, sx, sy));
      }
  }

  @Implementation
  public static void setBlend(int blendMode) { blend = blendMode; }

  /**
   * Ignored here: drawPixmap always scales nearest-neighbour, while libGDX switches to bilinear
   * filtering when the linear scale mode is set.
   */
  @Implementation
  public static void setScale(int scale) {}

  @Implementation
  public static String getFailureReason() { return failure; }

  /** Sets a pixel, clipped, blending (source over) when blending is on. */
  private static void plot(Pix p, int x, int y, int c) {
    if (x < 0 || y < 0 || x >= p.w || y >= p.h) return;
    if (blend != 0) {
      int d = fetch(p, x, y), sa = c & 0xff, da = d & 0xff;
      int r = ch(d, 24) + sa * (ch(c, 24) - ch(d, 24)) / 255;
      int g = ch(d, 16) + sa * (ch(c, 16) - ch(d, 16)) / 255;
      int b = ch(d, 8) + sa * (ch(c, 8) - ch(d, 8)) / 255;
      int a = (int) ((1f - (1f - sa / 255f) * (1f - da / 255f)) * 255);
      c = r << 24 | g << 16 | b << 8 | a;
    }
    store(p, x, y, c);
  }

  private static int ch(int c, int shift) { return (c >>> shift) & 0xff; }

  /** Stores an RGBA8888 color in the pixmap's own format. */
  private static void store(Pix p, int x, int y, int c) {
    int i = (y * p.w + x) * BPP[p.format], r = ch(c, 24), g = ch(c, 16), b = ch(c, 8), a = ch(c, 0);
    ByteBuffer m = p.buf;
    switch (p.format) {
      case ALPHA -> m.put(i, (byte) a);
      case LUM_ALPHA -> { m.put(i, (byte) (0.2126f * r + 0.7152f * g + 0.0722f * b)); m.put(i + 1, (byte) a); }
      case RGB888 -> { m.put(i, (byte) r); m.put(i + 1, (byte) g); m.put(i + 2, (byte) b); }
      case RGBA8888 -> { m.put(i, (byte) r); m.put(i + 1, (byte) g); m.put(i + 2, (byte) b); m.put(i + 3, (byte) a); }
      case RGB565 -> short16(m, i, (r >> 3) << 11 | (g >> 2) << 5 | (b >> 3));
      case RGBA4444 -> short16(m, i, (r >> 4) << 12 | (g >> 4) << 8 | (b >> 4) << 4 | (a >> 4));
      default -> {}
    }
  }

  /** Reads a pixel as RGBA8888. */
  private static int fetch(Pix p, int x, int y) {
    int i = (y * p.w + x) * BPP[p.format];
    ByteBuffer m = p.buf;
    switch (p.format) {
      case ALPHA: return 0xffffff00 | (m.get(i) & 0xff);
      case LUM_ALPHA: { int l = m.get(i) & 0xff; return l << 24 | l << 16 | l << 8 | (m.get(i + 1) & 0xff); }
      case RGB888: return (m.get(i) & 0xff) << 24 | (m.get(i + 1) & 0xff) << 16 | (m.get(i + 2) & 0xff) << 8 | 0xff;
      case RGBA8888: return (m.get(i) & 0xff) << 24 | (m.get(i + 1) & 0xff) << 16 | (m.get(i + 2) & 0xff) << 8 | (m.get(i + 3) & 0xff);
      case RGB565: {
        int v = (m.get(i) & 0xff) | (m.get(i + 1) & 0xff) << 8;
        int r = (v >> 11) & 0x1f, g = (v >> 5) & 0x3f, b = v & 0x1f;
        return (r << 3 | r >> 2) << 24 | (g << 2 | g >> 4) << 16 | (b << 3 | b >> 2) << 8 | 0xff;
      }
      case RGBA4444: {
        int v = (m.get(i) & 0xff) | (m.get(i + 1) & 0xff) << 8;
        return ((v >> 12) & 0xf) * 17 << 24 | ((v >> 8) & 0xf) * 17 << 16 | ((v >> 4) & 0xf) * 17 << 8 | (v & 0xf) * 17;
      }
      default: return 0;
    }
  }

  private static void short16(ByteBuffer m, int i, int v) {
    m.put(i, (byte) v);
    m.put(i + 1, (byte) (v >> 8));
  }
}
