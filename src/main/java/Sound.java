import javax.microedition.media.Manager;

/**
 * Plays a short tone per sound id through MMAPI.
 */
public final class Sound {

  public static void play(int id) {
    try {
      // Ids 11..14 give rising notes around middle C.
      Manager.playTone(60 + (id - 10) * 4, 80, 60);
    } catch (Throwable t) {
      // No audio device: the game goes on silently.
    }
  }
}
