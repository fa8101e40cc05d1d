/*
 * Sizes, wraps and paints each Menu, keeping per-menu open progress in anims. paintMenu draws the
 * box at a height scaled by that progress, centred vertically, and stops after the frame until the
 * box is full; then it paints the title, the items inside the scrolled view and the scroll arrows.
 * A menu with no entry paints at full height, and isAnimationDone drops a hidden menu's entry once
 * its progress reaches zero.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Menu style: measures, wraps and paints a Menu, and opens and closes its box in a short
 * animation.
 */
public class ListController {

	static final int PAD = 4;
	/**
	 * Full progress of an entry; animate keeps every entry between 0 and this.
	 */
	static final int OPEN = 150;
	private final Hashtable anims = new Hashtable();

	static TextFont font() {
		return GameServices.getInstance().mainFont;
	}

	// ----------------------------------------------------------------
	//  measuring
	// ----------------------------------------------------------------

	public int getLineHeight() {
		return font().getHeight() + PAD;
	}

	public int measureHeight(MenuItem item) {
		// PAD is added once per block, not per line: 3 lines of a 12-pixel font give 40.
		return item.lines == null ? getLineHeight()
				: item.lines.length * font().getHeight() + PAD;
	}

	public int measureWidth(MenuItem item) {
		int w = item.text == null ? 0 : font().stringWidth(item.text);
		for (int i = 0; item.lines != null && i < item.lines.length; i++) {
			w = Math.max(w, font().stringWidth(item.lines[i]));
		}
		return w;
	}

	public int getCaptionWidth(Menu m) {
		return m.title == null ? 0 : font().stringWidth(m.title);
	}

	public int getLeftPad(Menu m) {
		return PAD + 2;
	}

	public int getRightPad(Menu m) {
		return PAD + 10;
	}

	public int getContentTop(Menu m) {
		return m.title == null ? PAD : font().getHeight() + 2 * PAD;
	}

	public int getBottomPad(Menu m) {
		return PAD;
	}

	/** Breaks text at spaces into lines no wider than w; a longer word keeps a line alone. */
	public Vector wrapText(String s, int w) {
		Vector v = new Vector();
		int start = 0;
		int end = 0;
		// Tracing "ab cd ef" where only "ab cd" fits: at i 8 the whole is too wide, so "ab cd" up
		// to end 5 is emitted, start moves to 6, and "ef" is added after the loop; i runs up to
		// s.length() so the last word is checked too.
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || s.charAt(i) == ' ') {
				// end > start skips the first word, which has no earlier space to break at.
				if (end > start && font().stringWidth(s.substring(start, i)) > w) {
					v.addElement(s.substring(start, end));
					start = end + 1;
				}
				end = i;
			}
		}
		// The rest always becomes the last line, so an empty string gives one empty line.
		v.addElement(s.substring(start));
		return v;
	}

	// ----------------------------------------------------------------
	//  pointer zones
	// ----------------------------------------------------------------

	/** x, y relative to the item; the last 20 pixels are the right zone (1), else the body (-1). */
	public int hitTest(Menu m, MenuItem item, int x, int y) {
		// A 120-wide menu with pads 6 and 14 leaves 100, so x from 80 up is the right zone.
		return x >= m.width - getLeftPad(m) - getRightPad(m) - 20 ? 1 : -1;
	}

	public boolean isFocused(Menu m) {
		return false;
	}

	public boolean isEditing(Menu m) {
		return false;
	}

	// ----------------------------------------------------------------
	//  animation
	// ----------------------------------------------------------------

	/** A menu already animating jumps to fully open; a new one starts opening. */
	public void finishAnimation(Menu m) {
		int[] t = (int[]) anims.get(m);
		if (t != null) {
			t[0] = OPEN;
		} else {
			anims.put(m, new int[1]);
		}
	}

	public void animate(Menu m, long dt) {
		int[] t = (int[]) anims.get(m);
		if (t != null) {
			t[0] = (int) Math.max(0, Math.min(OPEN, t[0] + (m.hidden ? -dt : dt)));
		}
	}

	public boolean isAnimationDone(Menu m) {
		int[] t = (int[]) anims.get(m);
		// The removed entry's array stays in t, so this call still returns true.
		if (t != null && m.hidden && t[0] == 0) {
			anims.remove(m);
		}
		return t == null || t[0] == (m.hidden ? 0 : OPEN);
	}

	// ----------------------------------------------------------------
	//  painting
	// ----------------------------------------------------------------

	/** Paints the whole menu m: box, title, items, the selection and scroll marks. */
	public void paintMenu(Graphics g, Menu m) {
		int[] t = (int[]) anims.get(m);
		// Half progress on a 60-pixel menu gives h 30, drawn 15 pixels below screenY.
		int h = t == null ? m.height : m.height * t[0] / OPEN;
		int x = m.screenX;
		int w = m.width;
		g.setColor(0x2C4460);
		g.fillRect(x, m.screenY + (m.height - h) / 2, w, h);
		g.setColor(0xE0C070);
		g.drawRect(x, m.screenY + (m.height - h) / 2, w - 1, h - 1);
		if (h < m.height) {
			return;
		}
		TextFont f = font();
		if (m.title != null) {
			f.drawString(g, m.title, x + w / 2, m.screenY + PAD, Graphics.TOP | Graphics.HCENTER);
		}
		int cx = x + getLeftPad(m);
		int cy = m.screenY + getContentTop(m);
		int cw = w - getLeftPad(m) - getRightPad(m);
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// Clipped to the view so scrolled items are cut; the caller's clip saved above is restored
		// after the loop.
		g.clipRect(x, cy, w, m.viewHeight);
		for (int i = 0; i < m.getItemCount(); i++) {
			MenuItem item = m.getItem(i);
			int ix = cx;
			int iw = cw;
			int iy = cy + item.y - m.scrollY;
			// Editing layouts take x and width from the item's precomputed bounds.
			if (isEditing(m) && item.bounds != null) {
				ix = item.bounds[0];
				iw = item.bounds[2];
			}
			if (iy + item.height < cy || iy > cy + m.viewHeight) {
				continue;
			}
			// No highlight on a pinned menu or on wrapped text.
			if (i == m.getSelectedIndex() && !m.pinned && item.kind != 3) {
				g.setColor(0x6A90B8);
				g.fillRect(ix, iy, iw, item.height);
			}
			TextFont tf = item.enabled ? f : GameServices.getInstance().shadowFont;
			for (int j = 0; item.lines != null && j < item.lines.length; j++) {
				tf.drawString(g, item.lines[j], ix, iy + PAD / 2 + j * f.getHeight(),
						Graphics.TOP | Graphics.LEFT);
			}
			if (item.lines == null && item.text != null) {
				tf.drawString(g, item.text, ix + 2, iy + item.height / 2,
						Graphics.VCENTER | Graphics.LEFT);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
		g.setColor(0xE0C070);
		int mx = x + w - 8;
		if (m.canScrollBack()) {
			g.fillTriangle(mx - 4, cy + 6, mx + 4, cy + 6, mx, cy + 1);
		}
		if (m.canScrollForward()) {
			cy += m.viewHeight;
			g.fillTriangle(mx - 4, cy - 6, mx + 4, cy - 6, mx, cy - 1);
		}
	}
}
