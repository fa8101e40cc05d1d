import javax.microedition.lcdui.Image;

/** Reads the ARGB pixels of an image. */
public final class ImageUtil {

    /**
     * out must hold at least width * height ints; rows are packed with no gap because the scan
     * length equals the width.
     */
    public static void getPixels(Image img, int[] out) {
        int w = img.getWidth();
        img.getRGB(out, 0, w, 0, 0, w, img.getHeight());
    }
}
