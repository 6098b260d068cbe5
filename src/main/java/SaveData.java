import javax.microedition.rms.RecordStore;

/**
 * Keeps game state in one fixed-size record, id 1, of the "rmsdata" record store.
 */
public final class SaveData {

	/**
	 * Fixed part is 2 + 3*71 + 24 = 239 bytes, plus a 4-byte length and the label bytes; a label
	 * of up to 13 bytes fits.
	 */
	public byte[] buffer = new byte[ 256 ];
	public int position;
	public RecordStore recordStore = null;
	public static final byte[ ][ ] defaultGrid = { { 14, 11, 15 }, { 12, 15, 13 }, { 17, 11, 12 } };
	public static final byte[ ][ ] altGrid = { { 23, 23, 0 }, { 20, 25, 0 }, { 25, 20, 0 } };
	public static final byte[] zeroRow = { 0, 0, 0 };
	
	public byte mode;
	public byte level = 2;

	public byte[ ][ ] grid = { { 14, 11, 15 }, { 12, 15, 13 }, { 17, 11, 12 } };

	public int[] rowFlags = { 0, 0, 0 };
	public int[ ][ ] slotValues = { { 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0 } };
	public int[ ][ ] rowCounts = { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
	public int[ ][ ] rowLimits = { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
	public int[] stats = { 0, 0, 0, 0, 0, 0 };
	public String label = "Com2us";

	public SaveData() {
		load();
	}

	/**
	 * Fields must be read in exactly the order save() writes them, or every later field is
	 * misread.
	 */
	private void load() {
		int i, j;

		position = 0;

		// With no record yet, or if the store fails to open, a zeroed record of buffer size is
		// added first so save() can overwrite record 1.
		if ( openStore() ) {
			readRecord();
			closeStore();

			mode = readByte();
			level = readByte();

			for ( i = 0; i < 3; i++ ) {
				for ( j = 0; j < 3; j++ )
					grid[ i ][ j ] = readByte();

				rowFlags[ i ] = readInt();

				for ( j = 0; j < 6; j++ )
					slotValues[ i ][ j ] = readInt();

				for ( j = 0; j < 5; j++ ) {
					rowCounts[ i ][ j ] = readInt();
					rowLimits[ i ][ j ] = readInt();
				}
			}

			for ( i = 0; i < 6; i++ )
				stats[ i ] = readInt();

			label = readString();

		} else {
			createRecord();
			closeStore();
			save();
		}
	}

	/**
	 * Always writes all 256 bytes, so data left over from a longer label is kept after a shorter
	 * one.
	 */
	public final void save() {
		int i, j;

		position = 0;

		writeByte( mode );
		writeByte( level );

		for ( i = 0; i < 3; i++ ) {
			for ( j = 0; j < 3; j++ )
				writeByte( grid[ i ][ j ] );

			writeInt( rowFlags[ i ] );

			for ( j = 0; j < 6; j++ )
				writeInt( slotValues[ i ][ j ] );

			for ( j = 0; j < 5; j++ ) {
				writeInt( rowCounts[ i ][ j ] );
				writeInt( rowLimits[ i ][ j ] );
			}
		}

		for ( i = 0; i < 6; i++ )
			writeInt( stats[ i ] );

		writeString( label );

		openStore();
		writeRecord();
		closeStore();
	}

	/**
	 * Also returns false when the store opens but holds no record; the store is left open for the
	 * caller to close.
	 */
	private boolean openStore() {
		try {
			recordStore = RecordStore.openRecordStore( "rmsdata", true );
			if ( recordStore.getNumRecords() < 1 )
				return false;

			return true;

		} catch ( Exception e ) {
			return false;
		}
	}

	private void writeRecord() {
		try {
			recordStore.setRecord( 1, buffer, 0, buffer.length );
		} catch ( Exception e ) {
		}
	}

	private void createRecord() {
		byte[] build = new byte[ buffer.length ];

		try {
			recordStore.addRecord( build, 0, build.length );
		} catch ( Exception e ) {
		}
	}

	private void closeStore() {
		try {
			recordStore.closeRecordStore();
		} catch ( Exception e ) {
		}
	}

	private void readRecord() {
		try {
			recordStore.getRecord( 1, buffer, 0 );
		} catch ( Exception e ) {
		}

	}

	/**
	 * row must be 0..2.
	 */
	public final void resetGridRow( int row ) {
		int col;
		for ( col = 0; col < 3; col++ )
			grid[ row ][ col ] = defaultGrid[ row ][ col ];
	}

	/** Reset all state for a row (grid + flags + slots + counters). */
	public final void resetRow( int row ) {
		int j;
		resetGridRow( row );
		// zeroRow holds only zeros, so this clears the flags.
		rowFlags[ row ] = zeroRow[ row ];
		for ( j = 0; j < 6; j++ )
			slotValues[ row ][ j ] = 0;
		for ( j = 0; j < 5; j++ ) {
			rowCounts[ row ][ j ] = 0;
			rowLimits[ row ][ j ] = 0;
		}
	}

	private void writeByte( byte value ) {
		buffer[ position ] = value;
		position++;
	}

	private void writeInt( int value ) {
		// Big-endian, matching readInt.
		buffer[ position + 0 ] = (byte) ( ( ( value >> 24 ) & 0xFF ) );
		buffer[ position + 1 ] = (byte) ( ( ( value >> 16 ) & 0xFF ) );
		buffer[ position + 2 ] = (byte) ( ( ( value >> 8 ) & 0xFF ) );
		buffer[ position + 3 ] = (byte) ( ( ( value >> 0 ) & 0xFF ) );

		position += 4;
	}

	/**
	 * Length is the byte count in the platform default encoding, not the char count.
	 */
	private void writeString( String value ) {
		byte[] array = value.getBytes();

		int length = value.getBytes().length;
		writeInt( length );

		for ( int i = 0; i < length; i++ ) {
			buffer[ position ] = array[ i ];
			position++;
		}
	}

	private byte readByte() {
		position++;
		return buffer[ position - 1 ];
	}

	private int readInt() {
		position += 4;

		return ( buffer[ position + 0 - 4 ] & 0xFF ) << 24 | ( buffer[ position + 1 - 4 ] & 0xFF ) << 16 | ( buffer[ position + 2 - 4 ] & 0xFF ) << 8
						| ( buffer[ position + 3 - 4 ] & 0xFF );
	}

	private String readString() {
		String text;
		int length = readInt();
		text = new String( buffer, position, length );
		position += length;
		return text;
	}
}
