/** One slot of a card as drawn: its marker and the follower image in its group (slot kind). */
public final class CardView {
    private final Marker marker;
    private final int image;

    public CardView(Marker marker, int image) {
        this.marker = marker;
        this.image = image;
    }

    public Marker getMarker() {
        return marker;
    }

    /**
     * This is the slot kind, which picks the follower image.
     */
    public int getImageIndex() {
        return image;
    }
}
