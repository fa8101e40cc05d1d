/*
 * Maps integer ids to game strings. The first call to get, made directly or through getList, fills
 * a static table from every "id=text" line of the /text.txt resource. A failed read becomes a
 * GameException. getList then splits one string on '|'.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's strings, read from the plain strings file /text.txt: one "id=text" a line; a list
 * separates its entries with '|'.
 */
public final class Text {

  private static Hashtable strings;

  public static String get(int id) {
    if (strings == null) {
      load();
    }
    // An id with no line in the file yields an empty string instead of null.
    String s = (String) strings.get(new Integer(id));
    return s == null ? "" : s;
  }

  public static String[] getList(int id) {
    String s = get(id);
    Vector parts = new Vector();
    int start = 0;
    int bar;
    // Each '|' ends an entry and the tail after the last bar is always added, so "a|b|" gives "a",
    // "b", "" and an unknown id gives a one-entry list.
    while ((bar = s.indexOf('|', start)) != -1) {
      parts.addElement(s.substring(start, bar));
      start = bar + 1;
    }
    parts.addElement(s.substring(start));
    String[] list = new String[parts.size()];
    parts.copyInto(list);
    return list;
  }

  private static void load() {
    strings = new Hashtable();
    try {
      InputStream in = Text.class.getResourceAsStream("/text.txt");
      InputStreamReader reader = new InputStreamReader(in, "UTF-8");
      StringBuffer line = new StringBuffer();
      int c;
      do {
        c = reader.read();
        // End of stream is handled like a newline, so a last line without '\n' is still stored; a
        // '\r' from CRLF lines is removed by trim.
        if (c == '\n' || c == -1) {
          String s = line.toString().trim();
          int eq = s.indexOf('=');
          // eq > 0 skips blank lines and lines with no key; the text is everything after the first
          // '=', and a key that is not an integer makes Integer.valueOf throw, failing the whole
          // load.
          if (eq > 0) {
            strings.put(Integer.valueOf(s.substring(0, eq)), s.substring(eq + 1));
          }
          line.setLength(0);
        } else {
          line.append((char) c);
        }
      } while (c != -1);
      reader.close();
    } catch (Exception e) {
      throw new GameException("Error while loading text: " + e.getMessage());
    }
  }
}
