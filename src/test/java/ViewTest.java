/*
 * Tests how the territory view behaves, through the game's screen stack and painted pixels.
 * Pressing 4 with nothing targeted switches between the overview and the list. setZoomIndex keeps
 * zoom within 0..maxZoomIndex. Sprite mode paints the start card, and a table that cannot load
 * falls back to a plain background. useTiles and the table mode are static and outlive a test, so
 * restore resets them after each one.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** The overview, zooming, the sprite mode and the table. */
public class ViewTest extends GameTestBase {

    @After
    public void restore() {
        // Without these resets, a test that turns tiles off or picks a table would change what
        // later tests paint.
        TerritoryView.useTiles = true;
        TerritoryView.setTableMode(0);
    }

    @Test
    public void fireWithNoPlaceTargetedOpensTheOverviewAndReturnsAtTheZoomBefore() {
        int zoom = TerritoryView.getZoomIndex();
        press(4);
        assertTrue(Game.getTop() instanceof OverviewScreen);
        // The overview is shown at a smaller zoom index than the list was.
        assertTrue(TerritoryView.getZoomIndex() < zoom);
        press(4);
        assertTrue(Game.getTop() instanceof ListScreen);
        assertEquals(zoom, TerritoryView.getZoomIndex());
        assertNull(listScreen().getCurrent());
    }

    @Test
    public void setZoomIndexClampsAndReportsNoChange() {
        TerritoryView view = Game.getTerritoryView();
        assertTrue(view.setZoomIndex(99));
        assertEquals(TerritoryView.maxZoomIndex, TerritoryView.getZoomIndex());
        // 99 was clamped to maxZoomIndex, so asking for maxZoomIndex + 1 clamps to the same value
        // and reports no change.
        assertFalse(view.setZoomIndex(TerritoryView.maxZoomIndex + 1));
        assertTrue(view.setZoomIndex(-3));
        assertEquals(0, TerritoryView.getZoomIndex());
    }

    @Test
    public void spriteModePaintsTheStartCardAtTheSameCell() {
        TerritoryView.useTiles = false;
        startGame(1);
        TerritoryView view = Game.getTerritoryView();
        // Sampling at cardPadding + 4 past the cell's origin lands inside the card.
        int corner = TerritoryView.cardPadding + 4;
        GameTest.assertColor(GameTest.startCardColor(),
                pixel(paint(), view.cellToScreenX(0) + corner, view.cellToScreenY(0) + corner));
    }

    @Test
    public void aTableThatCannotLoadGivesThePlainBackground() {
        TerritoryView.setTableMode(7);
        // The expected pixel is the plain background colour, not a table image.
        assertEquals(0x31251D, pixel(paint(), 5, 100));
        // Set before the view is built, as the MIDlet does: the load fails while the zoom applies.
        Game.getTerritoryView().unload();
        TerritoryView.setTableMode(6);
        startGame(1);
        assertEquals(0x31251D, pixel(paint(), 5, 100));
    }
}
