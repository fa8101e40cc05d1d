/*
 * Tiles an image from (x, y) across a w by h area, then restores the caller's clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Repeats an image over an area of a Graphics. */
public final class DrawUtil {

    public static void draw(Graphics g, Image img, int x, int y, int w, int h) {
        int iw = img.getWidth(), ih = img.getHeight();
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        // clipRect intersects, so tiles are cut at the area and at the old clip; e.g. a 100-wide
        // area with a 32-wide image draws 4 columns.
        g.clipRect(x, y, w, h);
        for (int ty = y; ty < y + h; ty += ih) {
            for (int tx = x; tx < x + w; tx += iw) {
                g.drawImage(img, tx, ty, Graphics.LEFT | Graphics.TOP);
            }
        }
        g.setClip(cx, cy, cw, ch);
    }
}
