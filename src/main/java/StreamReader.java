/*
 * Reads length-prefixed packets from a DataInputStream on a thread started by the constructor.
 * Each packet starts with a 2-byte big-endian total length that counts those 2 bytes, and the
 * whole packet is kept in buffer. Callers poll available and take bytes with readBytes. The next
 * packet is read only once readHead reaches packetSize. A length under 2, an exception or close
 * stops the thread.
 */
import java.io.DataInputStream;

public final class StreamReader implements Runnable {
	public DataInputStream dataInput;
	public byte[] buffer;
	public int packetSize;
	public int readHead;
	public Thread thread;
	public volatile boolean stopped;

	public StreamReader( DataInputStream stream ) {
		buffer = new byte[ 1024 ];
		dataInput = stream;
		packetSize = 0;

		thread = new Thread( this );
		thread.start();
	}

	public final void run() {
		int size;

		try {
			while ( !stopped ) {
				if ( packetSize - readHead <= 0 ) {
					dataInput.readFully( buffer, 0, 2 );
					// Bytes 01 04 give 260, so 258 more bytes follow.
					size = ( ( ( buffer[ 0 ] << 8 ) & 0xFF00 ) | ( buffer[ 1 ] & 0xFF ) );
					if ( size < 2 )
						break;
					// The buffer grows to fit, carrying over the two length bytes already read.
					if ( size > buffer.length ) {
						byte[] larger = new byte[ size ];
						larger[ 0 ] = buffer[ 0 ];
						larger[ 1 ] = buffer[ 1 ];
						buffer = larger;
					}
					dataInput.readFully( buffer, 2, size - 2 );
					readHead = 0;
					packetSize = size;
				}
				Thread.sleep( 100 );
			}
		} catch ( Exception e ) {
		}
		stopped = true;
	}

	public final int available() throws Exception {
		// Deliberately throws once the stream has been closed, or has ended with the thread
		if ( stopped )
			buffer[ -1 ] = 0;

		return ( packetSize - readHead );
	}

	public final int readBytes( byte[] b, int off, int len ) {
		System.arraycopy( buffer, readHead, b, off, len );
		readHead += len;

		return len;
	}

	public final void close() {
		try {
			if ( null != dataInput )
				dataInput.close();
		} catch ( Exception e ) {
		}
		dataInput = null;
		stopped = true;
	}
}
