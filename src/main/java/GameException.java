/**
 * Unchecked error of the game, e.g. a resource that failed to load.
 */
public final class GameException extends RuntimeException {

  public GameException(String message) {
    // Unchecked, so loading code can throw it without a throws clause.
    super(message);
  }
}
