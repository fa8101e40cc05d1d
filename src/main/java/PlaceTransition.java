import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Carries the focus card from one place to another (or onto its first place) and turns it; the card
 * is hidden from the board while it moves, and the camera follows it while Hud.dirty is set.
 */
public final class PlaceTransition extends Animation {
  private final TerritoryView mapView = Game.getTerritoryView();
  private final Card card;
  private final Place from, to;
  private final int rotation;

  public PlaceTransition(Card card, Place to, int rotation) {
    // from equals to, so the card only turns on its place.
    this(card, to, to, rotation);
  }

  public PlaceTransition(Card card, Place from, Place to, int rotation) {
    super(Game.getLayout(), 0L);
    setDuration(Durations.SHORT);
    this.card = card;
    this.from = from;
    this.to = to;
    this.rotation = rotation;
  }

  public final void load() {
    // The card stays hidden from the board while it moves and is drawn here instead; finish()
    // shows it again.
    from.setShown(false);
    card.hidden = true;
    card.rotation = rotation;
    // The card already holds its target cell while it moves.
    card.setCell(to.column, to.row);
    Hud.dirty = true;
    mapView.setSelectedPlace(to, layout.getCount());
  }

  protected final void updateCamera() {
    if (Hud.dirty) {
      mapView.focusOn(to);
    }
    // high is used as the progress passed to the interpolation between the two cells.
    int t = (int) high;
    int x = mapView.interpolateX(from.column, to.column, t) + TerritoryView.cardPadding;
    int y = mapView.interpolateY(from.row, to.row, t) + TerritoryView.cardPadding;
    Image img = TerritoryView.getCardSprite(card.getSpriteIndex()).getImage();
    mapView.graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), card.getRotation(), x, y,
        Graphics.LEFT | Graphics.TOP);
  }

  public final void finish() {
    // The card and the place are shown again before the base finish runs.
    card.hidden = false;
    to.setShown(true);
    super.finish();
  }
}
