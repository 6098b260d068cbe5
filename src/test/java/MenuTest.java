/*
 * Starts a fresh emulator for each run and walks the start-up and menu screens with raw key codes,
 * checking screenState after every step. It covers the language choice and loading, the sound
 * question, and each main-menu entry's screen. It also checks that options are saved at once and
 * set how fast the loop ticks. Help's tabs and scrolling are checked, and so is the about screen's
 * version line, pixel by pixel. Finally the exit question's left soft key destroys the MIDlet.
 * Saved values are checked through a new SaveData, apart from the canvas's own copy.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Test;

/** Issue 4: start-up, main menu, options, help, about and exit, played through the keys. */
public class MenuTest {
	@After
	public void stop() throws Exception {
		Emulator.stop();
	}

	@Test
	public void theSecondLanguageLoadsItsTextsAndImageFolder() throws Exception {
		Emulator.start();
		GameCanvas canvas = (GameCanvas) Emulator.canvas();
		// Key 50 is '2', the second language, where 49 picks Portuguese.
		Emulator.key(50);
		Emulator.waitFor("the logo", () -> GameCanvas.screenState == 0);
		assertEquals("/espanhol", canvas.languageDir);
		assertEquals("Opciones", GameCanvas.texts[17]);
	}

	@Test
	public void soundIsAskedAndSavedAndTheTitleIsSkippedToTheLoadedMenu() throws Exception {
		Emulator.start();
		GameCanvas canvas = (GameCanvas) Emulator.canvas();
		Emulator.key(49);
		Emulator.waitFor("the sound question", () -> GameCanvas.screenState == 1);
		// The left soft key answers yes to sound, where toMainMenu answers no with the right one.
		Emulator.key(-6);
		Emulator.waitFor("the title with track 0", () -> GameCanvas.screenState == 2 && canvas.step > 1 && canvas.currentTrack == 0);
		assertEquals(1, new SaveData().volume);
		Emulator.key(-5);
		Emulator.waitFor("loading reaches 100 %", () -> GameCanvas.screenState == 3 && canvas.loadProgress == 100);
		Emulator.waitFor("the main menu", () -> GameCanvas.screenState == 4);
	}

	@Test
	public void eachMainMenuEntryOpensItsScreen() throws Exception {
		GameCanvas canvas = toMenu();
		// Screens for entries 0 to 5: selection, ranking, options, help, about and the exit
		// question.
		int[] screens = { 9, 48, 5, 6, 8, 16 };
		for (int entry = 0; entry < 6; entry++) {
			int expected = screens[entry];
			// Even entries open with fire and odd ones with the left soft key, so both keys are
			// checked as choosing.
			Emulator.key(entry % 2 == 0 ? -5 : -6);
			Emulator.waitFor("entry " + entry + " opens screen " + expected, () -> GameCanvas.screenState == expected);
			Emulator.paint();
			if (expected == 9)
				Emulator.waitFor("the selection's slide-in", () -> canvas.step == 5);
			Emulator.key(-7);
			Emulator.waitFor("back in the menu", () -> GameCanvas.screenState == 4);
			Emulator.key(-2);
		}
		// Six downs wrap the bar from entry 5 back to 0, so one up wraps it to 5, the last entry.
		Emulator.key(-1);
		assertEquals(5, canvas.mainMenuIndex);
	}

	@Test
	public void optionsAreSavedAtOnceShownAfterARestartAndPaceTheLoop() throws Exception {
		GameCanvas canvas = toMenu();
		openEntry(2, 5);
		Emulator.key(-5);
		assertEquals("sound on", 1, new SaveData().volume);
		// Down moves to the speed line; three lefts bring it to 0, and five rights stop at 4
		// rather than going on to 5.
		Emulator.key(-2);
		for (int i = 0; i < 3; i++)
			Emulator.key(-3);
		assertEquals(0, new SaveData().speed);
		long slow = ticks(canvas);
		for (int i = 0; i < 5; i++)
			Emulator.key(-4);
		assertEquals(4, new SaveData().speed);
		long fast = ticks(canvas);
		// Speed 4 must take under two thirds of speed 0's time: 900 ms against 1400 ms passes
		// (2700 < 2800), 1000 against 1400 fails.
		assertTrue("speed 4 ticks faster than speed 0: " + fast + " ms against " + slow + " ms", fast * 3 < slow * 2);

		// restart keeps RMS, so the new canvas loads the saved speed 4.
		Emulator.restart();
		Emulator.toMainMenu();
		openEntry(2, 5);
		Emulator.paint();
		assertEquals(4, Emulator.game().speed);
	}

