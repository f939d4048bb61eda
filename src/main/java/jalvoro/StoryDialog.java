/*
 * Draws sliding dialogue panels with typewriter text. drawLeftDialog shows the first panel, moved
 * by slideOffset, and types dialogLines[0][textIndex] in phase 0. The drawSpeaker call inside it
 * shows the answering panel, moved by panelX, and types dialogLines[1][storyIndex] in phase 1 once
 * lineReady is set. drawRightDialog types tipText while tipVisible. Each typing pass appends at
 * most 16 characters to the one typedText and clears its typing flag, so text advances only when
 * that flag is set true again.
 */
package jalvoro;

import javax.microedition.lcdui.Graphics;

final class StoryDialog
{
	int step;
	int slideOffset;
	int slideTarget; 
	int panelX;
	int[] slideSteps = { 67, 125, 0 };
	int[] panelSteps = { 17, 76, 0 };
	private int counter = 0;

	static boolean visible;

	private static boolean finished;

	static boolean textDisabled;
	static boolean dialogStarted;

	int storyIndex;
	int textIndex;

	private int segmentStart;
	private int charIndex;

	boolean firstLineTyping;
	boolean secondLineTyping;

	boolean firstLineDone;
	boolean secondLineDone;

	String typedText;

	int phase;

	private static boolean skipRequested;
	private static boolean choiceMade;
	private static boolean replayRequested;

	private int scrollTick = 0;
	private static boolean tipVisible;

	public static boolean menuOpen;
	public static boolean exitRequested;

	public boolean speakerVisible;
	public boolean lineReady;

	private String tipText = "此关陷阱很多，危险性很大，请用0键进行地图观察，4个箭头代表方向，必须用方向键控制。";

	String[][] dialogLines =
	{
		{
			"牛魔王，还我师傅，饶      你小命，否则我就踏平      你的火焰山。",
			"等着瞧，我让你这妖怪      见识一下我齐天大圣的      本领",
		},
		{
			"泼猴，休得猖狂，有本      事就来救出你师傅吧！",
			"好啊，放马过来吧，我      等你哈，哈，哈......",
		},
	};
	

	public StoryDialog() {
		reset(); //重置
	}

	/**
	 * Restores the start state, including the static flags, so resetting any instance affects all
	 * of them. It also clears GameScreen.saveLoaded.
	 */
	public final void reset() {
		this.step = 0;
		this.slideOffset = 0;
		this.slideTarget = 0;
		this.panelX = 0;
		visible = true;
		finished = false;
		textDisabled = false;
		dialogStarted = false;

		this.phase = 0;

		this.textIndex = 0;
		this.storyIndex = 0;
		this.segmentStart = 0;
		this.charIndex = 0;

		this.firstLineTyping = true;
		this.secondLineTyping = true;

		this.firstLineDone = false;
		this.secondLineDone = false;

		skipRequested = false;
		replayRequested = false;
		choiceMade = false;
		this.scrollTick = 0;
		tipVisible = false;
		menuOpen = false;
		exitRequested = false;

		this.speakerVisible = false;
		this.lineReady = false;

		this.typedText = "";

		GameScreen.saveLoaded = false;
	}

	public final void drawLeftDialog(Graphics g)
	{
		if ( visible )
		{
			g.setClip( 0, 0, 240, 320 );
			// The panel's left edge is -202 + slideOffset, so at slideOffset 0 the panel is fully
			// off the left side.
			StoryDialog.drawPanel( g, -202, 30, 182, 1, this.slideOffset );
			
			// -20 + slideOffset is the same edge the tip panel uses. With slideOffset at
			// 202, the 182-wide panel spans x 0 to 182.
			int offset = -20 + this.slideOffset;
			
			// Anchor 20 is TOP | LEFT. With the image drawn at the clip's own left edge, only the
			// leftmost 20 by 52 pixels of image 25 show.
			g.setClip( offset, 31, 20, 52 );
			g.drawImage( GameResources.getImage(GameResources.pageImage25), offset, 31, 20 );
			
			g.setClip( -202 + this.slideOffset, 1, 65, 81 );
			g.drawImage(GameResources.getImage(GameResources.pageImage26), -202 + this.slideOffset, 1, 20);
			// This if has no braces, so it guards only the phase 0 block. The speakerVisible check
			// below runs even when text is disabled or not yet started.
			if( ( !textDisabled ) && ( dialogStarted ) )
				if( this.phase == 0 ) {  
					if( this.firstLineTyping )
					{
						//逐字显示，每次最多追加16个字符
						char[] lineChars = this.dialogLines[0][this.textIndex].toCharArray();
						// For a 40-character line starting at charIndex 0, the passes add
						// characters 0 to 15, then 16 to 31, then 32 to 39, where the line is
						// marked done and charIndex is reset. The end check comes first, so a 16th
						// character that is also the last finishes the line.
						for( int c = this.charIndex; c < this.dialogLines[0][this.textIndex].length(); c++ )
						{
							this.typedText += lineChars[c];
							if( c >= this.dialogLines[0][this.textIndex].length() - 1 ) {
								this.firstLineTyping = false;
								this.firstLineDone = true;
								this.charIndex = 0;
								break;
							}
							if( c == 15 + this.charIndex )
							{
								this.charIndex = ++c;
								this.firstLineTyping = false;
								break;
							}
						}
					}
					GameResources.drawWrappedText( 57, 33, 160, 4, 33, 0, this.typedText, g ); //文本
				}

				if(this.speakerVisible)
					drawSpeaker( g, 166, 152, 183, 1, 146, 239, 20, 65, this.dialogLines[1][this.storyIndex] );
		}
	}

