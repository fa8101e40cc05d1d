/**
 * A screen that runs for a set time after a delay: high grows from 0 to 1024 over the duration and
 * low is -high; at the end finish() pops it.
 */
public abstract class Animation extends Screen {

  protected long low, high;
  private final long delay;
  private long time;
  private int duration = Durations.SHORT;

  protected Animation(Layout layout, long delay) {
    super(layout, false);
    this.delay = delay;
  }

  public final void setDuration(int ms) {
    duration = ms;
  }

  public final void handleInput() {
    // Time moves in fixed frame steps, not wall time, so slow frames stretch the animation.
    time += AppConfig.frameTime;
    long t = time - delay;
    if (t >= 0) {
      // With duration 300 and t 150, high is 150 * 1024 / 300 = 512.
      high = t >= duration ? 1024 : t * 1024 / duration;
      low = -high;
      if (t >= duration) {
        finish();
      }
    }
  }

  /** Ends the animation now, as if its time had run out. */
  public void stop() {
    high = 1024;
    low = -high;
    finish();
  }

  public void finish() {
    close();
  }
}
