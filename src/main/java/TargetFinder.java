import java.util.Vector;

/** Finds the slots of a card, laid at a place with its rotation, that may take a follower. */
public final class TargetFinder {
    /**
     * Returns the matching slot indices in ascending order. With checkSupply set, the result is
     * empty when the card's owner has no followers left. includeTaken also keeps slots whose
     * feature already holds markers.
     */
    public static int[] find(Card card, Place place, boolean includeTaken, boolean checkSupply) {
        int count = card.getSlotCount(), n = 0;
        int[] ids = new int[count];
        if (!checkSupply || card.getOwner().followers > 0) {
            Vector v = card.board.getStats(card, place, -1);
            for (int s = 0; s < count; s++) {
                for (int i = 0; i < v.size(); i++) {
                    Stats st = (Stats) v.elementAt(i);
                    // The first Stats that holds the slot decides it, and the break stops later
                    // features from listing the slot twice.
                    if (st.contains(card, s)) {
                        if (includeTaken || st.markers.length == 0) {
                            ids[n++] = s;
                        }
                        break;
                    }
                }
            }
        }
        int[] out = new int[n];
        System.arraycopy(ids, 0, out, 0, n);
        return out;
    }
}
