import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/** ARGB off-screen target that ScaledImage tiles are drawn into at their scaled size. */
public final class PixelBuffer {

    /** Low byte of a ScaledImage pixel (bits 0-3 blue, 4-7 red) and high byte (0-5 green, 6-7 alpha) as ARGB. */
    public static final int[] lowByteColors = new int[256], highByteColors = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            // Each nibble is spread over 0..255 by multiplying by 17, so 15 gives 0xFF. Red goes
            // to bits 16-23 and blue to bits 0-7.
            lowByteColors[i] = ((i >> 4) * 17) << 16 | (i & 15) * 17;
            // 2 bits of alpha times 85 give 0, 85, 170 or 255. 6 bits of green are scaled by 255 /
            // 63, so 63 gives 255.
            highByteColors[i] = ((i >> 6) * 85) << 24 | ((i & 63) * 255 / 63) << 8;
        }
    }

    private int[] pixels;
    private int width, height;

    public PixelBuffer(int w, int h) {
        reset(w, h, true);
    }

    public void reset(int w, int h, boolean clear) {
        // A large enough array is reused and its length can exceed w * h. A new array starts as
        // zeros, so it needs no fill.
        if (pixels == null || pixels.length < w * h) {
            pixels = new int[w * h];
        } else if (clear) {
            fill(0);
        }
        width = w;
        height = h;
    }

    public void fill(int rgb) {
        // Fills the whole array, including any part beyond the current w * h.
        for (int i = pixels.length - 1; i >= 0; i--) {
            pixels[i] = rgb;
        }
    }

    public void draw(ScaledImage t, int x, int y, int anchor) {
        drawTransformed(t, x, y, Sprite.TRANS_NONE, anchor);
    }

    /** Repeats t, at its scaled size, over the w x h area at x, y. */
    public void draw(ScaledImage t, int x, int y, int w, int h) {
        int sw = t.getScaledWidth(), sh = t.getScaledHeight();
        if (sw <= 0 || sh <= 0) {
            return;
        }
        // The area is clipped to the buffer. px - x stays at least 0, so the modulo gives the tile
        // coordinate.
        int x0 = Math.max(x, 0), x1 = Math.min(x + w, width);
        int y1 = Math.min(y + h, height);
        for (int py = Math.max(y, 0); py < y1; py++) {
            int v = (py - y) % sh;
            for (int px = x0; px < x1; px++) {
                put(t, px, py, (px - x) % sw, v, sw, sh);
            }
        }
    }

    /** Draws t turned clockwise as Sprite.TRANS_NONE, TRANS_ROT90, TRANS_ROT180 or TRANS_ROT270 do. */
    public void drawTransformed(ScaledImage t, int x, int y, int transform, int anchor) {
        int sw = t.getScaledWidth(), sh = t.getScaledHeight();
        if (sw <= 0 || sh <= 0) {
            return;
        }
        // u = u0 + ux * dx + uy * dy and v likewise: the untransformed pixel shown at dx, dy.
        int u0 = 0, ux = 1, uy = 0, v0 = 0, vx = 0, vy = 1, dw = sw, dh = sh;
        if (transform == Sprite.TRANS_ROT90) {
            // Turned 90 degrees clockwise, the top-left drawn pixel (dx 0, dy 0) shows the
            // source's bottom-left pixel (u 0, v sh - 1).
            ux = 0; uy = 1; v0 = sh - 1; vx = -1; vy = 0; dw = sh; dh = sw;
        } else if (transform == Sprite.TRANS_ROT180) {
            u0 = sw - 1; ux = -1; v0 = sh - 1; vy = -1;
        } else if (transform == Sprite.TRANS_ROT270) {
            u0 = sw - 1; ux = 0; uy = -1; vx = 1; vy = 0; dw = sh; dh = sw;
        }
        // Anchors apply to the turned size, so a centred card stays centred at every rotation.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= dw / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= dw;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= dh / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= dh;
        }
        // Only the dx, dy range that lands inside the buffer is visited.
        int dx0 = Math.max(0, -x), dx1 = Math.min(dw, width - x), dy1 = Math.min(dh, height - y);
        for (int dy = Math.max(0, -y); dy < dy1; dy++) {
            for (int dx = dx0; dx < dx1; dx++) {
                put(t, x + dx, y + dy, u0 + ux * dx + uy * dy, v0 + vx * dx + vy * dy, sw, sh);
            }
        }
    }

    /** Copies pixel u, v of t at sw x sh to px, py unless its alpha is 0. */
    private void put(ScaledImage t, int px, int py, int u, int v, int sw, int sh) {
        int c = sample(t, u, v, sw, sh);
        // Pixels with alpha 0 are skipped. Every other pixel replaces what is under it with no
        // blending.
        if ((c >>> 24) != 0) {
            pixels[py * width + px] = c;
        }
    }

    /** Pixel u, v of t shown at sw x sh (nearest neighbour), as ARGB. */
    private static int sample(ScaledImage t, int u, int v, int sw, int sh) {
        int w = t.getWidth();
        // Takes the source pixel nearest the centre of the drawn pixel. A source height of 10
        // drawn at 5 maps v 0 to row 1 and v 4 to row 9.
        int p = t.pixels[((2 * v + 1) * t.getHeight() / (2 * sh)) * w + (2 * u + 1) * w / (2 * sw)];
        return lowByteColors[p & 0xff] | highByteColors[(p >> 8) & 0xff];
    }

    /** ARGB pixels of t scaled to w x h. */
    public int[] getScaledPixels(ScaledImage t, int w, int h) {
        // Returns a new array on every call.
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out[y * w + x] = sample(t, x, y, w, h);
            }
        }
        return out;
    }

    public int[] getPixels() {
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
