/**
 * One entry of a Menu: a line of text, or (kind 3) text the menu wraps into lines.
 */
public class MenuItem {

	public Object data;
	public String text;
	public String[] lines;
	public boolean enabled = true;
	public boolean activatable = false;
	public int kind = 0;
	/**
	 * Layout position and size inside the menu. bounds is used instead while editing.
	 */
	public int x;
	public int y;
	public int width;
	public int height;
	public int[] bounds;

	public static MenuItem create(Object data, String text) {
		MenuItem item = new MenuItem();
		item.data = data;
		item.text = text;
		return item;
	}

	/**
	 * Activates the item; true when the menu should report it as chosen. Wrapped text only
	 * reports when forced.
	 */
	public boolean onKey(boolean force) {
		// A disabled item never reports, even when forced.
		return enabled && (kind != 3 || force);
	}

	/** Left on the item; a plain item has no action. */
	public boolean onSelect() {
		return false;
	}

	/** Right on the item; a plain item has no action. */
	public boolean onAlt() {
		return false;
	}
}
