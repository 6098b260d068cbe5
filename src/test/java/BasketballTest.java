/*
 * Drives one basketball game with the emulator's keys and waits on the canvas's public fields
 * between steps. First a seeded shot is timed while the target crosses the hoop. Then, with one
 * life left, the next board is left alone until the full gauge fires a miss that ends the game.
 * The records are read back through a fresh SaveData, and the right soft key returns to the main
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import org.junit.After;
import org.junit.Test;

public class BasketballTest {
	@After
	public void stop() throws Exception {
		Emulator.stop();
	}

	/** Instructions, a timed shot through the moving hoop, a full gauge that shoots by itself and misses, the records, the menu. */
	@Test
	public void aSwishScoresAFullGaugeMissEndsTheGameAndTheRecordsAreSaved() throws Exception {
		Emulator.start();
		GameCanvas c = Emulator.toMainMenu();
		Emulator.chooseSport(1);
		Emulator.waitFor("the basketball instructions", () -> GameCanvas.screenState == 10 && GameCanvas.gameState == 106);
		// A fixed seed gives the same Random sequence on each run, so the board's motion repeats.
		c.random = new Random(7);
		Emulator.key(-5);
		Emulator.waitFor("the sliding board", () -> GameCanvas.gameState == 4);
		Emulator.paint();
		// the shadow, drawn at the ground under the ball in his hands, is where the shooter is drawn
		assertEquals(c.shadowScreenX, c.playerScreenX);
		assertEquals(c.shadowScreenY, c.playerScreenY - 7);

		// Waits until the target's offset is at most half of accumX[0] in size; for an accumX[0]
		// of 40 that is any target from -20 to 20.
		Emulator.waitFor("the target passing the hoop", () -> Math.abs(c.targetPoint[0]) <= Math.abs(c.accumX[0]) / 2);
		Emulator.key(-5);
		Emulator.waitFor("the gauge", () -> GameCanvas.gameState == 5);
		// Holds once one more step would pass baseRange: with a baseRange of 60 and a stepSize of
		// 5, it holds as soon as the gauge is above 55.
		Emulator.waitFor("the gauge at the hoop's range", () -> c.gauge + c.stepSize > c.baseRange);
		Emulator.key(-5);
		Emulator.waitFor("the shot scored", () -> GameCanvas.gameState == 9 && c.step > 10);
		assertEquals(3, c.hitType);
		assertEquals(110, c.score);
		assertEquals(1, c.thirdRecord);

		// With one life left, the next miss ends the game.
		c.lives = 1;
		Emulator.waitFor("the next board", () -> GameCanvas.gameState == 4);
		Emulator.key(-5);
		Emulator.waitFor("the full gauge shoots by itself", () -> GameCanvas.gameState == 6);
		assertEquals(100, c.gauge);
		Emulator.waitFor("the result after the miss", () -> GameCanvas.gameState == 1 && c.step > 2);
		assertTrue(c.hitType < 2);
		assertEquals(0, c.lives);
		SaveData saved = new SaveData();
		// Row 0 is the first player, who stays selected, and column 1 is basketball's kind.
		assertEquals(110, saved.bestScores[0][1]);
		assertEquals(0, saved.bestCombos[0][1]);
		assertEquals(1, saved.thirdRecords[0][1]);

		Emulator.key(-7);
		Emulator.waitFor("the main menu through loading", () -> GameCanvas.screenState == 4);
	}
}
