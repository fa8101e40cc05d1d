import static org.junit.Assert.*;

import org.junit.Test;

/** The computer player's turn and the rules of its choice. */
public class ComputerTest extends GameTestBase {

    /** The human lays the drawn card at the first place without a follower. */
    static void humanMove() {
        // The last confirm gets a single frame, so the computer's turn has not yet run when this
        // returns.
        press(1);
        press(4);
        Input.keyPressed(4);
        Input.keyReleased(4);
        frames(1);
    }

    @Test
    public void aComputerTurnLaysItsCardWhereItFitsAndPassesTheTurn() {
        Display d = Game.getDisplay();
        humanMove();
        Card card = d.getFocusCard();
        assertEquals(1, Game.getLayout().getCount());
        // 200 frames are enough for the computer's turn to finish. The layout count dropping back
        // to 0 shows it ended.
        frames(200);
        assertEquals(0, Game.getLayout().getCount());
        assertTrue(Game.getTop() instanceof ListScreen);
        assertEquals(2, d.getCardCount());
        assertSame(card, d.getCard(2));
        assertEquals(1, card.outline);
        // Every laid neighbour must meet the card with the same edge. Side (s + 2) & 3 is the
        // facing side; for example, side 1 meets the neighbour's side 3.
        for (int s = 0; s < 4; s++) {
            Card n = d.findCard(card.column + Display.DX[s], card.row + Display.DY[s]);
            assertTrue(n == null || n.getEdge((s + 2) & 3) == card.getEdge(s));
        }
    }

    @Test
    public void aWholeGameEndsWithTheFinalScoresShown() {
        Display d = Game.getDisplay();
        // The 60-turn bound makes a game that never ends fail instead of hang.
        for (int turn = 0; turn < 60 && !Dialogs.isShown(); turn++) {
            humanMove();
            frames(200);
        }
        assertTrue(Dialogs.isShown());
        assertTrue(d.isEmpty());
        assertEquals(d.getMax(), d.getCurrent());
        // Final scoring returns every follower, so both players end with 7.
        assertEquals(7, d.getCharacter(0).followers);
        assertEquals(7, d.getCharacter(1).followers);
    }

    /** A feature whose points for the computer (player 1) are given. */
    static Stats feature(int points) {
        Display d = Game.getDisplay();
        Stats s = new Stats(d, d.getCard(0), 0);
        // Values are indexed by player: nothing for the human, the given points for the computer.
        s.values = new int[] {0, points};
        s.markers = new Marker[] {new Marker(50, 50, d.getCharacter(1))};
        return s;
    }

    @Test
    public void completingAFeatureScoresAboveExtendingOne() {
        Character cpu = Game.getDisplay().getCharacter(1);
        MoveScorer completes = new MoveScorer(cpu, 0, 0, -1);
        completes.addTally(feature(4), 0);
        MoveScorer extending = new MoveScorer(cpu, 0, 1, -1);
        extending.addTally(feature(4), 1);
        assertTrue(completes.score() > extending.score());
        // Core mode scales by the kind's column 4, which is 100 as outside it.
        assertEquals(completes.score(), completes.scoreFor(1, true));
    }

    @Test
    public void tierAndRemainingCardsChangeTheWeights() {
        Display d = Game.getDisplay();
        Character me = d.getCharacter(0), cpu = d.getCharacter(1);
        MoveScorer follower = new MoveScorer(cpu, 0, 0, 0);
        follower.addTally(feature(2), 2);
        me.score = 0;
        cpu.score = 10;
        assertEquals(0, cpu.getTier());
        int leading = follower.score();
        me.score = 20;
        assertEquals(1, cpu.getTier());
        int behind = follower.score();
        // The follower's cost is weighted by the tier: 5 when leading, 3 one behind.
        assertTrue(behind > leading);
        // Leaves a single card in the deck so the score is taken near the end of the game.
        while (d.deck.size() > 1) {
            d.deck.removeElementAt(0);
        }
        // Near the end the tier weight is dropped (few cards a player left) and support grows.
        assertTrue(follower.score() > behind);
    }
}
