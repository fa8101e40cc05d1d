/**
 * Game settings: the difficulty (0 offers no follower slots) and the player whose colour the chosen
 * follower is drawn in.
 */
public final class Settings {

  /**
   * Static fields, so a change is seen at once by every reader.
   */
  public static int difficulty = 1;
  public static int viewMode = 0;

  public static int getDifficulty() {
    return difficulty;
  }

  public static int getViewMode() {
    return viewMode;
  }
}
