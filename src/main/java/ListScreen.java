/*
 * Screen with two states: first the user picks a place, then picks a target within it. In the
 * place state, input moves the selection between the places from the display, and each move pushes
 * a PlaceTransition. Confirming switches to the target state, where the candidate ids for the
 * focused card are highlighted and a cursor steps through them. Each cursor change pushes a
 * CameraMoveTask. Confirming in the target state passes the place and cursor to
 * Game.confirmSelection and closes the screen. applyState keeps the view, the HUD and Game's list
 * mode in step with the current state.
 */
import java.util.Vector;

public final class ListScreen extends Screen {

  private static final int STATE_PLACE = 0;
  private static final int STATE_TARGET = 1;

  private final TerritoryView view;
  private Card card;
  private int state;
  /**
   * Candidate places from the display, passed to the controller to choose the next place.
   */
  private Vector places;
  private Place current = null;
  /**
   * Ids that can be targeted in the current place; empty at difficulty 0.
   */
  private int[] selection;
  /**
   * Index into the target choice, or -1 when no target is chosen.
   */
  private int cursor;

  public ListScreen(Layout layout) {
    super(layout, true);
    view = Game.getTerritoryView();
    state = STATE_PLACE;
  }

  public final void load() {
    final Display source = Game.getDisplay();
    card = source.getFocusCard();
    places = source.getPlaces();
    // Reapplies the stored state, so a reload keeps the state the screen was last in.
    applyState(state);
  }

  public final void onExit() {
    Game.exitListMode();
  }

  private void applyState(int state) {
    // Hiding first resets the view before either state sets it up again.
    view.hide();
    if (state == STATE_PLACE) {
      view.show();
      if (current != null) {
        view.focusOn(current);
        view.setSelectedPlace(current, Settings.getViewMode());
      } else {
        // No place selected.
        Game.getHud().setActive(false);
      }
      Game.exitListMode();
    } else {
      if (Settings.getDifficulty() == 0) {
        selection = new int[0];
      } else {
        selection = TargetFinder.find(card,
            current, false, true);
      }
      view.setHighlightIds(selection);
      view.focusOn(current);
      view.setSelectedPlace(current, Settings.getViewMode());
      // Each entry into the target state starts with no target chosen.
      cursor = -1;
      view.setSelectedId(cursor);
      Game.enterListMode();
    }
    Game.getHud().setState(state);
    this.state = state;
  }

  public final void handleInput() {
    PlayerController controller = Game.getPlayerController();

    if (state == STATE_PLACE) {
      boolean changed = false;
      boolean refreshPressed = Input.isKeyPressed(23);
      // The checks are an else-if chain, so each frame runs at most one of these actions.
      if (Input.isKeyPressed(10)) {
        Game.goBack();
      } else if (isNoneSelected() && (Input.isKeyPressed(4) || Input.isKeyPressed(9))) {
        Game.push(
            new OverviewScreen(Game.getDisplay(), false));
      } else if (current != null && (Input.isKeyPressed(4) || Input.isKeyPressed(9))) {
        Sound.play(12);
        applyState(STATE_TARGET);
      } else if (current != null && refreshPressed) {
        current.setRefreshNeeded(true);
      } else {
        // Returning current means no move. Any other result must be non-null, because
        // computeRotation is then called on it.
        Place next = controller.findTarget(places, current);
        // A different place was chosen. Its rotation is computed with true here, but with false
        // when the same place is only refreshed below.
        if (next != current) {
          changed = true;
          if (current == null) {
            Sound.play(11);
          }
          int nextRotation = next.computeRotation(card.getOwner(), true);
          if (current == null) {
            // With no previous place, the transition is built without a starting place.
            Game.push(new PlaceTransition(
                card,
                next,
                nextRotation));
          } else {
            Game.push(new PlaceTransition(
                card,
                current,
                next,
                nextRotation));
          }
          current = next;
        }
      }
      // A refresh runs only on a frame with no move, and only for a place that is shown. It pushes
      // a transition from the place to itself.
      if (!changed && current != null && current.isRefreshNeeded()) {
        current.setRefreshNeeded(false);
        if (current.isShown()) {
          int rotation = current.computeRotation(card.getOwner(), false);
          Game.push(new PlaceTransition(
              card, current, current, rotation));
        }
      }
    } else {
      if (Input.isKeyPressed(10)) {
        applyState(STATE_PLACE);
        return;
      }
      boolean confirmed = current != null && (Input.isKeyPressed(4) || Input.isKeyPressed(9));
      if (confirmed) {
        // The cursor may still be -1, in which case no target was chosen. The sound plays only
        // when a target was chosen.
        Game.confirmSelection(current, cursor, false);
        if (cursor != -1) {
          Sound.play(13);
        }
        close();
        return;
      }
      // When there are candidates, input moves the cursor. Without candidates, input goes to the
      // controller's move instead.
      if (selection.length > 0) {
        setCursor(controller.nextStep(card, selection, cursor));
        return;
      }
      controller.move();
    }
  }

  public final void setCursor(int target) {
    // A CameraMoveTask is pushed only on a real change, and it gets both the old and the new cursor.
    if (target != cursor) {
      Game.push(
          new CameraMoveTask(card, cursor, target, current));
      cursor = target;
    }
  }

  protected final void updateSoftKeys() {
    if (state == STATE_PLACE) {
      // In the place state, the first soft key depends on whether a place is selected.
      int selectedAction = -1;
      if (current != null) {
        selectedAction = 0;
      } else if (isNoneSelected()) {
        selectedAction = 8;
      }
      Clock.setSoftKeys(selectedAction,
          2);
    } else {
      Clock.setSoftKeys(0, 3);
    }
  }

  private boolean isNoneSelected() {
    return current == null;
  }

  public final Place getCurrent() {
    return current;
  }

}
