/*
 * Drives Menu through Input's key and pointer state, calling Input.update and then handleKeys each
 * frame as the game loop does. The tests check selection, wrapping, scrolling, snapping,
 * springback and text wrapping. Rows fixes every line at 10 pixels so that scroll positions can be
 * counted exactly. Menu keeps static state such as wrapAround, the clip and the shown menus, so
 * reset restores it after each test.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Menu's rules through its public calls, with a style of fixed metrics: rows 10 high, no pads.
 */
public class MenuTest {

	static class Rows extends ListController {
		public int getLineHeight() { return 10; }
		public int measureHeight(MenuItem item) { return 10; }
		public int getContentTop(Menu m) { return 0; }
		public int getBottomPad(Menu m) { return 0; }
		public int getLeftPad(Menu m) { return 0; }
		public int getRightPad(Menu m) { return 0; }
	}

	@BeforeClass
	public static void device() {
		org.microemu.app.Headless.main(new String[0]);
	}

	@After
	public void reset() {
		// Restores wrapping, a full-height clip and no shown menu, and updates Input so no key
		// from one test carries into the next.
		Menu.wrapAround = true;
		Menu.setClipBounds(0, 0, 239, 347);
		Menu.hideAll();
		Input.update();
	}

	/** n items; the clip makes the view 95 high, so 20 items (200) scroll. */
	static Menu menu(boolean pinned, int n) {
		Menu.setClipBounds(0, 0, 239, 94);
		int f = Graphics.TOP | Graphics.LEFT;
		Menu m = pinned ? Menu.createPinned(null, 0, 0, 200, f, new Rows())
				: Menu.createFixed(null, 0, 0, 200, f, new Rows());
		for (int i = 0; i < n; i++) {
			m.addItem(MenuItem.create(null, "item " + i));
		}
		m.show();
		return m;
	}

	/** Holds key k for frames frames, then lets it go. */
	static void hold(Menu m, int k, int frames) {
		Input.keyPressed(k);
		// Each held frame updates Input and then lets the menu read it; the release needs one more
		// update for the menu to see the key go up.
		for (int i = 0; i < frames; i++) {
			Input.update();
			m.handleKeys();
		}
		Input.keyReleased(k);
		Input.update();
		m.handleKeys();
	}

	@Test
	public void selectionWrapsAroundWhileHeld() {
		Menu m = menu(false, 3);
		// Key 2 moves up and key 3 down: up from item 0 wraps to the last item, 2, and down from 2
		// wraps back to 0.
		hold(m, 2, 1);
		assertEquals(2, m.getSelectedIndex());
		hold(m, 3, 1);
		assertEquals(0, m.getSelectedIndex());
		hold(m, 3, 5); // a press shorter than the repeat delay: one step
		assertEquals(1, m.getSelectedIndex());
		Menu.wrapAround = false;
		// With wrapping off, three frames held still make one step, from 1 to 2.
		hold(m, 3, 3);
		assertEquals(2, m.getSelectedIndex());
		hold(m, 2, 9); // held past the delay: repeats each frame, stops at the first
		assertEquals(0, m.getSelectedIndex());
	}

	/**
	 * The timeout ends the run if the search for an enabled item keeps going once no item is
	 * enabled.
	 */
	@Test(timeout = 5000)
	public void disabledItemsAreSkipped() {
		Menu.setClipBounds(0, 0, 239, 347);
		Menu m = Menu.createFixed(null, 0, 0, 200, Graphics.TOP, new Rows());
		for (int i = 0; i < 5; i++) {
			MenuItem item = MenuItem.create(null, "i" + i);
			item.enabled = i % 2 == 1; // 1 and 3
			m.addItem(item);
		}
		m.show();
		// show selects the first enabled item, 1; steps skip the disabled items and wrap, so down
		// from 3 passes 4 and 0 and lands on 1.
		assertEquals(1, m.getSelectedIndex());
		hold(m, 3, 1);
		assertEquals(3, m.getSelectedIndex());
		hold(m, 3, 1);
		assertEquals(1, m.getSelectedIndex());
		hold(m, 2, 1);
		assertEquals(3, m.getSelectedIndex());
		// Selecting a disabled item is ignored, so 3 stays selected.
		m.selectItem(m.getItem(2));
		assertEquals(3, m.getSelectedIndex());
		m.getItem(1).enabled = m.getItem(3).enabled = false;
		hold(m, 3, 1); // none enabled: the selection stays
		assertEquals(3, m.getSelectedIndex());
	}

