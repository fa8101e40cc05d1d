/*
 * Creates one shared instance on the first getInstance and reuses it after that. It holds a white
 * and a black font in the same small, bold, proportional face, and fixes the bar heights at 36 and
 * 24 pixels.
 */
import javax.microedition.lcdui.Font;

/**
 * Shared fonts and the heights of the top and bottom bars.
 */
public final class GameServices {

  private static GameServices instance;

  public final TextFont mainFont;
  public final TextFont shadowFont;

  private GameServices() {
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    mainFont = new TextFont(font, 0xFFFFFF);
    shadowFont = new TextFont(font, 0x000000);
  }

  public static GameServices getInstance() {
    if (instance == null) {
      instance = new GameServices();
    }
    return instance;
  }

  public static int getMenuHeight() {
    return 36;
  }

  public static int getBarHeight() {
    return 24;
  }
}
