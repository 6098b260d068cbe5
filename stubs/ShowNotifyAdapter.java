/*
 * ShowNotifyAdapter: not part of the game, a host-side adapter for a quirk of MicroEmulator 2.0.4,
 * loaded as its extension ("--impl ShowNotifyAdapter") by the README's start command and the tests.
 * When setCurrent is given the Displayable that is already current, as Midlet.startApp does with the
 * canvas the GameCanvas constructor has shown, the emulator queues a hideNotify and no showNotify
 * after it, which would leave the game paused on its first screen; a phone sends neither. After each
 * MIDlet start this queues a showNotify behind that hide.
 */
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import org.microemu.MIDletBridge;
import org.microemu.microedition.ImplementationInitialization;

public class ShowNotifyAdapter implements ImplementationInitialization {
	/** Counts down once the show after the latest MIDlet start has been sent to the current Canvas. */
	public static volatile CountDownLatch shown = new CountDownLatch(0);

	public void notifyMIDletStart() {
		CountDownLatch done = shown = new CountDownLatch(1);
		Display d = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		d.callSerially(() -> d.callSerially(() -> {
			if (d.getCurrent() instanceof Canvas) {
				try {
					Method show = Canvas.class.getDeclaredMethod("showNotify");
					show.setAccessible(true);
					show.invoke(d.getCurrent());
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException("showNotify failed", e);
				}
			}
			done.countDown();
		}));
	}

	public void registerImplementation(Map parameters) {}

	public void notifyMIDletDestroyed() {}
}
