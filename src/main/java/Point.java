/** A cell (column, row) or any other x, y pair. */
public class Point {
    /**
     * Public and mutable; Place also keeps its own column and row.
     */
    public int x, y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
