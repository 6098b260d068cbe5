/**
 * Counts whole seconds on a thread started by the constructor, adding one after each one-second
 * sleep and stopping at 9999; reset zeroes the count under the same lock, and stop ends the loop
 * after the current sleep.
 */
public final class ElapsedTimer implements Runnable {

	public int seconds;
	public Thread thread;
	public volatile boolean stopped;

	public ElapsedTimer() {
		thread = new Thread( this );
		thread.start();
		seconds = 0;
		stopped = false;
	}

	public final void run() {
		try {
			while ( !stopped ) {
				Thread.sleep( 1000 );
				synchronized ( this ) {
					if ( seconds < 9999 )
						seconds++;
				}
			}
		} catch ( Exception e ) {
		}
	}

	public final synchronized void reset() {
		seconds = 0;
	}

	public final void stop() {
		stopped = true;
	}
}
