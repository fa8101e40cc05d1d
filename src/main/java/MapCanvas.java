/*
 * Screen region base: draw calls the subclass's paint only while shown, storing the Graphics in
 * the public field first, since paint takes no arguments.
 */
import javax.microedition.lcdui.Graphics;

/**
 * An area of the screen that paints itself each frame while shown.
 */
public abstract class MapCanvas {

  public int x;
  public int y;
  public int width;
  public int height;
  public Graphics graphics;
  private boolean shown;

  protected MapCanvas(int x, int y, int width, int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public final void show() {
    shown = true;
  }

  public final void hide() {
    shown = false;
  }

  public final void draw(Graphics g) {
    if (shown) {
      graphics = g;
      paint();
    }
  }

  protected abstract void paint();
}
