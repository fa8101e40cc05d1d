/*
 * Keeps a record of which alerts have already been shown, shows an alert dialog for the first
 * alert that is flagged but not yet recorded, and provides a menu that lists every alert by name.
 * The seen flags are static, so every instance and every static call shares them, and they can be
 * written to and read back from a data stream. Menu choices and shown dialogs both store their
 * index in a shared pending index, which later screens read through getPendingIndex.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AlertManager {

  private final Menu pane;
  private final MenuItem[] widgets;

  /**
   * Seen flags, one per alert index; true once that alert has been shown or marked.
   */
  private static boolean[] flags;
  /**
   * Index of the alert last shown or chosen from the menu, or -1 when there is none.
   */
  private static int pendingIndex = -1;

  static {
    flags = new boolean[2];
  }

  public AlertManager() {
    GameServices.getInstance();
    pane = new Menu(Text.get(8), AppConfig.screenWidth, GameServices.getMenuHeight(), 3,
        Clock.menuStyle);
    // Each name in this list becomes one menu entry, so menu positions match alert indices.
    String[] names = Text.getList(2);
    widgets = new MenuItem[names.length];
    for (int i = 0; i < names.length; i++) {
      widgets[i] = MenuItem
          .create(null, names[i]);
      pane.addItem(widgets[i]);
    }
  }

  /**
   * Scans in index order and stops at the first match. For example, mismatches {true, true} with
   * flags {true, false} shows alert 1 and returns true. Returns false, with pendingIndex left at
   * -1, when every flagged entry is already marked seen. This method does not set the seen flag
   * itself.
   */
  public static boolean showNextAlert(boolean[] mismatches) {
    pendingIndex = -1;
    for (int i = 0; i < mismatches.length; i++) {
      if (mismatches[i] && !flags[i]) {
        pendingIndex = i;
        break;
      }
    }
    if (pendingIndex != -1) {
      Dialogs.show(new AlertDialog(
          Text.getList(2)[pendingIndex],
          Text.get(50),
          13));
      return true;
    } else {
      return false;
    }
  }

  public final void onShow() {
    Clock.setSoftKeys(0, 1);
    pane.show();
  }

  public final void onHide() {
    pane.hide();
  }

  public final void handleInput() {
    boolean back = Input.isKeyPressed(10);
    if (back) {
      Clock.switchTo(Clock.BOARD);
      return;
    }
    // The selection is read before handleKeys runs, so pendingIndex records the entry that was
    // highlighted when the key was handled.
    int beforeIndex = pane.getSelectedIndex();
    boolean chosen = pane.handleKeys();
    if (chosen) {
      pendingIndex = beforeIndex;
      Clock.switchTo(Clock.READING);
    }
  }

  /** Retrieve the index of the alert last shown or selected. */
  public static int getPendingIndex() {
    return pendingIndex;
  }

  public final void setPosition(
      int paneX, int paneY) {
    pane.setPosition(paneX, paneY);
  }

  /**
   * Entries that are false in mismatches leave their flags unchanged. Flags are never cleared
   * here.
   */
  public static void markAllSeen(boolean[] mismatches) {
    for (int i = 0; i < mismatches.length; i++) {
      if (mismatches[i]) {
        flags[i] = true;
      }
    }
  }

  public static void markSeenAt(int index) {
    flags[index] = true;
  }

  public static void loadFlags(
      DataInputStream input) throws IOException {
    // Clearing first means any flag beyond the stored count stays false.
    clearFlags();
    // Reads the format that saveFlags writes: a count byte, then that many booleans.
    byte flagCount = input.readByte();
    for (int i = 0; i < flagCount; i++) {
      flags[i] = input.readBoolean();
    }
  }

  public static void saveFlags(
      DataOutputStream out) throws IOException {
    out.writeByte(flags.length);
    for (int i = 0; i < flags.length; i++) {
      out.writeBoolean(flags[i]);
    }
  }

  public static void clearFlags() {
    for (int i = 0; i < flags.length; i++) {
      flags[i] = false;
    }
  }

}
