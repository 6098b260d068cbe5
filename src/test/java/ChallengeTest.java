/*
 * Plays the challenge on screen 13 after its entry fee is paid out of 100 coins placed in the
 * game's SaveData. One run fires at each attempt until the tennis rally and hands that to
 * TennisTest.rally. It then checks that the summary's total and the coins it earns are saved. The
 * other run pauses during attempts and resumes with fire and with the left soft key. It then walks
 * down to help, options and the quit question, and checks that only the fee leaves the saved
 * coins.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class ChallengeTest {
	@After
	public void stop() throws Exception {
		Emulator.stop();
	}

	/** From the main menu with 100 coins, the fastest speed, through the selection screen's sixth entry and the fee. */
	static GameCanvas enterChallenge() throws Exception {
		Emulator.start();
		GameCanvas c = Emulator.toMainMenu();
		// The canvas's own SaveData is changed in place, so the coins and the fastest speed apply
		// without a restart.
		Emulator.game().coins[0] = 100;
		Emulator.game().speed = 4;
		Emulator.chooseSport(5);
		Emulator.waitFor("the challenge entry", () -> GameCanvas.screenState == 14);
		Emulator.paint();
		// The left soft key pays the fee, leaving 100 - 5 = 95, and opens screen 13.
		Emulator.key(-6);
		assertEquals(13, GameCanvas.screenState);
		assertEquals(95, Emulator.game().coins[0]);
		return c;
	}

	@Test
	public void fiveEventsEndInTheSummaryWhichSavesTheTotalAndTheCoins() throws Exception {
		GameCanvas c = enterChallenge();
		while (c.kind < 4 || GameCanvas.gameState < 4) { // one ball each: fire until it is played
			assertEquals(13, GameCanvas.screenState);
			// Fire is pressed only in states 3 to 8, the attempt's states; the states in between
			// must pass by themselves while the loop sleeps.
			if (GameCanvas.gameState > 2 && GameCanvas.gameState < 9) Emulator.key(-5);
			Thread.sleep(50);
		}
		Emulator.waitFor("the rally", () -> c.subState == 5);
		TennisTest.rally(c, 1);
		Emulator.waitFor("the summary", () -> GameCanvas.gameState == 92);
		Emulator.paint();
		int total = 0;
		// Entries 0 to 4 hold the five events' scores, 5 their total and 6 the coins won.
		for (int i = 0; i < 5; i++) total += c.challengeScores[i];
		assertTrue(c.challengeScores[4] >= 10);
		assertEquals(total, c.challengeScores[5]);
		SaveData saved = new SaveData();
		assertEquals(total, saved.bestScores[0][5]);
		// The 95 left after the fee plus the challenge's winnings.
		assertEquals(95 + c.challengeScores[6], saved.coins[0]);
		Emulator.key(-5);
		Emulator.waitFor("the main menu", () -> GameCanvas.screenState == 4);
	}

	@Test
	public void thePauseOverlayResumesTheChallengeOpensHelpAndOptionsAndQuits() throws Exception {
		GameCanvas c = enterChallenge();
		for (int resume : new int[] { -5, -6 }) { // fire after the slide-out, then the left soft key at once
			Emulator.waitFor("an attempt", () -> GameCanvas.gameState > 2 && GameCanvas.gameState < 9);
			Emulator.key(-6);
			Emulator.waitFor("the overlay's list", () -> GameCanvas.screenState == 100 && c.menuStep == 5);
			Emulator.key(resume);
			Emulator.waitFor("back in the challenge", () -> GameCanvas.screenState == 13 && c.menuStep == 5);
		}
		Emulator.waitFor("an attempt", () -> GameCanvas.gameState > 2 && GameCanvas.gameState < 9);
		Emulator.key(-6);
		for (int mode : new int[] { 4, 3, 2 }) { // down to help, options and quit; help and options come back to the list
			Emulator.waitFor("the overlay's list", () -> GameCanvas.screenState == 100 && c.pauseMode == 1 && c.menuStep == 5);
			Emulator.key(-2);
			Emulator.key(-5);
			Emulator.waitFor("help, options or the question", () -> c.pauseMode == mode);
			Emulator.paint();
			// The quit question stays open; the left soft key below confirms it.
			if (mode != 2) Emulator.key(-7);
		}
		Emulator.key(-6);
		Emulator.waitFor("the main menu", () -> GameCanvas.screenState == 4);
		// Quitting keeps the fee taken: 95 coins are saved, with no winnings.
		assertEquals(95, new SaveData().coins[0]);
	}
}
