// Stands in for: the 9 native methods of libGDX 0.9.9 com.badlogic.gdx.math.Matrix4 (gdx native
// library, Matrix4.cpp). Matrices are float[16], column-major (val[row + 4 * col]).
package com.zenleRa.host;

import com.badlogic.gdx.math.Matrix4;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each native matrix routine is redone in plain Java on the same column-major arrays, so results
 * match libGDX up to rounding.
 */
@Implements(value = Matrix4.class, isInAndroidSdk = false)
public class ShadowMatrix4 {

  /** mata = mata * matb */
  @Implementation
  public static void mul(float[] a, float[] b) {
    float[] r = new float[16];
    for (int row = 0; row < 4; row++)
      for (int col = 0; col < 4; col++) {
        float s = 0;
        for (int k = 0; k < 4; k++) s += a[row + 4 * k] * b[k + 4 * col];
        r[row + 4 * col] = s;
      }
    System.arraycopy(r, 0, a, 0, 16);
  }

  @Implementation
  public static void mulVec(float[] m, float[] v) { mulVec(m, v, 0, 1, 3); }

  @Implementation
  public static void mulVec(float[] m, float[] v, int offset, int count, int stride) {
    for (int i = 0; i < count; i++) apply(m, v, offset + i * stride, true, false);
  }

  @Implementation
  public static void prj(float[] m, float[] v) { prj(m, v, 0, 1, 3); }

  @Implementation
  public static void prj(float[] m, float[] v, int offset, int count, int stride) {
    for (int i = 0; i < count; i++) apply(m, v, offset + i * stride, true, true);
  }

  @Implementation
  public static void rot(float[] m, float[] v) { rot(m, v, 0, 1, 3); }

  @Implementation
  public static void rot(float[] m, float[] v, int offset, int count, int stride) {
    for (int i = 0; i < count; i++) apply(m, v, offset + i * stride, false, false);
  }

  private static void apply(float[] m, float[] v, int o, boolean translate, boolean divide) {
    float x = v[o], y = v[o + 1], z = v[o + 2], t = translate ? 1 : 0;
    float w = divide ? 1 / (x * m[3] + y * m[7] + z * m[11] + m[15]) : 1;
    v[o] = (x * m[0] + y * m[4] + z * m[8] + t * m[12]) * w;
    v[o + 1] = (x * m[1] + y * m[5] + z * m[9] + t * m[13]) * w;
    v[o + 2] = (x * m[2] + y * m[6] + z * m[10] + t * m[14]) * w;
  }

  /** Inverts in place; false (matrix unchanged) when singular. */
  @Implementation
  public static boolean inv(float[] m) {
    // Gauss-Jordan elimination in double, not the float cofactor formula of Matrix4.cpp, so low
    // bits can differ, and a matrix is refused only on an exactly zero pivot.
    double[][] a = new double[4][8];
    for (int r = 0; r < 4; r++) {
      for (int c = 0; c < 4; c++) a[r][c] = m[r + 4 * c];
      a[r][4 + r] = 1;
    }
    for (int c = 0; c < 4; c++) {
      int p = c;
      for (int r = c + 1; r < 4; r++) if (Math.abs(a[r][c]) > Math.abs(a[p][c])) p = r;
      if (a[p][c] == 0) return false;
      double[] tmp = a[c]; a[c] = a[p]; a[p] = tmp;
      double d = a[c][c];
      for (int k = 0; k < 8; k++) a[c][k] /= d;
      for (int r = 0; r < 4; r++) {
        if (r == c) continue;
        double f = a[r][c];
        for (int k = 0; k < 8; k++) a[r][k] -= f * a[c][k];
      }
    }
    for (int r = 0; r < 4; r++) for (int c = 0; c < 4; c++) m[r + 4 * c] = (float) a[r][4 + c];
    return true;
  }

  @Implementation
  public static float det(float[] m) {
    double[][] a = new double[4][4];
    for (int r = 0; r < 4; r++) for (int c = 0; c < 4; c++) a[r][c] = m[r + 4 * c];
    double det = 1;
    for (int c = 0; c < 4; c++) {
      int p = c;
      for (int r = c + 1; r < 4; r++) if (Math.abs(a[r][c]) > Math.abs(a[p][c])) p = r;
      if (a[p][c] == 0) return 0;
      if (p != c) { double[] t = a[c]; a[c] = a[p]; a[p] = t; det = -det; }
      det *= a[c][c];
      for (int r = c + 1; r < 4; r++) {
        double f = a[r][c] / a[c][c];
        for (int k = c; k < 4; k++) a[r][k] -= f * a[c][k];
      }
    }
    return (float) det;
  }
}
