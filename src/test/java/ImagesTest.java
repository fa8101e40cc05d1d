/*
 * Checks PixelBuffer's software drawing of ScaledImage tiles built from ARGB arrays on a headless
 * MIDP device. A plain draw must copy opaque pixels and skip transparent ones, and TRANS_ROT90
 * must turn the image clockwise.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import org.junit.BeforeClass;
import org.junit.Test;

public class ImagesTest {

    @BeforeClass
    public static void device() {
        org.microemu.app.Headless.main(new String[0]);
    }

    private static ScaledImage tile(int[] argb, int w, int h) {
        return new ScaledImage(Image.createRGBImage(argb, w, h, true));
    }

    /**
     * Each of the four ARGB bytes may differ by at most 16, since d*d <= 256, which allows for
     * rounding while drawing.
     */
    private static void near(int want, int got) {
        for (int s = 0; s < 32; s += 8) {
            int d = ((want >>> s) & 255) - ((got >>> s) & 255);
            assertTrue(Integer.toHexString(got) + " vs " + Integer.toHexString(want), d * d <= 256);
        }
    }

    @Test
    public void decodesColourAndSkipsTransparent() {
        PixelBuffer b = new PixelBuffer(4, 4);
        b.fill(0xFF010203);
        // The 2x1 tile lands at (1,1), buffer index 1+1*4 = 5; its transparent second pixel at
        // index 6 keeps the fill, as does index 0 outside the tile.
        b.draw(tile(new int[] {0xFFE0609F, 0x00FFFFFF}, 2, 1), 1, 1, Graphics.LEFT | Graphics.TOP);
        near(0xFFE0609F, b.getPixels()[5]);
        assertEquals(0xFF010203, b.getPixels()[6]);
        assertEquals(0xFF010203, b.getPixels()[0]);
    }

    @Test
    public void rot90TurnsClockwise() {
        // 3 x 2: top-left red, top-right green, the rest blue.
        int[] src = {0xFFFF0000, 0xFF0000FF, 0xFF00FF00, 0xFF0000FF, 0xFF0000FF, 0xFF0000FF};
        PixelBuffer b = new PixelBuffer(2, 3);
        // Turned clockwise, the 3x2 source becomes 2 wide and 3 high: red moves to top-right,
        // index 1, green to bottom-right, index 2*2+1 = 5, and the bottom-left blue to index 0.
        b.drawTransformed(tile(src, 3, 2), 0, 0, Sprite.TRANS_ROT90, Graphics.LEFT | Graphics.TOP);
        near(0xFFFF0000, b.getPixels()[1]);
        near(0xFF00FF00, b.getPixels()[5]);
        near(0xFF0000FF, b.getPixels()[0]);
    }

}
