/*
 * Plays two golf shots on a seeded mission. The first is stopped at high power and low aim, which
 * scores perfect and hits the floating target. The second, with one life left, has hardly any
 * power, lands out and ends the game. Each shot takes four presses of fire: the mission panel, the
 * countdown, power and aim. Power and aim are both read from powerTarget, which the code waits on
 * before pressing. The best score and the perfect-shot count are then read back from a fresh
 * SaveData.
 */
import static org.junit.Assert.assertEquals;

import java.util.Random;
import org.junit.After;
import org.junit.Test;

public class GolfTest {
	private GameCanvas canvas;

	@After
	public void stop() throws Exception {
		Emulator.stop();
	}

	@Test
	public void aPerfectShotThenAShotOutEndTheGameWithItsRecordsSaved() throws Exception {
		Emulator.start();
		canvas = Emulator.toMainMenu();
		Emulator.chooseSport(3);
		Emulator.waitFor("golf's instructions", () -> GameCanvas.gameState == 106 && canvas.actionTick == 1);
		assertEquals(3, canvas.kind);
		canvas.random = new Random(2); // first mission: hit the floating target 1500 above the flag
		Emulator.key(-5);
		Emulator.waitFor("the mission panel", () -> GameCanvas.gameState == 4);
		assertEquals(1, canvas.bonusMode);
		Emulator.paint();
		Emulator.key(-5); // closes the panel
		Emulator.key(-5); // skips the countdown
		// Power is stopped at 8500 or above and aim at 5000 or below, which with this seed give
		// the perfect shot.
		Emulator.waitFor("power", () -> GameCanvas.gameState == 5 && canvas.powerTarget >= 8500);
		Emulator.key(-5);
		Emulator.waitFor("aim", () -> GameCanvas.gameState == 6 && canvas.powerTarget <= 5000);
		Emulator.key(-5);
		Emulator.waitFor("the shot's result", () -> GameCanvas.gameState == 9);
		Emulator.paint();
		assertEquals("perfect", 2, canvas.hitType);
		Emulator.waitFor("the next shot", () -> GameCanvas.gameState == 4);
		assertEquals(205, canvas.score); // 5 for accuracy, 100 for perfect, 100 for the target
		assertEquals(5, canvas.lives);

		canvas.lives = 1;
		// The panel and then the countdown of the next shot.
		Emulator.key(-5);
		Emulator.key(-5);
		Emulator.waitFor("power", () -> GameCanvas.gameState == 5);
		Emulator.key(-5); // hardly any power: the ball lands far short
		Emulator.waitFor("aim", () -> GameCanvas.gameState == 6);
		Emulator.key(-5);
		Emulator.waitFor("the shot's result", () -> GameCanvas.gameState == 9);
		assertEquals("out", 0, canvas.hitType);
		Emulator.waitFor("the game's result", () -> GameCanvas.gameState == 1 && canvas.step > 0);
		Emulator.paint();
		SaveData saved = new SaveData();
		// Only the first shot's 205 counts; the out shot adds nothing to the saved best.
		assertEquals(205, saved.bestScores[0][3]);
		assertEquals("perfect shots", 1, saved.thirdRecords[0][3]);
		Emulator.key(-7);
		Emulator.waitFor("the main menu", () -> GameCanvas.screenState == 4);
	}
}
