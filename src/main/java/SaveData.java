/*
 * Keeps settings, per-player stats, coins, scores, combos, records, user ids and a nickname, and
 * persists them as record 1 of the RecordStore "rmsdata" in one 256-byte buffer. The constructor
 * loads the data. If the store has a record, it is copied into buffer and decoded field by field
 * through a shared position cursor. Otherwise an empty record is added and the current defaults
 * are saved. save encodes the fields in the same order with big-endian ints, so load and save must
 * change together. Store errors are swallowed.
 */
import javax.microedition.rms.RecordStore;

public final class SaveData {

	/**
	 * Fixed part is 2 + 3*71 + 24 = 239 bytes, plus a 4-byte length and the nickname bytes; a nickname
	 * of up to 13 bytes fits.
	 */
	public byte[] buffer = new byte[ 256 ];
	/**
	 * Shared cursor for every read and write helper; load and save reset it to 0 first.
	 */
	public int position;
	public RecordStore recordStore = null;
	/**
	 * Same values playerStats starts with; resetStats copies a player's row back from here.
	 */
	public static final byte[ ][ ] defaultStats = { { 14, 11, 15 }, { 12, 15, 13 }, { 17, 11, 12 } };
	public static final byte[ ][ ] maxStats = { { 23, 23, 0 }, { 20, 25, 0 }, { 25, 20, 0 } };
	public static final byte[] defaultCoins = { 0, 0, 0 };
	
	public byte volume;
	public byte speed = 2;

	/**
	 * Indexed [player][stat] for players 0 to 2.
	 */
	public byte[ ][ ] playerStats = { { 14, 11, 15 }, { 12, 15, 13 }, { 17, 11, 12 } };

	public int[] coins = { 0, 0, 0 };
	public int[ ][ ] bestScores = { { 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0 } };
	public int[ ][ ] bestCombos = { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
	public int[ ][ ] thirdRecords = { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
	public int[] userIds = { 0, 0, 0, 0, 0, 0 };
	public String nickname = "Com2us";

	public SaveData() {
		load();
	}

	private void load() {
		int i, j;

		position = 0;

		// openStore leaves the store open even when it returns false, so both branches close it.
		if ( openStore() ) {
			readRecord();
			closeStore();

			volume = readByte();
			speed = readByte();

			for ( i = 0; i < 3; i++ ) {
				for ( j = 0; j < 3; j++ )
					playerStats[ i ][ j ] = readByte();

				coins[ i ] = readInt();

				for ( j = 0; j < 6; j++ )
					bestScores[ i ][ j ] = readInt();

				for ( j = 0; j < 5; j++ ) {
					bestCombos[ i ][ j ] = readInt();
					thirdRecords[ i ][ j ] = readInt();
				}
			}

			for ( i = 0; i < 6; i++ )
				userIds[ i ] = readInt();

			// The 4 bytes before the nickname give its length in bytes.
			nickname = readString();

		} else {
			createRecord();
			closeStore();
			// save reopens the store and overwrites the new zero-filled record with the current
			// defaults.
			save();
		}
	}

	/**
	 * Always writes all 256 bytes, so data left over from a longer nickname is kept after a shorter
	 * one.
	 */
	public final void save() {
		int i, j;

		position = 0;

		writeByte( volume );
		writeByte( speed );

		for ( i = 0; i < 3; i++ ) {
			for ( j = 0; j < 3; j++ )
				writeByte( playerStats[ i ][ j ] );

			writeInt( coins[ i ] );

			for ( j = 0; j < 6; j++ )
				writeInt( bestScores[ i ][ j ] );

			for ( j = 0; j < 5; j++ ) {
				writeInt( bestCombos[ i ][ j ] );
				writeInt( thirdRecords[ i ][ j ] );
			}
		}

		for ( i = 0; i < 6; i++ )
			writeInt( userIds[ i ] );

		writeString( nickname );

		// Reopened here because load and save each close the store when done.
		openStore();
		writeRecord();
		closeStore();
	}

	private boolean openStore() {
		try {
			recordStore = RecordStore.openRecordStore( "rmsdata", true );
			// Passing true creates the store when missing, so a first run finds no records and
			// reports false.
			if ( recordStore.getNumRecords() < 1 )
				return false;

			return true;

		} catch ( Exception e ) {
			return false;
		}
	}

	private void writeRecord() {
		try {
			// Record 1 is the one load adds on a first run; the whole 256-byte buffer is written
			// each time.
			recordStore.setRecord( 1, buffer, 0, buffer.length );
		} catch ( Exception e ) {
		}
	}

	private void createRecord() {
		// Zero-filled and the same size as buffer.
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
	 * player must be 0..2.
	 */
	public final void resetStats( int player ) {
		int col;
		for ( col = 0; col < 3; col++ )
			playerStats[ player ][ col ] = defaultStats[ player ][ col ];
	}

	/** Reset all state for a player (stats + coins + scores + records). */
	public final void resetPlayer( int player ) {
		int j;
		resetStats( player );
		// defaultCoins holds only zeros, so this clears the coins.
		coins[ player ] = defaultCoins[ player ];
		for ( j = 0; j < 6; j++ )
			bestScores[ player ][ j ] = 0;
		for ( j = 0; j < 5; j++ ) {
			bestCombos[ player ][ j ] = 0;
			thirdRecords[ player ][ j ] = 0;
		}
	}

	private void writeByte( byte value ) {
		buffer[ position ] = value;
		position++;
	}

	private void writeInt( int value ) {
		// Big-endian, e.g. 300 is stored as 00 00 01 2C.
		buffer[ position + 0 ] = (byte) ( ( ( value >> 24 ) & 0xFF ) );
		buffer[ position + 1 ] = (byte) ( ( ( value >> 16 ) & 0xFF ) );
		buffer[ position + 2 ] = (byte) ( ( ( value >> 8 ) & 0xFF ) );
		buffer[ position + 3 ] = (byte) ( ( ( value >> 0 ) & 0xFF ) );

		position += 4;
	}

	private void writeString( String value ) {
		// Length is counted in bytes of the platform's default encoding, not in characters.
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
		// Returns the byte at the cursor before it moved.
		return buffer[ position - 1 ];
	}

	private int readInt() {
		position += 4;

		// Reverses writeInt, so 00 00 01 2C reads back as 300.
		return ( buffer[ position + 0 - 4 ] & 0xFF ) << 24 | ( buffer[ position + 1 - 4 ] & 0xFF ) << 16 | ( buffer[ position + 2 - 4 ] & 0xFF ) << 8
						| ( buffer[ position + 3 - 4 ] & 0xFF );
	}

	private String readString() {
		String text;
		int length = readInt();
		// Decodes with the default encoding, matching writeString.
		text = new String( buffer, position, length );
		position += length;
		return text;
	}
}
