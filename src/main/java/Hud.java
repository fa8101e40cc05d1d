import javax.microedition.lcdui.Graphics;

/**
 * The top bar over the board: the player whose turn it is (colour, name, score, followers left),
 * the drawn card and the cards left, and the name of the player whose turn starts.
 */
public final class Hud {

  /** The camera follows the selected place while set; a drag clears it. */
  public static boolean dirty = false;

  /**
   * Left edge of the followers-left counter; getScrollX and the frame drawn in state 1 use the
   * same x.
   */
  private static final int FOLLOWERS_X = 150;

  private int cellWidth, cellHeight;
  private boolean active, enabled;
  private int state;
  private int labelTime;

  /**
   * The board's cell size; paint draws the drawn card at this size, capped by the bar height.
   */
  public final void setSize(int w, int h) {
    cellWidth = w;
    cellHeight = h;
  }

  public final void setActive(boolean active) {
    this.active = active;
  }

  public final void setState(int state) {
    this.state = state;
  }

  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Clears all three flags, so the card frame goes back to dark and the counter frame disappears.
   */
  public final void hide() {
    active = false;
    enabled = false;
    state = 0;
  }

  /** Shows the name of the player whose turn starts for a while. */
  public final void startTurn() {
    // paint counts this down by frameTime and shows the label while it stays above 0.
    labelTime = 1500;
  }

  /** Where a new follower starts its flight: the followers-left counter. */
  public final int getScrollX() {
    return FOLLOWERS_X;
  }

  public final int getScrollY() {
    return GameServices.getMenuHeight() / 2;
  }

  public final int getCenterX() {
    return AppConfig.screenWidth / 2;
  }

  public final int getCenterY() {
    // Midway between the bottom of the top bar and the top of the bottom bar: menu 30, screen 320
    // and bar 40 give (30 + 280) / 2 = 155.
    return (GameServices.getMenuHeight() + AppConfig.screenHeight - GameServices.getBarHeight()) / 2;
  }

  /** The direction key pressed this frame (0 up, 1 right, 2 down, 3 left), up when none. */
  public final int getDirection() {
    // Only the first pressed key in this order counts when several are pressed in the same frame.
    if (Input.isKeyPressed(0)) {
      return 3;
    } else if (Input.isKeyPressed(1)) {
      return 1;
    } else if (Input.isKeyPressed(3)) {
      return 2;
    }
    return 0;
  }

  /** The point of the card, in % of its width, where the slot search starts: its centre. */
  public final int getFocusX() {
    return 50;
  }

  public final int getFocusY() {
    return 50;
  }

  public final void paint(Graphics g, TerritoryView view) {
    Display d = Game.getDisplay();
    int h = GameServices.getMenuHeight();
    g.setColor(0x202020);
    g.fillRect(0, 0, AppConfig.screenWidth, h);
    // The countdown runs only while paint is called, so the label's time passes only with painted
    // frames.
    if (labelTime > 0) {
      labelTime -= AppConfig.frameTime;
      view.drawLabel(d.getHighlight().name, 0, 0);
    }
    Character c = d.getHighlight();
    TextFont font = GameServices.getInstance().mainFont;
    // The player's follower is drawn in the bar's left margin.
    view.drawFollower(0, c.getIndex() + 1, 4, (h - 24) / 2, 1024);
    font.drawString(g, c.name + "  " + c.score, 32, h / 2, Graphics.LEFT | Graphics.VCENTER);
    // The followers counter is framed while a slot is chosen (state 1).
    if (state == 1) {
      g.setColor(0xFFFFFF);
      g.drawRect(FOLLOWERS_X - 4, 3, 30, h - 7);
    }
    font.drawString(g, "x" + c.followers, FOLLOWERS_X, h / 2, Graphics.LEFT | Graphics.VCENTER);
    // The drawn card is shown at the board's cell size, as far as the bar allows.
    int size = Math.min(Math.min(cellWidth, cellHeight), h - 6);
    // Cards left: getMax() - getCurrent(). The count is right-aligned just left of the card.
    font.drawString(g, "" + (d.getMax() - d.getCurrent()), AppConfig.screenWidth - size - 8, h / 2,
        Graphics.RIGHT | Graphics.VCENTER);
    Card card = d.getFocusCard();
    if (card != null) {
      int x = AppConfig.screenWidth - size - 4;
      int y = (h - size) / 2;
      // The tile path and the sprite path both return size x size ARGB pixels for drawRGB.
      int[] pixels = TerritoryView.useTiles
          ? TerritoryView.buffer.getScaledPixels(TerritoryView.getCardTile(card.getSpriteIndex()), size, size)
          : TerritoryView.getCardSprite(card.getSpriteIndex()).getScaledPixels(size, size);
      g.drawRGB(pixels, 0, size, x, y, size, size, true);
      // The frame is bright while a place is chosen, grey while the card is targeted, dark before.
      g.setColor(enabled ? 0xFFFFFF : active ? 0xA0A0A0 : 0x505050);
      g.drawRect(x - 1, y - 1, size + 1, size + 1);
    }
  }
}
