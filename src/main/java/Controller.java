import java.util.Vector;

/**
 * Chooses a player's place and slot.
 */
public interface Controller {

  Place findTarget(Vector places, Place current);

  /**
   * A result of -1 places no follower.
   */
  int nextStep(Card card, int[] list, int index);

  void move();
}
