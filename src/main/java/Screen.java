/**
 * A step of the game on Game's screen stack; the top one runs each frame.
 */
public abstract class Screen {

  protected final Layout layout;
  /** Whether the screen owns the soft keys while it is on top. */
  public final boolean interactive;

  protected Screen(Layout layout, boolean interactive) {
    this.layout = layout;
    this.interactive = interactive;
  }

  /** Runs when the screen is pushed. */
  public void load() {
  }

  public abstract void handleInput();

  protected void updateSoftKeys() {
  }

  /** Draws over the board each frame while the screen is on top. */
  protected void updateCamera() {
  }

  public void onExit() {
  }

  public final void close() {
    // The screen is popped before onExit runs, so onExit sees the stack without it.
    Game.pop(this);
    onExit();
  }
}
