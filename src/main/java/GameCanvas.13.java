import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
	public final int deviceType;
	public String imageDir;
	public static ElapsedTimer menu;
	public int currentTrack;
	public int requestedTrack;
	public Player[] players;
	public static Midlet midlet;
	private static SaveData game;
	public int extraLives;
	public int scaleIndex;
	public int[] ballPositions;
	public int[] moveSpeeds;
	public int frameCount;
	public int tickCount;
	public int loopIndex;
	public int cursorX;
	public int cursorY;
	public int selectedItem;
	public int menuIndex;
	public int scrollOffset;
	public int animFrame;
	public int animTimer;
	public int posX;
	public int posY;
	public int speedX;
	public int speedY;
	public int targetX;
	public int targetY;
	public int score;
	public int bestScore;
	public int timeLeft;
	public int stateTimer;
	public int[][] tileMap;
	public static Display display;
	public static int screenState;
	public static int gameState;
	public static int subState2;
	public boolean paused;
	public boolean soundEnabled;
	public String hostName;
	public int bestPlayerIndex;
	public Image mainImage;
	public Image tennisBackImage;
	public Image[] numberImages;
	public Image[] labelImages;
	public Image ballMarkImage;
	public Image panelImage;
	public Image[] iconImages;
	public Image[] cursorImages;
	public Image[] buttonImages;
	public Image frameImage;
	public Image[] playerFrames;
	public Image[] ballFrames;
	public Image[] npcImages;
	public Image[] scoreImages;
	public Image[] effectFrames;
	public Image[] targetFrames;
	public int imagesPreloaded;
	public int baseImagesLoaded;
	public int tennisImagesLoaded;
	public int loadProgress;
	private static boolean socketOpen;
	private static int retryCount;
	private static StreamConnection connection;
	private static PacketReader reader;
	private static DataOutputStream output;
	private static int[] sendBuffer;
	private static int[] recvBuffer;
	public static int idleMode;
	public static int connectingMode;
	public static int connectMode;
	public static int modeState;
	private static Pair cursor;
	private static int phaseIndex;
	public static int ytype;
	public static String versionText;
	public static int[] counters;
	public static int[][] playerParams;
	public static String[][] labelTable;
	public int[] ranks;
	public static final int[] codes;

	/**
	 * Drops the menu images only while baseImagesLoaded is 1; the loop bounds require each array
	 * to hold at least that many entries, or the exception is swallowed and the flag stays 1.
	 */
	private void unloadBaseImages()
	{
		try
		{
			if(baseImagesLoaded == 1)
			{
				mainImage = null;
				loopIndex = 0;
				while(loopIndex < 4)
				{
					cursorImages[loopIndex] = null;
					loopIndex++;
				}
				panelImage = null;
				frameImage = null;
				System.gc();
				loopIndex = 0;
				while(loopIndex < 7)
				{
					iconImages[loopIndex] = null;
					loopIndex++;
				}
				loopIndex = 0;
				while(loopIndex < 10)
				{
					numberImages[loopIndex] = null;
					loopIndex++;
				}
				loopIndex = 0;
				while(loopIndex < 3)
				{
					buttonImages[loopIndex] = null;
					loopIndex++;
				}
				ballMarkImage = null;
				loopIndex = 0;
				while(loopIndex < 5)
				{
					labelImages[loopIndex] = null;
					loopIndex++;
				}
				System.gc();
				baseImagesLoaded = 0;
			}
			return;
		}
		catch(Exception e)
		{
			return;
		}
	}

	// Loads the tennis images step by step and returns the progress (0-100)
	private int loadTennisImages(int playerType)
	{
		try
		{
			if(imagesPreloaded != 0)
			{
				loadProgress = 100;
			}
			else if(loadProgress < 100)
			{
				switch(loadProgress)
				{
				case 10:
					tennisBackImage = Image.createImage("/tennisback.png");
					loopIndex = 0;
					while(loopIndex < 15)
					{
						playerFrames[loopIndex] = Image.createImage(new StringBuffer().append("/tennis_player").append(playerType)
								.append(loopIndex).append(".png").toString());
						loopIndex++;
					}
					break;
				case 30:
					npcImages[0] = Image.createImage("/tennisnpc0.png");
					npcImages[1] = Image.createImage("/tennisnpc1.png");
					break;
				case 40:
					loopIndex = 0;
					while(loopIndex < 4)
					{
						ballFrames[loopIndex] = Image.createImage(new StringBuffer().append("/tennisball").append(loopIndex)
								.append(".png").toString());
						loopIndex++;
					}
					loopIndex = 0;
					while(loopIndex < 10)
					{
						scoreImages[loopIndex] = Image.createImage(new StringBuffer().append("/hnum").append(loopIndex).append(".png")
								.toString());
						loopIndex++;
					}
					break;
				case 60:
					scoreImages[10] = Image.createImage(new StringBuffer().append(imageDir).append("/base_result2.png")
							.toString());
					scoreImages[11] = Image.createImage(new StringBuffer().append(imageDir).append("/out.png").toString());
					loopIndex = 0;
					while(loopIndex < 4)
					{
						effectFrames[loopIndex] = Image.createImage(new StringBuffer().append("/tennis_efc").append(loopIndex)
								.append(".png").toString());
						loopIndex++;
					}
					break;
				case 80:
					loopIndex = 0;
					while(loopIndex < 4)
					{
						targetFrames[loopIndex] = Image.createImage(new StringBuffer().append("/tennistarget").append(loopIndex)
								.append(".png").toString());
						loopIndex++;
					}
					ballMarkImage = Image.createImage("/tennisball_h.png");
					break;
				default:
					break;
				}
				loadProgress += 5;
				if(loadProgress >= 100)
				{
					tennisImagesLoaded = 1;
					loadProgress = 100;
				}
				return loadProgress;
			}
		}
		catch(Exception e)
		{
		}
		return loadProgress;
	}

	private void unloadTennisImages()
	{
		try
		{
			if(tennisImagesLoaded == 1)
			{
				tennisBackImage = null;
				loopIndex = 0;
				while(loopIndex < 15)
				{
					playerFrames[loopIndex] = null;
					loopIndex++;
				}
				loopIndex = 0;
				while(loopIndex < 4)
				{
					ballFrames[loopIndex] = null;
					loopIndex++;
				}
				loopIndex = 0;
				// effectFrames and targetFrames are cleared up to 10 entries though only 4 are
				// loaded; the arrays must be at least that long, or the flag is never reset.
				while(loopIndex < 12)
				{
					scoreImages[loopIndex] = null;
					loopIndex++;
				}
				loopIndex = 0;
				while(loopIndex < 10)
				{
					effectFrames[loopIndex] = null;
					loopIndex++;
				}
				loopIndex = 0;
				while(loopIndex < 10)
				{
					targetFrames[loopIndex] = null;
					loopIndex++;
				}
				ballMarkImage = null;
				npcImages[0] = null;
				npcImages[1] = null;
				System.gc();
				tennisImagesLoaded = 0;
			}
			return;
		}
		catch(Exception e)
		{
			return;
		}
	}

	/**
	 * The command byte sits at offset 2, after the 2-byte length. Replies drive the session: 201 →
	 * send stats, 204 → send nickname, 220 → request names, 214 → read names or rank, 223 →
	 * version text and close.
	 */
	private final void handleMessage()
	{
		menu.reset();
		switch(readByte(recvBuffer, 2))
		{
		case 201:
		{
			// This length counts one extra byte, so length - 1 bytes of decimal text follow from
			// offset 4.
			int length = readByte(recvBuffer, 3);
			cursor.second = 4;
			if(length < 1 || !inReceiveBuffer(cursor.second, length - 1))
			{
				cursor.second = 0;
				phaseIndex = 0;
				handleState();
				break;
			}
			byte[] buffer = new byte[length - 1];
			byte[] bytes = readBytes(recvBuffer, cursor.second, buffer, length - 1);
			String value = new String(bytes);
			game.stats[ytype] = Integer.parseInt(value);
			// Stats are saved only after the last type, 5.
			if(ytype == 5)
			{
				game.save();
			}
			loadProgress += 3;
			sendStats();
			break;
		}
		case 204:
			loadProgress += 3;
			sendNickname();
			break;
		case 214:
			// The sub-command at offset 5 echoes the 35 or 33 written by requestNameList and
			// requestRankEntry.
			switch(readByte(recvBuffer, 5))
			{
			case 33:
				readRankEntry();
				repaint();
				return;
			case 35:
				loadProgress += 3;
				readPlayerNames();
				repaint();
				return;
			default:
				repaint();
				return;
			}
		case 220:
			loadProgress += 3;
			requestNameList();
			break;
		case 223:
		{
			// A 2-byte length at offset 3, with text from offset 5.
			cursor.second = 3;
			int length = readShort();
			if(!inReceiveBuffer(cursor.second, length))
			{
				cursor.second = 0;
				phaseIndex = 0;
				handleState();
				break;
			}
			byte[] buffer = new byte[length];
			readBytes(recvBuffer, cursor.second, buffer, length);
			versionText = new String(buffer);
			closeConnection();
			subState2 = 7;
			setScreen(48, gameState);
			break;
		}
		case 224:
			disconnect();
			break;
		default:
			cursor.second = 0;
			phaseIndex = 0;
			handleState();
			break;
		}
		repaint();
	}

	/**
	 * Phase 0 shows the error screen and closes; 1 sends user info; 2 stores a non-empty host
	 * name; 3 shows the retry screen.
	 */
	private void handleState()
	{
		switch(phaseIndex)
		{
		case 0:
			subState2 = 8;
			setScreen(48, gameState);
			serviceRepaints();
			closeConnection();
			return;
		case 1:
			sendNameRequest();
			return;
		case 2:
			if(hostName.length() == 0)
			{
				subState2 = 2;
				setScreen(screenState, gameState);
				serviceRepaints();
				return;
			}
			game.label = hostName;
			game.save();
			subState2 = 2;
			setScreen(screenState, gameState);
			break;
		case 3:
			showRetry();
			return;
		default:
			break;
		}
	}

	private static final void sendNameRequest()
	{
		sendUserInfo();
	}

	private final void handlePacket()
	{
		handleMessage();
	}

	private final void connect(String host, int port)
	{
		if(openConnection(host, port))
		{
			modeState = connectMode;
			phaseIndex = 1;
			handleState();
			subState2 = 5;
			setScreen(48, gameState);
			return;
		}
		phaseIndex = 0;
		handleState();
	}

	private static final boolean openConnection(String host, int port)
	{
		modeState = connectingMode;
		try
		{
			connection = (StreamConnection)Connector.open(new StringBuffer().append("socket://").append(host)
					.append(":").append(port).toString(), 3, true);
			reader = new PacketReader(connection.openDataInputStream());
			output = connection.openDataOutputStream();
			retryCount = 2;
			socketOpen = true;
			return true;
		}
		catch(Exception e)
		{
			// On failure all stream references are cleared and the mode goes back to idle, so
			// closeConnection has nothing left to close.
			System.out.println(e.toString());
			connection = null;
			reader = null;
			output = null;
			modeState = idleMode;
			return false;
		}
	}

	private final void showRetry()
	{
		subState2 = 6;
		setScreen(48, gameState);
	}

	private final void disconnect()
	{
		endSession();
	}

	private final void endSession()
	{
		closeConnection();
		phaseIndex = 3;
		handleState();
	}

	/**
	 * Each close is tried on its own, so one failing close does not keep the others open; the mode
	 * always ends idle.
	 */
	private static void closeConnection()
	{
		if(menu != null)
		{
			menu.cancel();
			menu = null;
		}
		if(reader != null)
		{
			try
			{
				reader.close();
			}
			catch(Exception e)
			{
			}
			reader = null;
		}
		if(output != null)
		{
			try
			{
				output.close();
			}
			catch(Exception e)
			{
			}
			output = null;
		}
		if(connection != null)
		{
			try
			{
				connection.close();
			}
			catch(Exception e)
			{
			}
			connection = null;
		}
		modeState = idleMode;
	}

	/**
	 * Leaves the connection open, and nulls a reference only when its close succeeded.
	 */
	private static void closeStreams()
	{
		if(reader != null)
		{
			try
			{
				reader.close();
				reader = null;
			}
			catch(Exception e)
			{
			}
		}
		if(output != null)
		{
			try
			{
				output.close();
				output = null;
				return;
			}
			catch(Exception e)
			{
				return;
			}
		}
	}

	private void readPlayerNames()
	{
		// Layout from offset 6: a count byte, 4 unread bytes, then per entry a name length, name,
		// 4-byte value, 4 unread bytes, text length and text.
		cursor.second = 6;
		int count = readByte(recvBuffer, cursor.second);
		cursor.second++;
		cursor.second += 4;
		loopIndex = 0;
		while(loopIndex < 3)
		{
			if(!inReceiveBuffer(cursor.second, 1))
			{
				phaseIndex = 0;
				handleState();
				return;
			}
			int nameLength = readByte(recvBuffer, cursor.second);
			cursor.second++;
			// nameLength + 9 covers the name, the two 4-byte fields and the text length byte.
			if(!inReceiveBuffer(cursor.second, nameLength + 9))
			{
				phaseIndex = 0;
				handleState();
				return;
			}
			byte[] name = new byte[nameLength];
			readBytes(recvBuffer, cursor.second, name, nameLength);
			cursor.second += nameLength;
			labelTable[ytype][loopIndex] = new String(name);
			playerParams[ytype][loopIndex] = readInt(cursor.second);
			cursor.second += 4;
			cursor.second += 4;
			int textLength = readByte(recvBuffer, cursor.second);
			cursor.second++;
			if(!inReceiveBuffer(cursor.second, textLength))
			{
				phaseIndex = 0;
				handleState();
				return;
			}
			byte[] text = new byte[textLength];
			readBytes(recvBuffer, cursor.second, text, textLength);
			cursor.second += textLength;
			labelTable[ytype][loopIndex] = new String(text);
			if(count - 1 == loopIndex)
			{
				requestRankEntry();
				return;
			}
			if(count < 1 || count > 3)
			{
				phaseIndex = 0;
				handleState();
			}
			loopIndex++;
		}
	}

	private void readRankEntry()
	{
		cursor.second = 6;
		cursor.second++;
		// 5 covers the 4-byte rank and the name length byte.
		if(!inReceiveBuffer(cursor.second, 5))
		{
			phaseIndex = 0;
			handleState();
			return;
		}
		ranks[ytype] = readInt(cursor.second);
		cursor.second += 4;
		int nameLength = readByte(recvBuffer, cursor.second);
		cursor.second++;
		// nameLength + 5 covers the name, the 4-byte counter and the text length byte.
		if(!inReceiveBuffer(cursor.second, nameLength + 5))
		{
			phaseIndex = 0;
			handleState();
			return;
		}
		byte[] name = new byte[nameLength];
		readBytes(recvBuffer, cursor.second, name, nameLength);
		cursor.second += nameLength;
		new String(name);
		counters[ytype] = readInt(cursor.second);
		cursor.second += 4;
		int textLength = readByte(recvBuffer, cursor.second);
		cursor.second++;
		if(!inReceiveBuffer(cursor.second, textLength))
		{
			phaseIndex = 0;
			handleState();
			return;
		}
		byte[] text = new byte[textLength];
		readBytes(recvBuffer, cursor.second, text, textLength);
		cursor.second += textLength;
		new String(text);
		// Types 0 to 5 are fetched in turn; after the last one the session finishes.
		if(ytype < 5)
		{
			ytype++;
			sendNameRequest();
			return;
		}
		loadProgress = 90;
		sendFinish();
	}

	/**
	 * Unpacks the int-backed buffer into bytes; write errors are ignored.
	 */
	private static final void sendPacket(int[] buffer, int length)
	{
		byte[] bytes = new byte[length];
		readBytes(buffer, 0, bytes, length);
		try
		{
			output.write(bytes, 0, length);
			output.flush();
			return;
		}
		catch(Exception e)
		{
			return;
		}
	}

	// Header: 2 bytes packet length, 1 byte command
	private static final int writeHeader(int length, int command)
	{
		cursor.second = 0;
		writeShort(length);
		writeByte(sendBuffer, 2, command);
		return 3;
	}

	private static void sendFinish()
	{
		cursor.second = 0;
		cursor.first = 4;
		cursor.second += writeHeader(cursor.first, 222);
		writeByte(sendBuffer, cursor.second, 1);
		cursor.second++;
		sendPacket(sendBuffer, cursor.first);
	}

	private static final void sendUserInfo()
	{
		String userId;
		// A stats value of 0 sends the placeholder id "RegUser" instead of a number.
		if(game.stats[ytype] == 0)
		{
			userId = new String("RegUser");
		}
		else
		{
			userId = Integer.toString(game.stats[ytype]);
		}
		cursor.second = 0;
		// 3 header + 4 code + 2 short + 1 length + id + 1 length + 4 for "mini"; for "RegUser"
		// that is 15 + 7 = 22.
		cursor.first = 10 + userId.length() + 1 + 4;
		cursor.second += writeHeader(cursor.first, 200);
		cursor.second += writeInt(cursor.second, codes[ytype]);
		// writeShort writes at the cursor and advances it itself, from 7 to 9.
		writeShort(100);
		writeByte(sendBuffer, cursor.second, userId.length());
		cursor.second++;
		writeBytes(sendBuffer, cursor.second, userId.getBytes(), userId.length());
		cursor.second += userId.length();
		writeByte(sendBuffer, cursor.second, "mini".length());
		cursor.second++;
		writeBytes(sendBuffer, cursor.second, "mini".getBytes(), "mini".length());
		cursor.second += 4;
		sendPacket(sendBuffer, cursor.first);
	}

	private final void sendStats()
	{
		cursor.second = 0;
		// 3 header + 1 byte + five 4-byte ints = 24.
		cursor.first = 24;
		cursor.second += writeHeader(cursor.first, 203);
		writeByte(sendBuffer, cursor.second, 2);
		cursor.second++;
		// pick the index of the highest of the three scores
		if(game.scores[0][ytype] < game.scores[1][ytype])
		{
			bestPlayerIndex = 1;
		}
		else
		{
			bestPlayerIndex = 0;
		}
		if(game.scores[bestPlayerIndex][ytype] < game.scores[2][ytype])
		{
			bestPlayerIndex = 2;
		}
		cursor.second += writeInt(cursor.second, game.scores[bestPlayerIndex][ytype]);
		cursor.second += writeInt(cursor.second, bestPlayerIndex);
		cursor.second += writeInt(cursor.second, 0);
		cursor.second += writeInt(cursor.second, 0);
		cursor.second += writeInt(cursor.second, 0);
		sendPacket(sendBuffer, cursor.first);
	}

	private static final void sendNickname()
	{
		cursor.second = 0;
		cursor.first = 4 + game.label.length();
		cursor.second += writeHeader(cursor.first, 219);
		writeByte(sendBuffer, cursor.second, game.label.length());
		cursor.second++;
		writeBytes(sendBuffer, cursor.second, game.label.getBytes(), game.label.length());
		cursor.second += 8;
		sendPacket(sendBuffer, cursor.first);
	}

	private static final void requestNameList()
	{
		cursor.second = 0;
		// 3 header + 3 bytes + two 4-byte ints = 14.
		cursor.first = 14;
		cursor.second += writeHeader(cursor.first, 212);
		writeByte(sendBuffer, cursor.second, 0);
		cursor.second++;
		writeByte(sendBuffer, cursor.second, 1);
		cursor.second++;
		writeByte(sendBuffer, cursor.second, 35);
		cursor.second++;
		cursor.second += writeInt(cursor.second, 1);
		cursor.second += writeInt(cursor.second, 3);
		sendPacket(sendBuffer, cursor.first);
	}

	private static final void requestRankEntry()
	{
		String userId;
		if(game.stats[ytype] == 0)
		{
			userId = new String("RegUser");
		}
		else
		{
			userId = Integer.toString(game.stats[ytype]);
		}
		cursor.second = 0;
		// 3 header + 5 single bytes + 1 length byte = 9, plus the id.
		cursor.first = 9 + userId.length();
		cursor.second += writeHeader(cursor.first, 213);
		writeByte(sendBuffer, cursor.second, 0);
		cursor.second++;
		writeByte(sendBuffer, cursor.second, 1);
		cursor.second++;
		writeByte(sendBuffer, cursor.second, 33);
		cursor.second++;
		writeByte(sendBuffer, cursor.second, 0);
		cursor.second++;
		writeByte(sendBuffer, cursor.second, 0);
		cursor.second++;
		writeByte(sendBuffer, cursor.second, userId.length());
		cursor.second++;
		writeBytes(sendBuffer, cursor.second, userId.getBytes(), userId.length());
		cursor.second += userId.length();
		sendPacket(sendBuffer, cursor.first);
	}

	private static final int writeInt(int pos, int value)
	{
		// The top byte needs no mask, since writeByte masks every value it stores.
		writeByte(sendBuffer, pos, value >> 24);
		writeByte(sendBuffer, pos + 1, value >> 16 & 0xff);
		writeByte(sendBuffer, pos + 2, value >> 8 & 0xff);
		writeByte(sendBuffer, pos + 3, value & 0xff);
		return 4;
	}

	private static final void writeShort(int value)
	{
		writeByte(sendBuffer, cursor.second, value >> 8 & 0xff);
		writeByte(sendBuffer, cursor.second + 1, value & 0xff);
		cursor.second += 2;
	}

	// The buffers hold four bytes per int, big-endian
	private static final int readByte(int[] buffer, int pos)
	{
		switch(pos % 4)
		{
		case 0:
			return buffer[pos / 4] >> 24 & 0xff;
		case 1:
			return buffer[pos / 4] >> 16 & 0xff;
		case 2:
			return buffer[pos / 4] >> 8 & 0xff;
		default:
			return buffer[pos / 4] & 0xff;
		}
	}

	private static final byte[] readBytes(int[] buffer, int pos, byte[] bytes, int length)
	{
		// A too-short array is replaced, and the whole array is zeroed before filling, so callers
		// must use the returned array.
		if(bytes == null || bytes.length < length)
		{
			bytes = new byte[length];
		}
		for(int i = 0; i < bytes.length; i++)
		{
			bytes[i] = 0;
		}
		int count = 0;
		while(count < length)
		{
			switch(pos % 4)
			{
			case 0:
				bytes[count++] = (byte)(buffer[pos / 4] >> 24 & 0xff);
				break;
			case 1:
				bytes[count++] = (byte)(buffer[pos / 4] >> 16 & 0xff);
				break;
			case 2:
				bytes[count++] = (byte)(buffer[pos / 4] >> 8 & 0xff);
				break;
			case 3:
				bytes[count++] = (byte)(buffer[pos / 4] & 0xff);
				break;
			default:
				break;
			}
			pos++;
		}
		return bytes;
	}

	private static final void writeByte(int[] buffer, int pos, int value)
	{
		switch(pos % 4)
		{
		case 0:
			// Keeps the low three bytes and takes only the top 8 bits of the shifted value.
			buffer[pos / 4] = buffer[pos / 4] & 0xffffff | value << 24 & ~0xffffff;
			return;
		case 1:
			buffer[pos / 4] = buffer[pos / 4] & ~0xff0000 | value << 16 & 0xff0000;
			return;
		case 2:
			buffer[pos / 4] = buffer[pos / 4] & ~0xff00 | value << 8 & 0xff00;
			return;
		case 3:
			buffer[pos / 4] = buffer[pos / 4] & ~0xff | value & 0xff;
			break;
		default:
			break;
		}
	}

	private static final void writeBytes(int[] buffer, int pos, byte[] bytes, int length)
	{
		int count = 0;
		while(count < length)
		{
			switch(pos % 4)
			{
			case 0:
				// bytes are signed, so each shifted value is masked to drop sign extension; a byte
				// of -1 becomes 0x00ff0000 at position 1, not 0xffff0000.
				buffer[pos / 4] = buffer[pos / 4] & 0xffffff | bytes[count++] << 24 & ~0xffffff;
				break;
			case 1:
				buffer[pos / 4] = buffer[pos / 4] & ~0xff0000 | bytes[count++] << 16 & 0xff0000;
				break;
			case 2:
				buffer[pos / 4] = buffer[pos / 4] & ~0xff00 | bytes[count++] << 8 & 0xff00;
				break;
			default:
				buffer[pos / 4] = buffer[pos / 4] & ~0xff | bytes[count++] & 0xff;
				break;
			}
			pos++;
		}
	}

	// Whether length bytes starting at pos lie inside the receive buffer
	private static final boolean inReceiveBuffer(int pos, int length)
	{
		// Written as pos <= size - length so that pos + length cannot overflow; with 16 ints (64
		// bytes), pos 60 fits 4 bytes but not 5, and length 0 at pos 64 passes.
		return recvBuffer != null && pos >= 0 && length >= 0 && pos <= recvBuffer.length * 4 - length;
	}

	private static final int readShort()
	{
		// Unlike readInt, this advances the cursor past the two bytes it reads.
		int value = readByte(recvBuffer, cursor.second) << 8 | readByte(recvBuffer, cursor.second + 1);
		cursor.second += 2;
		return value;
	}

	private static final int readInt(int pos)
	{
		return readByte(recvBuffer, pos) << 24 | readByte(recvBuffer, pos + 1) << 16 | readByte(recvBuffer, pos + 2) << 8 | readByte(recvBuffer, pos + 3) << 0;
	}

	// Length of a zero-terminated byte string
	private static final int cStringLength(byte[] bytes)
	{
		int i = 0;
		if(bytes == null)
		{
			return 0;
		}
		int length = bytes.length;
		for(; i < length && bytes[i] != 0; i++)
		{
		}
		return i;
	}

	private final String inputText(byte[] title, byte[] text, int maxLength, int constraints)
	{
		InputForm form = new InputForm(display, this, new String(title, 0, cStringLength(title)), new String(text, 0, cStringLength(text)), maxLength, constraints);
		display.setCurrent(form);
		try
		{
			// Blocks the calling thread, polling every 100 ms until the form sets a status.
			while(form.status == -1)
			{
				Thread.sleep(100L);
			}
		}
		catch(Exception e)
		{
		}
		// Status 3 keeps the original text; any other status copies the entry in with a zero
		// terminator, growing the array when it is too short.
		if(form.status != 3)
		{
			byte[] bytes = form.text.getBytes();
			if(text == null || text.length < bytes.length + 1)
			{
				text = new byte[bytes.length + 1];
			}
			int i;
			for(i = 0; i < bytes.length; i++)
			{
				text[i] = bytes[i];
			}
			text[i] = 0;
		}
		phaseIndex = 2;
		display.setCurrent(this);
		return new String(text);
	}

	public final void playerUpdate(Player player, String event, Object eventData)
	{
	}
}
