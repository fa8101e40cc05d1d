/*
 * Runs the game's frame loop on its own thread and draws the full-screen canvas. Each pass of run
 * calls frame, repaints, then sleeps out the rest of AppConfig.frameTime. frame updates Input and
 * the menus, then gives the frame to exactly one handler: an open dialog, the board, the alerts
 * list or the READING step. Key events are turned into Input indices by toKey, and pointer events
 * go to Input as they are. The state, the soft-key labels and the single instance are static and
 * shared with Game and AlertManager. A Clock must be built before switchTo or frame reach the
 * alerts.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas and the frame loop: feeds Input, runs the current state (the board, the alerts list or
 * reading an alert) each frame and paints the board, the menus and the soft-key bar.
 */
public final class Clock extends Canvas implements Runnable {

  public static final int BOARD = 8;
  public static final int ALERTS = 12;
  public static final int READING = 15;

  /** Milliseconds within the current second, 0..999. */
  public static int elapsed = 0;
  /**
   * Shared list style that AlertDialog passes to Menu.createFixed for every dialog it builds.
   */
  public static ListController menuStyle = new ListController();

  /**
   * Set by the constructor; switchTo and frame reach the alerts list only through it.
   */
  private static Clock instance;
  static int state = BOARD;
  private static int leftKey = -1, rightKey = -1;

  private final AlertManager alerts;
  /**
   * The loop keeps running only while this still holds its own thread, so stop ends it after the
   * current frame, and a later start makes a fresh thread.
   */
  private volatile Thread thread;

  public Clock() {
    setFullScreenMode(true);
    instance = this;
    alerts = new AlertManager();
    // Centres the alerts list: 240/2 = 120, 348/2 = 174.
    alerts.setPosition(AppConfig.screenWidth / 2, AppConfig.screenHeight / 2);
  }

  public final void start() {
    if (thread == null) {
      thread = new Thread(this);
      thread.start();
    }
  }

  public final void stop() {
    thread = null;
  }

  /** Label ids (Text list 0) of the left and right soft keys, -1 for none. */
  public static void setSoftKeys(int left, int right) {
    leftKey = left;
    rightKey = right;
  }

  public static void switchTo(int id) {
    // onHide runs before state changes, so leaving ALERTS always closes the list, even when
    // re-entering ALERTS.
    if (state == ALERTS) {
      instance.alerts.onHide();
    }
    state = id;
    if (id == ALERTS) {
      instance.alerts.onShow();
    } else if (id == READING) {
      int index = AlertManager.getPendingIndex();
      Dialogs.show(new AlertDialog(Text.getList(2)[index], Text.get(50), 13));
      AlertManager.markSeenAt(index);
    }
  }

  public final void run() {
    long last = System.currentTimeMillis();
    while (thread == Thread.currentThread()) {
      long now = System.currentTimeMillis();
      // dt includes the previous sleep, so frame sees real wall time, not frameTime.
      frame((int) (now - last));
      last = now;
      repaint();
      serviceRepaints();
      long spent = System.currentTimeMillis() - now;
      try {
        // Sleeps what is left of the frame, never less than 1 ms; with frameTime 50, spent 12
        // gives 38, and spent 70 gives 1.
        Thread.sleep(Math.max(1, AppConfig.frameTime - spent));
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  /** One frame of the game: input, then the dialog or the current state. */
  public static void frame(int dt) {
    Input.update();
    // Wraps within one second; e.g. 980 + 50 gives 30.
    elapsed = (elapsed + dt) % 1000;
    Menu.updateAll(dt);
    // An open dialog takes the whole frame, so the board and the alerts list are not updated until
    // it closes.
    if (Dialogs.isShown()) {
      Dialogs.handleInput();
    } else if (state == BOARD) {
      Game.update();
    } else if (state == ALERTS) {
      instance.alerts.handleInput();
    } else if (state == READING) {
      switchTo(ALERTS);
    }
  }

  protected final void paint(Graphics g) {
    // Resets any clip left by earlier drawing to the full screen.
    g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
    Game.paint(g);
    Menu.paintAll(g);
    int h = GameServices.getBarHeight();
    // The bar is 24 px high, so it starts at y = 348 - 24 = 324.
    int y = AppConfig.screenHeight - h;
    g.setColor(0x202020);
    g.fillRect(0, y, AppConfig.screenWidth, h);
    String[] labels = Text.getList(0);
    TextFont font = GameServices.getInstance().mainFont;
    if (leftKey != -1) {
      font.drawString(g, labels[leftKey], 4, y + h / 2, Graphics.LEFT | Graphics.VCENTER);
    }
    if (rightKey != -1) {
      font.drawString(g, labels[rightKey], AppConfig.screenWidth - 4, y + h / 2, Graphics.RIGHT | Graphics.VCENTER);
    }
  }

  private int toKey(int keyCode) {
    // The raw codes -6 and -7 and the pound key are checked first, so getGameAction never maps
    // them to a direction or fire.
    if (keyCode == -6) {
      return 9;
    } else if (keyCode == -7) {
      return 10;
    } else if (keyCode == KEY_POUND) {
      return 23;
    }
    try {
      switch (getGameAction(keyCode)) {
        case LEFT:
          return 0;
        case RIGHT:
          return 1;
        case UP:
          return 2;
        case DOWN:
          return 3;
        case FIRE:
          return 4;
        default:
          return -1;
      }
    } catch (IllegalArgumentException e) {
      return -1;
    }
  }

  protected final void keyPressed(int keyCode) {
    int key = toKey(keyCode);
    if (key != -1) {
      Input.keyPressed(key);
    }
  }

  protected final void keyReleased(int keyCode) {
    int key = toKey(keyCode);
    if (key != -1) {
      Input.keyReleased(key);
    }
  }

  protected final void pointerPressed(int x, int y) {
    Input.pointerPressed(x, y);
  }

  protected final void pointerDragged(int x, int y) {
    Input.pointerDragged(x, y);
  }

  protected final void pointerReleased(int x, int y) {
    Input.pointerReleased(x, y);
  }
}
