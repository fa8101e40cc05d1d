/*
 * Converts an image into a packed 16-bit pixel array and turns it back into a sprite on demand.
 * The sprite's display size can be changed without touching the pixel data.
 */
import javax.microedition.lcdui.Image;

public final class ScaledImage {

  private int originalWidth;
  private int originalHeight;
  private int scaledWidth;
  private int scaledHeight;
  private int width;
  private int height;
  /**
   * One short per pixel, row-major, with width * height entries.
   */
  public short[] pixels;

  public ScaledImage(Image image) {
    // The target size equals the source size, so sampling copies each pixel one-to-one.
    fillPixels(image, image.getWidth(), image.getHeight());
  }

  public final int getScaledWidth() {
    return scaledWidth;
  }

  public final int getScaledHeight() {
    return scaledHeight;
  }

  public final int getOriginalWidth() {
    return originalWidth;
  }

  public final int getWidth() {
    return width;
  }

  public final int getHeight() {
    return height;
  }

  private void fillPixels(Image image, int newWidth, int newHeight) {
    width = newWidth;
    height = newHeight;
    originalWidth = image.getWidth();
    originalHeight = image.getHeight();
    scaledWidth = image.getWidth();
    scaledHeight = image.getHeight();
    pixels = new short[width * height];
    int[] source = new int[originalWidth * originalHeight];
    ImageUtil.getPixels(image, source);
    for (int y = 0; y < height; y++) {
      // Samples at pixel centres. When height equals originalHeight this reduces to y; for
      // example, y = 3 gives 7 * h / h / 2 = 3.
      int sourceY = (((y << 1) + 1) * originalHeight / height) / 2;
      for (int x = 0; x < width; x++) {
        int sourceX = (((x << 1) + 1) * originalWidth / width) / 2;
        int ofs = sourceX + sourceY * originalWidth;
        // Color in ARGB format with 8 bits per channel.
        int color = source[ofs];
        // Reduce the channels to 4, 6, 4 and 2 bits.
        int b = (color & 0x000000ff);
        b >>= 4;
        int g = (color & 0x0000ff00);
        g >>= 8;
        g >>= 2;
        int r = (color & 0x00ff0000);
        r >>= 16;
        r >>= 4;
        // The unsigned shift keeps the alpha value between 0 and 255 even when the sign bit is
        // set.
        int a = (color & 0xff000000) >>> 24;
        a >>= 6;
        // Magenta marks a fully transparent pixel.
        if ((color & 0x00ffffff) == 0xff00ff) {
          r = 0;
          g = 0;
          b = 0;
          a = 0;
        }
        // The layout from low to high bits is 4 bits of b, 4 bits of r, 6 bits of g and 2 bits of
        // a. toImage decodes the low and high bytes through lookup tables.
        pixels[x + y * width] = (short) (b | (r << 4) | (g << 8) | (a << 14));
      }
    }
  }

  /**
   * Changes only the size given to the sprite, not the pixels. For example, an original width of
   * 40 at 150 gives 60.
   */
  public final void setScale(int scalePercent) {
    scaledWidth = originalWidth * scalePercent / 100;
    scaledHeight = originalHeight * scalePercent / 100;
  }

  private Image toImage() {
    int[] buffer = new int[width * height];
    int[] lowColors = PixelBuffer.lowByteColors;
    int[] highColors = PixelBuffer.highByteColors;
    for (int i = 0; i < width * height; i++) {
      short p = pixels[i];
      // The masks keep both table indices between 0 and 255, even for shorts that are negative
      // because alpha is set.
      buffer[i] = (lowColors[p & 0x00ff])
          | (highColors[((p & 0xff00) >> 8)]);
    }
    // The true argument keeps the alpha channel in the created image.
    return Image.createRGBImage(buffer, width, height, true);
  }

  public final SpriteImage createSprite() {
    SpriteImage sprite;
    // Any Throwable during conversion makes this return null, so callers must check the result.
    try {
      sprite = new SpriteImage(toImage());
      sprite.setSize(scaledWidth, scaledHeight);
    } catch (Throwable t) {
      sprite = null;
    }
    return sprite;
  }

}