	@Test
	public void helpHasEightTabsThatScrollAndTheRightSoftKeyReturns() throws Exception {
		GameCanvas canvas = toMenu();
		String page = GameCanvas.texts[13];
		GameCanvas.texts[13] = page + "&" + page + "&" + page + "&" + page + "&" + page; // a page too long for the box
		openEntry(3, 6);
		// Eight rights from tab 0: scrollPos follows up to 7 and stays there on the eighth, so the
		// tabs do not wrap.
		for (int tab = 1; tab < 9; tab++) {
			Emulator.key(-4);
			Emulator.paint();
			assertEquals(Math.min(tab, 7), canvas.scrollPos);
		}
		Emulator.key(-2);
		Emulator.key(-2);
		assertEquals(2, canvas.scrollIndex);
		Emulator.key(-1);
		assertEquals(1, canvas.scrollIndex);
		Emulator.key(-3);
		assertEquals(6, canvas.scrollPos);
		assertEquals(0, canvas.scrollIndex);
		Emulator.key(-7);
		Emulator.waitFor("back in the menu", () -> GameCanvas.screenState == 4);
	}

	@Test
	public void aboutShowsTheSuitesVersion() throws Exception {
		// Emulator.start puts this property in the jad's MIDlet-Version, so the about screen
		// should show V9.8.7.
		System.setProperty("midlet.version", "9.8.7");
		GameCanvas canvas = toMenu();
		openEntry(4, 8);
		Image screen = Emulator.paint();
		// The expected line is drawn with BitmapFont on the screen's background, at the same place
		// with anchor 17 (HCENTER|TOP), and a 12-pixel band is compared.
		Image expected = Image.createImage(240, 320);
		Graphics g = expected.getGraphics();
		g.setColor(0xbcdeff);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0);
		BitmapFont.drawText(g, "V9.8.7", canvas.centerX, canvas.centerY - 110, 17);
		int[] shown = new int[240 * 12], drawn = new int[240 * 12];
		screen.getRGB(shown, 0, 240, 0, canvas.centerY - 110, 240, 12);
		expected.getRGB(drawn, 0, 240, 0, canvas.centerY - 110, 240, 12);
		// Columns 0 to 9 and 230 to 239 lie outside the box and are skipped; alpha is masked off
		// on both sides.
		for (int i = 0; i < shown.length; i++)
			if (i % 240 >= 10 && i % 240 < 230) // inside the box
				assertEquals("pixel " + i % 240 + "," + i / 240 + " of the version line", drawn[i] & 0xffffff,
						shown[i] & 0xffffff);
	}

	@Test
	public void exitAsksAndTheLeftSoftKeyEndsTheMidlet() throws Exception {
		GameCanvas canvas = toMenu();
		openEntry(5, 16);
		// The right soft key backs out of the question, and fire on entry 5, where the bar stayed,
		// asks again.
		Emulator.key(-7);
		Emulator.waitFor("back in the menu", () -> GameCanvas.screenState == 4);
		Emulator.key(-5);
		Emulator.waitFor("the exit question", () -> GameCanvas.screenState == 16);
		Emulator.key(-6);
		Emulator.waitFor("the MIDlet is destroyed", Emulator::destroyed);
		// Emulator clears running only in stop and restart, so here the game itself must end its
		// loop.
		Emulator.waitFor("the game loop ends", () -> !canvas.running);
	}

	private static GameCanvas toMenu() throws Exception {
		Emulator.start();
		return Emulator.toMainMenu();
	}

	/** Moves the menu bar down to entry and chooses it. */
	private static void openEntry(int entry, int screen) throws Exception {
		for (int i = 0; i < entry; i++)
			Emulator.key(-2);
		Emulator.key(-5);
		Emulator.waitFor("screen " + screen, () -> GameCanvas.screenState == screen);
	}

	/** Milliseconds the loop takes for ten ticks. */
	private static long ticks(GameCanvas canvas) throws Exception {
		// Counts frame increments, so slower pacing gives a larger result.
		int from = canvas.frame;
		long start = System.currentTimeMillis();
		Emulator.waitFor("ten ticks", () -> canvas.frame >= from + 10);
		return System.currentTimeMillis() - start;
	}
}
