/*
 * Plays one tennis game at the fastest speed. It checks that the sport's images load and that a
 * painted frame shows the ball's shadow in black at its computed position. It then plays a rally
 * that returns the ball once and lets the next one pass, with a single life, so the game ends. It
 * checks that the saved best score and third record for sport 4 match the canvas, and that leaving
 * frees the images.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Test;

public class TennisTest {
	@After
	public void stop() throws Exception {
		Emulator.stop();
	}

	/** Plays a tennis rally: fire turns the runner towards the ball until it was returned `returns` times, then away from it. */
	static void rally(GameCanvas c, int returns) throws Exception {
		// Polls until the game state reaches 9 or above, every 10 ms.
		while (GameCanvas.gameState < 9) {
			int toBall = c.ballPos[0] - c.playerPos[0];
			boolean chase = c.hitStreak < returns;
			// Presses only during the rally sub-state, and only when the ball is more than 300
			// units away on the wrong side for the current aim. When chasing, that is behind the
			// runner's direction, so the press turns the runner towards the ball. Otherwise it is
			// ahead, so the press turns the runner away.
			if (GameCanvas.gameState == 4 && c.subState == 5 && toBall * c.direction < 0 == chase && Math.abs(toBall) > 300)
				Emulator.key(-5);
			Thread.sleep(10);
		}
	}

	@Test
	public void aRallyIsReturnedAndLostAndTheResultSavesTheRecords() throws Exception {
		Emulator.start();
		GameCanvas c = Emulator.toMainMenu();
		Emulator.game().speed = 4; // the fastest speed option
		Emulator.chooseSport(4);
		Emulator.waitFor("the instructions", () -> GameCanvas.gameState == 106);
		assertEquals(4, c.kind);
		assertNotNull("the tennis images are loaded", c.tennisBackImg);
		Emulator.key(-5);
		Emulator.waitFor("the rally", () -> GameCanvas.gameState == 4 && c.subState == 5);
		// One life, so the first lost point ends the game.
		c.lives = 1;
		Emulator.waitFor("the ball near the player", () -> c.scaleIndex > 1);
		Image screen = Emulator.paint();
		int[] px = new int[1];
		// Reads the single pixel at the shadow's screen position; 0xff000000 is opaque black.
		screen.getRGB(px, 0, 1, c.shadowScreenX, c.shadowScreenY, 1, 1);
		assertEquals("the ball's shadow", 0xff000000, px[0]);
		rally(c, 1);
		Emulator.waitFor("the result", () -> GameCanvas.gameState == 1 && c.step > 1);
		assertTrue(c.thirdRecord >= 1);
		assertTrue(c.score >= 10);
		SaveData saved = new SaveData();
		// Index 4 matches the sport chosen above.
		assertEquals(c.score, saved.bestScores[0][4]);
		assertEquals(c.thirdRecord, saved.thirdRecords[0][4]);
		Emulator.paint();
		Emulator.key(-7);
		Emulator.waitFor("the main menu", () -> GameCanvas.screenState == 4);
		assertNull("the tennis images are freed", c.tennisBackImg);
	}
}
