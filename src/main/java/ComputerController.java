import java.util.Vector;

/**
 * A computer player's turn: scores every place, fitting rotation and free slot (or none) with
 * MoveScorer and plays the best through the same animations and confirm as the human, one step a
 * time once the camera has settled.
 */
public final class ComputerController extends Screen implements Controller {

  private final TerritoryView view = Game.getTerritoryView();
  private final Display display;
  private final Character owner;
  private MoveScorer chosen;
  private Place place;
  private int slot = -1;
  private int step = 0;

  public ComputerController(Layout layout, Display display) {
    super(layout, true);
    this.display = display;
    owner = display.getHighlight();
  }

  public final void handleInput() {
    move();
  }

  protected final void updateSoftKeys() {
    Clock.setSoftKeys(-1, -1);
  }

  /** Runs the next step of the turn: fly the card in, then the follower, then confirm. */
  public final void move() {
    // Each step waits until the pan distance is 16 or less.
    if (view.getPanDistance() > 16) {
      return;
    }
    Card card = display.getFocusCard();
    // Step 0 runs findTarget, which sets chosen before its rotation is read.
    if (step == 0) {
      place = findTarget(display.getPlaces(), null);
      Game.push(new PlaceTransition(card, place, chosen.getRotation()));
    } else if (step == 1) {
      // -1 means no follower; the camera moves only when a slot was chosen.
      slot = nextStep(card, null, -1);
      if (slot != -1) {
        view.setHighlightIds(new int[] {slot});
        Game.push(new CameraMoveTask(card, -1, slot, place));
      }
    } else {
      Game.confirmSelection(place, slot, true);
      close();
    }
    step++;
  }

  /** The place of the best-scoring move. */
  public final Place findTarget(Vector places, Place current) {
    Card card = display.getFocusCard();
    int best = Integer.MIN_VALUE;
    for (int i = 0; i < places.size(); i++) {
      Place p = (Place) places.elementAt(i);
      int first = p.computeRotation(owner, true);
      int rotation = first;
      // Relies on computeRotation(owner, false) cycling back to first. Each fitting rotation is
      // tried once.
      do {
        // card.rotation is left at the last rotation tried; PlaceTransition gets chosen's
        // rotation.
        card.rotation = rotation;
        // At difficulty 0, only the move without a follower is tried.
        int[] slots = Settings.getDifficulty() == 0 ? new int[0] : TargetFinder.find(card, p, false, true);
        // j == -1 stands for placing no follower.
        for (int j = -1; j < slots.length; j++) {
          int s = j == -1 ? -1 : slots[j];
          MoveScorer scorer = new MoveScorer(owner, rotation, i, s);
          Vector stats = display.getStats(card, p, s);
          for (int k = 0; k < stats.size(); k++) {
            Stats feature = (Stats) stats.elementAt(k);
            // 0: a feature this move completes, 2: the one the new follower stands on, 1: others.
            scorer.addTally(feature, feature.complete ? 0 : feature.contains(card, s) ? 2 : 1);
          }
          // Keeping the follower is worth the kind's base score, which breaks ties.
          int score = scorer.score() + (s == -1 ? MoveScorer.baseScore(owner) : 0);
          // Strict > keeps the first of equal scores.
          if (score > best) {
            best = score;
            chosen = scorer;
          }
        }
        rotation = p.computeRotation(owner, false);
      } while (rotation != first);
    }
    // If there is no place, chosen stays null and current is returned.
    return chosen == null ? current : (Place) places.elementAt(chosen.getPlaceIndex());
  }

  /** The slot of the chosen move, or index when nothing is chosen. */
  public final int nextStep(Card card, int[] list, int index) {
    return chosen == null ? index : chosen.getSlot();
  }
}