	public final void drawRightDialog(Graphics g)
	{
		// Shares charIndex, firstLineTyping, firstLineDone and typedText with drawLeftDialog.
		if( tipVisible )
		{
			String message = this.tipText;

			g.setClip( 0, 0, 240, 320 );
			drawPanel( g, -172, 30, 152, 1, this.slideOffset );
			int offset = -20 + this.slideOffset;
			
			g.setClip( offset, 31, 20, 52 );
			g.drawImage(GameResources.getImage(GameResources.pageImage25), offset, 31, 20 );
			g.setClip(-172 + this.slideOffset, 1, 65, 81);
			g.drawImage(GameResources.getImage(GameResources.pageImage26), -172 + this.slideOffset, 1, 20);
			if( tipVisible )
			{
				if( this.firstLineTyping )
				{
					char[] lineChars = message.toCharArray();
					for( int c = this.charIndex; c < message.length(); c++ )
					{
						this.typedText += lineChars[c];
						if( c >= message.length() - 1 )
						{
							this.firstLineTyping = false;
							this.firstLineDone = true;
							this.charIndex = 0;
							break;
						}
						if( c == 15 + this.charIndex )
						{
							this.charIndex = ++c;
							this.firstLineTyping = false;
							break;
						}
					}
				}
				GameResources.drawWrappedText( 67, 33, 160, 4, 33, 0, this.typedText, g ); //文本
			}
		}
	}

    private static void drawPanel(Graphics g, int x, int y, int width, int height, int offset)
    {
		// With height 1 the bands form a 54-row frame: dark rows at y and y+53, two-row mid bands
		// at y+1 and y+51, and the light fill from y+2 to y+50.
		int boxX = x + offset;
		g.setColor(1447446);
		g.fillRect( boxX, y, width, height );
		g.fillRect( boxX, y + 53, width, height );
		g.setColor(6906154);
		g.fillRect( boxX, y + 1, width, height + 1 );
		g.fillRect( boxX, y + 51, width, height + 1 );
		g.setColor(14737600);
		g.fillRect( boxX, y + 2, width, height + 48 );
    }

    private void drawSpeaker(Graphics g, int x, int y, int width, int height, int portraitX, int portraitY, int portraitW, int portraitH, String text)
    {
		g.setClip(0, 0, 240, 320);

		// At panelX 0 the 183-wide panel starts at x 166, so most of it lies past the 240-wide
		// clip until panelX moves it.
		drawPanel( g, x, y, width, height, this.panelX );
		int offset = 146 + this.panelX;
		g.setClip( offset, 153, 20, 52 );
		g.drawImage( GameResources.getImage(GameResources.pageImage25), offset - 20, 153, 20 );
		
		// The portrait is drawn 65 pixels left of an 80-wide clip, so only the part of image 26
		// from 65 pixels in from its left edge shows.
		g.setClip( 239 + this.panelX + 30, 122, 80, 81 );
		g.drawImage( GameResources.getImage(GameResources.pageImage26), 239 + this.panelX + 30 - 65, 122, 20 );
		if(((!textDisabled) && (dialogStarted)) && ( this.phase == 1 ) && ( this.lineReady ) )
		{
			if( secondLineTyping ) // 逐字显示
			{
				char[] lineChars = text.toCharArray();
				// Uses the same 16-character pacing as drawLeftDialog, but resumes from
				// segmentStart and appends to the shared typedText.
				for( int c = this.segmentStart; c < text.length(); c++ )
				{
					this.typedText += lineChars[c];
					if( c >= text.length() - 1 )
					{
						this.secondLineTyping = false;
						this.secondLineDone = true;
						this.segmentStart = 0;
						break;
					}
					if( c == 15 + this.segmentStart ) // 每显示16个字符后暂停
					{
						this.segmentStart = ++c;
						this.secondLineTyping = false;
						break;
					}
				}
			}

			GameResources.drawWrappedText( 80, 155, 160, 4, 155, 0, this.typedText, g ); //文本
		}
	}
}
