/**
 * Animation lengths in ms.
 */
public final class Durations {

  /**
   * The default length of an Animation.
   */
  public static final int SHORT = 300;
  public static final int LONG = 600;
}
