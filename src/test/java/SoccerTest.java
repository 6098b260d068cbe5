/*
 * Plays one soccer game through the emulator from the main menu. It picks sport 2 and seeds the
 * canvas's random numbers so the first kick is laid out the same way on every run. The same key
 * then locks direction, height, curve and power, and each press waits until the painted aim
 * reaches a set value. After the goal it checks the hit type, score and lives. It then cuts lives
 * to one so a quick kick ends the game, and reads the saved records back.
 */
import static org.junit.Assert.assertEquals;

import java.util.Random;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;

public class SoccerTest {
	/**
	 * Set at the start of the test and read by the wait conditions' lambdas.
	 */
	private GameCanvas canvas;

	@After
	public void stop() throws Exception {
		Emulator.stop();
	}

	/** Waits for the condition, painting as the phone does (the aim arrow is worked out while drawing). */
	private static void paintUntil(String message, BooleanSupplier condition) throws Exception {
		// Each poll paints a frame before testing the condition, so aim values that only change
		// while drawing can advance. A paint failure is rethrown unchecked because a
		// BooleanSupplier cannot throw checked exceptions.
		Emulator.waitFor(message, () -> {
			try {
				Emulator.paint();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return condition.getAsBoolean();
		});
	}

	@Test
	public void aGoalInTheBoxThenAMissEndTheGameWithItsRecordsSaved() throws Exception {
		Emulator.start();
		canvas = Emulator.toMainMenu();
		Emulator.chooseSport(2);
		paintUntil("soccer's instructions", () -> GameCanvas.gameState == 106 && canvas.actionTick == 1);
		assertEquals(2, canvas.kind);
		// Seeded after the instructions appear and before the first key, so the first kick draws
		// from this seeded sequence.
		canvas.random = new Random(2); // first kick: keeper at x 300, target box at x -600..-200
		Emulator.key(-5);
		// Every press is sent only once the painted value matches, which makes the kick the same
		// on every run.
		paintUntil("direction", () -> GameCanvas.gameState == 4 && canvas.aimOffsetX == -12);
		Emulator.key(-5);
		paintUntil("height", () -> GameCanvas.gameState == 5 && canvas.aimOffsetY >= 36);
		Emulator.key(-5);
		paintUntil("curve", () -> GameCanvas.gameState == 6 && canvas.swingOffset != 0);
		Emulator.key(-5);
		paintUntil("power", () -> GameCanvas.gameState == 7 && canvas.gauge >= 92);
		Emulator.key(-5);
		paintUntil("the kick's result", () -> GameCanvas.gameState == 9);
		assertEquals("a goal in the box", 3, canvas.hitType);
		paintUntil("the next kick", () -> GameCanvas.gameState == 4);
		assertEquals(110, canvas.score);
		assertEquals(5, canvas.lives);

		// With one life left, the weak kick below ends the game.
		canvas.lives = 1;
		for (int i = 0; i < 4; i++)
			Emulator.key(-5); // locked at once: a weak kick that never reaches the goal
		paintUntil("the game's result", () -> GameCanvas.gameState == 1 && canvas.step > 0);
		SaveData saved = new SaveData();
		// The second index, 2, matches the sport chosen above.
		assertEquals(110, saved.bestScores[0][2]);
		assertEquals("goals in the box", 1, saved.thirdRecords[0][2]);
		// Leaves the result screen, which should return to the main menu.
		Emulator.key(-7);
		Emulator.waitFor("the main menu", () -> GameCanvas.screenState == 4);
	}
}
