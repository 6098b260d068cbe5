/*
 * Builds one GameCanvas and forwards lifecycle calls to it: start and resume show it through
 * showNotify, pause calls hideNotify, and destroy clears the display and ends.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
	public Display display;
	public GameCanvas canvas;

	public Midlet() {
		canvas = new GameCanvas( this );
		display = Display.getDisplay( this );
	}

	public void startApp() {
		display.setCurrent( canvas );
		canvas.showNotify();
	}

	public void pauseApp() {
		canvas.hideNotify();
	}

	public void resumeApp() {
		canvas.showNotify();
	}

	public void destroyApp( boolean cleanup ) {
		display.setCurrent( null );
		notifyDestroyed();
	}
}
