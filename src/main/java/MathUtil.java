/**
 * Integer helpers.
 */
public final class MathUtil {

  /**
   * E.g. clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
   */
  public static int clamp(int v, int lo, int hi) {
    if (v < lo) {
      return lo;
    }
    return v > hi ? hi : v;
  }
}
