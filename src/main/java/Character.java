/** A player: index, computer style (kind), name, score and followers left. */
public final class Character {
    public int score, followers = 7;
    public String name;
    /** All players of the game, for getTier; set by Display. */
    Character[] all;
    private final int index, kind;

    public Character(int index, int kind, String name) {
        this.index = index;
        this.kind = kind;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public int getKind() {
        return kind;
    }

    /** Number of players with a higher score (0 leading). */
    public int getTier() {
        int t = 0;
        // Until all is set, every player counts as leading.
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i].score > score) {
                t++;
            }
        }
        return t;
    }
}
