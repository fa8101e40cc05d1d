/*
 * Wraps a source Image with a display size and a cached copy resampled to that size. Images come
 * from one PNG or from a pack read by load; setScale and setSize change the size and drop the
 * cache unless the size matches the source, and getImage rebuilds it from getScaledPixels on the
 * next request.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

/** An image with a display size; getImage() returns it resampled (nearest neighbour) to that size. */
public final class SpriteImage {

    private final Image source;
    /**
     * Null when the cache must be rebuilt; the source itself when the size equals the source's.
     */
    private Image scaled;
    private int width, height;

    /** Reads an .xpak pack: int count, then for each image int length and the PNG bytes. */
    public static SpriteImage[] load(String path) {
        InputStream is = SpriteImage.class.getResourceAsStream(path);
        if (is == null) {
            // getResourceAsStream returns null for an absent resource, reported here as an
            // unchecked error.
            throw new RuntimeException("missing " + path);
        }
        DataInputStream in = new DataInputStream(is);
        try {
            SpriteImage[] list = new SpriteImage[in.readInt()];
            for (int i = 0; i < list.length; i++) {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                list[i] = new SpriteImage(Image.createImage(data, 0, data.length));
            }
            return list;
        } catch (java.io.IOException e) {
            throw new RuntimeException(path + ": " + e.getMessage());
        } finally {
            try {
                // The stream is closed on every path; a failing close is ignored so it cannot mask
                // the result.
                in.close();
            } catch (java.io.IOException e) {
            }
        }
    }

    public SpriteImage(String pngPath) {
        this(open(pngPath));
    }

    public SpriteImage(Image image) {
        source = image;
        scaled = image;
        width = image.getWidth();
        height = image.getHeight();
    }

    private static Image open(String pngPath) {
        try {
            return Image.createImage(pngPath);
        } catch (java.io.IOException e) {
            throw new RuntimeException(pngPath + ": " + e.getMessage());
        }
    }

    public Image getImage() {
        if (scaled == null) {
            scaled = Image.createRGBImage(getScaledPixels(width, height), width, height, true);
        }
        return scaled;
    }

    public void setScale(int percent) {
        // Percent of the source size: a 40 x 30 image at 150 becomes 60 x 45.
        setSize(source.getWidth() * percent / 100, source.getHeight() * percent / 100);
    }

    public void setSize(int w, int h) {
        // At least 1 x 1, so the rebuilt image never has a zero dimension.
        w = Math.max(w, 1);
        h = Math.max(h, 1);
        if (w != width || h != height) {
            width = w;
            height = h;
            scaled = (w == source.getWidth() && h == source.getHeight()) ? source : null;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCellWidth() {
        return source.getWidth();
    }

    public int[] getScaledPixels(int w, int h) {
        int sw = source.getWidth(), sh = source.getHeight();
        int[] src = new int[sw * sh];
        ImageUtil.getPixels(source, src);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Samples at pixel centres: scaling 40 to 60 wide, x 0 reads source column 0 and x 59
            // reads 119 * 40 / 120 = 39, so the last column stays inside the source.
            int row = ((2 * y + 1) * sh / (2 * h)) * sw;
            for (int x = 0; x < w; x++) {
                out[y * w + x] = src[row + (2 * x + 1) * sw / (2 * w)];
            }
        }
        return out;
    }
}
