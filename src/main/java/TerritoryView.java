/*
 * Draws the game board (a repeating table background, visible cards with outlines and followers,
 * place markers and slot choices) and converts between screen pixels and board cells. Board
 * positions use 1/1024 cell units: clampOffset bounds a target to the map extent, update eases the
 * drawn offset toward it, and every coordinate helper reads that offset together with cellSize.
 * The constructor loads image sets either as SpriteImage drawn straight to graphics or, when
 * useTiles is set, as ScaledImage tiles drawn into a shared PixelBuffer that paint copies to the
 * screen last. setZoomIndex rescales every set, reloads the table through loadTable, recomputes
 * cellSize, cardWidth and cardPadding, and then re-centres the view. Selection fields set by
 * callers decide what paint and getSlotAt show.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * TerritoryView displays and controls the board of cards/territories and their places.
 */
public final class TerritoryView extends MapCanvas {
    /**
     * Board model that supplies cards by index, places, the focus card and the minX..maxY extent
     * that clampOffset keeps the view inside.
     */
    private Display map;
    /**
     * The image sets are static and shared by every instance. The SpriteImage sets are drawn only
     * when useTiles is false, and the ScaledImage sets otherwise. In tile mode the sprite arrays
     * keep their length but hold nulls after conversion.
     */
    private static SpriteImage[] cardSprites, riverSprites, placeSprites, outlineSprites;
    private static ScaledImage[] cardTiles, riverTiles, outlineTiles, placeTiles, followerTiles;
    private static SpriteImage tableSprite, followerSprites[];
    private static ScaledImage tableTile;

    /**
     * cellSize is the scaled width of the first place image and fixes the pixel size of one board
     * cell. tableWidth and tableHeight are the scaled table size used to repeat the table across
     * the view.
     */
    private static int cellSize, tableWidth, tableHeight;
    /**
     * cardPadding centres a card inside its cell: it is half of cellSize minus cardWidth.
     */
    public static int cardWidth, cardPadding;

    /**
     * The last Place, Card or Point focused. setZoomIndex re-centres on a Place or Card after
     * rescaling, and centerOn clears it.
     */
    private Object focus;
    /**
     * Negated board positions in 1/1024 cell units. targetX/targetY is where clampOffset puts the
     * goal, offsetX/offsetY is what is drawn, and update moves the second toward the first.
     */
    private int targetX, targetY, offsetX, offsetY;

    /**
     * Zoom percentages. Each is multiplied by zoomPercent/100 before setScale; for example, index
     * 2 with zoomPercent 100 gives 35.
     */
    public static final int[] zoomLevels = {12, 20, 35, 45, 50, 62, 75, 85, 100};
    public static final int maxZoomIndex = zoomLevels.length - 1;

    /**
     * -1 means no zoom has been applied yet, so the first setZoomIndex call never returns early.
     */
    private static int zoomIndex = -1;

    /**
     * tableMode 5 means no table background, and loadTable falls back to it on any load error. A
     * loadedTableIndex of -1 forces the next loadTable to load.
     */
    private static int tableMode, loadedTableIndex = -1;
    private int followerPlayer;
    private boolean highlighted;
    private Place selectedPlace;
    /**
     * Slot ids offered on the selected card. paint draws a marker for each one, and getSlotAt
     * hit-tests them.
     */
    private int[] highlightIds;
    /**
     * The slot chosen among highlightIds, or -1 for none.
     */
    private int selectedId;

    /**
     * Grows by AppConfig.frameTime on each update and drives the focus outline blink in drawCard.
     */
    private long animTime = 0;
    /**
     * Indexed by card index; a true entry draws that card with outline 5.
     */
    private boolean[] flags;
    private boolean loaded = false;
    public static boolean useTiles = true;
    public static PixelBuffer buffer = null;

    /**
     * Multiplier in percent applied to every zoom level. The constructor may raise it above 100
     * when the usable width is large compared with a card sprite.
     */
    public static int zoomPercent = 100;

