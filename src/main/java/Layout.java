/**
 * The turn: which player moves now.
 */
public final class Layout {

  private int count;

  public final int getCount() {
    return count;
  }

  /** Passes the turn to the next of the given number of players. */
  public final void next(int players) {
    // players must be at least 1. The turn wraps after the last player: with 3 players, 2 goes to
    // 0.
    count = (count + 1) % players;
  }
}