	@Test
	public void scrollSnapsToEnds() {
		Menu m = menu(true, 20); // content 200, view 95: end at 105
		assertEquals(95, m.viewHeight);
		// In a pinned menu keys 2 and 3 scroll by 10-pixel lines; canScrollBack and
		// canScrollForward tell whether the view is off the top or bottom end.
		assertFalse(m.canScrollBack());
		hold(m, 3, 14); // 90 (the first line, then repeats from the 7th frame): 5 or more short of the end
		assertTrue(m.canScrollForward());
		hold(m, 3, 1); // 100 is within half a line of 105
		assertFalse(m.canScrollForward());
		hold(m, 2, 14); // 15
		assertTrue(m.canScrollBack());
		hold(m, 2, 1); // 5 snaps to 0
		assertFalse(m.canScrollBack());
	}

	@Test
	public void scrollIsClamped() {
		Menu m = menu(true, 20);
		// Keys 1 and 0 jump by pages toward a target that the scroll eases to over later
		// updateAll(50) calls; forward already reports false while scrollY is still moving, and 40
		// updates bring it within 2 of 105.
		hold(m, 1, 7); // two pages
		assertFalse(m.canScrollForward());
		for (int i = 0; i < 40; i++) {
			Menu.updateAll(50);
		}
		assertTrue(m.scrollY <= 105 && m.scrollY >= 103);
		hold(m, 0, 7);
		assertFalse(m.canScrollBack());
		for (int i = 0; i < 40; i++) {
			Menu.updateAll(50);
		}
		assertTrue(m.scrollY >= 0 && m.scrollY <= 2);
	}

	@Test
	public void smallMoveIsATap() {
		Menu m = menu(false, 20);
		// A press at y 25 selects item 2, rows 20 to 29, at once; a 2-pixel drag still counts as a
		// tap, which handleKeys reports as true on release.
		Input.pointerPressed(50, 25);
		Input.update();
		assertFalse(m.handleKeys());
		assertEquals(2, m.getSelectedIndex());
		Input.pointerDragged(50, 27);
		Input.update();
		assertFalse(m.handleKeys());
		Input.pointerReleased(50, 27);
		Input.update();
		assertTrue(m.handleKeys());
		assertEquals(2, m.getSelectedIndex());
	}

	@Test
	public void longDragScrolls() {
		Menu m = menu(false, 20);
		// A drag from y 60 to y 20 scrolls the full 40 pixels at once, and releasing a drag is no
		// tap, so handleKeys returns false.
		Input.pointerPressed(50, 60);
		Input.update();
		m.handleKeys();
		Input.pointerDragged(50, 20);
		Input.update();
		assertFalse(m.handleKeys());
		assertEquals(40, m.scrollY);
		Input.pointerReleased(50, 20);
		Input.update();
		assertFalse(m.handleKeys());
	}

	@Test
	public void overscrollSpringsBack() {
		Menu m = menu(false, 20);
		// A downward drag past the top lets scrollY go negative, to -40; after release, updateAll
		// calls ease it back to within 4 of 0.
		Input.pointerPressed(50, 20);
		Input.update();
		m.handleKeys();
		Input.pointerDragged(50, 60);
		Input.update();
		m.handleKeys();
		assertEquals(-40, m.scrollY);
		Input.pointerReleased(50, 60);
		Input.update();
		m.handleKeys();
		for (int i = 0; i < 30; i++) {
			Menu.updateAll(50);
		}
		assertTrue(m.scrollY > -4 && m.scrollY <= 0);
	}

	@Test
	public void textIsWrappedIntoLines() {
		ListController style = new ListController();
		// Kind 3 items wrap their text to the width between the style's pads; joined with single
		// spaces the lines give back the text, so breaks fall only at spaces, and the item's
		// height follows measureHeight.
		Menu m = Menu.createFixed("T", 120, 174, 200, Graphics.HCENTER | Graphics.VCENTER, style);
		String text = "The card you drew fits nowhere on the board so it goes back under the deck";
		MenuItem item = MenuItem.create(null, text);
		item.kind = 3;
		m.addItem(item);
		m.show();
		int w = 200 - style.getLeftPad(m) - style.getRightPad(m);
		assertTrue(item.lines.length > 1);
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < item.lines.length; i++) {
			assertTrue(item.lines[i], style.font().stringWidth(item.lines[i]) <= w);
			all.append(i > 0 ? " " : "").append(item.lines[i]);
		}
		assertEquals(text, all.toString());
		assertEquals(style.measureHeight(item), item.height);
		assertFalse(item.onKey(false));
	}
}
