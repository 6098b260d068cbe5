import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;

/**
 * Runs class Midlet in this JVM on MicroEmulator's headless 240x320 "large" device, RMS in memory.
 * Midlet comes from the test class path, so tests may cast to it. key() and paint() run on the event
 * thread, as on a phone, and rethrow; an emulator error or a throwable another thread left uncaught
 * fails the next call. The emulator loads stubs/ShowNotifyAdapter as its extension, as the README's
 * start command does.
 */
public class Emulator {
	private static MIDlet midlet;
	private static volatile Throwable uncaught;

	static {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { uncaught = e; e.printStackTrace(); });
		Message.addListener((level, title, text, e) -> {
			if (level == Message.ERROR) uncaught = e != null ? e : new Error(title + ": " + text);
		});
	}

	/** Starts a new emulator with empty RMS; each jad line, e.g. "Ranking-Host: 127.0.0.1", adds an app property. */
	public static MIDlet start(String... jadLines) throws Exception {
		uncaught = null;
		stop();
		StringBuilder jad = new StringBuilder("MIDlet-Name: Game\nMIDlet-Vendor: Test\nMIDlet-1: Game, , Midlet\n");
		jad.append("MIDlet-Version: ").append(System.getProperty("midlet.version", "1.0.0")).append('\n');
		for (String line : jadLines) jad.append(line).append('\n');
		File file = File.createTempFile("midlet", ".jad");
		file.deleteOnExit();
		Files.write(file.toPath(), jad.toString().getBytes("UTF-8"));
		Headless.main(new String[] { "--usesystemclassloader", "--device", "org/microemu/device/large/device.xml",
				"--impl", "ShowNotifyAdapter", "--logCallLocation", "false", "--propertiesjad", file.getPath(), "Midlet" });
		return started();
	}

	/** Destroys the MIDlet if still alive and starts a new one on the same RMS and app properties. */
	public static MIDlet restart() throws InterruptedException {
		end();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return started();
	}

	private static MIDlet started() throws InterruptedException {
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		if (m != null && m.getClass().getName().equals("Midlet") && m != midlet && ShowNotifyAdapter.shown.await(10, TimeUnit.SECONDS))
			return midlet = m;
		throw new AssertionError("Midlet did not start; see the log above", take());
	}

	public static MIDlet midlet() { return midlet; }

	/** The current Canvas; waits up to 5 s, as setCurrent takes effect later, on the event thread. */
	public static Canvas canvas() throws InterruptedException {
		for (int i = 0; i < 500; i++, Thread.sleep(10)) {
			Displayable d = destroyed() ? null : Display.getDisplay(midlet).getCurrent();
			if (d instanceof Canvas) return (Canvas) d;
		}
		throw new AssertionError("no Canvas is current");
	}

	/** keyPressed then keyReleased (raw codes: -5 fire, -6/-7 soft keys, 49 is '1'); waits until the game's loop has taken it, as it keeps one waiting key only. */
	public static void key(int code) throws Exception {
		Canvas c = canvas();
		onEventThread(c, "keyPressed", int.class, code);
		if (!destroyed()) onEventThread(c, "keyReleased", int.class, code);
		if (c instanceof GameCanvas) waitFor("key " + code + " taken", () -> destroyed() || !((GameCanvas) c).keyPending);
	}

	/** The game's SaveData, as the canvas loaded it from RMS. */
	public static SaveData game() throws ReflectiveOperationException {
		java.lang.reflect.Field field = GameCanvas.class.getDeclaredField("game");
		field.setAccessible(true);
		return (SaveData) field.get(null);
	}

	/** Calls paint on the current canvas with the screen's Graphics; returns a copy of the screen. */
	public static Image paint() throws Exception {
		Canvas c = canvas();
		Image screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
		onEventThread(c, "paint", Graphics.class, screen.getGraphics());
		Image copy = Image.createImage(screen.getWidth(), screen.getHeight()); // createImage(Image) is lazy here
		copy.getGraphics().drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
		return copy;
	}

	/** Waits up to 60 s for the condition, checked every 10 ms; fails the test with message if it never holds. */
	public static void waitFor(String message, java.util.function.BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) Thread.sleep(10);
		check();
		if (!condition.getAsBoolean()) throw new AssertionError(message);
	}

	/** Plays from the language choice to the main menu as a player does: '1' (Portuguese), sound off, a key on the title. */
	public static GameCanvas toMainMenu() throws Exception {
		GameCanvas canvas = (GameCanvas) canvas();
		key(49);
		waitFor("the sound question", () -> GameCanvas.screenState == 1);
		key(-7);
		waitFor("the title", () -> GameCanvas.screenState == 2 && canvas.step > 1);
		key(-5);
		waitFor("the main menu", () -> GameCanvas.screenState == 4);
		return canvas;
	}

	/** From the main menu to the selection screen, up to the sport (0-4, 5 is the challenge) and fire. */
	public static void chooseSport(int kind) throws Exception {
		GameCanvas canvas = (GameCanvas) canvas();
		key(-5);
		waitFor("the selection screen after its slide-in", () -> GameCanvas.screenState == 9 && canvas.step == 5);
		for (int i = 0; i < kind; i++) key(-1);
		key(-5);
	}

	/** True once the MIDlet is destroyed (destroyApp and notifyDestroyed, or stop()). */
	public static boolean destroyed() {
		return midlet == null || MIDletBridge.getMIDletContext(midlet) == null;
	}

	/** Destroys the MIDlet if it is still alive; rethrows what a thread left uncaught. */
	public static void stop() throws Exception {
		end();
		if (!destroyed()) MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		check();
	}

	/** Ends the game's loop, as a phone ends a destroyed MIDlet's threads; else its paused loop spins on. */
	private static void end() {
		if (midlet instanceof Midlet) ((Midlet) midlet).canvas.running = false;
	}

	private static void check() {
		Throwable t = take();
		if (t != null) throw new AssertionError("uncaught in another thread", t);
	}

	private static Throwable take() {
		Throwable t = uncaught;
		uncaught = null;
		return t;
	}

	private static void onEventThread(Canvas c, String name, Class<?> type, Object arg) throws Exception {
		Throwable[] thrown = { null };
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(() -> {
			thrown[0] = call(c, name, type, arg);
			done.countDown();
		});
		if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError(name + " did not return within 10 s");
		if (thrown[0] instanceof Exception) throw (Exception) thrown[0];
		if (thrown[0] != null) throw (Error) thrown[0];
		check();
	}

	/** Calls Canvas method name (overridden by the game's canvas) and returns what it threw. */
	private static Throwable call(Object canvas, String name, Class<?> type, Object arg) {
		try {
			Method m = Canvas.class.getDeclaredMethod(name, type);
			m.setAccessible(true);
			m.invoke(canvas, arg);
			return null;
		} catch (InvocationTargetException e) {
			return e.getCause();
		} catch (ReflectiveOperationException e) {
			return e;
		}
	}
}
