/** A follower position on a card (% of the card width, turned) and the player standing there. */
public final class Marker {
    private final int x, y;
    private final Character owner;

    public Marker(int x, int y, Character owner) {
        this.x = x;
        this.y = y;
        this.owner = owner;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Character getOwner() {
        return owner;
    }

    /**
     * Each marker counts as a single follower when Stats sums the markers per owner.
     */
    public int getAmount() {
        return 1;
    }
}
