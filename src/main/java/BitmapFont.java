/*
 * Draws fixed-width text from one glyph sheet held as PNG bytes, recolouring the sheet by patching
 * colour bytes in its palette chunk and recomputing that chunk's CRC before decoding it. The
 * static initializer reads the resource once and takes the palette length from bytes 33 to 36.
 * drawText looks up a decoded image for the current colour in a round-robin cache set up by
 * initCache, and patches and decodes only on a miss. It then draws each character by clipping to a
 * 5x11 cell and shifting the sheet under it, advancing 6 pixels each time.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	public static int textWidth( String text ) {
		// Every character counts as 6 pixels, so "abc" is 18 wide.
		return text.length() * 6;
	}

	public static int substringWidth( String text, int offset, int length ) {
		return text.substring( offset, offset + length ).length() * 6;
	}

	public static int fontHeight() {
		return 12;
	}

	private static int paletteLength;
	private static byte[] fontData;

	static {
		// Stays 0 if loading fails, since every exception below is swallowed.
		BitmapFont.paletteLength = 0;

		try {
			int ofs;

			System.out.println( "FONT FONT 111111111111" );

			InputStream is = "/fontc2s.png".getClass().getResourceAsStream( "/fontc2s.png" );

			System.out.println( "FONT FONT 222222222222" );

			BitmapFont.fontData = new byte[ 1248 ];

			ofs = 0;
			// read may return fewer bytes than asked, so the count it returns is added to ofs
			// until all 1248 bytes are in.
			while ( ( ofs += is.read( BitmapFont.fontData, ofs, BitmapFont.fontData.length - ofs ) ) < BitmapFont.fontData.length ) {
				continue;
			}

			System.out.println( "FONT FONT 33333333333" );

			is.close();

			// Big-endian 4-byte length, so bytes 00 00 00 06 give 6.
			BitmapFont.paletteLength = ( ( BitmapFont.unsigned( BitmapFont.fontData[ 0x0021 ] ) << 24 )
							| ( BitmapFont.unsigned( BitmapFont.fontData[ 0x0022 ] ) << 16 )
							| ( BitmapFont.unsigned( BitmapFont.fontData[ 0x0023 ] ) << 8 )
							| ( BitmapFont.unsigned( BitmapFont.fontData[ 0x0024 ] ) ) );
		} catch ( Exception e ) {
		}
	}

	static private int lastColor = -1;
	static private Image currentImage = null;
	static private Image[] imageCache = null;
	static private int[] colorCache = null; // colorCache.length をキャッシュのMAXサイズにする
	static private int cacheIndex = 0;

	/**
	 * Until this runs colorCache is null, cacheImage stores nothing and drawText draws nothing;
	 * calling it again drops every cached image.
	 */
	public static void initCache( int maxImages ) {
		cacheIndex = 0;
		imageCache = new Image[ maxImages ];
		colorCache = new int[ maxImages ];
	}

	// キャッシュから参照
	private static Image findCachedImage( int color ) {
		if ( colorCache != null ) { // 画像キャッシュが有効の場合
			for ( int i = 0; i < colorCache.length; i++ ) {
				// The null check stops unfilled slots, whose colour reads as 0, from matching
				// black.
				if ( colorCache[ i ] == color && imageCache[ i ] != null ) {
					return imageCache[ i ];
				}
			}
		}
		return null;
	}

	// キャッシュに保存
	private static void cacheImage( int color, byte[] data ) {
		if ( colorCache != null ) {
			imageCache[ cacheIndex ] = null;
			// The replaced image is released and a collection requested before the new one is
			// decoded.
			System.gc();
			currentImage = Image.createImage( data, 0, data.length );
			imageCache[ cacheIndex ] = currentImage;
			colorCache[ cacheIndex ] = color;
			cacheIndex++;
			// With three slots, colours fill slots 0, 1 and 2, then overwrite 0.
			if ( cacheIndex >= colorCache.length ) {
				cacheIndex = 0;
			}
		}
	}

	public static void drawText( Graphics g, String text, int x, int y, int anchor ) {
		currentImage = findCachedImage( g.getColor() & 0xFFFFFF );

		if ( currentImage == null ) { // キャッシュが無い画像の場合
			lastColor = g.getColor() & 0xFFFFFF;

			// 動的に設定する色
			BitmapFont.fontData[ 44 ] = (byte) ( ( lastColor >> 16 ) & 0xFF );
			BitmapFont.fontData[ 45 ] = (byte) ( ( lastColor >> 8 ) & 0xFF );
			BitmapFont.fontData[ 46 ] = (byte) ( ( lastColor ) & 0xFF );

			// Recompute the CRC of the modified chunk
			int crc32 = crc32(
							-1,
							BitmapFont.fontData,
							0x0025,
							0x0004 + BitmapFont.paletteLength );
			// Final complement of the standard CRC-32. The CRC covers bytes 37 to 40+paletteLength,
			// which must include colour bytes 44 to 46, and is stored in the four bytes after.
			crc32 = ~crc32;

			// Stored big-endian; with paletteLength 6 the CRC goes into bytes 47 to 50.
			BitmapFont.fontData[ 41 + BitmapFont.paletteLength ] = (byte) ( ( crc32 >> 24 ) & 0xFF );
			BitmapFont.fontData[ 42 + BitmapFont.paletteLength ] = (byte) ( ( crc32 >> 16 ) & 0xFF );
			BitmapFont.fontData[ 43 + BitmapFont.paletteLength ] = (byte) ( ( crc32 >> 8 ) & 0xFF );
			BitmapFont.fontData[ 44 + BitmapFont.paletteLength ] = (byte) ( crc32 & 0xFF );

			// This also sets currentImage, which lets the drawing below run.
			BitmapFont.cacheImage( lastColor, BitmapFont.fontData );
		}

		if ( currentImage != null ) {
			final byte[] bytes = text.getBytes();
			int clip_x = g.getClipX();
			int clip_y = g.getClipY();
			int clip_w = g.getClipWidth();
			int clip_h = g.getClipHeight();

			// In MIDP, 32 is BOTTOM and 64 is BASELINE; both move the top up by the 12-pixel
			// height.
			if ( ( anchor & 32 ) > 0 || ( anchor & 64 ) > 0 ) {
				y -= BitmapFont.fontHeight();
			}
			if ( ( anchor & 1 ) > 0 ) {
				// HCENTER (1) moves left by half the width, e.g. 5 bytes are 30 pixels so x moves
				// 15; RIGHT (8) moves by the full width.
				x -= ( bytes.length * 6 / 2 );
			} else if ( ( anchor & 8 ) > 0 ) {
				x -= ( bytes.length * 6 );
			}
			for ( int i = 0; i < bytes.length; i++ ) {
				// setClip replaces the caller's clip, which is restored after the loop.
				g.setClip( x, y, 5, 11 );
				if ( BitmapFont.unsigned( bytes[ i ] ) > 127 ) { // bytes above 127 use the lower rows of the font image
					// For example, byte 161 gives 1, so column 1 and row 4, and the sheet is drawn
					// at x - 5, y - 44.
					g.drawImage( currentImage, x - ( ( BitmapFont.unsigned( bytes[ i ] ) - 160 ) % 24 ) * 5, y
									- ( ( BitmapFont.unsigned( bytes[ i ] ) - 160 ) / 24 + 4 ) * 11, Graphics.TOP | Graphics.LEFT );
				} else {
					// 24 glyphs per row starting at space; for 'A' (65), 33 gives column 9 and row
					// 1, so the sheet is drawn at x - 45, y - 11.
					g.drawImage( currentImage, x - ( ( BitmapFont.unsigned( bytes[ i ] ) - 32 ) % 24 ) * 5, y
									- ( ( BitmapFont.unsigned( bytes[ i ] ) - 32 ) / 24 ) * 11, Graphics.TOP | Graphics.LEFT );
				}
				x += 6;
			}
			g.setClip( clip_x, clip_y, clip_w, clip_h );
		}
	}

	/**
	 * Turns a signed byte into 0..255, e.g. -96 becomes 160.
	 */
	private static int unsigned( int v ) {
		return ( ( 0xFF ) & v );
	}

	/**
	 * Runs one byte through the eight shifts of the reflected CRC-32 polynomial 0xEDB88320 without
	 * a lookup table.
	 */
	private static final int crc32Step( int c ) {
		for ( int k = 0; k < 8; k++ ) {
			if ( ( c & 1 ) > 0 ) {
				c = 0xedb88320 ^ ( c >>> 1 );
			} else {
				c = ( c >>> 1 );
			}
		}
		return c;
	}

	private static int crc32( int crc, byte[] b, int off, int len ) {
		for ( int n = off; n < off + len; n++ ) {
			// The caller supplies the -1 start and the final complement.
			crc = crc32Step( ( crc ^ b[ n ] ) & 0xFF ) ^ ( crc >>> 8 );
		}
		return crc;

	}
}
