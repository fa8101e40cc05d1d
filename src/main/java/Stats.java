/*
 * Gathers the feature around a card slot by a breadth-first search over matching slots of
 * neighbouring cards, then scores it. members holds the visited card-slot pairs and grows while
 * the loop reads it; cards holds the distinct cards. Kind 2 instead counts the 3 x 3 block around
 * the card. Every player holding the most markers gets the points, ties included.
 */
import java.util.Vector;

/** One feature (city, road or cloister) found by flood fill from a slot: its followers and what it scores now. */
public final class Stats {
    public Marker[] markers;
    public int[] values;
    public boolean complete = true;
    public Vector cards = new Vector();
    /** Card, Integer slot pairs. */
    private final Vector members = new Vector();

    public Stats(Display d, Card card, int slot) {
        int kind = card.getSlotKind(slot);
        Vector found = new Vector();
        add(card, slot);
        if (kind == 2) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    Card n = d.findCard(card.column + dx, card.row + dy);
                    if (n != null && n != card) {
                        cards.addElement(n);
                    }
                }
            }
            // cards already holds the centre card, so all eight neighbours make 9.
            complete = cards.size() == 9;
        }
        // members.size() is read anew each pass, so pairs added below are visited too.
        for (int i = 0; i < members.size(); i += 2) {
            Card c = (Card) members.elementAt(i);
            int sl = ((Integer) members.elementAt(i + 1)).intValue();
            if (c.followerSlot == sl) {
                found.addElement(c.getSlotView(sl).getMarker());
            }
            // Mask bit s marks an open edge toward DX[s], DY[s]; kind 2 spreads nowhere.
            int m = kind == 2 ? 0 : c.getSlotMask(sl);
            for (int s = 0; s < 4; s++) {
                if ((m >> s & 1) != 0) {
                    Card n = d.findCard(c.column + Display.DX[s], c.row + Display.DY[s]);
                    if (n == null) {
                        complete = false;
                    } else {
                        for (int t = 0; t < n.getSlotCount(); t++) {
                            // The neighbour's slot must face back across the shared edge, side (s
                            // + 2) & 3; contains stops revisits, so the search ends.
                            if (n.getSlotKind(t) == kind && (n.getSlotMask(t) >> ((s + 2) & 3) & 1) != 0
                                    && !contains(n, t)) {
                                add(n, t);
                            }
                        }
                    }
                }
            }
        }
        // E.g. a complete kind 0 feature over 3 cards scores 6 and an incomplete one 3; kind 2
        // scores 9 when complete, else its card count.
        int points = kind == 2 ? (complete ? 9 : cards.size()) : (kind == 0 && complete ? 2 : 1) * cards.size();
        markers = new Marker[found.size()];
        found.copyInto(markers);
        int[] held = new int[d.getCount()];
        int best = 0;
        for (int i = 0; i < markers.length; i++) {
            int p = markers[i].getOwner().getIndex();
            held[p] += markers[i].getAmount();
            best = Math.max(best, held[p]);
        }
        values = new int[held.length];
        for (int i = 0; i < held.length; i++) {
            // With markers held 2, 2 and 1, the first two players both get the points; with no
            // markers every player gets 0.
            values[i] = best > 0 && held[i] == best ? points : 0;
        }
    }

    private void add(Card c, int slot) {
        members.addElement(c);
        members.addElement(new Integer(slot));
        if (!cards.contains(c)) {
            cards.addElement(c);
        }
    }

    public boolean contains(Card c, int slot) {
        for (int i = 0; i < members.size(); i += 2) {
            if (members.elementAt(i) == c && ((Integer) members.elementAt(i + 1)).intValue() == slot) {
                return true;
            }
        }
        return false;
    }
}
