import javax.microedition.lcdui.Graphics;

/**
 * The whole board: zooms out until every card and place is in view; the player scrolls with the
 * held direction keys or a drag; fire or back returns at the zoom the board had, unless keepZoom.
 */
public final class OverviewScreen extends Screen {

  private final TerritoryView view = Game.getTerritoryView();
  private final Display display;
  private final boolean keepZoom;
  private int savedZoom;

  public OverviewScreen(Display display, boolean keepZoom) {
    super(Game.getLayout(), true);
    this.display = display;
    this.keepZoom = keepZoom;
  }

  public final void load() {
    savedZoom = TerritoryView.getZoomIndex();
    // The span of cards plus a spare cell on each side: minX 0 and maxX 2 give 5 columns.
    int columns = display.maxX - display.minX + 3;
    int rows = display.maxY - display.minY + 3;
    int room = view.height - GameServices.getMenuHeight() - GameServices.getBarHeight();
    // The search starts one step below the current zoom, so the overview is always zoomed out. It
    // stops at 0 even when the board still does not fit.
    int zoom = savedZoom - 1;
    while (zoom > 0 && (cellSize(zoom) * columns > view.width || cellSize(zoom) * rows > room)) {
      zoom--;
    }
    view.setZoomIndex(zoom);
    // Coordinates are in 1/1024 cell units. (min + max + 1) / 2 is the middle of the span: min 0
    // and max 2 give 1536, that is 1.5 cells.
    view.centerOn(((display.minX + display.maxX + 1) << 10) / 2, ((display.minY + display.maxY + 1) << 10) / 2);
  }

  private static int cellSize(int zoom) {
    // Example: tile 64, level 50 and zoomPercent 100 give 64 * 50 * 100 / 10000 = 32 pixels.
    return TerritoryView.getTileSize() * TerritoryView.getZoomLevel(zoom) * TerritoryView.zoomPercent / 10000;
  }

  public final void handleInput() {
    if (Input.isKeyPressed(4) || Input.isKeyPressed(9) || Input.isKeyPressed(10)) {
      Input.consume(4);
      Input.consume(9);
      // savedZoom was read in load(), before the overview zoomed out.
      if (!keepZoom) {
        view.setZoomIndex(savedZoom);
      }
      close();
      return;
    }
    Game.getPlayerController().move();
  }

  protected final void updateSoftKeys() {
    Clock.setSoftKeys(0, 1);
  }

  /** A bar under the top bar shows the zoom between the smallest and largest. */
  protected final void updateCamera() {
    Graphics g = view.graphics;
    int y = GameServices.getMenuHeight() + 2;
    g.setColor(0x000000);
    g.fillRect(20, y, 200, 4);
    g.setColor(0xFFFFFF);
    // The filled part grows with the zoom span: half of the maximum span fills 100 of the 200
    // pixels.
    g.fillRect(20, y, 200 * TerritoryView.getZoomSpan() / TerritoryView.getMaxZoomSpan(), 4);
  }
}
