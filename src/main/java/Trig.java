/**
 * Integer sine and cosine of whole degrees, scaled so 1.0 is 65536, taken from a table of sine at
 * every 3 degrees from 0 to 90. Angles are first brought into 0..359, then folded into the first
 * quadrant with the sign set by quadrant. Degrees between table entries are interpolated linearly,
 * e.g. sin(1) = (0*2 + 3430*1)/3 = 1143.
 */
public final class Trig {

	public static final int[] SINE_TABLE = {
			0,
			3430,
			6850,
			10252,
			13626,
			16962,
			20252,
			23486,
			26656,
			29753,
			32768,
			35693,
			38521,
			41243,
			43852,
			46341,
			48703,
			50931,
			53020,
			54963,
			56756,
			58393,
			59870,
			61183,
			62328,
			63303,
			64104,
			64729,
			65177,
			65446,
			65536
	};

	private static int normalizeAngle( int angle ) {
		while ( 0 > angle )
			angle += 360;
		while ( 360 <= angle )
			angle -= 360;

		return angle;
	}

	private static int interpolateSine( int angle ) {
		final int fraction = angle % 3;
		final int index = angle / 3;

		int value = SINE_TABLE[ index ];

		if ( 0 != fraction ) {
			int temp = ( ( value * ( 3 - fraction ) ) + ( SINE_TABLE[ index + 1 ] * fraction ) );
			temp = ( temp * 1000 / 3000 );
			value = temp;
		}

		return value;
	}

	public static final int sin( int degrees ) {
		int angle = normalizeAngle( degrees );

		if ( 90 >= angle )
			return interpolateSine( angle );
		if ( 180 >= angle )
			return interpolateSine( 180 - angle );
		if ( 270 >= angle )
			return -interpolateSine( angle - 180 );

		return -interpolateSine( 360 - angle );
	}

	public static final int cos( int degrees ) {
		int angle = normalizeAngle( degrees );

		if ( 90 >= angle )
			return interpolateSine( 90 - angle );
		if ( 180 >= angle )
			return -interpolateSine( angle - 90 );
		if ( 270 >= angle )
			return -interpolateSine( 270 - angle );

		return interpolateSine( angle - 270 );
	}
}
