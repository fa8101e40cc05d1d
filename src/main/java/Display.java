/*
 * Builds one game's board from /cards.txt. The card types are read, all but the first card are
 * shuffled into a deck by a seeded Random, and the first card is laid at (0,0). Laid cards are
 * kept both in order and in a Hashtable keyed by cell. drawCard takes the next card that fits
 * somewhere and fills places with the empty cells and rotations that accept it. getStats tries a
 * move without keeping it. lay commits the move, scores finished features that hold followers, and
 * clears the focus card until the next draw. finalScoring scores the followers still on the board.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/** The board, the players and the deck of one game, with the rules for laying and scoring cards. */
public final class Display {
    /**
     * Side offsets in the order Card.getEdge uses: 0 up (row - 1), 1 right, 2 down, 3 left; the
     * opposite side of s is (s + 2) & 3.
     */
    static final int[] DX = {0, 1, 0, -1}, DY = {-1, 0, 1, 0};
    public int minX, maxX, minY, maxY;
    public Vector places = new Vector();
    /** Cards still to draw, the next first (package access for tests). */
    Vector deck = new Vector();
    /**
     * Laid cards in the order they were laid, the start card first; lay's flags use these indices.
     */
    private final Vector cards = new Vector();
    private final Hashtable grid = new Hashtable();
    private final Character[] players = new Character[2];
    /**
     * Deck size right after loading, so the start card is not counted.
     */
    private final int max;
    private Card focus;
    /**
     * Set when drawCard had to send at least one card to the back of the deck.
     */
    private boolean misfit;

    public Display(int seed) {
        Random rnd = new Random(seed);
        Card start = null;
        try {
            InputStream in = getClass().getResourceAsStream("/cards.txt");
            StringBuffer sb = new StringBuffer(), t = new StringBuffer();
            int ch;
            while ((ch = in.read()) != -1) {
                sb.append((char) ch);
            }
            in.close();
            // The extra newline makes the last line count even when the file doesn't end with one.
            sb.append('\n');
            Vector tok = new Vector();
            int type = 0;
            for (int i = 0; i < sb.length(); i++) {
                char c = sb.charAt(i);
                // Any character above space except a comma is part of a token; spaces, commas,
                // line ends and control characters end it.
                if (c > ' ' && c != ',') {
                    t.append(c);
                } else if (t.length() > 0) {
                    tok.addElement(t.toString());
                    t.setLength(0);
                }
                // At a line end with at least a count and an edges token, the line becomes one
                // card type: count copies, the edges, then four numbers per slot.
                if (c == '\n' && tok.size() > 1) {
                    // One slot array per type, passed to every copy of that type.
                    int[] slots = new int[tok.size() - 2];
                    for (int k = 0; k < slots.length; k++) {
                        slots[k] = Integer.parseInt((String) tok.elementAt(k + 2));
                    }
                    for (int k = Integer.parseInt((String) tok.elementAt(0)); k > 0; k--) {
                        Card card = new Card(type, (String) tok.elementAt(1), slots);
                        // The very first card made becomes the start card, so the deck holds every
                        // other copy.
                        if (start == null) {
                            start = card;
                        } else {
                            deck.addElement(card);
                        }
                    }
                    type++;
                    tok.removeAllElements();
                }
            }
        } catch (Exception e) {
            // A missing resource or a token that is not a number ends here, carrying the cause's
            // text.
            throw new GameException("Error while loading cards: " + e);
        }
        max = deck.size();
        // Fisher–Yates shuffle; the same seed always gives the same deck order.
        for (int i = max - 1; i > 0; i--) {
            int j = rnd.nextInt(i + 1);
            Object o = deck.elementAt(i);
            deck.setElementAt(deck.elementAt(j), i);
            deck.setElementAt(o, j);
        }
        String[] names = Text.getList(1);
        for (int i = 0; i < players.length; i++) {
            // Player 0 has kind 0, and the others get a random kind from 0 to 11; a name missing
            // from Text list 1 becomes "".
            players[i] = new Character(i, i == 0 ? 0 : rnd.nextInt(12), i < names.length ? names[i] : "");
            players[i].all = players;
        }
        start.selected = true;
        // put widens the bounds from their start of 0, so (0,0) always lies inside them.
        put(start, 0, 0);
    }

