/*
 * Each run starts a fresh emulator and reaches the selection screen after its slide-in, keeping
 * the canvas and its live SaveData in fields. The runs change stats, coins and records directly in
 * that SaveData. They then press keys on the selection screen, on records (48, '0'), on upgrade
 * (42, '*') and on the reset question (35, '#'). Finally they check the canvas's indexes, or a
 * fresh SaveData for what was saved.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Issue 5: player and sport selection, player records, stat upgrades and player reset. */
public class PlayerTest {
	private GameCanvas canvas;
	private SaveData game;

	@Before
	public void toSelection() throws Exception {
		Emulator.start();
		canvas = Emulator.toMainMenu();
		game = Emulator.game();
		Emulator.key(-5);
		Emulator.waitFor("the selection after its slide-in", () -> GameCanvas.screenState == 9 && canvas.step == 5);
	}

	@After
	public void stop() throws Exception {
		Emulator.stop();
	}

	@Test
	public void theChosenPlayerStartsTheChosenSportWithHisStats() throws Exception {
		Emulator.key(-7);
		Emulator.waitFor("the menu", () -> GameCanvas.screenState == 4);
		Emulator.key(-5);
		Emulator.waitFor("the selection again", () -> GameCanvas.screenState == 9 && canvas.step == 5);
		// Changed in place, this stat is used at once without saving.
		game.playerStats[2][0] = 20;
		Emulator.key(-3); // player 0 -> 2
		Emulator.key(-2); // sport 0 -> challenge (5)
		Emulator.key(-2); // -> tennis (4)
		Emulator.paint();
		// The left soft key starts the current sport with the current player.
		Emulator.key(-6);
		Emulator.waitFor("the match", () -> GameCanvas.screenState == 10);
		assertEquals(4, canvas.kind);
		assertEquals(20, canvas.powerStat);
		// Stat 1 was not touched, so it keeps player 2's default.
		assertEquals(SaveData.defaultStats[2][1], canvas.controlStat);
	}

	@Test
	public void theRecordsScreenTurnsOverTheSportsAndReturns() throws Exception {
		// Key 48 ('0') opens the records of the selected player.
		Emulator.key(48);
		Emulator.waitFor("the records", () -> GameCanvas.screenState == 11);
		Emulator.key(-3);
		assertEquals("the challenge record", 5, canvas.optionIndex);
		int[] button = new int[60 * 14];
		Emulator.paint().getRGB(button, 0, 60, canvas.centerX - 60, 268, 60, 14);
		assertTrue("the '*' button's white caption below the player panel", Arrays.stream(button).anyMatch(p -> (p & 0xffffff) == 0xffffff));
		// Right from 5 wraps back to 0.
		Emulator.key(-4);
		assertEquals(0, canvas.optionIndex);
		Emulator.paint();
		Emulator.key(-7);
		Emulator.waitFor("the selection", () -> GameCanvas.screenState == 9);
	}

	@Test
	public void upgradePointsAreAddedTakenBackAndPaidOnConfirmation() throws Exception {
		// The two points bought below cost 20 in all, leaving the 5 the last assert checks.
		game.coins[0] = 25;
		Emulator.key(48);
		// Key 42 ('*') opens upgrading from the records screen.
		Emulator.key(42);
		Emulator.waitFor("the upgrade screen", () -> GameCanvas.screenState == 12);
		Emulator.key(-4);
		Emulator.key(-4);
		Emulator.key(-4);
		assertEquals("not enough coins for a third point", 2, canvas.optionIndex);
		Emulator.paint();
		Emulator.key(-5);
		// Left takes one point back from the first stat, down moves to the second, and right adds
		// one there, one point each.
		Emulator.key(-3);
		Emulator.key(-2);
		Emulator.key(-4);
		assertEquals(1, canvas.upgradeFirst);
		Emulator.key(-5);
		assertEquals("the confirmation", 3, canvas.optionIndex);
		Emulator.paint();
		// Fire on the confirmation pays the coins and saves both stats.
		Emulator.key(-5);
		SaveData saved = new SaveData();
		assertEquals(5, saved.coins[0]);
		assertEquals(SaveData.defaultStats[0][0] + 1, saved.playerStats[0][0]);
		assertEquals(SaveData.defaultStats[0][1] + 1, saved.playerStats[0][1]);
	}

	@Test
	public void resetPutsThePlayerBackToHisDefaults() throws Exception {
		game.playerStats[1][0] = 19;
		game.coins[1] = 40;
		game.bestScores[1][2] = 700;
		game.bestCombos[1][2] = 6;
		game.thirdRecords[1][2] = 9;
		// Saved to RMS, so the reset has records to clear and a fresh SaveData sees them.
		game.save();
		// Right selects player 1, then '0' opens his records and '#' (35) asks about a reset.
		Emulator.key(-4);
		Emulator.key(48);
		Emulator.key(35);
		Emulator.waitFor("the reset question", () -> GameCanvas.screenState == 15);
		// The right soft key declines, leaving the saved stat at 19.
		Emulator.key(-7);
		Emulator.waitFor("the records", () -> GameCanvas.screenState == 11);
		assertEquals(19, new SaveData().playerStats[1][0]);
		Emulator.key(35);
		// The left soft key confirms the reset.
		Emulator.key(-6);
		Emulator.waitFor("the records", () -> GameCanvas.screenState == 11);
		SaveData saved = new SaveData();
		assertArrayEquals(SaveData.defaultStats[1], saved.playerStats[1]);
		// A sum of 0 checks the coins and the three soccer records of player 1 together.
		assertEquals(0, saved.coins[1] + saved.bestScores[1][2] + saved.bestCombos[1][2] + saved.thirdRecords[1][2]);
	}

}
