/*
 * Pairs a MIDP Font with a fixed colour, setting both on the Graphics before each draw.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font in one colour. MIDP's drawString rejects VCENTER, so this font centres the text itself.
 */
public final class TextFont {

  private final Font font;
  private final int color;

  public TextFont(Font font, int color) {
    this.font = font;
    this.color = color;
  }

  public final void drawString(Graphics g, String s, int x, int y, int anchor) {
    // VCENTER becomes TOP with y raised by half the font height: a 16-pixel font centred at y 100
    // is drawn from a top at 92.
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= font.getHeight() / 2;
      anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
    }
    // drawString needs one vertical and one horizontal part, so missing ones default to TOP and
    // LEFT; anchor 0 acts as TOP|LEFT.
    if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
      anchor |= Graphics.TOP;
    }
    if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
      anchor |= Graphics.LEFT;
    }
    g.setFont(font);
    g.setColor(color);
    g.drawString(s, x, y, anchor);
  }

  public final int stringWidth(String s) {
    return font.stringWidth(s);
  }

  public final int getHeight() {
    return font.getHeight();
  }
}
