/**
 * Menu style that places the items in a grid of three columns while editing.
 */
public class GridLayout extends ListController {

	/**
	 * Items per row while editing.
	 */
	static final int COLS = 3;
	/**
	 * Width in pixels of each grid cell; it replaces the text width while editing.
	 */
	static final int CELL = 72;
	public boolean editing;

	public boolean isEditing(Menu m) {
		return editing;
	}

	public int measureWidth(MenuItem item) {
		return editing ? CELL : super.measureWidth(item);
	}

	/** Offset of the item's column from the menu's centre. */
	public int getOffsetX(MenuItem item, int i) {
		// Left edge of the column, with the three columns centred on the menu: column 0 gives
		// -108, 1 gives -36, 2 gives 36.
		return (i % COLS) * CELL - COLS * CELL / 2;
	}

	/** The item's y: the top of its row. */
	public int layoutItemY(Menu m, MenuItem item, int i) {
		// Item i sits in row i / 3, so items 0..2 share row 0.
		return (i / COLS) * getLineHeight();
	}

	/**
	 * x, y, w, h of the item at scroll 0; screen based like the pointer that Menu compares them
	 * with.
	 */
	public int[] getItemBounds(Menu m, MenuItem item) {
		// x is relative to the menu's centre, as getOffsetX gives it.
		return new int[] {m.screenX + m.width / 2 + item.x,
				m.screenY + getContentTop(m) + item.y, item.width, item.height};
	}
}
