/*
 * Covers screen 48, reached from main menu entry 1, with the jad's Ranking-Host pointing the game
 * at 127.0.0.1. The flow runs through the local summary of best scores, the connect question, the
 * nickname form and an exchange with a server. rankingState marks the steps: 0 summary, 1 connect
 * question, 2 nickname question, 6 table, 7 server message, 8 error. The server is either
 * stubs/RankingServer.java run as a child process on port 17001, or a ServerSocket on that port.
 * That socket either closes at once or sends a packet too long for the game. After each run the
 * child process is destroyed and awaited, so the port can be bound again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import org.junit.After;
import org.junit.Test;

public class RankingTest {
	private Process server;
	/**
	 * Static, so the static helper toRanking can set it for the methods that use it.
	 */
	private static GameCanvas canvas;

	@After
	public void stop() throws Exception {
		Emulator.stop();
		if (server != null) {
			server.destroy();
			server.waitFor(); // the port is free again for the next test
		}
	}

	/** A new game pointed at 127.0.0.1 by the jad, on screen 48 from main menu entry 1. */
	private static GameCanvas toRanking() throws Exception {
		Emulator.start("Ranking-Host: 127.0.0.1");
		canvas = Emulator.toMainMenu();
		Emulator.key(-2);
		Emulator.key(-5);
		Emulator.waitFor("the ranking screen", () -> GameCanvas.screenState == 48);
		return canvas;
	}

	@Test
	public void theSummaryShowsTheBestOfThreePerTypeAndItsLeftSoftKeyAsksToConnect() throws Exception {
		toRanking();
		// Players 1 and 2 get soccer scores of 70 and 40; the summary should pick player 1, the
		// higher.
		Emulator.game().bestScores[1][2] = 70;
		Emulator.game().bestScores[2][2] = 40;
		Emulator.key(-3);
		assertEquals("left from the first type wraps to the challenge", 5, canvas.choiceIndex);
		// Three rights from 5 wrap through 0 and 1 to 2, soccer.
		Emulator.key(-4);
		Emulator.key(-4);
		Emulator.key(-4);
		Emulator.paint();
		assertEquals("soccer's best player", 1, canvas.bestPlayerIndex);
		// With nothing to confirm, the left soft key reads continue, and pressing it asks to
		// connect.
		assertEquals(canvas.continueLabel, canvas.leftLabel);
		Emulator.key(-6);
		assertEquals("the connect question", 1, GameCanvas.rankingState);
	}

	@Test
	public void aTypedNicknameIsStoredAsTypedAndCancelKeepsIt() throws Exception {
		toRanking();
		// Continue to the connect question, then yes, which reaches the nickname question.
		Emulator.key(-6);
		Emulator.key(-6);
		nickname("Ana", TextInputForm.okCommand);
		nickname("Bob", TextInputForm.cancelCommand);
	}

	private static void nickname(String typed, Command command) throws Exception {
		// The right soft key on the nickname question opens the text form instead of using the
		// stored name.
		Emulator.key(-7);
		Emulator.waitFor("the nickname form", () -> Display.getDisplay(Emulator.midlet()).getCurrent() instanceof TextInputForm);
		TextInputForm form = (TextInputForm) Display.getDisplay(Emulator.midlet()).getCurrent();
		form.textField.setString(typed);
		// Sets the text and runs the command as if the user had chosen it on the form.
		form.commandAction(command, form);
		Emulator.waitFor("back to the nickname question", () -> GameCanvas.rankingState == 2);
		// After both OK and Cancel the name is Ana: cancel keeps what the first call stored, in
		// memory and in RMS.
		assertEquals("Ana", Emulator.game().nickname);
		assertEquals("Ana", new SaveData().nickname);
	}

	/** From the local summary: the connect question, yes, and yes to the stored nickname. */
	private static void connect() throws Exception {
		Emulator.key(-6);
		Emulator.key(-6);
		Emulator.key(-6);
	}

	private void startServer() throws Exception {
		server = new ProcessBuilder("java", "stubs/RankingServer.java", "17001").redirectErrorStream(true).start();
		// readLine blocks until the child prints its first line, so the port is bound before the
		// game connects.
		String first = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertTrue(first, first.startsWith("RankingServer listening on 127.0.0.1:17001"));
	}

	@Test
	public void theExchangeUploadsEachTypeAndShowsTheMessageThenTopThreeAndOwnRank() throws Exception {
		startServer();
		toRanking();
		Emulator.game().nickname = "Ana";
		// Player 2's golf score of 55 is the only score set, and it is what the golf table should
		// show for Ana.
		Emulator.game().bestScores[2][3] = 55;
		connect();
		Emulator.waitFor("half the types exchanged", () -> GameCanvas.rankType >= 3);
		assertTrue("the percent bar rises", canvas.loadProgress > 30);
		Emulator.waitFor("the server's message", () -> GameCanvas.rankingState == 7);
		assertTrue(GameCanvas.serverMessage, GameCanvas.serverMessage.startsWith("Thanks, Ana!"));
		// Six ids, one for each type exchanged.
		assertArrayEquals("the ids the server gave, saved", new int[] { 1, 1, 1, 1, 1, 1 }, new SaveData().userIds);
		Emulator.key(-5);
		assertEquals("the ranking table", 6, GameCanvas.rankingState);
		assertEquals("Ana", GameCanvas.topNames[3][0]);
		assertEquals(55, GameCanvas.topScores[3][0]);
		assertEquals("own rank", 1, canvas.ownRanks[3]);
		assertEquals("own score", 55, GameCanvas.ownScores[3]);
		// Right moves to the next type, then the left soft key leaves for the main menu.
		Emulator.key(-4);
		assertEquals(1, canvas.choiceIndex);
		Emulator.key(-6);
		assertEquals(4, GameCanvas.screenState);
	}

	@Test
	public void withNoServerListeningTheErrorShowsAndItsSoftKeyReturnsToTheMenu() throws Exception {
		toRanking();
		connect();
		Emulator.waitFor("the error text", () -> GameCanvas.rankingState == 8);
		Emulator.paint();
		// On the error, the left soft key reads confirm and returns straight to screen 4.
		assertEquals(canvas.confirmLabel, canvas.leftLabel);
		Emulator.key(-6);
		assertEquals(4, GameCanvas.screenState);
	}

	@Test
	public void aServerThatClosesTheConnectionShowsTheErrorWithoutWaitingForTheTimeout() throws Exception {
		// Binds 17001 on loopback; accepting and closing at once ends the game's connection before
		// any read timeout.
		try (ServerSocket closer = new ServerSocket(17001, 1, InetAddress.getLoopbackAddress())) {
			toRanking();
			connect();
			closer.accept().close();
			Emulator.waitFor("the error text", () -> GameCanvas.rankingState == 8);
		}
	}

	@Test
	public void afterAPacketDroppedForItsLengthTheRankingFromTheMenuConnectsAgainTwiceInARow() throws Exception {
		try (ServerSocket refuser = new ServerSocket(17001, 1, InetAddress.getLoopbackAddress())) {
			toRanking();
			connect();
			try (Socket s = refuser.accept()) {
				byte[] tooLong = new byte[2048]; // its header says 2048, beyond the game's 1024-byte buffer
				tooLong[0] = 8;
				s.getOutputStream().write(tooLong);
				Emulator.waitFor("the error text", () -> GameCanvas.rankingState == 8);
			}
		}
		// Leaves the error for the menu; from there the ranking must work twice in a row against
		// the real server on the same port.
		Emulator.key(-6);
		startServer();
		for (int exchange = 1; exchange <= 2; exchange++) {
			Emulator.key(-5);
			Emulator.waitFor("the ranking screen", () -> GameCanvas.screenState == 48);
			// Each visit starts again at the local summary, state 0, whether after the error or
			// after a finished exchange.
			assertEquals("the local summary, exchange " + exchange, 0, GameCanvas.rankingState);
			connect();
			Emulator.waitFor("the server's message, exchange " + exchange, () -> GameCanvas.rankingState == 7);
			Emulator.key(-5);
			assertEquals("the ranking table", 6, GameCanvas.rankingState);
			Emulator.key(-6);
			assertEquals(4, GameCanvas.screenState);
		}
	}
}
