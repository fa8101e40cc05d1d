/*
 * Builds a fresh Display(7) before each test and plays cards straight through the model, with no
 * screen or input. draw brings a card of a chosen type to the top of the deck and draws it, and
 * turn repeats computeRotation until the wanted rotation comes up. lay sets that rotation and lays
 * the card with a follower slot, or -1 for none. Tests then read places, scores, follower counts,
 * feature Stats and the flags lay returns.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Before;
import org.junit.Test;

/** Rules of the board model: fitting, places, turning, scoring, follower slots, misfits. */
public class ModelTest {
    // Card types (lines of cards.txt).
    static final int CLOISTER = 1, ROAD_CLOISTER = 2, ROAD = 3, CURVE = 4, CROSS = 5, CAP = 6, CITY2 = 9;
    Display d;
    Character me, cpu;

    @Before
    public void setUp() {
        d = new Display(7);
        me = d.getCharacter(0);
        cpu = d.getCharacter(1);
    }

    /** Moves a card of the type to the top of the deck and draws it. */
    Card draw(int type, Character who) {
        // The first card of the type is moved to the front; if none is left, drawCard takes the
        // top card and the type check fails.
        for (int i = 0; i < d.deck.size(); i++) {
            Card c = (Card) d.deck.elementAt(i);
            if (c.getSpriteIndex() == type) {
                d.deck.removeElementAt(i);
                d.deck.insertElementAt(c, 0);
                break;
            }
        }
        assertTrue(d.drawCard(who));
        assertEquals(type, d.getFocusCard().getSpriteIndex());
        return d.getFocusCard();
    }

    /** Lays a card of the type at (col, row) turned r (which must fit), follower on slot. */
    boolean[] lay(int type, Character who, int col, int row, int r, int slot) {
        Card c = draw(type, who);
        Place p = turn(col, row, r);
        // The card takes the place's rotation before it is laid.
        c.rotation = r;
        return d.lay(p, slot);
    }

    Place turn(int col, int row, int r) {
        Place p = d.findPlace(col, row);
        assertNotNull("no place " + col + "," + row, p);
        // A true call starts at the first fitting rotation and each false call steps to the next
        // one, wrapping; four steps cover all rotations, so a rotation that never comes up fails
        // the check.
        p.computeRotation(null, true);
        for (int i = 0; i < 4 && p.getRotation() != r; i++) {
            p.computeRotation(null, false);
        }
        assertEquals("rotation " + r + " does not fit", r, p.getRotation());
        return p;
    }

    void assertPlaces(int[] cells) {
        Vector v = d.getPlaces();
        // cells holds column,row pairs, and the place count must equal the pair count, so any
        // extra place, or one listed twice, fails.
        assertEquals(cells.length / 2, v.size());
        for (int i = 0; i < cells.length; i += 2) {
            assertNotNull(cells[i] + "," + cells[i + 1], d.findPlace(cells[i], cells[i + 1]));
        }
    }

    @Test
    public void turnedEdgesAndSlots() {
        Card c = draw(ROAD, me);
        assertFalse(c.visible);
        assertSame(me, c.getOwner());
        // getEdge and getSlotMask read through the rotation: with rotation 1 this road has R on
        // edge 0 and F on edge 1.
        c.rotation = 1;
        assertEquals('R', c.getEdge(0));
        assertEquals('F', c.getEdge(1));
        assertEquals(5, c.getSlotMask(0));
        Card cap = d.getCard(0);
        cap.rotation = 1;
        Marker m = cap.getSlotView(0).getMarker();
        assertEquals(85, m.getX());
        assertEquals(50, m.getY());
        assertNull(m.getOwner());
        assertEquals(1, cap.getSlotView(1).getImageIndex());
        cap.rotation = 0;
    }

