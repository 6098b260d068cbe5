import static org.junit.Assert.assertEquals;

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
}
