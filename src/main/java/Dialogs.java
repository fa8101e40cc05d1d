import java.util.Vector;

/**
 * Shows AlertDialogs one at a time; a newer one waits behind the one shown.
 */
public final class Dialogs {

	private static final Vector queue = new Vector();

	public static void show(AlertDialog d) {
		queue.addElement(d);
		// Only the first dialog opens here. Later ones open as those ahead close.
		if (queue.size() == 1) {
			d.open();
		}
	}

	public static boolean isShown() {
		return !queue.isEmpty();
	}

	/** The shown dialog takes the input; once it closes the next one opens. */
	public static void handleInput() {
		if (!queue.isEmpty() && ((AlertDialog) queue.elementAt(0)).handleInput()) {
			queue.removeElementAt(0);
			if (!queue.isEmpty()) {
				((AlertDialog) queue.elementAt(0)).open();
			}
		}
	}
}