    @Test
    public void fitting() {
        draw(ROAD, me);
        // right of the start: left edge must be R, only unturned or half turned
        Place p = d.findPlace(1, 0);
        assertTrue(p.isReachable() && p.isMovable());
        // At (1,0) only rotations 0 and 2 fit, so the first call gives 0 and later calls alternate
        // 2, 0.
        assertEquals(0, p.computeRotation(me, true));
        assertEquals(2, p.computeRotation(me, false));
        assertEquals(0, p.computeRotation(me, false));
        assertNull(d.findPlace(0, -1)); // the start's city needs a C below
        lay(ROAD, me, 1, 0, 0, -1);
        draw(CAP, cpu);
        p = d.findPlace(0, -1); // only with the city turned down
        // A place that fits this card in only one way is a target but is neither reachable nor
        // movable.
        assertFalse(p.isReachable() || p.isMovable());
        assertTrue(p.isTarget());
        assertEquals(2, p.computeRotation(cpu, true));
        assertNull(d.findPlace(2, 0)); // a cap has no road
    }

    @Test
    public void limitOrderAndWrap() {
        draw(CAP, me);
        Place p = d.findPlace(0, 1); // top must be F: rotations 1, 2, 3
        assertEquals(1, p.computeRotation(me, true));
        assertEquals(2, p.computeRotation(me, false));
        assertEquals(3, p.computeRotation(me, false));
        assertEquals(1, p.computeRotation(me, false));
        // getRotation keeps the last result, and a new true call starts again at the first fitting
        // rotation, 1.
        assertEquals(1, p.getRotation());
        assertEquals(1, p.computeRotation(me, true));
    }

    @Test
    public void placesAfterLaying() {
        lay(ROAD, me, 1, 0, 0, -1);
        lay(CLOISTER, cpu, 0, 1, 0, -1);
        assertEquals(2, d.getCardCount());
        // maxX and maxY are the largest column and row holding a card, 1 each here.
        assertEquals(1, d.maxX);
        assertEquals(1, d.maxY);
        draw(CLOISTER, me);
        // (1,1) touches two cards, listed once; road ends and the city side do not fit
        assertPlaces(new int[] {1, -1, 1, 1, 0, 2, -1, 1});
    }

    @Test
    public void roadCompletes() {
        lay(CROSS, me, 1, 0, 0, 2); // its left road joins the start's
        // Seven followers less the one just placed.
        assertEquals(6, me.followers);
        // lay returns null when no feature completes.
        assertNull(lay(ROAD, cpu, -1, 0, 0, -1));
        assertEquals(0, me.score);
        // The second cross closes the road at both ends: four cards give me 4 points, and the
        // follower comes back, clearing the card's slot and view.
        boolean[] f = lay(CROSS, cpu, -2, 0, 0, -1);
        assertEquals(4, me.score);
        assertEquals(0, cpu.score);
        assertEquals(7, me.followers);
        assertEquals(-1, d.findCard(1, 0).followerSlot);
        assertNull(d.findCard(1, 0).getView(true));
        // The flags hold one entry per card on the board plus one; entries 0 to 3, the start card
        // and the three cards laid after it, make up the road.
        assertEquals(d.getCardCount() + 1, f.length);
        assertTrue(f[0] && f[1] && f[2] && f[3]);
    }

    @Test
    public void cityCompletes() {
        // A cap turned 2 closes the start's city of two cards for 4 points, and the follower
        // returns.
        boolean[] f = lay(CAP, me, 0, -1, 2, 0);
        assertEquals(4, me.score);
        assertEquals(7, me.followers);
        assertTrue(f[0] && f[1]);
    }

    @Test
    public void cloisterCompletes() {
        // The cloister at (0,1) completes only when all eight cells around it hold cards; the
        // eighth, (1,2), gives 9 points, one for each card of the 3x3 block.
        lay(CLOISTER, me, 0, 1, 0, 0);
        lay(ROAD, cpu, -1, 0, 0, -1);
        lay(ROAD, cpu, 1, 0, 0, -1);
        lay(CLOISTER, cpu, -1, 1, 0, -1);
        lay(CLOISTER, cpu, 1, 1, 0, -1);
        lay(ROAD, cpu, -1, 2, 0, -1);
        lay(ROAD, cpu, 0, 2, 0, -1);
        assertEquals(0, me.score);
        assertEquals(6, me.followers);
        assertNotNull(lay(ROAD, cpu, 1, 2, 0, -1));
        assertEquals(9, me.score);
        assertEquals(7, me.followers);
        assertEquals(0, cpu.score);
    }

