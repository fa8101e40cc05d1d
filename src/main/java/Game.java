import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game: board, view, top bar, the turn and the stack of screens; starts each turn and lays the
 * chosen move.
 */
public final class Game {

  private static final Vector stack = new Vector();
  private static Display display;
  private static TerritoryView view;
  private static Hud hud;
  private static Layout layout;
  private static PlayerController playerController;

  /** Builds a new game whose deck is shuffled by seed and starts the first turn. */
  public static void start(int seed) {
    // Clears screens left from an earlier game.
    stack.removeAllElements();
    layout = new Layout();
    display = new Display(seed);
    hud = new Hud();
    view = new TerritoryView(display);
    playerController = new PlayerController(display, view, hud);
    view.show();
    startTurn();
  }

  public static Display getDisplay() {
    return display;
  }

  public static TerritoryView getTerritoryView() {
    return view;
  }

  public static Hud getHud() {
    return hud;
  }

  public static Layout getLayout() {
    return layout;
  }

  public static PlayerController getPlayerController() {
    return playerController;
  }

  public static void push(Screen screen) {
    stack.addElement(screen);
    screen.load();
  }

  static void pop(Screen screen) {
    stack.removeElement(screen);
  }

  static Screen getTop() {
    return stack.isEmpty() ? null : (Screen) stack.lastElement();
  }

  /** Leaves the board for the alerts list. */
  public static void goBack() {
    Clock.switchTo(Clock.ALERTS);
  }

  /** Slot choosing on: the board shows the free slots of the card at the chosen place. */
  public static void enterListMode() {
    view.show();
    Place place = ((ListScreen) getTop()).getCurrent();
    if (Settings.getDifficulty() > 0
        && TargetFinder.find(display.getFocusCard(), place, false, true).length == 0) {
      showAlerts(new boolean[] {false, true});
    }
  }

  /** Slot choosing off: no slot is offered or chosen on the board. */
  public static void exitListMode() {
    view.setHighlightIds(null);
    view.setSelectedId(-1);
  }

  /**
   * Lays the focus card at place with a follower on slot unless -1, scores, and starts the next
   * turn; auto is set for a computer player's move, which scores silently.
   */
  public static void confirmSelection(Place place, int slot, boolean auto) {
    Character player = display.getHighlight();
    // The score is read before lay so gained points can be detected. A computer move plays no
    // sound.
    int score = player.score;
    view.setFlags(display.lay(place, slot));
    view.clearSelection();
    if (player.score > score && !auto) {
      Sound.play(14);
    }
    // The turn passes first, so startTurn draws for the next player.
    layout.next(display.getCount());
    startTurn();
  }

  private static void startTurn() {
    boolean drawn = display.drawCard(display.getHighlight());
    // Alerts run before the end check, so a misfit alert still shows on the last draw.
    showAlerts(new boolean[] {display.hadMisfit(), false});
    if (!drawn) {
      endGame();
      return;
    }
    hud.startTurn();
    // Count 0 gets the list screen; every other count is a computer player.
    if (layout.getCount() == 0) {
      view.enableHighlight();
      push(new ListScreen(layout));
    } else {
      push(new ComputerController(layout, display));
    }
  }

  private static void showAlerts(boolean[] conditions) {
    // Conditions are marked seen only once an alert has shown.
    if (AlertManager.showNextAlert(conditions)) {
      AlertManager.markAllSeen(conditions);
    }
  }

  private static void endGame() {
    // Final scoring runs first, so the dialog shows the final totals.
    display.finalScoring();
    view.setFlags(null);
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < display.getCount(); i++) {
      Character c = display.getCharacter(i);
      text.append(c.name).append(": ").append(c.score).append(' ');
    }
    Dialogs.show(new AlertDialog(Text.get(51), text.toString().trim(), 14));
    Clock.setSoftKeys(-1, -1);
  }

  /** Runs the top screen for one frame and moves the camera. */
  public static void update() {
    Screen top = getTop();
    if (top != null) {
      // Only interactive screens set soft keys; others leave the last labels.
      if (top.interactive) {
        top.updateSoftKeys();
      }
      top.handleInput();
    }
    view.update();
  }

  public static void paint(Graphics g) {
    view.draw(g);
    Screen top = getTop();
    if (top != null) {
      // The camera moves during paint, after the board is drawn.
      top.updateCamera();
    }
    hud.paint(g, view);
  }
}