    private static Integer key(int col, int row) {
        // Cells get distinct keys only while every row stays within a 1024-wide range such as
        // -512..511; e.g. (2,3) gives 2051.
        return new Integer(col * 1024 + row);
    }

    private void put(Card c, int col, int row) {
        c.setCell(col, row);
        c.visible = true;
        c.board = this;
        cards.addElement(c);
        grid.put(key(col, row), c);
        minX = Math.min(minX, col);
        maxX = Math.max(maxX, col);
        minY = Math.min(minY, row);
        maxY = Math.max(maxY, row);
    }

    public Vector getPlaces() {
        return places;
    }

    public Card getCard(int i) {
        return (Card) cards.elementAt(i);
    }

    public int getCardCount() {
        // One less than the laid cards.
        return cards.size() - 1;
    }

    public Card findCard(int col, int row) {
        return (Card) grid.get(key(col, row));
    }

    public Place findPlace(int col, int row) {
        for (int i = 0; i < places.size(); i++) {
            Place p = (Place) places.elementAt(i);
            if (p.column == col && p.row == row) {
                return p;
            }
        }
        return null;
    }

    public Card getFocusCard() {
        return focus;
    }

    public Character getHighlight() {
        return getCharacter(Game.getLayout().getCount());
    }

    public Character getCharacter(int i) {
        return players[i];
    }

    public int getCount() {
        return players.length;
    }

    public int getMax() {
        return max;
    }

    public int getCurrent() {
        // Cards drawn so far; each misfit sent back to the deck counts as not yet drawn.
        return max - deck.size();
    }

    public boolean isEmpty() {
        return focus == null;
    }

    public static boolean shouldLoadRiver() {
        return false;
    }

    public boolean hadMisfit() {
        return misfit;
    }

    public boolean drawCard(Character owner) {
        misfit = false;
        // Tries at most as many cards as are in the deck, so each card gets one try; a card that
        // fits nowhere goes to the back. If none fit, focus and places are cleared and false ends
        // the game.
        for (int n = deck.size(); n > 0; n--) {
            focus = (Card) deck.elementAt(0);
            deck.removeElementAt(0);
            focus.owner = owner;
            focus.board = this;
            focus.rotation = 0;
            focus.visible = false;
            findPlaces();
            if (places.size() > 0) {
                return true;
            }
            deck.addElement(focus);
            misfit = true;
        }
        focus = null;
        places = new Vector();
        return false;
    }

    /** Rebuilds places: every empty cell beside the board where the focus card fits. */
    private void findPlaces() {
        // A new Vector replaces the old one, so anyone holding the previous list keeps its
        // contents.
        places = new Vector();
        Hashtable seen = new Hashtable();
        for (int i = 0; i < cards.size(); i++) {
            Card c = getCard(i);
            for (int s = 0; s < 4; s++) {
                int col = c.column + DX[s], row = c.row + DY[s];
                Integer k = key(col, row);
                // seen.put returns null only the first time, so an empty cell beside several cards
                // is tested once.
                if (grid.get(k) == null && seen.put(k, k) == null) {
                    int fits = 0;
                    for (int r = 0; r < 4; r++) {
                        focus.rotation = r;
                        if (fits(focus, col, row)) {
                            // Bit r is set when rotation r fits; e.g. fitting at rotations 0 and 2
                            // gives 5.
                            fits |= 1 << r;
                        }
                    }
                    // Puts the rotation back to 0, since the loop above left it at 3.
                    focus.rotation = 0;
                    if (fits != 0) {
                        places.addElement(new Place(col, row, fits));
                    }
                }
            }
        }
    }

