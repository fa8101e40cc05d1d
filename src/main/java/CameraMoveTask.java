/**
 * Animates a follower moving onto a slot of a card, or from one slot to another.
 */
public final class CameraMoveTask extends Animation {
    /**
     * Board view the follower is drawn into. It is fetched once when the task is created.
     */
    private final TerritoryView mapView = Game.getTerritoryView();
    private final Card card;
    /**
     * These are slot indices on the card. A fromIndex of -1 means the follower has no start slot
     * and is being placed. A toIndex of -1 matches neither branch of updateCamera, so nothing is
     * drawn.
     */
    private final int fromIndex, toIndex;
    private Place place;

    public CameraMoveTask(Card card, int fromIndex, int toIndex, Place place) {
        super(Game.getLayout(), 0L);
        // A placement from no slot gets the short duration, and a move between two slots gets the
        // long one.
        if (fromIndex == -1) {
            setDuration(Durations.SHORT);
        } else {
            setDuration(Durations.LONG);
        }
        this.card = card;
        this.place = place;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        // Cleared so drawCard does not draw the follower at rest while it is being animated;
        // finish sets it again.
        this.card.selected = false;
    }

    public final void stop() {
        super.stop();
    }

    protected final void updateCamera() {
        // Placement: the follower is drawn at the destination slot's marker, positioned from
        // place's cell plus cardPadding and scaled by factor.
        if (fromIndex == -1 && toIndex != -1) {
            CardView view = card.getSlotView(toIndex);
            if (view != null) {
                Marker marker = view.getMarker();
                if (marker != null) {
                    int x = mapView.cellToScreenX(place.column);
                    int y = mapView.cellToScreenY(place.row);

                    int paddingX = x + TerritoryView.cardPadding;
                    int paddingY = y + TerritoryView.cardPadding;

                    Layout layout = Game.getLayout();
                    // drawFollower indexes follower images as spriteIndex + colorIndex * 4, so
                    // this value picks a group of four images.
                    int colorIndex = layout.getCount() + 1;

                    int dX = Game.getHud().getScrollX();
                    int dY = Game.getHud().getScrollY();

                    int markerX = TerritoryView.getMarkerX(marker, paddingX);
                    int markerY = TerritoryView.getMarkerY(marker, paddingY);

                    // The position relative to the HUD scroll offset is limited to low..high and
                    // then shifted back by that offset.
                    int screenX = dX + MathUtil.clamp(markerX - dX, (int) low, (int) high);
                    int screenY = dY + MathUtil.clamp(markerY - dY, (int) low, (int) high);

                    int scale = MathUtil.clamp(1024, (int) low, (int) high);
                    // The shift by 10 and the division by 1024 cancel, so factor is 2048 minus the
                    // clamped scale. If 1024 survives the clamp, the follower is drawn at
                    // 1024/1024, which is full size.
                    int factor = ((1 << 11) - scale << 10) / 1024;
                    mapView.drawFollower(view.getImageIndex(), colorIndex, screenX, screenY, factor);
                }
            }
        } else if (fromIndex != -1 && toIndex != -1) {
            CardView first = card.getSlotView(fromIndex);
            CardView second = card.getSlotView(toIndex);
            Marker marker1 = null, marker2 = null;
            if (first != null) {
                marker1 = first.getMarker();
            }
            if (second != null) {
                marker2 = second.getMarker();
            }

            if (marker1 != null && marker2 != null) {
                int x = mapView.cellToScreenX(place.column);
                int y = mapView.cellToScreenY(place.row);

                int paddingX = x + TerritoryView.cardPadding;
                int paddingY = y + TerritoryView.cardPadding;

                Layout layout = Game.getLayout();
                int colorIndex = layout.getCount() + 1;

                int x1 = TerritoryView.getMarkerX(marker1, paddingX);
                int y1 = TerritoryView.getMarkerY(marker1, paddingY);

                int x2 = TerritoryView.getMarkerX(marker2, paddingX);
                int y2 = TerritoryView.getMarkerY(marker2, paddingY);

                int screenX = x1 + MathUtil.clamp(x2 - x1, (int) low, (int) high);
                int screenY = y1 + MathUtil.clamp(y2 - y1, (int) low, (int) high);
                mapView.drawFollower(first.getImageIndex(), colorIndex, screenX, screenY, 1024);
            }
        }
    }

    public final void finish() {
        // Selects the destination slot, which enables the HUD unless toIndex is -1. It then sets
        // card.selected again so drawCard draws the follower at rest.
        mapView.setSelectedId(toIndex);
        card.selected = true;
        super.finish();
    }
}
