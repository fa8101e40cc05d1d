import javax.microedition.lcdui.game.Sprite;

/** One card of a type from /cards.txt: edges, slots (kind, marker x, y, edge mask) and its state. */
public final class Card extends Point {
    private static final int[] TRANS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180,
            Sprite.TRANS_ROT270};
    public int column, row, rotation, outline = -1, followerSlot = -1;
    public boolean visible, hidden, selected;
    public Character follower;
    Character owner;
    Display board;
    private final int type;
    private final String edges;
    private final int[] slots;

    /** slots holds kind, x, y, mask for each slot in turn. */
    public Card(int type, String edges, int[] slots) {
        super(0, 0);
        this.type = type;
        this.edges = edges;
        this.slots = slots;
    }

    public void setCell(int col, int row) {
        // x and y from Point mirror column and row.
        x = column = col;
        y = this.row = row;
    }

    public int getRotation() {
        // & 3 keeps any count of quarter turns within the four transforms.
        return TRANS[rotation & 3];
    }

    public int getSpriteIndex() {
        return type;
    }

    public Character getOwner() {
        return owner;
    }

    public int getSlotCount() {
        return slots.length / 4;
    }

    public int getSlotKind(int slot) {
        return slots[slot * 4];
    }

    /** 'C', 'R' or 'F' shown on side 0 top, 1 right, 2 bottom, 3 left. */
    public int getEdge(int side) {
        // Edges are stored unturned. At rotation 1, side 0 shows stored edge (0 - 1 + 4) & 3 = 3.
        return edges.charAt((side - rotation + 4) & 3);
    }

    public int getSlotMask(int slot) {
        int m = slots[slot * 4 + 3];
        // Rotates the 4-bit side mask by rotation, e.g. mask 1 at rotation 1 becomes 2. At
        // rotation 0, m >> 4 is 0 for masks below 16.
        return ((m << rotation) | (m >> (4 - rotation))) & 15;
    }

    public CardView getSlotView(int slot) {
        if (slot < 0 || slot >= getSlotCount()) {
            return null;
        }
        int mx = slots[slot * 4 + 1], my = slots[slot * 4 + 2];
        // Each quarter turn maps (x, y) to (100 - y, x), e.g. (20, 10) becomes (90, 20).
        for (int i = 0; i < rotation; i++) {
            int t = mx;
            mx = 100 - my;
            my = t;
        }
        return new CardView(new Marker(mx, my, slot == followerSlot ? follower : null), getSlotKind(slot));
    }

    /**
     * Null while followerSlot is -1, that is, when no follower is placed.
     */
    public CardView getView(boolean any) {
        return getSlotView(followerSlot);
    }
}