    /**
     * True when every neighbour's facing edge matches and there is at least one neighbour.
     */
    private boolean fits(Card c, int col, int row) {
        boolean any = false;
        for (int s = 0; s < 4; s++) {
            Card o = findCard(col + DX[s], row + DY[s]);
            if (o != null) {
                // The neighbour on side s faces back with side (s + 2) & 3; e.g. a card on the
                // right (s = 1) is compared through its left side (3).
                if (o.getEdge((s + 2) & 3) != c.getEdge(s)) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }

    /** Stats of every distinct feature of card and of the cloisters around it. */
    private Vector around(Card card) {
        Vector v = new Vector();
        // Skips a slot that a Stats already collected contains, so a feature reached from two
        // slots of the card is counted once.
        for (int s = 0; s < card.getSlotCount(); s++) {
            boolean known = false;
            for (int i = 0; i < v.size(); i++) {
                known |= ((Stats) v.elementAt(i)).contains(card, s);
            }
            if (!known) {
                v.addElement(new Stats(this, card, s));
            }
        }
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                Card n = findCard(card.column + dx, card.row + dy);
                // Then adds each kind-2 slot of the eight neighbours; the card itself was covered
                // above.
                for (int t = 0; n != null && n != card && t < n.getSlotCount(); t++) {
                    if (n.getSlotKind(t) == 2) {
                        v.addElement(new Stats(this, n, t));
                    }
                }
            }
        }
        return v;
    }

    public Vector getStats(Card card, Place place, int slot) {
        int col = card.column, row = card.row, fs = card.followerSlot;
        Character f = card.follower;
        Integer k = key(place.column, place.row);
        // Places the card in the grid only, not in cards or the bounds, so the test can be undone
        // by removing its key.
        card.setCell(place.column, place.row);
        grid.put(k, card);
        if (slot >= 0) {
            card.followerSlot = slot;
            card.follower = card.owner;
        }
        Vector v = around(card);
        // Removing the key assumes the cell was empty before, as every place is.
        grid.remove(k);
        card.setCell(col, row);
        card.followerSlot = fs;
        card.follower = f;
        return v;
    }

    public boolean[] lay(Place place, int slot) {
        Card c = focus;
        Character o = c.owner;
        // The follower is set only after put, so around sees it and the feature it stands on can
        // score at once.
        put(c, place.column, place.row);
        c.selected = true;
        c.outline = o.getIndex();
        if (slot >= 0) {
            c.followerSlot = slot;
            c.follower = o;
            o.followers--;
        }
        focus = null;
        places = new Vector();
        boolean[] flags = null;
        Vector v = around(c);
        for (int i = 0; i < v.size(); i++) {
            Stats s = (Stats) v.elementAt(i);
            // Only a complete feature with at least one marker scores.
            if (s.complete && s.markers.length > 0) {
                score(s);
                if (flags == null) {
                    // Sized and indexed like cards, which now includes c; it stays null when
                    // nothing scored.
                    flags = new boolean[cards.size()];
                }
                for (int j = 0; j < s.cards.size(); j++) {
                    flags[cards.indexOf(s.cards.elementAt(j))] = true;
                }
            }
        }
        return flags;
    }

    /** Adds the feature's values to the scores and gives its followers back. */
    private void score(Stats s) {
        for (int i = 0; i < players.length; i++) {
            // values holds one entry per player, by index.
            players[i].score += s.values[i];
        }
        for (int j = 0; j < s.cards.size(); j++) {
            Card k = (Card) s.cards.elementAt(j);
            // Only followers standing in this feature come back; a card's follower on another
            // feature stays put.
            if (k.followerSlot >= 0 && s.contains(k, k.followerSlot)) {
                k.follower.followers++;
                k.follower = null;
                k.followerSlot = -1;
            }
        }
    }

    public void finalScoring() {
        // score clears the followers it pays back, so a feature with several followers is scored
        // once and its later cards are skipped.
        for (int i = 0; i < cards.size(); i++) {
            Card k = getCard(i);
            if (k.followerSlot >= 0) {
                score(new Stats(this, k, k.followerSlot));
            }
        }
    }
}
