/** An empty cell beside the board where the focus card fits in at least one rotation. */
public final class Place extends Point {
    public int column, row;
    /** Bit r set when the card fits turned r quarters. */
    private final int fits;
    private int rotation;
    private boolean refresh, shown;

    public Place(int column, int row, int fits) {
        super(column, row);
        this.column = column;
        this.row = row;
        this.fits = fits;
    }

    /** The first fitting rotation from 0 when first, else the next one after the current (wrapping). */
    public int computeRotation(Character owner, boolean first) {
        int r = first ? 0 : rotation + 1;
        // r & 3 wraps the search past rotation 3. With fits 0b0101 and current rotation 2, it
        // tries 3 and then 0, and returns 0.
        while ((fits >> (r & 3) & 1) == 0) {
            r++;
        }
        return rotation = r & 3;
    }

    public void setRefreshNeeded(boolean b) {
        refresh = b;
    }

    public boolean isRefreshNeeded() {
        return refresh;
    }

    public void setShown(boolean b) {
        shown = b;
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isReachable() {
        // The card fits without turning.
        return (fits & 1) != 0;
    }

    public boolean isTarget() {
        return fits != 0;
    }

    public boolean isMovable() {
        // More than one bit is set, so there is another rotation to turn to: 0b0110 & 0b0101 =
        // 0b0100.
        return (fits & (fits - 1)) != 0;
    }

    public int getRotation() {
        return rotation;
    }
}
