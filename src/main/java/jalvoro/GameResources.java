/*
 * Holds static state shared across the game: a random source, the tile map read by loadMap, the
 * image table addressed by the pageImage indices, held-key flags, and a small-font text drawer.
 * allocateImages must run before loadImage or getImage, because both index straight into images.
 */
package jalvoro;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameResources
{
	static Random random = new Random();

	static int mapWidth;
	static int mapHeight;
	static int[][] mapData;

	static Image[] images;

	static int pageImage0 = 0;
	static int pageImage1 = 1;
	static int pageImage2 = 2;
	static int pageImage3 = 3;
	static int pageImage4 = 4;
	static int pageImage5 = 5;
	static int pageImage6 = 6;
	static int pageImage7 = 7;
	static int pageImage8 = 8;
	static int pageImage9 = 9;
	static int pageImage10 = 10;
	static int pageImage11 = 11;
	static int pageImage12 = 12;
	static int pageImage13 = 13;
	static int pageImage14 = 14;
	static int pageImage15 = 15;
	static int pageImage16 = 16;
	static int pageImage17 = 17;
	static int pageImage18 = 18;
	static int pageImage19 = 19;
	static int pageImage20 = 20;
	static int pageImage21 = 21;
	static int pageImage22 = 22;
	static int pageImage23 = 23;
	static int pageImage24 = 24;
	static int pageImage25 = 25; 
	static int pageImage26 = 26;
	static int pageImage27 = 27;
	static int pageImage28 = 28;
	static int pageImage29 = 29;
	static int pageImage30 = 30;

	public static boolean leftHeld;
	public static boolean rightHeld;

	public static void allocateImages(int count) {
		images = new Image[count];
	}
	
	/**
	 * A missing or unreadable file leaves the slot null, since readImage returns null on any
	 * exception, and a garbage collection is then requested.
	 */
	public static void loadImage(int index, String filename) {
		images[index] = readImage(filename);
		if (images[index] == null) {
			images[index] = null;
			System.gc();
		}
	}

	public static Image getImage(int index) {
		return images[index];
	}
	
	/**
	 * 加载指定路径的图片
	 */
	private static Image readImage(String path) {
		try {
			return Image.createImage(path);
		}
		catch(Exception ex) {
			return null;
		}
	}

	/**
	 * 加载地图数据
	 */
	static void loadMap(String mapName)
	{
		InputStream is = null;
		try
		{
			is = Runtime.getRuntime().getClass().getResourceAsStream( mapName );
			DataInputStream dis = new DataInputStream(is);

			mapWidth = dis.readInt();
			mapHeight = dis.readInt();

			mapData = new int[mapHeight][mapWidth];
        
			// The file stores values column by column: with width 2 and height 3, the ints fill
			// [0][0], [1][0], [2][0], then [0][1], [1][1], [2][1].
			for (int col = 0; col < mapWidth; col++)
			{
				for(int row = 0; row < mapHeight; row++)
					mapData[row][col] = dis.readInt();
			}
		}
		catch(Exception e){}
		finally
		{
			// When the resource was not found, is is null, and the NullPointerException from close
			// is swallowed here too.
			try { is.close(); } catch(Exception e){}
		}
	}

	public static void drawWrappedText( int x, int y, int w, int h, int centerY, int xg, String s, Graphics g )
	{
		int lineLength = 5;
		int anchor = Graphics.TOP | Graphics.LEFT;
		int start = 0, offset = 0, line = 0;
		int len = s.length();

		// The clip is 160 wide and two font lines plus 2 pixels high, starting at y, so only the
		// first two pieces show when centerY equals y.
		g.setClip( x, y, 160, (smallFont.getHeight() << 1) + 2 );
		g.setColor( 0 );
		g.setFont( smallFont );

		do
		{
			offset = s.indexOf( '&', start );

			// A piece ends at the next '&' if that is at most 5 characters away, else after 5
			// characters, cut at the string end. For "ab&cdefgh" the pieces are "ab", "cdefg" and
			// "h".
			if ( ( offset < 0 ) || ( offset - start > lineLength ) )
			{
				offset = start + lineLength;

				if( offset > len ) 
				{
					offset = len;
				}
			}

			g.drawString( s.substring( start, offset ), x, centerY + smallFont.getHeight() * line, anchor );

			line++;

			//跳过换行符'&'
			if ( ( offset < len ) && ( s.charAt( offset ) == '&' ) )
			{
				start = offset + 1;
			}
			else
			{
				start = offset;
			}
		}
			while( offset < len );
	}

	private static Font smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
}
