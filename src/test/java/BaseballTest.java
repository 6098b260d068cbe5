import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import org.junit.After;
import org.junit.Test;

public class BaseballTest {
	@After
	public void stop() throws Exception {
		Emulator.stop();
	}

	/** Instructions, a timed swing that is scored, a pitch let by for the last ball, the result's records, back to the menu. */
	@Test
	public void aHitIsScoredAStrikeEndsTheGameAndTheRecordsAreSaved() throws Exception {
		Emulator.start();
		GameCanvas c = Emulator.toMainMenu();
		Emulator.chooseSport(0);
		Emulator.waitFor("the baseball instructions", () -> GameCanvas.screenState == 10 && GameCanvas.gameState == 106);
		assertEquals(0, c.kind);
		c.random = new Random(7);
		Emulator.key(-5);
		Emulator.waitFor("the ready countdown", () -> GameCanvas.gameState == 2);
		// the ball reaches the bat around depth 34245; fire now, contact is checked on the next tick
		Emulator.waitFor("the pitch nearing the plate", () -> GameCanvas.gameState == 5 && c.ballPos[2] >= 33900);
		Emulator.key(-5);
		Emulator.waitFor("the hit flies", () -> GameCanvas.gameState == 7);
		Emulator.waitFor("the hit scored", () -> GameCanvas.gameState == 9 && c.step > 10);
		int yards = c.distToTarget;
		assertTrue("a fair hit: " + c.hitType, c.hitType >= 2 && yards > 0);
		assertEquals(yards / 10 + (c.hitType == 3 ? 100 : 0), c.score);
		assertEquals(5, c.lives);
		int score = c.score;

		c.lives = 1;
		Emulator.waitFor("the next pitch", () -> GameCanvas.gameState == 5);
		Emulator.waitFor("the result after a strike", () -> GameCanvas.gameState == 1 && c.step > 2);
		assertEquals(0, c.lives);
		SaveData saved = new SaveData();
		assertEquals(score, saved.bestScores[0][0]);
		assertEquals(c.bestCombo, saved.bestCombos[0][0]);
		assertEquals(yards, saved.thirdRecords[0][0]);
		assertEquals(c.bonus, saved.coins[0]);

		Emulator.key(-7);
		Emulator.waitFor("the main menu through loading", () -> GameCanvas.screenState == 4);
	}
}
