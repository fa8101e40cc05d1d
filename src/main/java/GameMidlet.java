import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The start: loads the seen-alert flags, builds the game and shows the Clock canvas; at exit stops
 * the loop, saves the flags and frees the board images. Application properties: "Tiles: false"
 * draws with sprites instead of the tile buffer, "Table: n" picks the table (5: none).
 */
public final class GameMidlet extends MIDlet {

  private static final String STORE = "alerts";
  private Clock clock;

  protected final void startApp() {
    // startApp also runs after pauseApp. The game is built only the first time, and the loop
    // restarts each time.
    if (clock == null) {
      loadFlags();
      // Tiles stay on unless the property is exactly "false".
      TerritoryView.useTiles = !"false".equals(getAppProperty("Tiles"));
      String table = getAppProperty("Table");
      // A missing Table means 0. A value that is not a number throws NumberFormatException here.
      TerritoryView.setTableMode(table == null ? 0 : Integer.parseInt(table.trim()));
      // The current time is the seed, so each launch shuffles differently.
      Game.start((int) System.currentTimeMillis());
      clock = new Clock();
    }
    javax.microedition.lcdui.Display.getDisplay(this).setCurrent(clock);
    clock.start();
  }

  protected final void pauseApp() {
    clock.stop();
  }

  protected final void destroyApp(boolean unconditional) {
    // The loop stops before the flags are saved and the images freed.
    clock.stop();
    saveFlags();
    Game.getTerritoryView().unload();
  }

  static void loadFlags() {
    try {
      RecordStore store = RecordStore.openRecordStore(STORE, true);
      // The flags live in record 1, the first record added.
      if (store.getNumRecords() > 0) {
        AlertManager.loadFlags(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
      }
      store.closeRecordStore();
    } catch (Exception e) {
      // No stored flags: every alert shows once more.
    }
  }

  static void saveFlags() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      AlertManager.saveFlags(new DataOutputStream(bytes));
      byte[] data = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore(STORE, true);
      // The first save adds record 1, and later saves overwrite it.
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (Exception e) {
      // The flags are lost; the alerts show again next time.
    }
  }
}
