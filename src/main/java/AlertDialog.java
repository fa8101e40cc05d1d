import javax.microedition.lcdui.Graphics;

/**
 * Modal box with a title and wrapped text over the screen; fire, left soft, back or a tap
 * closes it.
 */
public final class AlertDialog {

	private final Menu menu;
	private final int sound;
	private boolean touched = false;

	public AlertDialog(String title, String text, int sound) {
		this.sound = sound;
		// 120, 174 is the centre of the 240x348 screen.
		menu = Menu.createFixed(title, 120, 174, 200, Graphics.HCENTER | Graphics.VCENTER,
				Clock.menuStyle);
		MenuItem item = MenuItem.create(null, text);
		item.kind = 3;
		menu.addItem(item);
	}

	/** Keys that went down before the dialog opened do not close it. */
	void open() {
		menu.show();
		Sound.play(sound);
		Input.consume(4);
		Input.consume(9);
		Input.consume(10);
	}

	/** Returns true once the dialog has closed; the keys it reads are consumed. */
	boolean handleInput() {
		menu.handleScroll(false);
		// touched stays set, so a release closes the dialog only if its press came while the
		// dialog was open.
		touched |= Input.isPointerPressed();
		boolean close = Input.isKeyPressed(4) || Input.isKeyPressed(9) || Input.isKeyPressed(10)
				|| touched && Input.isPointerReleased();
		// Every key 0..10 is consumed, so the press that closes the dialog does not also act on
		// the screen beneath.
		for (int k = 0; k <= 10; k++) {
			Input.consume(k);
		}
		if (close) {
			menu.hide();
		}
		return close;
	}
}