    public TerritoryView(Display map) {
        super(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        this.map = map;
        zoomIndex = -1;
        boolean loadRiver = Display.shouldLoadRiver();

        // Each loading stage reports progress through AppConfig.advanceStep. Any Throwable,
        // including out-of-memory errors, is rethrown as a GameException that names the step
        // reached.
        try {
            cardSprites = SpriteImage.load("/cards.xpak");
            if (loadRiver) {
                riverSprites = SpriteImage.load("/cardsriver.xpak");
            }
            AppConfig.advanceStep();

            placeSprites = SpriteImage.load("/cardsplaces.xpak");
            outlineSprites = SpriteImage.load("/cardsoutline.xpak");
            AppConfig.advanceStep();

            followerSprites = SpriteImage.load("/followers.xpak");
            AppConfig.advanceStep();

            if (useTiles) {
                // Both bars are subtracted from the buffer height, hence the shift by one (times
                // two).
                int available = AppConfig.screenHeight - (GameServices.getInstance().getBarHeight() << 1);
                int cardSpriteWidth = cardSprites[0].getWidth();
                int width = AppConfig.screenWidth;

                // Limit the width to the space left between the top and bottom bars
                if (available < AppConfig.screenWidth) {
                    width = available;
                }

                // Enlarge the zoom factor when half of that width is well above the card width
                int zoompct = ((100 * width) * 50 / 100) / cardSpriteWidth;                
                // For example, a width of 240 and a card sprite 100 wide give 24000*50/100/100 =
                // 120, which is above 110, so zoomPercent becomes 120. A width of 200 gives 100,
                // so zoomPercent keeps its current value.
                if (zoompct > 110) {
                    zoomPercent = zoompct;
                }

                // In tile mode each frame is composed in this screen-sized buffer and copied to
                // the screen at the end of paint.
                buffer = new PixelBuffer(AppConfig.screenWidth, AppConfig.screenHeight);
                if(cardSprites != null)
                {
                    cardTiles = new ScaledImage[cardSprites.length];
                    for(int i = 0; i < cardSprites.length; i++)
                    {
                        // Each sprite's image is wrapped as a tile and the sprite entry is set to
                        // null. The same is done for every set below.
                        cardTiles[i] = new ScaledImage(cardSprites[i].getImage());
                        cardSprites[i] = null;
                    }
                }

                if(riverSprites != null)
                {
                    riverTiles = new ScaledImage[riverSprites.length];
                    for(int i = 0; i < riverSprites.length; i++)
                    {
                        riverTiles[i] = new ScaledImage(riverSprites[i].getImage());
                        riverSprites[i] = null;
                    }
                }

                if(outlineSprites != null)
                {
                    outlineTiles = new ScaledImage[outlineSprites.length];
                    for(int i = 0; i < outlineSprites.length; i++)
                    {
                        outlineTiles[i] = new ScaledImage(outlineSprites[i].getImage());
                        outlineSprites[i] = null;
                    }
                }

                if(placeSprites != null)
                {
                    placeTiles = new ScaledImage[placeSprites.length];
                    for(int i = 0; i < placeSprites.length; i++)
                    {
                        placeTiles[i] = new ScaledImage(placeSprites[i].getImage());
                        placeSprites[i] = null;
                    }
                }

                if(followerSprites != null)
                {
                    followerTiles = new ScaledImage[followerSprites.length];
                    for(int i = 0; i < followerSprites.length; i++)
                    {
                        followerTiles[i] = new ScaledImage(followerSprites[i].getImage());
                        followerSprites[i] = null;
                    }
                }

                // Requests a collection now that the sprite entries are released.
                System.gc();
            }

            // Both resets force the following setZoomIndex(2) to rescale every set, compute
            // cellSize and cardWidth, and load the current table.
            loadedTableIndex = -1;
            zoomIndex = -1;
            setZoomIndex(2);
            AppConfig.advanceStep();
        } catch (Throwable e) {
            throw new GameException("Error while loading territory res, step=" + AppConfig.step + ": " + e.getMessage());
        }
        flags = null;
    }

    /**
     * Drops the static image references. Zooming and painting read these arrays, so a new
     * TerritoryView must be constructed before either is used again.
     */
    public final void unload() {
        cardSprites = null;
        riverSprites = null;
        placeSprites = null;
        tableSprite = null;
        followerSprites = null;
        outlineSprites = null;

        if(useTiles)
        {
            cardTiles = null;
            riverTiles = null;
            outlineTiles = null;
            placeTiles = null;
            followerTiles = null;
            buffer = null;
            tableTile = null;
        }
    }

    public static void setTableMode(int mode) {
        tableMode = mode;
        // The table is loaded only while placeSprites is non-null, which holds from construction
        // until unload. Otherwise the mode is stored and applied by the next setZoomIndex.
        if (!isNoTable() && placeSprites != null) {
            loadTable(tableMode);
        }
    }

    private static void loadTable(int index) {
        // Loads only when a different table is requested. Rescaling an already loaded table is
        // done by setZoomIndex.
        if (index != loadedTableIndex) {
            if (tableSprite != null) {
                tableSprite = null;
            }

            try {
                String filename = "/table" + index + ".png";
                // Table 4 comes from its own file and is never scaled, so it keeps the same size
                // at every zoom.
                if (index == 4) {
                    filename = "/table_blue.png";
                }
                tableSprite = new SpriteImage(filename);
                loadedTableIndex = index;

                int zoomLevel = zoomIndex;
                // zoomIndex is -1 before the first zoom, so level 0 is used then.
                if (zoomLevel < 0) {
                    zoomLevel = 0;
                }
                
                if (!useTiles)
                {
                    if (index != 4) {
                        tableSprite.setScale((zoomLevels[zoomLevel] * zoomPercent) / 100);
                    }

                    tableWidth = tableSprite.getWidth();
                    tableHeight = tableSprite.getHeight();
                }
                else
                {
                    // In tile mode the table is wrapped as a tile and the sprite reference is
                    // released after its size is read.
                    tableTile = new ScaledImage(tableSprite.getImage());
                    if (index != 4) {
                        tableTile.setScale((zoomLevels[zoomLevel] * zoomPercent) / 100);
                    }

                    tableWidth = tableTile.getScaledWidth();
                    tableHeight = tableTile.getScaledHeight();
                    tableSprite = null;
                }
            } catch (Throwable e) {
                // Any failure switches to no table, so paint fills a plain background instead.
                // loadedTableIndex is left unchanged if the image itself failed to load.
                tableMode = 5;
            }
        }
    }

    public final boolean setZoomIndex(int newZoomIndex) {
        // Out-of-range indices are clamped: 12 becomes 8 and -3 becomes 0. If the clamped index is
        // already current, the method returns false and changes nothing.
        if (newZoomIndex < 0) {
            newZoomIndex = 0;
        } else if (newZoomIndex >= zoomLevels.length) {
            newZoomIndex = maxZoomIndex;
        }

        if (newZoomIndex == zoomIndex) {
            return false;
        }

        zoomIndex = newZoomIndex;

        // For example, index 4 (50) with zoomPercent 120 gives a scale of 60.
        int scaledLevel = ((zoomLevels[zoomIndex] * zoomPercent) / 100);

        // The sprite arrays set the loop bounds even in tile mode, where they still have their
        // original length.
        for (int i = 0; i < cardSprites.length; i++) {
            if (!useTiles) {
            	cardSprites[i].setScale(scaledLevel);
            } else {
                cardTiles[i].setScale(scaledLevel);
            }
        }

        // The river set is optional and is present only when the constructor loaded it.
        if (riverSprites != null) {
            for (int i = 0; i < riverSprites.length; i++) {
                if (!useTiles) {
                	riverSprites[i].setScale(scaledLevel);
                } else {
                    riverTiles[i].setScale(scaledLevel);
                }
            }
        }

        for (int i = 0; i < placeSprites.length; i++) {
            if (!useTiles) {
            	placeSprites[i].setScale(scaledLevel);
            } else {
                placeTiles[i].setScale(scaledLevel);
            }
        }

        for (int i = 0; i < followerSprites.length; i++) {
            if (!useTiles) {
            	followerSprites[i].setScale(scaledLevel);
            } else {
                followerTiles[i].setScale(scaledLevel);
            }
        }

        for (int i = 0; i < outlineSprites.length; i++) {
            if (!useTiles) {
            	outlineSprites[i].setScale(scaledLevel);
            } else {
                outlineTiles[i].setScale(scaledLevel);
            }
        }

        if (!useTiles) {
            // One board cell is as wide as a place image, so all cell-to-screen arithmetic follows
            // this value.
            cellSize = placeSprites[0].getWidth();
        } else {
            cellSize = placeTiles[0].getScaledWidth();
        }

        Hud hud = Game.getHud();
        if (hud != null) {
            hud.setSize(cellSize, cellSize);
        }

        // isNoTable is checked again after loadTable because a failed load switches tableMode to
        // 5. The second block rescales a table that was already loaded, since loadTable skips an
        // unchanged index.
        if (!isNoTable()) {
            loadTable(tableMode);
        }
        if (!isNoTable()) {
            int zoomLevel = zoomIndex;
            if (zoomLevel < 0) {
                zoomLevel = 0;
            }

            if (!useTiles) {
                if (tableMode != 4) {
                    tableSprite.setScale((zoomLevels[zoomLevel] * zoomPercent) / 100);
                }

                tableWidth = tableSprite.getWidth();
                tableHeight = tableSprite.getHeight();
            } else {
                if (tableMode != 4) {
                    tableTile.setScale((zoomLevels[zoomLevel] * zoomPercent) / 100);
                }

                tableWidth = tableTile.getScaledWidth();
                tableHeight = tableTile.getScaledHeight();
            }
        }

        if (!useTiles) {
            cardWidth = cardSprites[0].getWidth();
        } else {
            cardWidth = cardTiles[0].getScaledWidth();
        }

        // For example, a cellSize of 60 and a cardWidth of 50 give a padding of 5.
        cardPadding = (cellSize - cardWidth) >> 1;

        // The target is recomputed because clampOffset's bounds depend on cellSize. A focus that
        // is a plain Point matches neither branch, so the target is kept. With no focus, the view
        // centres on the middle of the map extent.
        if (focus != null) {
            if (focus instanceof Place) {
                focusOn((Place) focus);
            } else if (focus instanceof Card) {
                focusOn((Card) focus);
            }
        } else {
            focusOn(new Point((map.minX + map.maxX) / 2, (map.minY + map.maxY) / 2));
        }
        // The view jumps to the new target instead of easing toward it in update.
        offsetX = targetX;
        offsetY = targetY;

        System.gc();
        return true;
    }

    public static int getZoomIndex() {
        return zoomIndex;
    }

    public static int getZoomSpan() {
        // The distance of the current zoom from the smallest. Index 2 gives 35 - 12 = 23, and
        // getMaxZoomSpan gives 100 - 12 = 88.
        return zoomLevels[zoomIndex] - zoomLevels[0];
    }

    public static int getMaxZoomSpan() {
        return zoomLevels[maxZoomIndex] - zoomLevels[0];
    }

    public static int getZoomLevel(int index) {
        return zoomLevels[index];
    }

    public final int cellToScreenX(int col) {
        // Left edge of column col in pixels; column 0 starts at the view's centre when offsetX is
        // 0. For example, x 0, width 240, cellSize 60, offsetX -2048 and col 3 give -120 + 180 +
        // 120 = 180.
        return x + ((offsetX * cellSize) / 1024) + ((col * cellSize) + (width / 2));
    }

    public final int cellToScreenY(int row) {
        return y + ((offsetY * cellSize) / 1024) + ((row * cellSize) + (height / 2));
    }

    public final int cellCenterX(int col) {
        // Adds half a cell to reach the middle of the cell.
        return cellToScreenX(col) + (cellSize >> 1);
    }

    public final int cellCenterY(int row) {
        return cellToScreenY(row) + (cellSize >> 1);
    }

    /** Find the sprite corresponding to the card index, from either map or river sprite sets. */
    public static SpriteImage getCardSprite(int index) {
        // In sprite mode the stored sprite is returned. In tile mode each call builds a sprite
        // from the tile.
        if (!useTiles)
        {
            int cardCount = cardSprites.length;
            return (index >= cardCount) ? riverSprites[index - cardCount]
                    : cardSprites[index];
        }
        else
        {
            return getCardTile(index).createSprite();
        }
    }

    public static ScaledImage getCardTile(int index) {
        // Indices at or past the card set's length select the river set. For example, with 72 card
        // tiles, index 75 is river tile 3.
        int cardCount = cardTiles.length;
        return (index >= cardCount) ? riverTiles[index - cardCount]
                : cardTiles[index];
    }
    
    /** @return Sprite cell width or original tile width */
    public static int getTileSize() {
        if (!useTiles)
        {
            return cardSprites[0].getCellWidth();
        }
        else
        {
            return cardTiles[0].getOriginalWidth();
        }
    }

    public static int getMarkerX(Marker marker, int padding) {
    	// marker.getX is taken as a percentage of cardWidth, and half the follower width is
    	// subtracted so the image is centred on that point. For example, padding 10, getX 50,
    	// cardWidth 80 and follower width 20 give 10 + 40 - 10 = 40.
    	int width = 0;
    	if(!useTiles)
    	{
    		width = followerSprites[0].getWidth();
    	}
    	else
    	{
    		width = followerTiles[0].getScaledWidth();
    	}
        return padding + (marker.getX() * cardWidth / 100 - (width >> 1));
    }

    public static int getMarkerY(Marker marker, int padding) {
       // Same as getMarkerX on the vertical axis: it uses the follower height but still scales
       // getY by cardWidth.
       int height = 0;
    	if(!useTiles)
    	{
    		height = followerSprites[0].getHeight();
    	}
    	else
    	{
    		height = followerTiles[0].getScaledHeight();
    	}

        return padding + (marker.getY() * cardWidth / 100 - (height >> 1));
    }

    public final int getPanDistance() {
        // Remaining pan in 1/256 cell units, summed over both axes. For example, gaps of 2048 on x
        // and -1024 on y give 512 + 256 = 768.
        int distX = ((targetX - offsetX) << 8) / 1024;
        int distY = ((targetY - offsetY) << 8) / 1024;
        if (distX < 0) {
            distX = -distX;
        }
        if (distY < 0) {
            distY = -distY;
        }
        return distX + distY;
    }

    public final Place getPlaceAt(int x, int y) {
        // Converts the point to a board cell and asks the map for the place there.
        int col = screenToCellX(x);
        int row = screenToCellY(y);
        return map.findPlace(col, row);
    }

    public final int getSlotAt(int x, int y, int defaultValue) {
        // Hit-tests follower-sized boxes around the highlighted slots of the focus card, drawn at
        // selectedPlace. selectedPlace and highlightIds must both be set. The first slot in
        // highlightIds order whose box holds the point is returned; if none does, defaultValue is
        // returned.
        int cellX = cellToScreenX(selectedPlace.column);
        int cellY = cellToScreenY(selectedPlace.row);
        cellX += cardPadding;
        cellY += cardPadding;
        Card card = map.getFocusCard();

        int slotW = 0, slotH = 0;
        if(!useTiles)
        {
            slotW = followerSprites[0].getWidth();
            slotH = followerSprites[0].getHeight();
        }
        else
        {
            slotW = followerTiles[0].getScaledWidth();
            slotH = followerTiles[0].getScaledHeight();
        }

        for (int slot = 0; slot < highlightIds.length; slot++) {
            int slotId = highlightIds[slot];
            Marker marker = card.getSlotView(slotId).getMarker();
            int screenX = getMarkerX(marker, cellX);
            int screenY = getMarkerY(marker, cellY);

            // A box includes its left and top edges but not its right and bottom ones.
            if (x >= screenX && x < screenX + slotW) {
                if (y >= screenY && y < screenY + slotH) {
                    return slotId;
                }
            }
        }

        return defaultValue;
    }

    private int screenToOffsetX(int x) {
        // Inverse of cellToScreenX. The pixel distance from the view's centre becomes 1/1024 cell
        // units and the scroll offset is removed, giving a board position where column c starts at
        // c*1024.
        x -= this.x + (width / 2);
        return (x << 10) / cellSize - offsetX;
    }

    private int screenToOffsetY(int y) {
        y -= this.y + (height / 2);
        return (y << 10) / cellSize - offsetY;
    }

    private int screenToCellX(int screenX) {
        int offsetX = screenToOffsetX(screenX);
        // For example, an offset of 2560 gives column 2, while -300 gives 0 here and becomes -1
        // below.
        int col = offsetX / 1024;
        // Integer division truncates toward zero, so negative offsets that fall inside a cell are
        // moved down one cell to land in the cell on the left.
        if (offsetX % 1024 < 0) {
            col--;
        }
        return col;
    }

    private int screenToCellY(int screenY) {
        int offsetY = screenToOffsetY(screenY);
        int row = offsetY / 1024;
        if (offsetY % 1024 < 0) {
            row--;
        }
        return row;
    }

    private int offsetToScreenX(int offset) {
        // Converts a board position in 1/1024 cells to pixels. It is the same mapping
        // cellToScreenX uses, with offset in place of col*1024.
        return ((offset + offsetX) * cellSize / 1024) + (width / 2 + x);
    }

    private int offsetToScreenY(int offset) {
        return ((offset + offsetY) * cellSize / 1024) + (height / 2 + y);
    }

    public final int interpolateX(int s1, int s2, int t) {
        // A linear step from cell s1 to s2 with t in 1/1024, where t 0 lands on s1 and t 1024 on
        // s2. For example, s1 2, s2 4 and t 512 give position 3072, the left edge of cell 3.
        int start = s1 << 10;
        int offset = (s2 << 10) - start;
        offset = start + (offset * t / 1024);
        return offsetToScreenX(offset);
    }

    public final int interpolateY(int s1, int s2, int t) {
        int start = s1 << 10;
        int offset = (s2 << 10) - start;
        offset = start + (offset * t / 1024);
        return offsetToScreenY(offset);
    }

    public final void focusOn(Point place) {
        // The extra -512 is half a cell and centres the view on the middle of the cell. For
        // example, x 3 gives -3584, which puts cell 3's left edge half a cell left of the view
        // centre.
        clampOffset(-(place.x << 10) - 512, -(place.y << 10) - 512);
        focus = place;
    }

    public final void centerOn(int x, int y) {
        // The shift and division cancel, so x and y are used directly as 1/1024 cell units.
        // Clearing focus makes the next zoom change centre on the middle of the map extent.
        clampOffset((-x << 10) / 1024, (-y << 10) / 1024);
        focus = null;
    }

    private void selectCardAtCenter() {
        // Samples the cell under the view centre using the drawn offset, not the target. focus is
        // replaced only when a card is found there.
        int col = screenToCellX(x + (width / 2));
        int row = screenToCellY(y + (height / 2));

        Card card = map.findCard(col, row);
        if (card != null) {
            focus = card;
        }
    }

    private boolean clampOffset(int desiredX, int desiredY) {
        // Half the view size in 1/1024 cells, less one cell. For example, a width of 240 and a
        // cellSize of 60 give 2048 - 1024 = 1024.
        int x0 = (width << 10) / cellSize / 2 - 1024;
        int y0 = (height << 10) / cellSize / 2 - 1024;

        // The negated target must lie between minX*1024 - 512 - x0 and maxX*1024 + 1536 + x0. With
        // minX 0 and x0 1024 the lower limit is -1536, so desiredX is capped at 1536.
        if (-desiredX < (map.minX << 10) - 512 - x0) {
            desiredX = -((map.minX << 10) - 512 - x0);
        }
        if (-desiredY < (map.minY << 10) - 512 - y0) {
            desiredY = -((map.minY << 10) - 512 - y0);
        }
        if (-desiredX > (map.maxX << 10) + 1536 + x0) {
            desiredX = -((map.maxX << 10) + 1536 + x0);
        }
        if (-desiredY > (map.maxY << 10) + 1536 + y0) {
            desiredY = -((map.maxY << 10) + 1536 + y0);
        }

        targetX = desiredX;
        targetY = desiredY;

        return true;
    }

    public final void scrollBy(int deltaX, int deltaY) {
        // Deltas are in tenths of a cell; for example, 5 moves the target by 512, which is half a
        // cell. Only the target moves, and update eases the drawn offset toward it.
        clampOffset(targetX - ((deltaX << 10) / 10), targetY - ((deltaY << 10) / 10));
        selectCardAtCenter();
    }

    public final void snapTo(int dx, int dy) {
        // The round trip through offsetToScreenX and screenToOffsetX leaves offsetX -
        // dx*1024/cellSize, up to rounding. For example, cellSize 64 and dx 32 shift the view by
        // -512, and the result is applied at once without easing.
        clampOffset(screenToOffsetX(offsetToScreenX(offsetX) - dx),
                screenToOffsetY(offsetToScreenY(offsetY) - dy));
        offsetX = targetX;
        offsetY = targetY;
        Hud.dirty = false;
        selectCardAtCenter();
    }

    public final void enableHighlight() {
        highlighted = true;
    }

    public final void setHighlightIds(int[] ids) {
        highlightIds = ids;
    }

    public final void setSelectedPlace(Place place, int player) {
        selectedPlace = place;
        followerPlayer = player;
        // The HUD stays enabled only while a place is selected.
        Game.getHud().setEnabled(selectedPlace != null);
    }

    public final void setSelectedId(int id) {
        selectedId = id;
        Game.getHud().setEnabled(selectedId != -1);
    }

    public final void clearSelection() {
        // Resets every selection field and hides the HUD.
        highlighted = false;
        selectedPlace = null;
        highlightIds = null;
        selectedId = -1;
        Game.getHud().hide();
    }

    public final void setFlags(boolean[] flags) {
        this.flags = flags;
    }

    protected final void paint() {
        // In tile mode the buffer is reset every frame, all drawing goes into it, and it is copied
        // to the screen at the end.
        if(useTiles) buffer.reset(AppConfig.screenWidth, AppConfig.screenHeight, true);

        // Falls back to a plain fill when there is no table mode or no table image is loaded for
        // the active drawing mode, which covers a failed load.
        boolean blank = isNoTable();
        if(tableSprite == null && !useTiles)
            blank = true;

        if(tableTile == null && useTiles)
            blank = true;

        if (blank) {
            // clear background
            if(!useTiles)
            {
                graphics.setColor(0x31251D);
                graphics.fillRect(x, y, width, height);
            }
            else
            {
                buffer.fill(0x31251D);
            }
        } else {
            // The table repeats every tableWidth pixels. The pixel scroll modulo tableWidth, minus
            // one width, gives a start left of the view, and w carries the drawing past the right
            // edge. For example, 250 with a width of 100 starts at -50. Java's % keeps the sign,
            // so a negative scroll starts one to two widths left and still covers the view.
            int offx = (offsetX * cellSize / 1024 + (width / 2));
            offx = offx % tableWidth;

            offx -= tableWidth;

            int offy = (offsetY * cellSize / 1024 + (height / 2));
            offy = offy % tableHeight;

            offy -= tableHeight;

            int w = width - offx;
            int h = height - offy;

            if(!useTiles)
            {
                DrawUtil.draw(graphics, tableSprite.getImage(), x + offx, y + offy, w, h);
            }
            else
            {
                buffer.draw(tableTile, x + offx, y + offy, w, h);
            }
        }

        // Scans down from the second-to-last card. The first outline differing from the last
        // card's sets land, and the next card matching it again becomes riverIndex, which
        // otherwise stays 0. For example, outlines 2,2,1,1,2 on cards 1 to 5 set land at card 4
        // and riverIndex 2.
        int riverIndex = 0;
        boolean land = false;
        int lastOutline = map.getCard(map.getCardCount()).outline;

        for (int i = map.getCardCount() - 1; i > 0 && riverIndex == 0; i--) {
            int outline = map.getCard(i).outline;
            if (land && outline == lastOutline) {
                riverIndex = i;
            } else if (!land && outline != lastOutline) {
                land = true;
            }
        }

        // Card indices run from 0 to getCardCount() inclusive. Null and invisible cards are
        // skipped, and each drawn card gets place marker 0 beneath it.
        for (int i = 0;  i <= map.getCardCount(); i++) {
            Card card = map.getCard(i);
            if (card == null || !card.visible) {
                continue;
            }
            int cellX = cellToScreenX(card.column);
            int cellY = cellToScreenY(card.row);
            int paddingX = cellX + cardPadding;
            int paddingY = cellY + cardPadding;

            drawPlaceMarker(0, cellX, cellY);
            int outline = -1;
            // Card 0 and cards at or below riverIndex get no outline (-1), and flags can override
            // that with outline 5.
            if (i > 0 && i > riverIndex) {
                outline = card.outline;
            }

            if (flags != null && flags[i]) {
                outline = 5;
            }
            drawCard(card, paddingX, paddingY, outline, cellX, cellY, false);
        }

        if (!map.isEmpty() && map.places != null) {
            for (int i = 0; i < map.places.size(); i++) {
                Place place = (Place) map.places.elementAt(i);
                int cellX = cellToScreenX(place.column);
                int cellY = cellToScreenY(place.row);
                // While highlighting is on, reachable places get marker 0; otherwise target places
                // get marker 1.
                if (highlighted && place.isReachable()) {
                    drawPlaceMarker(0, cellX, cellY);
                }
                else if (place.isTarget()) {
                    drawPlaceMarker(1, cellX, cellY);
                }
            }
        }

        if (selectedPlace != null) {
            int cellX = cellToScreenX(selectedPlace.column);
            int cellY = cellToScreenY(selectedPlace.row);
            int paddingX = cellX + cardPadding;
            int paddingY = cellY + cardPadding;

            if (highlightIds != null) {
                drawPlaceMarker(0, cellX, cellY);
            }

            // The focus card is drawn again over the selected place with the highlight's outline,
            // which blinks because focus is true.
            drawCard(map.getFocusCard(), paddingX, paddingY, map.getHighlight().getIndex(),
                    cellX, cellY, true);
            if (highlightIds != null) {
                Card card = map.getFocusCard();
                for (int slot = 0; slot < highlightIds.length; slot++) {
                    int slotId = highlightIds[slot];

                    Marker marker = card.getSlotView(slotId).getMarker();
                    int screenX = getMarkerX(marker, paddingX);
                    int screenY = getMarkerY(marker, paddingY);
                    int slotOffset = 0;
                    // Each highlighted slot's image is offset according to Clock.elapsed, so the
                    // slot markers change as it passes 333 and 666.
                    if (Clock.elapsed < 333) {
                        slotOffset = 0;
                    } else if (Clock.elapsed < 666) {
                        slotOffset = 24;
                    } else {
                        slotOffset = 28;
                    }

                    if (!useTiles) {
                        graphics.drawImage(followerSprites[card.getSlotView(slotId).getImageIndex() + slotOffset].getImage(),
                                screenX, screenY, Graphics.LEFT | Graphics.TOP);
                    } else {
                        buffer.draw(followerTiles[card.getSlotView(slotId).getImageIndex() + slotOffset],
                                screenX, screenY, Graphics.LEFT | Graphics.TOP);
                    }

                    // CameraMoveTask clears card.selected while it animates, so the player's
                    // follower appears on the selected slot only after the animation finishes.
                    if (selectedId == slotId) {
                        // Follower images come in groups of 4 per color; color group = player index
                        // + 1.
                        int colorIndex = map.getCharacter(followerPlayer).getIndex() + 1;
                        if (card.selected) {
                            if (!useTiles) {
                                graphics.drawImage(followerSprites[card.getSlotView(
                                        slotId).getImageIndex() + colorIndex * 4].getImage(),
                                        screenX, screenY, Graphics.LEFT
                                        | Graphics.TOP);
                            } else {
                                buffer.draw(followerTiles[card.getSlotView(
                                        slotId).getImageIndex() + colorIndex * 4],
                                        screenX, screenY, Graphics.LEFT
                                        | Graphics.TOP);
                            }
                        }
                    }
                }
            } else if (selectedPlace.isMovable()) {
                if (!map.getFocusCard().hidden) {
                    drawPlaceMarker(2, paddingX, paddingY);
                }
            }
        }

        if (useTiles) {
            int[] pixelData = buffer.getPixels();
            int w = buffer.getWidth();
            int h = buffer.getHeight();

            // The whole buffer is copied without alpha processing, replacing what the view showed
            // before.
            graphics.drawRGB(pixelData, 0, w, 0, 0, w, h, false);
        }
    }

    private void drawPlaceMarker(int index, int cellX, int cellY) {
        // The marker is skipped when it lies wholly outside the screen.
        if (!useTiles) {
            if (!isOffscreen(placeSprites[index].getImage(), cellX, cellY)) {
                graphics.drawImage(placeSprites[index].getImage(), cellX, cellY,
                        Graphics.LEFT | Graphics.TOP);
            }
        } else {
            if (!isOffscreenTile(placeTiles[index], cellX, cellY)) {
                buffer.draw(placeTiles[index], cellX, cellY, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    private static boolean isNoTable() {
        return tableMode == 5;
    }

    public final void drawBackground() {
        graphics.setColor(0x1D5B87);
        graphics.fillRect(x, y, width, height);
    }

    private static boolean isOffscreen(Image img, int x, int y) {
        // An image counts as visible if any part overlaps the screen size from AppConfig, not this
        // view's bounds. Touching an edge counts as visible.
        return !((x + img.getWidth()) >= 0
                && (y + img.getHeight()) >= 0
                && x <= AppConfig.screenWidth && y <= AppConfig.screenHeight);
    }

    private static boolean isOffscreenTile(ScaledImage tile, int x, int y) {
        return !((x + tile.getScaledWidth()) >= 0
                && (y + tile.getScaledHeight()) >= 0
                && x <= AppConfig.screenWidth && y <= AppConfig.screenHeight);
    }

    private void drawCard(Card card, int x, int y, int color, int cellX, int cellY, boolean focus) {
        // A hidden card draws nothing: no card image, no outline and no follower.
        if (card.hidden) {
            return;
        }

        if (!useTiles) {
            Image img = getCardSprite(card.getSpriteIndex()).getImage();
            // A card culled as offscreen also skips its outline and follower.
            if (isOffscreen(img, x, y)) {
                return;
            }
            graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), card.getRotation(), x, y, Graphics.LEFT | Graphics.TOP);
        } else {
            ScaledImage tile = getCardTile(card.getSpriteIndex());
            if (isOffscreenTile(tile, x, y)) {
                return;
            }
            buffer.drawTransformed(tile, x, y, card.getRotation(), Graphics.LEFT | Graphics.TOP);
        }

        if (color != -1) {
            // The outline is culled separately because it is drawn at the cell corner rather than
            // the padded card corner.
            boolean offscreen = false;
            if (!useTiles) {
                offscreen = isOffscreen(outlineSprites[color].getImage(), cellX, cellY);
            } else {
                offscreen = isOffscreenTile(outlineTiles[color], cellX, cellY);
            }

            if (focus) {
                if (!offscreen) {
                    // The focus outline blinks. blinkTime*512/800 is below 256 for the first 400
                    // units of each 800-unit animTime cycle; for example, 300 gives 192 and is
                    // drawn, while 500 gives 320 and is not.
                    int blinkTime = (int) (animTime % 800);
                    int outlineT = (blinkTime << 9) / 800;
                    if (outlineT < 256) {
                        if (!useTiles) {
                            graphics.drawImage(outlineSprites[color].getImage(), cellX, cellY,
                                    Graphics.LEFT | Graphics.TOP);
                        } else {
                            buffer.draw(outlineTiles[color], cellX, cellY,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
            } else {
                if (!useTiles) {
                    graphics.drawImage(outlineSprites[color].getImage(), cellX, cellY,
                            Graphics.LEFT | Graphics.TOP);
                } else {
                    buffer.draw(outlineTiles[color], cellX, cellY,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        }

        // The at-rest follower is drawn only while card.selected is set. Its group of four images
        // is the marker owner's index plus one.
        CardView view = card.getView(true);
        if (view != null && card.selected) {
            Marker marker = view.getMarker();
            int markerX = getMarkerX(marker, x);
            int markerY = getMarkerY(marker, y);
            int colorIndex = marker.getOwner().getIndex() + 1;
            if (!useTiles) {
                graphics.drawImage(followerSprites[view.getImageIndex() + colorIndex * 4
                        ].getImage(),
                        markerX, markerY, Graphics.LEFT | Graphics.TOP);
            } else {
                buffer.draw(followerTiles[view.getImageIndex() + colorIndex * 4],
                        markerX, markerY, Graphics.LEFT | Graphics.TOP);
            }

        }
    }

    public final void drawLabel(String text, int offsetX, int offsetY) {
        // Starts from the column at the truncated -offsetX/1024 and shifts by the fractional part
        // of the offset, scaled to cardWidth. For example, offsetX -2560 takes column 2 with d
        // -512, which adds cardWidth/2.
        int cellX = cellToScreenX(-this.offsetX / 1024);
        int d = this.offsetX % 1024;
        if (d < 0) {
            cellX += (d + 1024) * cardWidth / 1024;
        } else if (d > 0) {
            cellX -= (1024 - d) * cardWidth / 1024;
        }

        int cellY = cellToScreenY(-this.offsetY / 1024);
        d = this.offsetY % 1024;
        if (d < 0) {
            cellY += (d + 1024) * cardWidth / 1024;
        } else if (d > 0) {
            cellY -= (1024 - d) * cardWidth / 1024;
        }

        // The shadow is drawn one pixel down and right first, so the main text lands on top of it.
        GameServices.getInstance().shadowFont.drawString(graphics, text, cellX + 1, cellY + 1,
                Graphics.HCENTER | Graphics.VCENTER);
        GameServices.getInstance().mainFont.drawString(graphics, text, cellX, cellY,
                Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void drawFollower(int spriteIndex, int colorIndex, int x, int y, int scale) {
        SpriteImage sprite = null;
        ScaledImage tile = null;

        int spriteWidth, spriteHeight;

        if (useTiles) {
            // colorIndex picks a block of four follower images, and spriteIndex picks the image
            // within it.
            tile = followerTiles[spriteIndex + colorIndex * 4];
            spriteWidth = tile.getScaledWidth();
            spriteHeight = tile.getScaledHeight();
        } else {
            sprite = followerSprites[spriteIndex + colorIndex * 4];
            spriteWidth = sprite.getWidth();
            spriteHeight = sprite.getHeight();
        }

        // scale is in 1/1024, and each side is kept at least 1 pixel. For example, a 20-pixel
        // sprite at 512 becomes 10 pixels and is placed at x + 10 - 5, so it stays centred on the
        // full-size sprite's box.
        int scaledWidth = spriteWidth * scale / 1024;
        int scaledHeight = spriteHeight * scale / 1024;

        if (scaledWidth < 1) {
            scaledWidth = 1;
        }
        if (scaledHeight < 1) {
            scaledHeight = 1;
        }

        if (!useTiles) {
            // Nothing is drawn when no scaled pixels are returned. The pixels are drawn with alpha
            // processing.
            int[] data = sprite.getScaledPixels(scaledWidth, scaledHeight);
            if (data != null) {
                int spriteHalfWidth = spriteWidth / 2;
                int spriteHalfHeight = spriteHeight / 2;
                int scaledHalfWidth = (scaledWidth) / 2;
                int scaledHalfHeight = (scaledHeight) / 2;
                graphics.drawRGB(
                        data,
                        0,
                        scaledWidth,
                        x + spriteHalfWidth - scaledHalfWidth,
                        y + spriteHalfHeight - scaledHalfHeight,
                        scaledWidth,
                        scaledHeight,
                        true);
            }
        } else {
            int[] data = buffer.getScaledPixels(tile, scaledWidth, scaledHeight);
            if (data != null) {
                int spriteHalfWidth = spriteWidth / 2;
                int spriteHalfHeight = spriteHeight / 2;
                int scaledHalfWidth = (scaledWidth) / 2;
                int scaledHalfHeight = (scaledHeight) / 2;
                graphics.drawRGB(
                        data,
                        0,
                        scaledWidth,
                        x + spriteHalfWidth - scaledHalfWidth,
                        y + spriteHalfHeight - scaledHalfHeight,
                        scaledWidth,
                        scaledHeight,
                        true);
            }
        }
    }

    public final void update() {
        // Each call closes a fifth of the remaining gap; for example, a gap of 1000 moves by 200.
        // Integer division stops movement once the gap is under 5 units, leaving the offset up to
        // 4/1024 cell short of the target.
        offsetX += (targetX - offsetX) / 5;
        offsetY += (targetY - offsetY) / 5;
        animTime += AppConfig.frameTime;
    }
}
