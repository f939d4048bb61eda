/*
 * Starts the game. The constructor makes one GameScreen, publishes it through static fields, shows
 * it and starts the game. loadResources fills the shared GameResources image table and loads boss,
 * bar, fire, cloud and explosion images onto that screen. releaseResources drops those same
 * references. Because loadResources writes through effects, it depends on the constructor having
 * run first. exitGame ends the MIDlet through the static instance.
 */
package jalvoro;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class ActMIDlet extends MIDlet
{
	public static ActMIDlet midlet;
	public static GameScreen canvas;

	public static GameScreen effects;

	/**
	 * Size of the image table. loadResources uses indices 0 through 30, so an index of 31 or more
	 * needs this raised first.
	 */
	private static int imageCount = 31;

	public ActMIDlet()
	{
		midlet = this;
		// Both fields name the same object, so images stored through effects are reachable through
		// canvas as well.
		canvas = effects = new GameScreen();
		Display.getDisplay( midlet ).setCurrent( canvas );
		canvas.startGame();
	}

	static void loadResources()
	{
		GameResources.allocateImages( imageCount );

		GameResources.loadImage( 0, "/p0.png" );
		
		GameResources.loadImage( GameResources.pageImage1, "/p1.png" );
		GameResources.loadImage( GameResources.pageImage2, "/p2.png" );
		GameResources.loadImage( GameResources.pageImage3, "/p3.png" );
		GameResources.loadImage( GameResources.pageImage4, "/p4.png" );
		GameResources.loadImage( GameResources.pageImage5, "/p5.png" );
		GameResources.loadImage( GameResources.pageImage6, "/p6.png" );
		GameResources.loadImage( GameResources.pageImage7, "/p7.png" );
		GameResources.loadImage( GameResources.pageImage8, "/p8.png" );
		GameResources.loadImage( GameResources.pageImage9, "/p9.png" );
		GameResources.loadImage( GameResources.pageImage10, "/p10.png" );
		GameResources.loadImage( GameResources.pageImage11, "/p11.png" );
		GameResources.loadImage( GameResources.pageImage12, "/p12.png" );
		GameResources.loadImage( GameResources.pageImage13, "/p13.png" );
		GameResources.loadImage( GameResources.pageImage14, "/p14.png" );
		GameResources.loadImage( GameResources.pageImage15, "/p15.png" );
		GameResources.loadImage( GameResources.pageImage16, "/p16.png" );
		GameResources.loadImage( GameResources.pageImage17, "/p17.png" );
		GameResources.loadImage( GameResources.pageImage18, "/p18.png" );
		GameResources.loadImage( GameResources.pageImage19, "/p19.png" );
		GameResources.loadImage( GameResources.pageImage20, "/p20.png" );
		GameResources.loadImage( GameResources.pageImage21, "/p21.png" );
		GameResources.loadImage( GameResources.pageImage22, "/p22.png" );
		GameResources.loadImage( GameResources.pageImage23, "/p23.png" );
		GameResources.loadImage( GameResources.pageImage25, "/p25.png" );
		GameResources.loadImage( GameResources.pageImage26, "/p26.png" );
		GameResources.loadImage( GameResources.pageImage27, "/p27.png" );
		GameResources.loadImage( GameResources.pageImage28, "/p28.png" );
		GameResources.loadImage( GameResources.pageImage29, "/p29.png" );
		GameResources.loadImage( GameResources.pageImage30, "/p30.png" );

		// One try covers every load below, so the first failure stops the rest. Arrays already
		// allocated keep null slots, and later fields stay as they were.
		try
		{
			effects.bossImages = new Image[3];
			for( int i = 0; i < effects.bossImages.length; i++ )
				effects.bossImages[i] = Image.createImage( "/boss" + i + ".png" );
			
			effects.bossBarImages = new Image[2];
			for( int i = 0; i < effects.bossBarImages.length; i++ )
				effects.bossBarImages[i] = Image.createImage( "/xt" + i + ".png" );

			effects.fireFrames = new Image[5];
			for( int i = 0; i < effects.fireFrames.length; i++ )
			effects.fireFrames[i] = Image.createImage( "/huo" + i + ".png" );

			effects.cloudImage = Image.createImage( "/yanwu.png" );
			effects.explosionImage = Image.createImage( "/baozha.png" );
		}
		catch( Exception e ) {}
	}

	public static void releaseResources()
	{
		// Dropping the array releases every page image at once. GameResources.getImage throws
		// NullPointerException until allocateImages runs again.
		GameResources.images = null;

		effects.bossImages = null;
		effects.bossBarImages = null;
		effects.fireFrames = null;

		effects.cloudImage = null;
		effects.explosionImage = null;
	}

	public void startApp() {}

	public void pauseApp() {}

	public void destroyApp( boolean unconditional ) {}

	public static void exitGame()
	{
		// destroyApp runs before notifyDestroyed tells the platform the MIDlet is finished.
		// Clearing midlet afterwards drops the static reference to it.
		midlet.destroyApp( true );
		midlet.notifyDestroyed();
		midlet = null;
	}
}
