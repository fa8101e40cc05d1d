/*
 * Manages scrollable, selectable lists of MenuItem objects that are laid out, hit-tested and
 * painted through a ListController host. Instances are built, filled with items and then show()
 * lays them out and appends them to a shared static active list. Each frame, updateAll eases
 * scrolling and retires menus that were hidden once the host's animation finishes, and paintAll
 * draws them in list order. Per-menu input goes through handleKeys, which routes keys to selection
 * or scrolling and then to handlePointer for drag, tap and release handling. Layout and pointer
 * code share the screen rectangle, scroll offsets and item y positions that layoutItems computes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Menu {

	// static state
	private static final Vector activeList = new Vector(4);
	/**
	 * Inclusive clip edges used to clamp menu position and size; a span is right - left + 1, so
	 * 0..239 gives 240 pixels.
	 */
	private static int clipLeft = 0;
	private static int clipTop = 0;
	private static int clipRight = 239;
	private static int clipBottom = 347;
	public static int defaultGap = 4;
	public static int defaultAlign = Graphics.TOP;
	/**
	 * Shared milliseconds counter, advanced by updateAll and reset to 0 on show, selection
	 * changes, scrolling and confirm keys.
	 */
	public static int elapsed = 0;
	public static boolean wrapAround = true;

	// items
	public String title;
	private final Vector items = new Vector();
	private int selected = 0;
	public boolean pinned = false;
	/**
	 * When true, the width passed in is kept and layoutItems does not widen the menu to fit item
	 * text.
	 */
	private boolean autoSized = false;
	public int gap = defaultGap;
	private int alignMode = defaultAlign;

	// layout
	private int reserved = 0;
	public int screenX;
	public int screenY;
	public int width;
	public int height;
	public int viewHeight;

	// anchor and scrolling
	private int anchorX;
	private int anchorY;
	private int anchorFlags = 0;
	/**
	 * scrollY is the drawn offset and scrollTarget is where it is easing to; scroll logic works on
	 * the target so movement animates.
	 */
	public int scrollY = 0;
	private int scrollTarget = 0;
	public int contentHeight = 0;
	private int preferredWidth = 0;
	private boolean shown = false;
	public boolean hidden = false;
	private ListController host;
	public int touchX;
	public int touchY;
	/**
	 * Milliseconds since the last hold-repeat step in handlePointer; starting at 250 lets the
	 * first hold step at once.
	 */
	private long timer = 250;
	/**
	 * Set when a press lands as a tap rather than a drag; a later release fires the item under the
	 * pointer only while it is set.
	 */
	private boolean tapPending = false;

	// drag state
	private int dragStartY = 0;
	public boolean dragging = false;
	public int bounceTicks = 0;
	private boolean tapped = false;
	private boolean pointerHeld = false;

	// ----------------------------------------------------------------
	//  lifecycle
	// ----------------------------------------------------------------

	public Menu(String title, int anchorX, int anchorY, int flags, ListController c) {
		this.title = title;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		anchorFlags = flags;
		host = c;
	}

	/**
	 * Builds a menu whose width w is kept; with nonzero flags, layoutItems still positions it
	 * horizontally around the anchor.
	 */
	public static Menu createFixed(String title, int x, int y, int w, int flags, ListController c) {
		Menu m = new Menu(title, x, y, flags, c);
		m.width = w;
		m.autoSized = true;
		return m;
	}

	/**
	 * Like createFixed but pinned, with selected set to -1, so key navigation and tap selection
	 * are skipped and only scrolling applies.
	 */
	public static Menu createPinned(String title, int x, int y, int w, int flags, ListController c) {
		Menu m = new Menu(title, x, y, flags, c);
		m.pinned = true;
		m.width = w;
		m.selected = -1;
		m.autoSized = true;
		return m;
	}

	// ----------------------------------------------------------------
	//  item management
	// ----------------------------------------------------------------

	public final void setPosition(int x, int y) {
		anchorX = x;
		anchorY = y;
		if (shown && !hidden) {
			layoutItems();
		}
	}

	public final void setPositionSize(int x, int y, int w) {
		width = w;
		setPosition(x, y);
	}

	/**
	 * Each item change relayouts only when shown; show() lays out any items added beforehand.
	 */
	public final void addItem(MenuItem item) {
		items.addElement(item);
		if (shown) {
			layoutItems();
		}
	}

	public final void insertItem(MenuItem item, int idx) {
		items.insertElementAt(item, idx);
		if (shown) {
			layoutItems();
		}
	}

	/**
	 * Scroll is reset because the old offsets may exceed the new, empty content.
	 */
	public final void clearItems() {
		items.removeAllElements();
		scrollY = 0;
		scrollTarget = 0;
		if (shown) {
			layoutItems();
		}
	}

	public final void removeItem(MenuItem item) {
		items.removeElement(item);
		if (shown) {
			layoutItems();
		}
	}

	public final MenuItem getItem(int i) {
		return (MenuItem) items.elementAt(i);
	}

	public final int getItemCount() {
		return items.size();
	}

	/**
	 * Requires a valid selected index; Vector.elementAt throws for -1 or an index past the end.
	 */
	public final MenuItem getSelected() {
		return getItem(selected);
	}

	public final int getSelectedIndex() {
		return selected;
	}

	public final void selectItem(MenuItem item) {
		int idx = items.indexOf(item);
		if (idx != -1) {
			selectIndex(idx);
		}
	}

	// ----------------------------------------------------------------
	//  selection and scrolling
	// ----------------------------------------------------------------

	private void selectIndex(int idx) {
		MenuItem item = (MenuItem) items.elementAt(idx);
		if (item.enabled) {
			selected = idx;
			elapsed = 0;
			ensureVisible(getSelected());
		}
	}

	/**
	 * Example: item.y 100, height 20, scrollTarget 0, viewHeight 80; the bottom 120 is past 80, so
	 * scrollBy(40) makes the item's bottom meet the view's bottom, subject to scrollBy's snapping.
	 */
	private void ensureVisible(MenuItem item) {
		if (isItemVisible(item)) {
			return;
		}
		// scroll up to reveal item above viewport
		if (item.y < scrollTarget) {
			scrollBy(-(scrollTarget - item.y));
		}
		// scroll down to reveal item below viewport
		if (item.y + item.height >= scrollTarget + viewHeight) {
			scrollBy(-((scrollTarget - ((item.y + item.height) - viewHeight))));
		}
	}

	private boolean isItemVisible(MenuItem item) {
		return item.y >= scrollTarget
				&& (item.y + item.height <= scrollTarget + viewHeight);
	}

	/**
	 * Both checks use the target, so they report where scrolling is heading rather than where it
	 * is drawn.
	 */
	public final boolean canScrollBack() {
		return scrollTarget > 0;
	}

	public final boolean canScrollForward() {
		return scrollTarget + viewHeight < contentHeight;
	}

	// ----------------------------------------------------------------
	//  show / hide
	// ----------------------------------------------------------------

	public final void show() {
		elapsed = 0;
		shown = true;
		hidden = false;
		// With no items this sets selected to -1.
		if (selected > (items.size() - 1)) {
			selected = items.size() - 1;
		}
		layoutItems();
		// Called after layout so the host can start its animation from the final geometry.
		host.finishAnimation(this);
		// move to top of active list
		int idx = activeList.indexOf(this);
		if (idx >= 0) {
			activeList.removeElementAt(idx);
		}
		activeList.addElement(this);
	}

	/**
	 * Only flags the menu; updateAll removes it once the host reports its animation done.
	 */
	public final void hide() {
		hidden = true;
	}

	public static boolean hasVisible() {
		return !activeList.isEmpty();
	}

	/**
	 * Removes every menu at once, with no closing animation.
	 */
	public static void hideAll() {
		int cnt = activeList.size();
		for (int i = 0; i < cnt; i++) {
			Menu m = (Menu) activeList.elementAt(i);
			m.hidden = false;
			m.shown = false;
		}
		activeList.removeAllElements();
	}

	// ----------------------------------------------------------------
	//  frame update and painting
	// ----------------------------------------------------------------

	public static void updateAll(long dt) {
		elapsed = (int) (elapsed + dt);
		int cnt = activeList.size();
		for (int i = 0; i < cnt; i++) {
			Menu m = (Menu) activeList.elementAt(i);

			// spring-back when over-scrolled
			if (m.contentHeight > m.viewHeight) {
				int bounce;
				if (m.scrollTarget < 0) {
					// Each tick moves the target back by 75% of the overshoot, e.g. -40 becomes
					// -40 + 30 = -10, then -3, then -1.
					bounce = -m.scrollTarget * 75 / 100;
					m.scrollTarget += bounce;
				}
				int maxScroll = m.contentHeight - m.viewHeight;
				if (m.scrollTarget > maxScroll) {
					m.scrollTarget -= (m.scrollTarget - maxScroll) * 75 / 100;
				}
			}

			// The drawn offset covers a third of the gap each tick; integer division stops it once
			// the gap is under 3.
			m.scrollY += (m.scrollTarget - m.scrollY) / 3;
			m.timer += dt;
			m.host.animate(m, dt);
			if (m.hidden && m.host.isAnimationDone(m)) {
				m.hidden = false;
				m.shown = false;
				// Stepping i and cnt back keeps the loop on the element that slid into this index.
				activeList.removeElementAt(i);
				i--;
				cnt--;
			}
		}
	}

	public static void paintAll(Graphics g) {
		// Painting holds the list's lock while iterating.
		synchronized (activeList) {
			int cnt = activeList.size();
			for (int i = 0; i < cnt; i++) {
				Menu m = (Menu) activeList.elementAt(i);
				m.host.paintMenu(g, m);
			}
		}
	}

	// ----------------------------------------------------------------
	//  key input
	// ----------------------------------------------------------------

	public final boolean handleKeys() {
		if (!hidden) {
			if (!pinned) {
				// unpinned menu: keyboard navigation
				if (selected < 0 || selected >= items.size()) {
					return false;
				}
				if (Input.isKeyDown(4) || Input.isKeyDown(9)) {
					MenuItem item = getSelected();
					if (item.onKey(false)) {
						return true;
					}
				} else if (Input.isKeyDown(2)) {
					// Key codes 2 and 3 step the selection back and forward, wrapping at the ends
					// when wrapAround is set.
					moveSelection(-1, wrapAround);
				} else if (Input.isKeyDown(3)) {
					moveSelection(1, wrapAround);
				} else if (Input.isKeyDown(0)) {
					elapsed = 0;
					MenuItem item = getSelected();
					if (item.onSelect()) {
						return true;
					}
				} else if (Input.isKeyDown(1)) {
					elapsed = 0;
					MenuItem item = getSelected();
					if (item.onAlt()) {
						return true;
					}
				}
			} else {
				// pinned menu: scroll only
				handleScroll(false);
			}
		}

		// pointer input
		if (handlePointer(false)) {
			return true;
		}
		return false;
	}

	/**
	 * Steps from the current index past disabled items; with wrap it can circle back to the start,
	 * without wrap it stops at an end and leaves the selection unchanged.
	 */
	private void moveSelection(int dir, boolean wrap) {
		int next = selected;
		MenuItem item;
		do {
			if (wrap && dir > 0) {
				next = (next + dir) % items.size();
			} else if (wrap && dir < 0) {
				// Adding the size first keeps the modulo non-negative, e.g. index 0 in 5 items
				// with dir -1 gives (0 + 5 - 1) % 5 = 4.
				next = (next + items.size() + dir) % items.size();
			} else {
				next += dir;
			}
			if (next < 0 || next >= items.size()) {
				item = null;
			} else {
				item = (MenuItem) items.elementAt(next);
				// Each visited index, disabled ones included, is scrolled into view as the search
				// moves.
				ensureVisible(item);
			}
		} while ((item != null || wrap) && !item.enabled && next != selected);
		if (item != null) {
			// selectItem ignores a disabled item, so returning to a disabled start selects
			// nothing.
			selectItem(item);
		}
	}

	/**
	 * Codes 2 and 3 scroll one host line back or forward, codes 0 and 1 a whole view height;
	 * nothing happens when all content fits.
	 */
	public final boolean handleScroll(boolean checkTaps) {
		if (contentHeight > viewHeight) {
			if (Input.isKeyDown(2) || Input.isKeyDown(0)) {
				scrollBy(Input.isKeyDown(2) ? -host.getLineHeight() : -viewHeight);
			} else if (Input.isKeyDown(3) || Input.isKeyDown(1)) {
				scrollBy(Input.isKeyDown(3) ? host.getLineHeight() : viewHeight);
			}
			if (checkTaps) {
				if (handlePointer(false)) {
					return true;
				}
			}
		}
		return false;
	}

	// ----------------------------------------------------------------
	//  touch and pointer input
	// ----------------------------------------------------------------

	private boolean handlePointer(boolean force) {
		if (!hidden) {
			// a release inside a pinned menu that needs no scrolling is consumed
			if (pinned && contentHeight <= viewHeight && Input.isPointerReleased()) {
				int menuLeft = screenX + host.getLeftPad(this);
				int menuTop = screenY + host.getContentTop(this);
				int menuW = width - host.getRightPad(this) - host.getLeftPad(this);
				int menuH = height - host.getContentTop(this) - host.getBottomPad(this);
				int pointerX = Input.getPointerX();
				int pointerY = Input.getPointerY();

				if (pointerX >= menuLeft && pointerX < menuLeft + menuW
						&& pointerY >= menuTop && pointerY < menuTop + menuH) {
					Input.consume(4);
					return false;
				}
			}

			// holding the pointer above or below the list steps the selection
			if (contentHeight > viewHeight && Input.isPointerHeld()) {
				// Holding the pointer above the content top steps the selection back, below the
				// bottom padding steps it forward, once per 250 ms or on a fresh press.
				if (timer >= 250 || Input.isPointerPressed()) {
					timer = 0;
					if (!pinned && tapPending) {
						int py = Input.getPointerY();
						if (py < screenY + host.getContentTop(this)) {
							if (selected > 0) {
								selectIndex(selected - 1);
							}
						} else if (py > screenY + height - host.getBottomPad(this)
								&& selected < items.size() - 1) {
							selectIndex(selected + 1);
						}
					}
				}
			}

			// drag scrolling: track finger movement
			boolean isDragging = dragging;
			tapped = false;
			if (contentHeight > viewHeight && Input.isPointerHeld()) {
				int origY = Input.getPressY();
				int curY = Input.getPointerY();
				if (!dragging) {
					if (origY < screenY || origY > screenY + height) {
						isDragging = false;
					} else {
						// start drag
						dragStartY = scrollY;
						dragging = true;
						isDragging = dragging;
						// Content follows the finger: dragging down by 30 pixels from the press
						// point sets the offset to dragStartY - 30.
						scrollY = dragStartY - (curY - origY);
						scrollTarget = scrollY;
						int delta = scrollY - dragStartY;
						if (scrollY - dragStartY < 0) {
							delta = -delta;
						}
						// a small movement still counts as a tap
						if (delta < 4) {
							tapped = Input.isPointerPressed();
							tapPending = true;
							isDragging = false;
						}
					}
				} else {
					// continue drag
					dragging = true;
					isDragging = dragging;
					// Distance is measured from the original press point each frame, not from the
					// previous frame.
					scrollY = dragStartY - (curY - origY);
					scrollTarget = scrollY;
					int delta = scrollY - dragStartY;
					if (scrollY - dragStartY < 0) {
						delta = -delta;
					}
					if (delta < 4) {
						tapped = Input.isPointerPressed();
						tapPending = true;
						isDragging = false;
					}
				}
			} else if (dragging) {
				dragging = false;
				isDragging = false;
			}

			if (isDragging) {
				tapPending = false;
				return false;
			}

			if (pinned || selected < 0 || selected >= items.size()) {
				return false;
			}

			// tap selection
			if ((Input.isPointerPressed() || tapped) && !pointerHeld) {
				if (tapped) {
					pointerHeld = true;
					tapped = false;
				}
				int tapX = Input.getPressX();
				int tapY = Input.getPressY();
				MenuItem item;
				if ((item = findItemAt(tapX, tapY)) != null) {
					tapPending = true;
					// Tapping an unselected, non-activatable item only selects it; tapping the
					// selected item or an activatable one also runs hit testing.
					if (getSelected() != item && !item.activatable) {
						selectItem(item);
					} else {
						if (item.activatable) {
							selectItem(item);
						}
						// Coordinates are made relative to the item's top-left in scrolled
						// content; host zone -1 runs onSelect, zone 1 runs onAlt, any other zone
						// does nothing.
						int hitZone = host.hitTest(this, item,
								tapX - (screenX + host.getLeftPad(this)),
								tapY - (screenY + host.getContentTop(this) - scrollY + item.y));
						boolean consumed = false;
						if (hitZone == -1) {
							consumed = item.onSelect();
						} else if (hitZone == 1) {
							consumed = item.onAlt();
						}
						if (consumed) {
							return true;
						}
					}
				}
			}

			// highlight under pointer while held
			MenuItem item;
			if (Input.isPointerHeld() && tapPending
					&& (item = findItemAt(Input.getPointerX(), Input.getPointerY())) != null) {
				// The highlight follows the finger only onto items fully inside the view, so it
				// does not trigger scrolling.
				if (item != getSelected() && isItemVisible(item)) {
					selectItem(item);
				}
			}

			// release
			if (Input.isPointerReleased()) {
				pointerHeld = false;
				if (tapPending) {
					tapPending = false;
					// Activation uses the release point, so sliding off the content area before
					// releasing activates nothing.
					if ((item = findItemAt(Input.getPointerX(), Input.getPointerY())) != null) {
						return item.onKey(force);
					}
				}
			}
		}
		return false;
	}

	private MenuItem findItemAt(int x, int y) {
		int minX = screenX + host.getLeftPad(this);
		int maxX = screenX + width - host.getRightPad(this);
		int minY = screenY + host.getContentTop(this);
		int maxY = (screenY + height) - host.getBottomPad(this);
		// When the host reports this menu focused, the horizontal limits widen to the full screen
		// width.
		if (host.isFocused(this)) {
			minX = 0;
			maxX = AppConfig.screenWidth;
		}
		if (x < minX || x > maxX || y < minY || y > maxY) {
			return null;
		}
		// Screen y of content offset 0; an item row spans item.y + scrollOffset up to, but not
		// including, that plus its height.
		int scrollOffset = (screenY + host.getContentTop(this)) - scrollY;
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = (MenuItem) items.elementAt(i);
			// Custom-layout bounds hold x, y, width and height; only y is shifted by scroll, and
			// edges are exclusive.
			if (usesCustomLayout() && item.bounds != null) {
				if (x > item.bounds[0] && y > item.bounds[1] - scrollY
						&& x < item.bounds[0] + item.bounds[2]
						&& y < (item.bounds[1] - scrollY) + item.bounds[3]) {
					return item;
				}
			} else if (y >= item.y + scrollOffset
					&& y < item.y + scrollOffset + item.height) {
				return item;
			}
		}
		return null;
	}

	// ----------------------------------------------------------------
	//  clip bounds and layout
	// ----------------------------------------------------------------

	public static void setClipBounds(int l, int t, int r, int b) {
		clipLeft = 0;
		clipTop = 0;
		clipRight = r;
		clipBottom = b;
	}

	/**
	 * Snaps to an end when within half a line of it, e.g. with 20-pixel lines a back scroll
	 * landing at 8 snaps to 0; bounceTicks is set to 10 on every call.
	 */
	private void scrollBy(int amount) {
		elapsed = 0;
		scrollTarget += amount;
		if (amount < 0 && scrollTarget <= host.getLineHeight() / 2) {
			scrollTarget = 0;
		}
		if (amount > 0 && scrollTarget + viewHeight >= contentHeight - host.getLineHeight() / 2) {
			scrollTarget = contentHeight - viewHeight;
		}
		bounceTicks = 10;
	}

	public final void resetScroll() {
		scrollY = 0;
		scrollTarget = 0;
		layoutItems();
	}

	/**
	 * Custom layout applies only while the host is a GridLayout that reports this menu as being
	 * edited.
	 */
	private boolean usesCustomLayout() {
		return host instanceof GridLayout
				&& ((GridLayout) host).isEditing(this);
	}

	/**
	 * Measures and places items, sizes and clamps the menu around its anchor when flags are
	 * nonzero, derives viewHeight, clamps scroll, aligns short content and moves the selection off
	 * a disabled item.
	 */
	public final void layoutItems() {
		if (anchorFlags != 0 && autoSized) {
			computeX();
		}
		contentHeight = 0;
		// custom layout bounds tracking
		int boundsLeft = 0;
		int boundsRight = 0;
		preferredWidth = host.getCaptionWidth(this);
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = getItem(i);
			// Kind 3 text is wrapped to the inner width once; clearing text keeps later layouts
			// from wrapping again.
			if (item.kind == 3 && item.text != null) {
				Vector lines = host.wrapText(item.text,
						width - (host.getLeftPad(this) + host.getRightPad(this)));
				String[] arr = new String[lines.size()];
				for (int j = 0; j < arr.length; j++) {
					arr[j] = (String) lines.elementAt(j);
				}
				item.lines = arr;
				item.text = null;
			}
			if (usesCustomLayout()) {
				item.width = host.measureWidth(item);
				item.height = host.measureHeight(item);
				item.x = ((GridLayout) host).getOffsetX(item, i);
				item.y = ((GridLayout) host).layoutItemY(this, item, i);
				if (item.x < boundsLeft) {
					boundsLeft = item.x;
				} else if (item.x + item.width > boundsRight) {
					boundsRight = item.x + item.width;
				}
			} else {
				// In list layout items stack top to bottom, each starting where the previous
				// ended.
				item.y = contentHeight;
				item.x = 0;
				item.height = host.measureHeight(item);
				int w = 0;
				if (!autoSized && (w = host.measureWidth(item)) > preferredWidth) {
					preferredWidth = w;
				}
			}
			contentHeight += item.height;
		}
		if (usesCustomLayout() && (boundsLeft != 0 || boundsRight != 0)) {
			width = Math.abs(boundsLeft) + Math.abs(boundsRight);
			computeX();
		}
		// With zero flags the menu's position and height are left as they are and only the derived
		// view values are updated.
		if (anchorFlags != 0) {
			if (!autoSized && !usesCustomLayout()) {
				width = Math.max(preferredWidth
						+ host.getLeftPad(this) + host.getRightPad(this), 0);
				computeX();
			}
			height = contentHeight + host.getContentTop(this) + host.getBottomPad(this);

			// vertical placement
			if ((anchorFlags & Graphics.TOP) != 0) {
				screenY = anchorY;
			} else if ((anchorFlags & Graphics.VCENTER) != 0) {
				screenY = anchorY - height / 2;
			} else if ((anchorFlags & Graphics.BOTTOM) != 0) {
				screenY = anchorY - height;
			}
			// clamp to screen
			if (screenY < clipTop) {
				screenY = clipTop;
				if (screenY + height > clipBottom) {
					height = clipBottom - clipTop + 1;
				}
			} else if (screenY + height > clipBottom) {
				screenY = clipBottom - height + 1;
				if (screenY < clipTop) {
					screenY = clipTop;
					height = clipBottom - clipTop + 1;
				}
			}
		}

		// viewHeight is the scrollable area inside the header and bottom padding.
		viewHeight = height - (host.getContentTop(this) + host.getBottomPad(this));
		// snap near-bottom content
		if (contentHeight > viewHeight
				&& contentHeight - host.getLineHeight() / 4 <= viewHeight) {
			contentHeight = viewHeight;
		}
		// Keeps the view from scrolling past the last item after content shrinks.
		if (contentHeight > viewHeight && contentHeight - scrollY < viewHeight) {
			scrollY = contentHeight - viewHeight;
			scrollTarget = scrollY;
		}
		if (contentHeight <= viewHeight) {
			scrollY = 0;
			scrollTarget = scrollY;
		}
		// align items within view
		if (contentHeight < viewHeight && alignMode != Graphics.TOP) {
			int shift = 0;
			if (alignMode == Graphics.VCENTER) {
				shift = (viewHeight - contentHeight) / 2;
			} else {
				shift = viewHeight - contentHeight;
			}
			for (int i = 0; i < items.size(); i++) {
				getItem(i).y += shift;
			}
		}
		// store bounds for custom layout hit testing
		if (usesCustomLayout()) {
			// Bounds are read after the alignment shift so hit testing matches the final
			// positions.
			for (int i = 0; i < items.size(); i++) {
				MenuItem item = getItem(i);
				item.bounds = ((GridLayout) host).getItemBounds(this, item);
			}
		}
		// skip over disabled items
		if (selected >= 0 && selected < items.size()) {
			MenuItem sel = getItem(selected);
			if (!sel.enabled) {
				// Searches forward without wrapping; if no enabled item follows, the selection
				// stays put.
				moveSelection(1, false);
			}
		}
	}

	/**
	 * Positions horizontally by anchor flags, then clamps like the vertical case, e.g. HCENTER at
	 * 200 with width 100 gives 150, which overflows 239 and becomes 239 - 100 + 1 = 140.
	 */
	private void computeX() {
		if ((anchorFlags & Graphics.LEFT) != 0) {
			screenX = anchorX;
		} else if ((anchorFlags & Graphics.HCENTER) != 0) {
			screenX = anchorX - width / 2;
		} else if ((anchorFlags & Graphics.RIGHT) != 0) {
			screenX = anchorX - width;
		}
		if (screenX < clipLeft) {
			screenX = clipLeft;
			if (screenX + width > clipRight) {
				width = clipRight - clipLeft + 1;
			}
		} else if (screenX + width > clipRight) {
			screenX = clipRight - width + 1;
			if (screenX < clipLeft) {
				screenX = clipLeft;
				width = clipRight - clipLeft + 1;
			}
		}
	}
}
