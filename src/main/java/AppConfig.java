/**
 * Screen size, frame time and the loading step counter that GameException reports.
 */
public final class AppConfig {

  public static final int screenWidth = 240;
  public static final int screenHeight = 348;
  /**
   * Frame length in ms. Clock sleeps to it and Animation advances by it.
   */
  public static int frameTime = 50;
  public static int step = 0;

  public static void advanceStep() {
    step++;
  }
}
