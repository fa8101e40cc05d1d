/*
 * Plays the opening turn of a game through keys, taps and drags, checking the model (Display,
 * Place, Card) against what TerritoryView shows. Tests that need a movable place keep calling
 * startGame with the next seed until one appears. Colours are compared per channel with a
 * tolerance against the first card sprite's centre pixel.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The board from the start: the first frame, choosing a place, choosing a slot, confirming. */
public class GameTest extends GameTestBase {

    /** The colour of card type 0's placeholder art. */
    static int startCardColor() {
        // Samples the centre pixel of the first sprite's image and drops alpha, so only RGB is
        // compared.
        Image art = SpriteImage.load("/cards.xpak")[0].getImage();
        int[] rgb = new int[1];
        art.getRGB(rgb, 0, 1, art.getWidth() / 2, art.getHeight() / 2, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static void assertColor(int expected, int actual) {
        // Each 8-bit channel is compared on its own within 17, so small shifts from scaling or
        // blending pass; the message shows the actual colour in hex.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 255, (actual >> shift) & 255, 17);
        }
    }

    @Test
    public void firstFramePaintsTheStartCardAtItsCell() {
        assertTrue(TerritoryView.useTiles);
        frames(40);
        TerritoryView view = Game.getTerritoryView();
        int[] pixels = paint();
        // A corner of the card, clear of the turn's label at the centre.
        int corner = TerritoryView.cardPadding + 4;
        // The sample lies cardPadding + 4 pixels in from the top-left corner of cell (0,0) on
        // screen.
        assertColor(startCardColor(), pixel(pixels, view.cellToScreenX(0) + corner, view.cellToScreenY(0) + corner));
        assertTrue(listScreen().getCurrent() == null);
    }

    @Test
    public void directionKeysCarryTheCardToAFittingPlaceAndTurnItThere() {
        Place place = null;
        // Seeds are tried from 1 upwards until the first press of key 1 selects a movable place.
        for (int seed = 1; place == null || !place.isMovable(); seed++) {
            startGame(seed);
            press(1);
            place = listScreen().getCurrent();
        }
        Display d = Game.getDisplay();
        Card card = d.getFocusCard();
        assertTrue(d.getPlaces().contains(place));
        assertTrue(place.isShown());
        assertFalse(card.hidden);
        assertEquals(place.column, card.column);
        int first = place.getRotation();
        assertEquals(first, card.rotation);
        // Key 23 turns the card at its place; both the place's rotation and the focus card's
        // rotation must change together.
        press(23);
        assertTrue(place.getRotation() != first);
        assertEquals(place.getRotation(), card.rotation);
    }

    @Test
    public void aTapTargetsAPlaceAndASecondTapTurnsTheCardThere() {
        Place movable = null;
        // Searches seeds for a game whose place list holds a movable place and keeps the first
        // such place.
        for (int seed = 1; movable == null; seed++) {
            startGame(seed);
            Vector places = Game.getDisplay().getPlaces();
            for (int i = 0; i < places.size() && movable == null; i++) {
                Place p = (Place) places.elementAt(i);
                movable = p.isMovable() ? p : null;
            }
        }
        TerritoryView view = Game.getTerritoryView();
        tap(view.cellCenterX(movable.column), view.cellCenterY(movable.row));
        assertSame(movable, listScreen().getCurrent());
        int first = movable.getRotation();
        tap(view.cellCenterX(movable.column), view.cellCenterY(movable.row));
        assertTrue(movable.getRotation() != first);
        assertEquals(movable.getRotation(), Game.getDisplay().getFocusCard().rotation);
        // Moved away by a key, a tap on it again only brings the card back, at its first rotation.
        for (int k = 0; listScreen().getCurrent() == movable; k++) {
            press(k);
        }
        tap(view.cellCenterX(movable.column), view.cellCenterY(movable.row));
        assertSame(movable, listScreen().getCurrent());
        assertEquals(first, movable.getRotation());
    }

    @Test
    public void eachDirectionMovesToTheNearestPlaceThereOrStays() {
        TerritoryView view = Game.getTerritoryView();
        Vector places = Game.getDisplay().getPlaces();
        press(1);
        // Judged by the checks below, keys 0 to 3 move left, right, up and down; each is pressed
        // at most once per place, so a walk ends when the key finds nothing ahead.
        int[] keys = {0, 1, 2, 3};
        for (int k = 0; k < keys.length; k++) {
            for (int step = 0; step < places.size(); step++) {
                Place from = listScreen().getCurrent();
                int fx = view.cellCenterX(from.column), fy = view.cellCenterY(from.row);
                press(keys[k]);
                Place to = listScreen().getCurrent();
                int tx = view.cellCenterX(to.column), ty = view.cellCenterY(to.row);
                boolean moved = to != from;
                boolean ahead = k == 0 ? tx < fx : k == 1 ? tx > fx : k == 2 ? ty < fy : ty > fy;
                assertTrue("key " + k, !moved || ahead);
                // No other place in that direction may be nearer, by Manhattan distance of cell
                // centres: from (100,100) a move left to (60,100) costs 40, so (80,120), also 40,
                // passes, while (80,100), at 20, would fail.
                for (int i = 0; i < places.size() && moved; i++) {
                    Place p = (Place) places.elementAt(i);
                    int px = view.cellCenterX(p.column), py = view.cellCenterY(p.row);
                    boolean there = k == 0 ? px < fx : k == 1 ? px > fx : k == 2 ? py < fy : py > fy;
                    assertFalse("nearer " + k, p != from && there
                            && Math.abs(px - fx) + Math.abs(py - fy) < Math.abs(tx - fx) + Math.abs(ty - fy));
                }
                if (!moved) {
                    break;
                }
            }
        }
    }

    @Test
    public void aSlotSearchWithNothingAboveOrBelowFallsBackToTheFirstFreeSlot() {
        // A straight road's one slot sits at the card's centre, level with the search's start.
        startWithCard(3);
        Card card = Game.getDisplay().getFocusCard();
        // Keys 1, 4 and 2 select the first place, confirm it and search upwards for a slot; with
        // none above or below, the selection falls back to slot 0, the first free one.
        press(1);
        press(4);
        press(2);
        frames(10);
        assertTrue(card.selected);
        press(4);
        assertEquals(0, card.followerSlot);
    }

    @Test
    public void aKeyWithNoSlotListKeepsTheStep() {
        // Only Input.update runs, with no frames, so nextStep sees the key down but gets no slot
        // list and must return the step passed in, -1.
        Input.keyPressed(2);
        Input.update();
        assertEquals(-1, Game.getPlayerController().nextStep(Game.getDisplay().getFocusCard(), null, -1));
    }

    @Test
    public void aDragOffEveryPlaceScrollsTheBoard() {
        TerritoryView view = Game.getTerritoryView();
        // The point (20,300) is off every place, so the drag scrolls the board, whose x origin
        // must follow the 30-pixel drag within 2 pixels.
        int x = 20, y = 300;
        assertNull(view.getPlaceAt(x, y));
        int before = view.cellToScreenX(0);
        Input.pointerPressed(x, y);
        frames(1);
        Input.pointerDragged(x + 30, y);
        frames(1);
        Input.pointerReleased(x + 30, y);
        frames(1);
        assertFalse(Hud.dirty);
        assertEquals(before + 30, view.cellToScreenX(0), 2);
    }

    @Test
    public void aChosenSlotIsLaidWithTheCardAndTheTurnPasses() {
        Display d = Game.getDisplay();
        Card card = d.getFocusCard();
        Character me = d.getCharacter(0);
        press(1);
        Place place = listScreen().getCurrent();
        press(4);
        press(2);
        // The last confirm is followed by a single frame, so the state is read right after the
        // lay, with ComputerController on top and its turn not yet played.
        Input.keyPressed(4);
        Input.keyReleased(4);
        frames(1);
        assertSame(card, d.findCard(place.column, place.row));
        assertTrue(card.visible);
        assertTrue(card.followerSlot >= 0);
        // Seven followers at the start, less one if a follower was put on the card.
        assertEquals(card.follower == null ? 7 : 6, me.followers);
        assertEquals(1, Game.getLayout().getCount());
        assertTrue(Game.getTop() instanceof ComputerController);
        assertEquals(0, card.outline);
    }

    @Test
    public void backFromSlotChoosingAndDifficultyZeroLeaveNoFollower() {
        // With difficulty 0, slot choosing starts no camera move; key 10 backs out and the two
        // confirms lay the card with followerSlot -1 and all seven followers kept.
        Settings.difficulty = 0;
        Card card = Game.getDisplay().getFocusCard();
        press(1);
        press(4);
        press(2);
        assertFalse(Game.getTop() instanceof CameraMoveTask);
        press(10);
        press(4);
        press(4);
        assertEquals(-1, card.followerSlot);
        assertEquals(7, Game.getDisplay().getCharacter(0).followers);
    }
}
