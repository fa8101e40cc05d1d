/**
 * Key and pointer state of the current frame. Events arrive from the canvas between frames and are
 * kept until update() hands them to the next frame, so a quick press is not lost.
 */
public final class Input {

  /**
   * Key codes must be 0..31; a larger code is out of range for every array below.
   */
  private static final int KEYS = 32;
  private static final boolean[] down = new boolean[KEYS];
  private static final boolean[] held = new boolean[KEYS];
  private static final boolean[] pressed = new boolean[KEYS];
  private static final boolean[] pendingPress = new boolean[KEYS];
  private static final int[] downTime = new int[KEYS];
  /** A held key repeats after this many ms, then every frame. */
  private static final int REPEAT_DELAY = 300;

  private static boolean pointerDown, pointerPressed, pointerDragged, pointerReleased;
  private static boolean pendingPointerPress, pendingDrag, pendingRelease;
  private static int pointerX, pointerY, pressX, pressY;
  private static int nextX, nextY, nextPressX, nextPressY;

  /**
   * pendingPress stays set until update(), even when the key is released first, so a tap between
   * two frames is still seen as pressed.
   */
  public static synchronized void keyPressed(int key) {
    down[key] = true;
    pendingPress[key] = true;
  }

  public static synchronized void keyReleased(int key) {
    down[key] = false;
  }

  public static synchronized void pointerPressed(int x, int y) {
    pendingPointerPress = true;
    pointerDown = true;
    nextPressX = nextX = x;
    nextPressY = nextY = y;
  }

  public static synchronized void pointerDragged(int x, int y) {
    pendingDrag = true;
    nextX = x;
    nextY = y;
  }

  public static synchronized void pointerReleased(int x, int y) {
    pendingRelease = true;
    pointerDown = false;
    nextX = x;
    nextY = y;
  }

  /** Starts a frame: the events since the last call become this frame's state. */
  public static synchronized void update() {
    for (int k = 0; k < KEYS; k++) {
      pressed[k] = pendingPress[k];
      // A fresh press restarts the hold time at 0. A key down without a new press adds one frame,
      // so the repeat starts once REPEAT_DELAY ms have been held.
      downTime[k] = down[k] && !pendingPress[k] ? downTime[k] + AppConfig.frameTime : 0;
      // true on the press frame, then false until the delay has passed, then true every frame
      // while the key is down.
      held[k] = pendingPress[k] || down[k] && downTime[k] >= REPEAT_DELAY;
      pendingPress[k] = false;
    }
    pointerPressed = pendingPointerPress;
    pointerDragged = pendingDrag;
    pointerReleased = pendingRelease;
    // Each event is reported for exactly one frame.
    pendingPointerPress = pendingDrag = pendingRelease = false;
    pointerX = nextX;
    pointerY = nextY;
    pressX = nextPressX;
    pressY = nextPressY;
  }

  public static boolean isKeyDown(int key) {
    return held[key];
  }

  public static boolean isKeyPressed(int key) {
    return pressed[key];
  }

  /**
   * Clears the key only for this frame; the next update() rebuilds both flags from the key state.
   */
  public static void consume(int key) {
    pressed[key] = false;
    held[key] = false;
  }

  public static boolean isPointerPressed() {
    return pointerPressed;
  }

  public static boolean isPointerHeld() {
    // Includes the press flag, so a press already released before this frame still counts as held
    // for one frame.
    return pointerDown || pointerPressed;
  }

  public static boolean isPointerDragged() {
    return pointerDragged;
  }

  public static boolean isPointerReleased() {
    return pointerReleased;
  }

  public static int getPointerX() {
    return pointerX;
  }

  public static int getPointerY() {
    return pointerY;
  }

  public static int getPressX() {
    return pressX;
  }

  public static int getPressY() {
    return pressY;
  }
}