    @Test
    public void tieScoresBoth() {
        lay(CROSS, me, -1, 0, 0, 0); // right road of the cross ends the start's road
        assertNull(lay(CAP, cpu, 0, -1, 2, -1)); // a city with no follower scores nothing
        lay(ROAD_CLOISTER, cpu, 1, -1, 0, 1); // its road runs down to (1,0)
        Card c = draw(CURVE, me);
        Place p = turn(1, 0, 1);
        c.rotation = 1;
        // getStats previews the features of a card at a place without laying it; the one
        // containing slot 0 is the road.
        Vector v = d.getStats(c, p, -1);
        Stats road = null;
        for (int i = 0; i < v.size(); i++) {
            if (((Stats) v.elementAt(i)).contains(c, 0)) road = (Stats) v.elementAt(i);
        }
        assertTrue(road.complete);
        // Each player has one follower on the road, so both markers count and each player gets the
        // full 4.
        assertEquals(2, road.markers.length);
        assertEquals(4, road.values[0]);
        assertEquals(4, road.values[1]);
        assertNull(d.findCard(1, 0)); // getStats changes nothing
        assertEquals(3, d.getCardCount());
        d.lay(p, -1);
        assertEquals(4, me.score);
        assertEquals(4, cpu.score);
        assertEquals(7, me.followers);
        assertEquals(7, cpu.followers);
        // Equal scores leave tier 0.
        assertEquals(0, me.getTier());
    }

    @Test
    public void targetsSkipTakenFeatures() {
        lay(ROAD, me, 1, 0, 0, 0);
        Card c = draw(CROSS, cpu);
        Place p = turn(2, 0, 0);
        // Slot 2 of the cross lies on the road already holding me's follower, so it is left out
        // unless includeTaken is set; with no followers left nothing is offered, unless
        // checkSupply is off.
        assertArrayEquals(new int[] {0, 1}, TargetFinder.find(c, p, false, true));
        assertArrayEquals(new int[] {0, 1, 2}, TargetFinder.find(c, p, true, true));
        cpu.followers = 0;
        assertEquals(0, TargetFinder.find(c, p, false, true).length);
        assertArrayEquals(new int[] {0, 1}, TargetFinder.find(c, p, false, false));
    }

    @Test
    public void finalScoringOfOpenFeatures() {
        lay(CITY2, me, 0, -1, 0, 0);
        lay(ROAD, cpu, 1, 0, 0, 0);
        lay(CLOISTER, me, 0, 1, 0, 0);
        assertEquals(0, me.score + cpu.score);
        d.finalScoring();
        // Open features score at the end: me gets 2 for the two-card city plus 3 for the cloister,
        // which has two neighbours, and cpu gets 2 for the two-card road; all followers return,
        // and cpu, now behind, has tier 1.
        assertEquals(2 + 3, me.score);
        assertEquals(2, cpu.score);
        assertEquals(7, me.followers);
        assertEquals(7, cpu.followers);
        assertEquals(1, cpu.getTier());
    }

    @Test
    public void misfitGoesBack() {
        // A card with edges "XXXX" fits no place, so drawCard moves it to the back of the deck,
        // draws the next card and reports hadMisfit.
        Card bad = new Card(0, "XXXX", new int[0]);
        d.deck.insertElementAt(bad, 0);
        int n = d.deck.size();
        assertTrue(d.drawCard(me));
        assertTrue(d.hadMisfit());
        assertNotSame(bad, d.getFocusCard());
        assertSame(bad, d.deck.lastElement());
        assertEquals(n - 1, d.deck.size());
        assertTrue(d.getPlaces().size() > 0);
        // With only the misfit left, drawCard fails and isEmpty reports true, though the card
        // stays in the deck and no places remain.
        d.deck.removeAllElements();
        d.deck.addElement(bad);
        assertFalse(d.drawCard(me));
        assertTrue(d.isEmpty());
        assertEquals(0, d.getPlaces().size());
        assertSame(bad, d.deck.elementAt(0));
    }
}
