/*
 * Drives the alert screens with the base class's press and tap helpers and checks Clock's state,
 * Dialogs visibility and AlertManager's pending index. The last test stores the seen flags with
 * GameMidlet.saveFlags, clears them and reads them back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The alerts list reached from the board, the alerts shown during play and their stored flags. */
public class AlertsTest extends GameTestBase {

    @Test
    public void theRightSoftKeyOpensTheListWhereFireReadsAnAlertAndBackReturns() {
        // Key 10 opens the list from the board; key 3 steps to the second alert before key 4 reads
        // it, which is why the pending index is 1.
        press(10);
        assertEquals(Clock.ALERTS, Clock.state);
        press(3);
        press(4);
        assertEquals(Clock.READING, Clock.state);
        assertTrue(Dialogs.isShown());
        assertEquals(1, AlertManager.getPendingIndex());
        press(4);
        assertFalse(Dialogs.isShown());
        assertEquals(Clock.ALERTS, Clock.state);
        press(10);
        assertEquals(Clock.BOARD, Clock.state);
        press(1);
        assertNotNull(listScreen().getCurrent());
    }

    /** Presses of normal length, 4 frames down each: one step, and a close that does not reopen. */
    @Test
    public void aPressOfNormalLengthStepsOnceAndClosesTheAlertToTheList() {
        press(10);
        hold(3, 4);
        press(4);
        assertEquals(1, AlertManager.getPendingIndex());
        hold(4, 4);
        assertFalse(Dialogs.isShown());
        assertEquals(Clock.ALERTS, Clock.state);
        press(10);
    }

    /**
     * Unlike press, keeps the key down for n frames before releasing it, then lets 20 frames run.
     */
    static void hold(int key, int n) {
        Input.keyPressed(key);
        frames(n);
        Input.keyReleased(key);
        frames(20);
    }

    @Test
    public void anAlertShowsTheFirstTimeItsConditionArisesOnly() {
        // With cleared flags and no followers left for the first character, the first round must
        // show an alert, while the second, after it was closed, must show none.
        AlertManager.clearFlags();
        Game.getDisplay().getCharacter(0).followers = 0;
        press(1);
        press(4);
        assertTrue(Dialogs.isShown());
        press(4);
        press(10);
        press(4);
        assertFalse(Dialogs.isShown());
    }

    @Test
    public void seenFlagsSurviveARestartThroughTheRecordStore() {
        AlertManager.clearFlags();
        AlertManager.markSeenAt(0);
        GameMidlet.saveFlags();
        AlertManager.clearFlags();
        GameMidlet.loadFlags();
        // Only alert 0 is marked seen, so a true condition 0 alone shows nothing, while a true
        // condition 1 shows the unseen alert 1 and makes it pending.
        assertFalse(AlertManager.showNextAlert(new boolean[] {true, false}));
        assertTrue(AlertManager.showNextAlert(new boolean[] {true, true}));
        assertEquals(1, AlertManager.getPendingIndex());
    }
}
