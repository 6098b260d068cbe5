/*
 * Starts the MIDlet in the emulator and checks that its loop runs. One test checks that the game
 * opens on the language choice, and that a key moves it to the logo, which keeps ticking. The
 * other sends a hide and then a show on the display's thread, with a pause between them, and
 * checks that a key still reaches the logo.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import org.junit.After;
import org.junit.Test;

public class StartTest {
	@After
	public void stop() throws Exception {
		Emulator.stop();
	}

	@Test
	public void theMidletStartsOnTheLanguageChoiceAndItsLoopTicks() throws Exception {
		Emulator.start();
		GameCanvas canvas = (GameCanvas) Emulator.canvas();
		assertEquals(-1, GameCanvas.screenState);
		Emulator.paint();
		canvas.keyPressed(49);
		Emulator.waitFor("the loop handles the key and ticks the logo", () -> GameCanvas.screenState == 0 && canvas.step > 1);
	}

	@Test
	public void afterAHideOfSomeSecondsTheShowResumesTheLoop() throws Exception {
		Emulator.start();
		GameCanvas canvas = (GameCanvas) Emulator.canvas();
		Display display = Display.getDisplay(Emulator.midlet());
		// Runs on the display's event thread, as the platform's own notifications do.
		display.callSerially(canvas::hideNotify);
		Emulator.waitFor("the pause", () -> canvas.hidden);
		Thread.sleep(3000); // a call in front of the game, long enough for the paused loop to be compiled
		display.callSerially(canvas::showNotify);
		Emulator.key(49);
		Emulator.waitFor("the logo", () -> GameCanvas.screenState == 0);
	}
}
