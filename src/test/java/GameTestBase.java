import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;

/** Starts the game on a headless MIDP device and drives it frame by frame through Input. */
public abstract class GameTestBase {

    static Clock clock;

    @BeforeClass
    public static void device() {
        // Starts the emulated device once per class, before any game is started.
        org.microemu.app.Headless.main(new String[0]);
    }

    @Before
    public void startGame() {
        startGame(1);
    }

    static void startGame(int seed) {
        // Confirms away any dialog left by an earlier test, one frame per press, before the new
        // game starts.
        while (Dialogs.isShown()) {
            Input.keyPressed(4);
            Input.keyReleased(4);
            Clock.frame(AppConfig.frameTime);
        }
        // Marks every alert seen so no alert dialog interrupts a test. Alert tests clear the flags
        // themselves.
        Settings.difficulty = 1;
        AlertManager.clearFlags();
        AlertManager.markAllSeen(new boolean[] {true, true});
        Game.start(seed);
        clock = new Clock();
        Clock.switchTo(Clock.BOARD);
        frames(1);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            Clock.frame(AppConfig.frameTime);
        }
    }

    /** Presses and releases a key between two frames, then runs until animations end. */
    static void press(int key) {
        // Press and release both land before the next frame, so the key counts as a short press.
        // The 20 frames let animations end.
        Input.keyPressed(key);
        Input.keyReleased(key);
        frames(20);
    }

    static void tap(int x, int y) {
        Input.pointerPressed(x, y);
        Input.pointerReleased(x, y);
        frames(20);
    }

    /** Paints a frame and returns its ARGB pixels. */
    static int[] paint() {
        Image img = Image.createImage(AppConfig.screenWidth, AppConfig.screenHeight);
        clock.paint(img.getGraphics());
        int[] pixels = new int[AppConfig.screenWidth * AppConfig.screenHeight];
        ImageUtil.getPixels(img, pixels);
        return pixels;
    }

    static int pixel(int[] pixels, int x, int y) {
        // Pixels are row-major, and alpha is dropped.
        return pixels[x + y * AppConfig.screenWidth] & 0xFFFFFF;
    }

    /** Starts games until the first drawn card is of the type. */
    static void startWithCard(int type) {
        // There is no upper bound, so this loops forever if no seed draws the type first.
        for (int seed = 1; ; seed++) {
            startGame(seed);
            if (Game.getDisplay().getFocusCard().getSpriteIndex() == type) {
                return;
            }
        }
    }

    static ListScreen listScreen() {
        return (ListScreen) Game.getTop();
    }
}
