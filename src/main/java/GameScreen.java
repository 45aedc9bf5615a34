/*
 * Runs a chain-shooting game on a MIDP GameCanvas as a state machine kept in state: 0 splash logo,
 * 1 main menu or its submenu, 2 play, 3 level intro, 4 game over, 5 win, and 6 a short pause after
 * a life is lost. initialize creates and starts a GameLoopThread given this screen. update polls
 * getKeyStates and applies the input for the current state, then runs that state's timers and game
 * logic. render draws the state into the off-screen buffer and flushes it. buildLevel turns
 * LevelData into coloredBalls, a Board, a DirectionSprite cannon and an OrbitSprite aim marker,
 * and clearLevel tears them down; most timers count update calls, not wall time.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Drawing goes through the GameCanvas off-screen buffer: g is that buffer's Graphics, and nothing
 * reaches the display until flushGraphics.
 */
public final class  GameScreen extends GameCanvas{
	/**
	 * Seeded from the clock in the constructor; every ball and shot color is drawn from it through
	 * randomGenerator.
	 */
	private Random myRand = new Random();
	/**
	 * Counts update calls and serves as the clock for the splash, intro, game-over, win and
	 * life-lost timers; every second count also advances animationTimer. Leaving the splash resets
	 * it to zero.
	 */
	private int spriteUpdater;
    private Chicken parent;
    /**
     * Read only through getFrameDelay; nothing in this class changes it.
     */
    private int frameDelay = 35;
    private GameLoopThread gt;
	private int w;
	private int h;
	/**
	 * Chooses the starting ball count and the spawn spacing in buildLevel, and is passed to
	 * PathSprite.collidesWith for shot hits.
	 */
	private boolean tallScreen = true;
	/**
	 * Shown as icons during play. A loss with lives at 0 ends the game, so from 3 the player
	 * survives three losses and the fourth is game over. It is reset to 3 on game over and on a
	 * win.
	 */
	private int lives = 3;
	private int state;
	/**
	 * menuLast is the highlighted menu row: 0 to 4 in the main menu and 1 to 3 in the submenu.
	 * firstEggRow is the base ball count per level. angle is the aim in degrees, kept in 0..360 in
	 * steps of 2.
	 */
	private int menuLast, firstEggRow = 0,
	           angle = 90, animationTimer = 0;
	/**
	 * Offset returned by pwWand.positionAt for the current angle; a fired shot uses it as its
	 * per-tick velocity.
	 */
	private FixedPoint aimPoint = new FixedPoint(0, 0);
	private Graphics g;
	/**
	 * released turns true on a tick with no keys held, and menus and end screens act only while it
	 * is set. advanceLevel keeps the first intro of a game on level 0. stateTimerStarted and
	 * transitionPending mark that a timed state has stored its start tick. moveDirection turns on
	 * the aim line after the first turn, and introPlayed hides the level number on the final
	 * intro.
	 */
	private boolean repaint, released, stateTimerStarted = false, advanceLevel = false,
	                loadedgameOver = false, loadedWin = false, moveDirection = false, 
	                pauseRequested = false, subMenuActive = false,
	                introPlayed = false, creditsActive = false, 
	                transitionPending = false;
	private InputStream is;
	private Player pl;
	/**
	 * Zero-based level index. LevelData arrays are read at currentLevel % ballCounts.length, so
	 * levels past the table reuse its entries.
	 */
	private int currentLevel=0;
	/**
	 * The spriteUpdater value at which the current timed state began. The timers compare the
	 * difference with ==, so they rely on exactly one increment per update.
	 */
	private long lastStateTime = 0;
	private DirectionSprite theCannon;
	private OrbitSprite pwWand;
	private Board theBoard;
	private LevelData theLevel;
	private Vector coloredBalls;
	/**
	 * Minimum milliseconds between two shots; a fire press sooner than this after lastShotTime
	 * only flips the cannon frame.
	 */
	private int launchInterval = 900;
	private long lastShotTime;
	/**
	 * Time the cannon switched to its firing frame (frame + 12); update switches it back after 300
	 * ms.
	 */
	private long lastFlipTime;
	private Image colorBalls, aimPower, the_cannon;
	private Sprite numbers, secondNumber, mt;
	private Image straw, stone, lifeIcon, levelItems, menuBack, menuTextImage, gameBack, td_logo;
	private Image gameOver, levelBackground;

	/**
	 * Refreshes the cached buffer Graphics and the screen size. The constructor calls it once
	 * directly so that w and h are known before any layout.
	 */
	protected final void sizeChanged(final int p1, final int p2) {
		this.g = this.getGraphics();
		this.w = this.getWidth();
		this.h = this.getHeight();
		
	}
	
	/**
	 * Screens 220 px or shorter clear tallScreen and start with one fewer ball per level.
	 */
	public GameScreen(final boolean fullScreenMode, final Chicken midlet) {
		// Passing true suppresses key events for the game keys, so input comes only from
		// getKeyStates polling in update.
		super(true);
		this.setFullScreenMode(fullScreenMode);
		this.sizeChanged(0, 0);
		if (this.h <= 220) {
			this.tallScreen = false;
		}
		// The count includes the two hidden end balls that buildLevel adds to each chain, so 6
		// gives four visible balls on level 0.
		if (this.tallScreen){
			this.firstEggRow = 6;
		}
		else if(!this.tallScreen){
			this.firstEggRow = 5;
		}
		this.parent = midlet;
		this.theLevel = new LevelData();
		
		
		this.coloredBalls = new Vector();
		
		this.myRand.setSeed(System.currentTimeMillis());
			try {
				this.colorBalls	= Image.createImage("/spriteGraphs/yumurta_sprite_set_1.png");
				this.aimPower = Image.createImage("/spriteGraphs/cross4.png");
				this.the_cannon = Image.createImage("/spriteGraphs/spriteSheet.png");
				this.straw = Image.createImage("/spriteGraphs/saman.png");
				this.stone = Image.createImage("/spriteGraphs/sstone2.png");
				this.lifeIcon = Image.createImage("/spriteGraphs/bas1.png");
				this.levelItems = Image.createImage("/spriteGraphs/levelItems_2.png");
				this.menuTextImage = Image.createImage("/spriteGraphs/menutext.png");
				this.gameOver = Image.createImage("/spriteGraphs/ohsnap.png");
			} catch (Exception e) {
				System.out.println("okumadi");
			}

		// levelItems is a single column of 11 equal frames. numbers and secondNumber show the
		// level number in the intro, and secondNumber is used only from level 9 on.
		this.numbers = new Sprite(this.levelItems, this.levelItems.getWidth(), this.levelItems.getHeight()/11);
		this.secondNumber = new Sprite(this.levelItems, this.levelItems.getWidth(), this.levelItems.getHeight()/11);
	
		// The menu text sheet is 2 columns by 10 rows, so each entry's highlighted frame is the
		// one right after its normal frame (0 and 1, 2 and 3, and so on).
		this.mt = new Sprite(this.menuTextImage,this.menuTextImage.getWidth()/2, this.menuTextImage.getHeight()/10);
	
	}

	/**
	 * Draws the current state and flushes once at the end. The play branch dereferences theCannon,
	 * pwWand and levelBackground, so it needs a level built by buildLevel in state 3 or 6.
	 */
	public final void render(final Graphics p1) {
		switch(this.state)
		{
		case 0:
			try {
			this.g.setColor(0, 0, 0);
			this.g.fillRect(0, 0, this.w, this.h);
			// Anchor 3 is HCENTER | VCENTER, which centres the logo; a missing logo ends the
			// branch through the catch.
			this.g.drawImage(this.td_logo, this.w / 2, this.h / 2, 3);
			break;
			} catch (Exception e) {
				break;
			}
		case 2:
			// The menu background is dropped during play, and the menu branch loads it again when
			// needed.
			if(this.menuBack!=null)
			{
				this.menuBack = null;
			}
			p1.setColor(0, 0, 0);
			p1.fillRect(0, 0, this.w, this.h);
			// levelBackground already holds the level art, the stones and the white lives panel,
			// composed once in buildLevel.
			p1.drawImage(this.levelBackground, 0, 0, 0);
			
			// Drawn before the balls and the cannon so that they cover it; its place follows the
			// cannon's top-left corner.
			p1.drawImage(this.straw,this.theCannon.getX() + this.theCannon.getWidth()/20,this.theCannon.getY() + this.theCannon.getHeight()/7*4 , 0);
			for (int i = 0; i < this.lives; i++) {
				p1.drawImage(this.lifeIcon,this.w/40+ i*this.lifeIcon.getWidth(), 0, 0);
			}
			for(int i=0;i<this.theCannon.shots.size();i++)
			{
				((PathSprite)this.theCannon.shots.elementAt(i)).paint(p1);
			}
			
			// Painted from the last index down, so balls with lower indices end up on top where
			// they overlap.
			for(int i=this.coloredBalls.size() - 1;i>=0;i--)
			{
				((PathSprite)this.coloredBalls.elementAt(i)).paint(p1);
			}
			
			// moveDirection becomes true on the first aim key of a level, so the marker and the
			// aim line appear only after the player has turned the cannon.
			if(this.moveDirection)
			{
				this.pwWand.paint(p1);
				// The line takes the color of the loaded shot, the last element of shots, for
				// sequenceId 1 to 7; any other id keeps the previous color.
				final int type = ((PathSprite)this.theCannon.shots.lastElement()).sequenceId;
				if(type==1)
				{
					this.g.setColor(255, 246, 20);
				}
				if(type==2)
				{
					this.g.setColor(233, 18, 239);
				}
				if(type==3)
				{
					this.g.setColor(0, 67, 194);
				}
				if(type==4)
				{
					this.g.setColor(20, 182, 255);
				}
				if(type==5)
				{
					this.g.setColor(134, 251, 0);
				}
				if(type==6)
				{
					this.g.setColor(255, 54, 20);
				}
				if(type==7)
				{
					this.g.setColor(237, 198, 255);
				}
				
				this.g.setStrokeStyle(1);
				
				// Runs from the loaded shot's reference pixel to the centre of the aim marker.
				this.g.drawLine(((PathSprite)this.theCannon.shots.lastElement()).getRefPixelX(), ((PathSprite)this.theCannon.shots.lastElement()).getRefPixelY(), this.pwWand.getX() + this.pwWand.getWidth()/2,this.pwWand.getY() + this.pwWand.getHeight()/2);
			}
			// Painted last so the cannon sits above the shots and the balls.
			this.theCannon.paint(p1);
			
			break;
			
		case 3:
			p1.setColor(0, 0, 0);
			p1.fillRect(0, 0, this.w, this.h);	
			// introPlayed is set when the last level is cleared, so the intro shown on the way to
			// the win screen is blank.
			if(this.introPlayed == false)
			{
			// Frame 0 of levelItems is drawn left of centre, and the number sprites follow to its
			// right.
			p1.drawRegion(this.levelItems, 0, 0, this.levelItems.getWidth(), this.levelItems.getHeight()/11, 0, this.w/2-this.numbers.getWidth(), this.h/2 - this.numbers.getHeight()/2, 0);
			// Levels 0 to 8 use one sprite with frame currentLevel + 1. From level 9 on, numbers
			// stays on frame 1 and secondNumber is added: frame 10 for level 9, then currentLevel
			// - 9. Example: level 12 shows frames 1 and 3.
			if(this.currentLevel<=8)
			{
				this.secondNumber.setVisible(false);
				this.numbers.setFrame(this.currentLevel+1);	
				this.numbers.setVisible(true);
				this.numbers.setPosition(this.w/2-this.numbers.getWidth()/2+ 2*(this.numbers.getWidth()/3), this.h/2 - this.numbers.getHeight()/2);
				this.numbers.paint(this.g);
			}
			if(this.currentLevel>8)
			{
				this.secondNumber.setVisible(true);
				this.numbers.setFrame(1);
				this.numbers.setVisible(true);
				this.numbers.setPosition(this.w / 2 - this.numbers.getWidth() / 2 + 2 * (this.numbers.getWidth() / 3), this.h / 2 - this.numbers.getHeight() / 2);
				this.numbers.paint(this.g);
				if(this.currentLevel==9)
				{
					this.secondNumber.setFrame(10);
				}
				if(this.currentLevel>9)
				{
					this.secondNumber.setFrame(this.currentLevel-9);
				}
				this.secondNumber.setPosition(this.w / 2 - this.numbers.getWidth() / 2 + 2 * (this.numbers.getWidth() / 3) + 2*(this.numbers.getHeight()/3), this.h / 2 - this.numbers.getHeight() / 2);
				this.secondNumber.paint(this.g);
			}
		}
			break;
		case 1:
			// gameBack is dropped, and menuBack is loaded lazily after a gc and centred
			// horizontally at the top.
			if (this.gameBack != null) {
				this.gameBack = null;
			}
			if (this.menuBack == null) {
				System.gc();
				try {
					this.menuBack = Image.createImage("/backGrounds/menu.png");
				} catch (Exception ex) {}
			}
			p1.setColor(0, 0, 0);
			p1.fillRect(0, 0, this.w, this.h);
			this.g.drawImage(this.menuBack, (this.w - this.menuBack.getWidth()) / 2, 0, 0);
			// Each of the five main entries sits n rows up from the bottom with a 1 px gap,
			// right-aligned with a margin of 1/20 of the entry width. With 20 px entries on a 320
			// px screen, the first row is at y = 320 - 21 * 5 = 215. While paused, the first entry
			// uses frames 18 and 19 instead of 0 and 1.
			if (!this.subMenuActive) {
				for(int i=0;i<=4;i++)
				{
				if (i == 0) {
					if (!this.pauseRequested) {
						this.mt.setFrame(0);
					} else {
						this.mt.setFrame(18);
					}
					this.mt.setPosition(this.w - (this.mt.getWidth() + this.mt.getWidth() / 20), this.h - (this.mt.getHeight() + 1) * 5);
					this.mt.paint(this.g);
				}
				if(i==1)
				{
					this.mt.setFrame(2);
					this.mt.setPosition(this.w - (this.mt.getWidth() + this.mt.getWidth() / 20), this.h - (this.mt.getHeight() + 1) * 4);
					this.mt.paint(this.g);	
				}
				if(i==2)
				{
					this.mt.setFrame(4);
					this.mt.setPosition(this.w - (this.mt.getWidth() + this.mt.getWidth() / 20), this.h - (this.mt.getHeight() + 1) * 3);
					this.mt.paint(this.g);
				}
				if(i==3)
				{
					this.mt.setFrame(6);
					this.mt.setPosition(this.w - (this.mt.getWidth() + this.mt.getWidth() / 20), this.h - (this.mt.getHeight() + 1) * 2);
					this.mt.paint(this.g);
				}
				if(i==4)
				{
					this.mt.setFrame(14);
					this.mt.setPosition(this.w - (this.mt.getWidth() + this.mt.getWidth() / 20), this.h - (this.mt.getHeight() + 1) * 1);
					this.mt.paint(this.g);
				}
				}
				// The highlight is drawn over the plain entry at the same place, using the next
				// frame.
				if (this.menuLast == 0) {
					if (!this.pauseRequested) {
						this.mt.setFrame(1);
					} else {
						this.mt.setFrame(19);
					}
					this.mt.setPosition(this.w - (this.mt.getWidth() + this.mt.getWidth() / 20), this.h - (this.mt.getHeight() + 1) * 5);
					this.mt.paint(this.g);
				} else if (this.menuLast == 1) {
					this.mt.setFrame(3);
					this.mt.setPosition(this.w - (this.mt.getWidth() + this.mt.getWidth() / 20), this.h - (this.mt.getHeight() + 1) * 4);
					this.mt.paint(this.g);
				} else if (this.menuLast == 2) {
					this.mt.setFrame(5);
					this.mt.setPosition(this.w - (this.mt.getWidth() + this.mt.getWidth() / 20), this.h - (this.mt.getHeight() + 1) * 3);
					this.mt.paint(this.g);
				} else if (this.menuLast == 3) {
					this.mt.setFrame(7);
					this.mt.setPosition(this.w - (this.mt.getWidth() + this.mt.getWidth() / 20), this.h - (this.mt.getHeight() + 1) * 2);
					this.mt.paint(this.g);
				} else if (this.menuLast == 4) {
					this.mt.setFrame(15);
					this.mt.setPosition(this.w - (this.mt.getWidth() + this.mt.getWidth() / 20), this.h - (this.mt.getHeight() + 1) * 1);
					this.mt.paint(this.g);
				}
			}

			// Four rows are drawn, but menuLast stays in 1..3 here, so the top row (frame 9) is
			// never highlighted.
			if (this.subMenuActive) {
				for(int i=0;i<=3;i++)
				{
				if (i == 0) {
					this.mt.setFrame(9);
					this.mt.setPosition(this.w - (this.mt.getWidth() + this.mt.getWidth() / 20),
							            this.h - (this.mt.getHeight() + 1) * 4);
					this.mt.paint(this.g);	
				}
				if(i==1)
				{
					this.mt.setFrame(12);
					this.mt.setPosition(this.w - (this.mt.getWidth() + this.mt.getWidth() / 20), this.h - (this.mt.getHeight() + 1) * 3);
					this.mt.paint(this.g);
				}
				if(i==2)
				{
					this.mt.setFrame(10);
					this.mt.setPosition(this.w - (this.mt.getWidth() + this.mt.getWidth() / 20), this.h - (this.mt.getHeight() + 1) * 2);
					this.mt.paint(this.g);
				}
				if(i==3)
				{
					this.mt.setFrame(16);
					this.mt.setPosition(this.w - (this.mt.getWidth() + this.mt.getWidth() / 20), this.h - (this.mt.getHeight() + 1) * 1);
					this.mt.paint(this.g);
				}
				}
				if(this.menuLast==1)
				{
					this.mt.setFrame(13);
					this.mt.setPosition(this.w - (this.mt.getWidth() + this.mt.getWidth() / 20), this.h - (this.mt.getHeight() + 1) * 3);
					this.mt.paint(this.g);
				}
				else if(this.menuLast==2)
				{
					this.mt.setFrame(11);
					this.mt.setPosition(this.w - (this.mt.getWidth() + this.mt.getWidth() / 20), this.h - (this.mt.getHeight() + 1) * 2);
					this.mt.paint(this.g);
				}
				else if(this.menuLast==3)
				{
					this.mt.setFrame(17);
					this.mt.setPosition(this.w - (this.mt.getWidth() + this.mt.getWidth() / 20), this.h - (this.mt.getHeight() + 1) * 1);
					this.mt.paint(this.g);
				}
			}
			break;
		case 4:
			// The end-screen background loads only on the first frame. update clears
			// loadedgameOver and loadedWin while state 0 or 1 runs, so the next visit loads it
			// again.
			if(this.loadedgameOver==false)
			{
				try {
					this.gameBack = Image.createImage("/backGrounds/over.png");
				} catch (Exception e) {
				}
				this.loadedgameOver = true;
			}
			p1.setColor(0, 0, 0);
			p1.fillRect(0, 0, this.w, this.h);
			if(this.loadedgameOver)
			{
				p1.drawImage(this.gameBack, (this.w - this.gameBack.getWidth()) / 2, this.h - this.gameBack.getHeight(), 0);
			}
			break;
		case 5:
			if(this.loadedWin==false)
			{
				try 
				{
					this.gameBack = Image.createImage("/backGrounds/win.png");
				} catch (Exception e) {
					
				}
				this.loadedWin = true;
				// Clearing introPlayed lets the next game's first intro show its level number.
				this.introPlayed = false;
			}
			p1.setColor(0, 0, 0);
			p1.fillRect(0, 0, this.w, this.h);
			if(this.loadedWin)
			{
				p1.drawImage(this.gameBack, (this.w - this.gameBack.getWidth()) / 2, this.h - this.gameBack.getHeight(), 0);	
			}
			break;
		case 6:
			// Drawn without clearing the screen, so it appears over the last play frame until
			// state 6 rebuilds the level.
			p1.drawImage(this.gameOver, this.w/2 - this.gameOver.getWidth()/2, this.h/2 - this.gameOver.getHeight()/2, 0);
			break;
		}
		this.flushGraphics();
	
		}
	
	/**
	 * Loads the logo and a looping MIDI player, then creates and starts the loop thread given this
	 * screen. The player is only prefetched here; it is started only from the submenu. A failing
	 * resource is ignored and leaves td_logo or pl unset.
	 */
	public final void initialize()
	  {
		    try
		    {
		      this.td_logo = Image.createImage("/spriteGraphs/jb.png");
		      Thread.sleep(20L);
		    }
		    catch (Exception localException)
		    {
		      System.out.println("sc");
		    }
		    try
		    {
		      try
		      {
		        this.is = getClass().getResourceAsStream("/backGrounds/msc.mid");
		        this.pl = Manager.createPlayer(this.is, "audio/midi");
		        this.pl.prefetch();
		        // Repeats the track 999 times once it is started.
		        this.pl.setLoopCount(999);
		      }
		      catch (Exception localException1)
		      {
		      }
		    }
		    catch (Exception localException2)
		    {
		    }
		    
		    this.repaint = true;
		    this.released = false;
		    this.gt = new GameLoopThread(this);
		    this.g = getGraphics();
		    this.gt.start();
		    // State 0 makes the first ticks show the splash logo, and spriteUpdater starts its
		    // 30-tick count from zero.
		    this.state = 0;
		    this.spriteUpdater = 0;
		    System.gc();
		  }
	/**
	 * Returns a value from 1 to p1: the remainder of nextInt() by p1 lies in -(p1-1)..p1-1, and
	 * its absolute value lies in 0..p1-1. Example: p1 = 4 and nextInt() = -7 give |-3| + 1 = 4. p1
	 * must be positive, since 0 throws ArithmeticException.
	 */
	private static int randomGenerator(final int p1, final Random p2) {
		return (Math.abs(p2.nextInt() % p1))+1;
	}
	
	/**
	 * Handles one tick in two passes. The first switch reacts to keys for the current state and
	 * may change it; the second runs the timers and logic of the state that results. States 2 to 6
	 * return from the second switch, so the load flags at the bottom are cleared only while the
	 * splash or the menu runs.
	 */
	public final void update() {
		this.spriteUpdater++;
		// animationTimer advances on every second tick and is handed to moveAlongPath.
		if(this.spriteUpdater%2==0)
		{
			this.animationTimer++;
		}
		final GameScreen finalA = this;
		// keys is compared with == throughout, so a key pressed together with any other key is
		// ignored.
		final int keys = this.getKeyStates();
		switch (finalA.state) {
		
		case 1:
			// The menu acts only after a tick with no keys, and released is recomputed at the end
			// of this case, so holding a key moves the highlight once.
			if (finalA.released) 
			{
				// menuLast is clamped to 4 in the main menu and 3 in the submenu; UP clamps it at
				// 0 and 1 respectively.
				if (keys == GameCanvas.DOWN_PRESSED) {
					finalA.menuLast++;
					if(finalA.menuLast > 4 && !finalA.subMenuActive) 
					{
						finalA.menuLast = 4;
						finalA.repaint = true;
					}
					if(finalA.menuLast > 3 && finalA.subMenuActive)
					{
						finalA.menuLast = 3;
						finalA.repaint = true;
					}
				}
				
				if (keys == GameCanvas.UP_PRESSED) {
					finalA.menuLast--;
					if(finalA.menuLast < 0 && !finalA.subMenuActive)
					{
						finalA.menuLast = 0;
						finalA.repaint = true;
					}
					if(finalA.menuLast <= 0 && finalA.subMenuActive)
					{
						finalA.menuLast = 1;
						finalA.repaint = true;
					}	
				}
				if(keys == GameCanvas.FIRE_PRESSED){
					switch(finalA.menuLast){
					// When not paused, this starts a new game through intro state 3, which builds
					// the level. When paused, it resumes play on the existing level and re-enables
					// the cannon.
					case 0:
						if(!finalA.subMenuActive)
						{
							if(!finalA.pauseRequested)
							{
								finalA.repaint = true;
								finalA.released = false;
								finalA.menuLast = 0;
								finalA.g.setColor(0, 0, 0);
								finalA.g.fillRect(0, 0, finalA.w, finalA.h);
								finalA.state = 3;
							}
							else
							{
								finalA.menuLast = 0;
								finalA.theCannon.active = true;
								finalA.pauseRequested = false;
								finalA.state = 2;
							}
							
						}
						if(finalA.subMenuActive)
						{
							
						}
						break;
					// In the main menu this opens the submenu with its first selectable row
					// highlighted. In the submenu it stops the music, ignoring any failure such as
					// pl never having been created.
					case 1:
						if(!finalA.subMenuActive)
						{
							finalA.menuLast = 1;
							finalA.subMenuActive = true;
						}
						if(finalA.subMenuActive)
						{
							try 
							{
								finalA.pl.stop();
							} catch (Exception e1)
							{
								
							}
						}
						break;
					// The main menu closes the application through the MIDlet; the submenu starts
					// the music player.
					case 2:
						if(!finalA.subMenuActive)
						{
							finalA.parent.destroyApp(true);
						}
						if(finalA.subMenuActive)
						{
							try {
								finalA.pl.start();
							} catch (Exception e) {
								
							}
							
						}
						break;
					// The main menu runs the credits scroll inside this call, so no other update
					// or render runs until it ends. The submenu returns to the main menu.
					case 3:
						if(!finalA.subMenuActive)
						{
							if(!finalA.creditsActive)
							{
								finalA.creditsActive = true;
								final GameScreen gs = finalA;
								int distance = 0;
								// scrolls the credits upwards until they have left the screen
								while(gs.creditsActive)
								{	 
									gs.g.setColor(0, 0, 0);
									gs.g.fillRect(0, 0, gs.w, gs.h);
									gs.g.setColor(255,0,0);
									// Each line sits at a fixed multiple of the default font
									// height below the bottom edge and rises one pixel per pass,
									// with a 10 ms sleep after each pass.
									gs.g.drawString("-Project Manager-", gs.w/2, gs.h-distance, Graphics.HCENTER | Graphics.TOP);	
									gs.g.setColor(255,255,255);
									gs.g.drawString("Alex SAMPLE", gs.w/2, (gs.h+Font.getDefaultFont().getHeight())-distance, Graphics.HCENTER | Graphics.TOP);
									gs.g.drawString("Jamie EXAMPLE", gs.w/2, (gs.h+2*Font.getDefaultFont().getHeight())-distance, Graphics.HCENTER | Graphics.TOP);
									gs.g.drawString("Chris PLACEHOLDER", gs.w/2, (gs.h+3*Font.getDefaultFont().getHeight())-distance, Graphics.HCENTER | Graphics.TOP);
									gs.g.setColor(255,0,0);
									gs.g.drawString("-Software Developer-", gs.w/2, (gs.h+5*Font.getDefaultFont().getHeight())-distance, Graphics.HCENTER | Graphics.TOP);
									gs.g.setColor(255,255,255);
									gs.g.drawString("Robin MADEUP", gs.w/2, (gs.h+6*Font.getDefaultFont().getHeight())-distance, Graphics.HCENTER | Graphics.TOP);
									gs.g.setColor(255,0,0);
									gs.g.drawString("-Graphics Design-", gs.w/2, (gs.h+8*Font.getDefaultFont().getHeight())-distance, Graphics.HCENTER | Graphics.TOP);
									gs.g.setColor(255,255,255);
									gs.g.drawString("Taylor INVENTED", gs.w/2, (gs.h+9*Font.getDefaultFont().getHeight())-distance, Graphics.HCENTER | Graphics.TOP);
									gs.g.drawString("GAMESTUDIO 2011", gs.w/2, (gs.h+12*Font.getDefaultFont().getHeight())-distance, Graphics.HCENTER | Graphics.TOP);
									gs.g.setColor(0,255,0);
									gs.g.drawString("www.gamestudio.example", gs.w/2, (gs.h+13*Font.getDefaultFont().getHeight())-distance, Graphics.HCENTER | Graphics.TOP);
									gs.flushGraphics();
									distance++;
									// The scroll ends once distance exceeds the screen height plus
									// 18 font heights. With h = 320 and a 16 px font that is 609
									// passes, about six seconds of sleeps.
									if(distance>gs.h+18*Font.getDefaultFont().getHeight())
									{
										distance = 0;
										gs.menuLast = 0;
										gs.creditsActive = false;
									}
									try {
										Thread.sleep(10);
									} catch (Exception e) {
										
									}
								}
							}
							else if(finalA.creditsActive)
							{
								finalA.menuLast = 0;
								finalA.subMenuActive = false;
								finalA.creditsActive = false;
							}
						}
						if(finalA.subMenuActive)
						{
							finalA.menuLast = 0;
							finalA.subMenuActive = false;
						}
						break;
					case 4:
						if(!finalA.subMenuActive)
						{
							finalA.parent.destroyApp(true);
						}
						break;
					
					}
				}
			}
			if(keys==0)
			{
				finalA.released = true;
			}
			else
			{
				finalA.released = false;
			}
			break;
			
		case 2:
			// Input is ignored while the cannon is inactive, which is the case after a pause
			// request and on game over.
			if (finalA.theCannon.active) 
			{

				// The aim marker frame follows the loaded shot's color, mapping sequenceId 1..7 to
				// frames 0..6.
				finalA.pwWand.setFrame(((PathSprite) finalA.theCannon.shots.lastElement()).sequenceId - 1);
				// released is set on the first keyless tick and is not cleared in this state, so
				// aiming and firing repeat while a key is held.
				if (finalA.released) 
				{	
					//left key
					if (keys == GameCanvas.LEFT_PRESSED) {
						if (!finalA.moveDirection){
							finalA.moveDirection = true;
						}
						// Turning left adds 2 degrees up to 360 and then wraps to 0; turning right
						// subtracts down to 0 and then wraps to 360.
						if (finalA.angle < 360) {	 
							finalA.angle += 2;		
						}
						else {		
							finalA.angle = 0;
						}
						finalA.pwWand.setVisible(true);
						finalA.pwWand.orbitTo(finalA.angle);
						finalA.theCannon.setAngle(finalA.angle);	
					}
					//right key
					if (keys == GameCanvas.RIGHT_PRESSED) {
						if (!finalA.moveDirection) {
							finalA.moveDirection = true;
						}
						if (finalA.angle > 0) {
							finalA.angle -= 2;
						}
						else 
						{
							finalA.angle = 360;
						}
						finalA.pwWand.setVisible(true);
						finalA.pwWand.orbitTo(finalA.angle);
						finalA.theCannon.setAngle(finalA.angle);
					}
					// launch bullets
					if ((keys == GameCanvas.FIRE_PRESSED) || (keys == GameCanvas.UP_PRESSED)) {
						final long systimer = System.currentTimeMillis() - finalA.lastShotTime; 

						// The firing frame is the cannon frame plus 12. update reverts it after
						// 300 ms whether or not a shot left.
						if (finalA.theCannon.getFrame() < 12) {
							finalA.theCannon.setFrame(finalA.theCannon.getFrame() + 12);
							finalA.lastFlipTime = System.currentTimeMillis();
						}
						// At most one shot leaves per launchInterval. The loaded shot gets
						// cooldown 2, which update treats as in flight, and the aim offset as its
						// velocity; a new loaded shot is then appended at the cannon mouth.
						if (systimer > finalA.launchInterval) {
							finalA.aimPoint = finalA.pwWand.positionAt(finalA.angle);
							((PathSprite) finalA.theCannon.shots.lastElement()).cooldown = 2;
							((PathSprite) finalA.theCannon.shots.lastElement()).velocity = finalA.aimPoint;
							// With at most 7 chain entries (five visible balls plus the two hidden
							// ends), the new shot takes a color still present in the chain;
							// otherwise it takes any color of the level.
							if (finalA.coloredBalls.size() <= 7) {
								finalA.theCannon.shots.addElement(new PathSprite(finalA.colorBalls, finalA.colorBalls.getWidth() / 13, finalA.colorBalls.getHeight() / 7, finalA.theCannon.getRefPixelX(), finalA.theCannon.getRefPixelY() + finalA.theCannon.getHeight() / 14*6, finalA.theLevel.shotPath, finalA.pickUnusedColor(), finalA.w,finalA.h));
							}
							else 
							{
								final int color = randomGenerator(colorNumbers(finalA.currentLevel), finalA.myRand);
								finalA.theCannon.shots.addElement(new PathSprite(finalA.colorBalls, finalA.colorBalls.getWidth() / 13, finalA.colorBalls.getHeight() / 7, finalA.theCannon.getRefPixelX(), finalA.theCannon.getRefPixelY() + finalA.theCannon.getHeight() / 14*6, finalA.theLevel.shotPath, color, finalA.w,finalA.h));
							}
							finalA.lastShotTime = System.currentTimeMillis();
						}
					}
					if (keys == GameCanvas.GAME_B_PRESSED)
					{
						finalA.parent.destroyApp(true);
					}
					if (keys == GameCanvas.GAME_A_PRESSED)
					{
						// Pausing hands control to the menu, whose first entry then resumes this
						// level.
						finalA.pauseRequested = true;
						finalA.theCannon.active = false;
						finalA.state = 1;
					}
				}	
				if (keys==0)
				{
					finalA.released = true;
				}
			}
			break;
		case 4:
			if(finalA.released)
			{
				// UP leaves the end screen early; otherwise the second switch returns to the menu
				// after 50 ticks with the same resets.
				if(keys==GameCanvas.UP_PRESSED)
				{
					finalA.state = 1;
					finalA.advanceLevel = false;
					finalA.currentLevel = 0;
					finalA.stateTimerStarted = false;
				}
			}
			if(keys==0)
			{
				finalA.released = true;
			}
			
			break;
		case 5:
			if(finalA.released)
			{
				if(keys==GameCanvas.UP_PRESSED)
				{
					finalA.state = 1;
					finalA.advanceLevel = false;
					finalA.currentLevel = 0;
					finalA.stateTimerStarted = false;
				}
			}
			if(keys==0)
			{
				finalA.released = true;
			}
			break;
		}
		switch (this.state) {
	     	case 0:
		            if (this.spriteUpdater > 30)
		            {
		              this.spriteUpdater = 0;
		              this.state = 1;
		              this.menuLast = 0;
		              this.repaint = true;
		            }
		            break;
	        case 1:
	        	break;
			case 2:
				// The splash logo is released once play starts.
				if(this.td_logo != null)
				{
						this.td_logo = null;
				}
				
				if(this.pauseRequested==false)
				{
					// Chain movement runs on every second tick; shots, level end and life loss run
					// on every tick.
					if (this.spriteUpdater % 2 == 0) {
						final Board inner = this.theBoard;
					
						int left = 0, right = 0, close = 0;
						// Indices 0 and size - 1 are the hidden end balls, so the loop visits each
						// visible ball with its neighbours zero and two. left counts balls with
						// velocity.x 0, minus those slowed by the gap rule. right counts balls at
						// speed -1, minus those that rejoin. close rises on each speedUp and falls
						// on each slowDown.
						for (int i = 1; i < inner.items.size() - 1; ++i) {
							final PathSprite one = (PathSprite) inner.items.elementAt(i);
							final PathSprite two = (PathSprite) inner.items.elementAt(i + 1);
							final PathSprite zero = (PathSprite) inner.items.elementAt(i - 1);
							if (one.velocity.x == 0) {
								++left;
							}
							// A ball whose speed is not -1 slows when the gap to the next ball
							// reaches lowerBound. It speeds up when a visible next ball at speed 1
							// is within cellSize, and slows when it is stopped behind a moving
							// ball.
							if (one.speed != -1) {
								if (((one.velocity.x != 0) || (one.velocity.y != 0))
										&& (Board.squaredDistance(one, two) >= inner.lowerBound * inner.lowerBound)) {
									one.slowDown();
									--left;
									--close;
								}
								if ((Board.squaredDistance(one, two) <= inner.cellSize * inner.cellSize)
										&& (two.isVisible()) && (two.speed == 1)) {
									one.speedUp();
									++close;
								}
								if ((one.velocity.x == 0) && (zero.speed == 1)
										&& (zero.velocity.x != 0)) {
									one.slowDown();
									--close;
								}
								// The hidden end balls are kept one pixel up and left of the first
								// and last visible balls, so neighbour tests at the ends compare
								// against them.
								if (i == 1) {
									zero.setPosition(one.getX() - 1, one.getY() - 1);
								}
								if (i == inner.items.size() - 2) {
									two.setPosition(one.getX() - 1, one.getY() - 1);
								}
								one.moveAlongPath(this.animationTimer);

							}
							else if (one.speed == -1) {
								++right;
								if (i == 1) {
									zero.setPosition(one.getX(), one.getY() - 1);
								}

								if (i == inner.items.size() - 2) {
									two.setPosition(one.getX(), one.getY() - 1);
								}

								one.moveAlongPath(this.animationTimer);
								if ((Board.squaredDistance(one, two) >= inner.cellSize * inner.cellSize)
										&& (two.isVisible())) {
									one.speedUp();
									++close;
								}

								if ((Board.squaredDistance(one, two) <= inner.cellSize * inner.cellSize)
										&& (two.isVisible()))
								{
									one.slowDown();
									--close;
								}

								// a ball rolling backwards rejoins the chain when it reaches a forward-moving ball
								for (int k = inner.items.indexOf(one); k <= inner.items.size() - 2; ++k) {
									if (Board.squaredDistance(one, (PathSprite) inner.items.elementAt(k)) < (inner.upperBound + 1) * (inner.upperBound + 1))
									{
										if (((PathSprite) inner.items.elementAt(k)).speed == 1) 
										{
											if ((((PathSprite) inner.items.elementAt(k)).velocity.x == 0) || (((PathSprite) inner.items.elementAt(k)).speed == 1)) 
											{
												final int position = inner.items.indexOf(inner.items.elementAt(k));
													int count = 0, ina = 0, inb = position, inc = position + 1;
													// On a color match, the run through position is
													// measured backward from position and forward from
													// position + 1, stopping at index 0 and size - 1.
													// Example: position 5 with balls 3, 4 and 5 matching
													// and balls 2 and 6 not gives ina = 3 and count = 3,
													// and marks indices 3 to 5 as animating and paused
													// for removal.
													if (one.sequenceId == ((PathSprite) inner.items.elementAt(position)).sequenceId) {
														while ((inb > 0)
																& (((PathSprite) inner.items.elementAt(inb)).sequenceId == one.sequenceId)) {
															++ina;
															--inb;
															++count;
														}

														while ((((PathSprite) inner.items.elementAt(inc))).sequenceId == one.sequenceId
																&& inc < inner.items.size() - 1) {
															++inc;
															++count;
														}
														if (count >= 3) {
															for (int ii = position - ina + 1; ii < position
																	- ina + 1 + count; ++ii) {
																((PathSprite) inner.items.elementAt(ii)).animating = true;
																((PathSprite) inner.items.elementAt(ii)).paused = true;
															}
														}
													}

											}
											// The rejoining ball steps one path index on and
											// returns to speed 1, and every ball from k on is
											// slowed.
											one.pathIndex += 1;
											one.speed = 1;
											--right;
										

											for (int index = inner.items.indexOf(inner.items.elementAt(k)); index < inner.items.size(); ++index) {
												((PathSprite) inner.items.elementAt(index)).slowDown();
											}
										}
										
									}
									
								}
								
							}
						}
						
						// When a tally covers every visible ball (size - 2), the whole chain is
						// slowed; when all of them were at speed -1, they are also set back to
						// speed 1.
						if (left == inner.items.size() - 2) {
							for (int i = 1; i < inner.items.size() - 1; ++i) {
								((PathSprite) inner.items.elementAt(i)).slowDown();
							}
						}
						if (right == inner.items.size() - 2) {
							for (int i = 1; i < inner.items.size() - 1; ++i) {
								((PathSprite) inner.items.elementAt(i)).slowDown();
								((PathSprite) inner.items.elementAt(i)).speed = 1;
							}
						}
						if (close == inner.items.size() - 2) {
							for (int i = 1; i < inner.items.size() - 1; ++i) {
								((PathSprite) inner.items.elementAt(i)).slowDown();
							}
						}
						// Balls whose frame has reached 3 while paused are removed. ia is
						// decremented so the ball that moves into that index is checked too, and
						// gapStartIndex keeps the index of the last removal.
						int gapStartIndex = 0;
						for (int ia = 1; ia < inner.items.size() - 1; ++ia) {
							if (((PathSprite) inner.items.elementAt(ia)).getFrame() == 3
									&& ((PathSprite) inner.items.elementAt(ia)).paused) {

								inner.items.removeElementAt(ia);

								gapStartIndex = ia;
								ia--;
							}
						}
						// A gap strictly inside the chain gives the balls below it speed -1 and
						// one path index less, skipping any at path index 0. The balls from the
						// gap on get speed 1 and zero velocity, until the rejoin test above brings
						// the two parts together.
						if ((gapStartIndex > 1)&& (gapStartIndex < inner.items.size() - 1)) {
							for (int ib = 0; ib < gapStartIndex; ++ib) {
								if (((PathSprite) inner.items.elementAt(ib)).pathIndex != 0) {
									((PathSprite) inner.items.elementAt(ib)).speed = -1;
									((PathSprite) inner.items.elementAt(ib)).pathIndex -= 1;
								}
							}
							for (int ic = gapStartIndex; ic < inner.items.size(); ++ic) {
								((PathSprite) inner.items.elementAt(ic)).speed = 1;
								((PathSprite) inner.items.elementAt(ic)).velocity.x = 0;
								((PathSprite) inner.items.elementAt(ic)).velocity.y = 0;
							}
						}
					}	
					// Only shots with cooldown 2 have been fired, so the loaded shot is skipped by
					// this loop and never removed.
					for (int i = 0; i < this.theCannon.shots.size(); i++) {
						if (((PathSprite) this.theCannon.shots.elementAt(i)).cooldown == 2) {
							final PathSprite bullet = (PathSprite) this.theCannon.shots.elementAt(i);
							
							// A shot past the left or top edge, or with x above screenWidth,
							// is paused and removed at the end of this pass.
							if ((bullet.getX() < 0)|(bullet.getX()>bullet.screenWidth)) {
								bullet.paused = true;
								System.gc();
							}
							if (bullet.getY() < 0) {
								bullet.paused = true;
								System.gc();
							}
							if (bullet.cooldown == 2) {
								// On its first flying tick a shot switches to its color's frame
								// sequence (sequenceId 1..7 to frameNumbers0..6) and to the frame
								// for the aim angle; moving then keeps this from running again.
								if (!bullet.moving) {
									if (bullet.sequenceId == 1) {
										bullet.alternateSequence = bullet.frameNumbers0;
									}
									if (bullet.sequenceId == 2) {
										bullet.alternateSequence = bullet.frameNumbers1;
									}
									if (bullet.sequenceId == 3) {
										bullet.alternateSequence = bullet.frameNumbers2;
									}
									if (bullet.sequenceId == 4) {
										bullet.alternateSequence = bullet.frameNumbers3;
									}
									if (bullet.sequenceId == 5) {
										bullet.alternateSequence = bullet.frameNumbers4;
									}
									if (bullet.sequenceId == 6) {
										bullet.alternateSequence = bullet.frameNumbers5;
									}
									if (bullet.sequenceId == 7) {
										bullet.alternateSequence = bullet.frameNumbers6;
									}
									bullet.setFrameSequence(bullet.alternateSequence);
									// The angle is split into ten bands, with frame 0 around 90
									// degrees and the index rising as the angle falls through
									// 0/360 and on round to 105. Examples: 90 gives 0, 50 gives 1,
									// 10 or 350 gives 2, 300 gives 3, 180 gives 7 and 120 gives 9.
									int frex = 0;		
									if ((this.angle < 105) & (this.angle >= 70)) {
										frex = 0;
									}else if ((this.angle < 70) & (this.angle >= 30)) {
										frex = 1;
									} else if ((this.angle < 30) & (this.angle >= 0) | (this.angle <= 360) & (this.angle >= 345)) {
										frex = 2;
									} else if ((this.angle < 345) & (this.angle >= 290)) {
										frex = 3;
									} else if ((this.angle < 290) & (this.angle >= 260)) {
										frex = 4;
									} else if ((this.angle < 260) & (this.angle >= 230)) {
										frex = 5;
									} else if ((this.angle < 230) & (this.angle >= 200)) {
										frex = 6;
									} else if ((this.angle < 200) & (this.angle >= 165)) {
										frex = 7;
									} else if ((this.angle < 165) & (this.angle >= 135)) {
										frex = 8;
									} else if ((this.angle < 135) & (this.angle >= 105)) {
										frex = 9;
									}
									bullet.setFrame(frex);
									bullet.moving = true;
								}
								// A fired shot moves each tick by the aim offset taken when it was
								// fired.
								bullet.setRefPixelPosition(bullet.getRefPixelX() + bullet.velocity.x, bullet.getRefPixelY() + bullet.velocity.y);
							}
							// Only visible balls are tested, and only the first hit counts.
							for (int j = 1; j < this.coloredBalls.size() - 1; j++) {
								if (bullet.collidesWith((PathSprite) this.coloredBalls.elementAt(j), tallScreen)) {
									final PathSprite ball = (PathSprite) this.coloredBalls.elementAt(j);
									// The shot becomes a chain ball: a new sprite at the hit
									// ball's position, with the shot's color and the hit ball's
									// path index and speed. It is inserted at the hit ball's
									// index, which puts it before that ball.
									final PathSprite tba = new PathSprite(this.colorBalls, this.colorBalls.getWidth() / 13, this.colorBalls.getHeight() / 7, ball.getX(), ball.getY(), this.theLevel.paths[this.currentLevel % this.theLevel.ballCounts.length], bullet.sequenceId, this.w, this.h);
									tba.pathIndex = ball.pathIndex;
									tba.speed = ball.speed;
									bullet.paused = true;
									final Board board = this.theBoard;
									board.items.insertElementAt(tba, j);
									// The run through the new ball is measured leftward from j
									// while the id matches (close counts those) and rightward from
									// j + 1, with far as the total. Example: j = 4 with matching
									// balls at 3 and 5 and different ones at 2 and 6 gives close =
									// 2 and far = 3, and marks indices 3 to 5.
									int close = 0, far = 0;
									int left = j, right = j + 1;
									while ((left > 0) & (((PathSprite) board.items.elementAt(left)).sequenceId == tba.sequenceId)) {
										close++;
										left--;
										far++;
									}

									while ((((PathSprite) board.items.elementAt(right)).sequenceId == tba.sequenceId) && right < board.items.size() - 1) {
										right++;
										far++;
									}
									if(far >= 3) {
										for (int ii = j - close + 1; ii < j - close + 1 + far; ii++) {
											((PathSprite) board.items.elementAt(ii)).animating = true;
											((PathSprite) board.items.elementAt(ii)).paused = true;
										}
									}
									System.gc();
									break;
								}
							}
						}

						// The shot is removed after its own checks, and i is decremented so the
						// shot that shifts into index i is not skipped.
						if (((PathSprite) this.theCannon.shots.elementAt(i)).paused) {
							this.theCannon.shots.removeElementAt(i);
							i--;
						}
					}
					

					// Reverts the firing frame 300 ms after it was shown; frames above 11 are the
					// firing frames.
					final long elapsedTime = System.currentTimeMillis() - this.lastFlipTime;
		                if (this.theCannon.getFrame() > 11 & elapsedTime > 300)
		                {
		                  this.theCannon.setFrame(this.theCannon.getFrame() - 12);
		                  this.lastFlipTime = System.currentTimeMillis();
		                }
		                
		                // Only the two hidden ends are left, so the level is cleared, and intro
		                // state 3 moves on to the next level or to the win screen after the last
		                // one. Example: with six ballCounts entries the last level index is 10, so
		                // levels 0 to 10 are played.
		                if (this.coloredBalls.size() <= 2)
		                {
		                	if (this.currentLevel == 2 * (this.theLevel.ballCounts.length - 1)) {
		    					this.introPlayed = true; 
		    				}
		                  this.g.setColor(0,0,0);
		                  this.g.fillRect(0,0,this.w,this.h);
		                  finalA.state = 3;
		                }
		                // An inner ball reaching the level's ballCounts entry costs one life, however
		                // many reach it in the same tick, shown through state 6. With no lives left it
		                // is game over (state 4), and lives are reset to 3 for the next game.
		                for (int io = 1; io < this.coloredBalls.size() - 1; io++)
		                {
		                  if (((PathSprite)this.coloredBalls.elementAt(io)).pathIndex >= 
		                    this.theLevel.ballCounts[(this.currentLevel % this.theLevel.ballCounts.length)])
		                  {
		                    if (this.lives > 0)
		                    {
		                      this.lives -= 1;
		                      // Clearing transitionPending lets state 6 store its start tick when
		                      // it begins.
		                      this.theBoard.active = false;
		                      this.transitionPending = false;
		                      this.state = 6;
		                    }
		                    else
		                    {
		                      this.theCannon.active = false;

		                      for (int i = 0; i < this.coloredBalls.size(); i++) {
		                    	  ((PathSprite)this.coloredBalls.elementAt(i)).setFrame(0);
		                      }
		                      this.lives = 3;
		                      this.theBoard.active = false;
		                      finalA.state = 4;
		                    }
		                    break;
		                  }
		                }
				}
				return;
			case 3:
				// Runs once on entry. If more levels remain, it advances currentLevel (except on a
				// game's first intro, where advanceLevel is still false), rebuilds the level and
				// stores the start tick; otherwise it refills the lives and enters the win state.
				// Play starts 30 ticks later.
				if (!this.stateTimerStarted) {
			        if (this.currentLevel < 2 * (this.theLevel.ballCounts.length - 1)) 
			        {
			          if (this.advanceLevel) {
			        	  this.currentLevel += 1;
			          }
			          this.advanceLevel = true;
			          clearLevel();
			          buildLevel();
			          this.stateTimerStarted = true;
			          this.lastStateTime = this.spriteUpdater;
			        } 
			        else 
			        {
			        	this.lives = 3;
			        	finalA.state = 5;
			        }
		        }
				if (this.spriteUpdater - this.lastStateTime == 30L)
				{
					finalA.state = 2;
					this.stateTimerStarted = false;
				}
				return;
			case 4:
				// Game over and win both clear the level once and return to the menu at level 0
				// after 50 ticks, unless UP left earlier.
				if (!this.stateTimerStarted) {
					this.stateTimerStarted = true;
					this.lastStateTime = this.spriteUpdater;
					clearLevel();
				}
				if (this.spriteUpdater - this.lastStateTime == 50L) {
					finalA.state = 1;
					this.advanceLevel = false;
					this.currentLevel = 0;
					this.stateTimerStarted = false;
				}
				return;
			case 5:
				if (!this.stateTimerStarted) {
					this.stateTimerStarted = true;
					this.lastStateTime = this.spriteUpdater;
					clearLevel();
				}
				if (this.spriteUpdater - this.lastStateTime == 50L) {
					finalA.state = 1;
					this.advanceLevel = false;
					this.currentLevel = 0;
					this.stateTimerStarted = false;
				}
				return;
			case 6:
				// After 20 ticks the same level is rebuilt from scratch and play resumes.
				// transitionPending stays true, so the timer is not re-armed until the next life
				// loss clears it.
				if (this.transitionPending == false) {
					this.transitionPending = true;
					this.lastStateTime = this.spriteUpdater;
				}
				if (this.spriteUpdater - this.lastStateTime == 20L) {
					this.theBoard.active = false;
					finalA.state = 2;
					this.clearLevel();
					this.buildLevel();
					this.transitionPending = true;
					this.lastStateTime = this.spriteUpdater;
				}
				return;
			default:
				return;
			}
		// Reached only from states 0 and 1, so the next game-over or win screen reloads its
		// background.
		this.loadedWin = false;
		this.loadedgameOver = false;
	}
	/**
	 * Collects the colors of the visible chain balls, then draws random colors for the level until
	 * one appears in that list, so the result is always a color already in the chain. The loop
	 * ends only on a match, so it needs a visible ball whose color lies in
	 * 1..colorNumbers(currentLevel).
	 */
	private int pickUnusedColor() {
		Vector list = new Vector();
		for (int i = 1; i < this.coloredBalls.size() - 1; i++) {
			list.addElement(new Integer(((PathSprite)this.coloredBalls.elementAt(i)).sequenceId));
		}
		while(true)
		{
			int candidate = randomGenerator(colorNumbers(this.currentLevel),this.myRand);
			for (int i = 0; i < list.size(); i++)
			{
				if (((Integer)list.elementAt(i)).intValue() == candidate) {
					return candidate;
				}
			}
		}
	}

	/**
	 * Builds the current level from fresh objects; clearLevel must run first, since balls are
	 * appended to coloredBalls. The balls are created before the Board that receives them, and the
	 * cannon before the aim marker placed from its position.
	 */
	private void buildLevel() {
		this.levelBackground=null;
		try {
			this.gameBack = null;
			// Backgrounds cycle through five files: level 7 loads index 7 % 5 + 1 = 3.
			this.gameBack = Image.createImage(new StringBuffer().append("/backGrounds/bolum").append(this.currentLevel % 5 + 1).append(".png").toString());
			Thread.sleep(20);
		}
		catch (Exception ex) {
		}
		System.gc();
		this.moveDirection = false;
		// Composes the background, the white lives panel and the stones once into a screen-sized
		// image that render copies every frame; 0x14 is TOP | LEFT.
		this.levelBackground = Image.createImage(this.w,this.h);
		final Graphics g = this.levelBackground.getGraphics();
		g.drawImage(this.gameBack, (this.w-this.gameBack.getWidth())/2, (this.h-this.gameBack.getHeight())/2, 0x14);
		g.setColor(255, 255, 255);
		g.fillRoundRect(this.w/40,0, this.lifeIcon.getWidth()*3, this.lifeIcon.getHeight(), 90, 90);
		
		// Path points lie on a 10 by 10 grid of the screen. A stone goes at each point except the
		// last and at the midpoint to the next point. Example: with w = 240, h = 320 and points
		// (2,3) then (4,3), stones go at (53,104) and (77,101).
		for (int i = 0; i < this.theLevel.paths[this.currentLevel % this.theLevel.ballCounts.length].size() - 1; ++i) 
		{
			final FixedPoint currentPoint = (FixedPoint) this.theLevel.paths[this.currentLevel % this.theLevel.ballCounts.length].elementAt(i);
			final FixedPoint nextPoint = (FixedPoint) this.theLevel.paths[this.currentLevel % this.theLevel.ballCounts.length].elementAt(i + 1);
			g.setColor(0, 0, 0xff);
			final FixedPoint middlePoint = new FixedPoint((nextPoint.x * (this.w / 10) + currentPoint.x * (this.w / 10)) / 2, (nextPoint.y * (this.h / 10) + currentPoint.y * (this.h / 10)) / 2);
			g.drawImage(this.stone, currentPoint.x * (this.w / 10)+5, currentPoint.y * (this.h / 10) + 8, 0);
			g.drawImage(this.stone, middlePoint.x+5, middlePoint.y+5, 0);
		}
		// The chain holds firstEggRow + extraEggCount entries, laid out from the spawn point in
		// the level's spawn direction: 1 right, 2 left, 3 up, 4 down. Tall screens space them two
		// thirds of a ball frame apart, short screens a full frame. Example: on a tall screen,
		// level 3 gives 6 + 3 = 9 entries, seven of them visible.
		if (this.tallScreen) {
			for (int i = 0; i < this.firstEggRow + this.extraEggCount(); i++) 
			{
				if (this.theLevel.spawnDirections[this.currentLevel % this.theLevel.ballCounts.length] == 1)
				{
					this.coloredBalls.addElement(new PathSprite(this.colorBalls, this.colorBalls.getWidth() / 13, this.colorBalls.getHeight() / 7, this.theLevel.spawnPoints[this.currentLevel % this.theLevel.ballCounts.length].x * (this.w / 10) + 2 * (i * this.colorBalls.getWidth() / 13 / 3), this.theLevel.spawnPoints[this.currentLevel % this.theLevel.ballCounts.length].y * (this.h / 10), this.theLevel.paths[this.currentLevel % this.theLevel.ballCounts.length], randomGenerator(colorNumbers(this.currentLevel),this.myRand), this.w, this.h));
				}
				if (this.theLevel.spawnDirections[this.currentLevel % this.theLevel.ballCounts.length] == 2) {
					this.coloredBalls.addElement(new PathSprite(this.colorBalls, this.colorBalls.getWidth() / 13, this.colorBalls.getHeight() / 7, this.theLevel.spawnPoints[this.currentLevel % this.theLevel.ballCounts.length].x * (this.w / 10) - 2 * (i * this.colorBalls.getWidth() / 13 / 3), this.theLevel.spawnPoints[this.currentLevel % this.theLevel.ballCounts.length].y * (this.h / 10), this.theLevel.paths[this.currentLevel % this.theLevel.ballCounts.length], randomGenerator(colorNumbers(this.currentLevel),this.myRand), this.w, this.h));
				}
				if (this.theLevel.spawnDirections[this.currentLevel % this.theLevel.ballCounts.length] == 3) {
					this.coloredBalls.addElement(new PathSprite(this.colorBalls, this.colorBalls.getWidth() / 13, this.colorBalls.getHeight() / 7, this.theLevel.spawnPoints[this.currentLevel % this.theLevel.ballCounts.length].x * (this.w / 10), this.theLevel.spawnPoints[this.currentLevel % this.theLevel.ballCounts.length].y * (this.h / 10) - 2 * (i * this.colorBalls.getHeight() / 7 / 3), this.theLevel.paths[this.currentLevel % this.theLevel.ballCounts.length], randomGenerator(colorNumbers(this.currentLevel),this.myRand), this.w, this.h));
				}
				if (this.theLevel.spawnDirections[this.currentLevel % this.theLevel.ballCounts.length] == 4) {
					this.coloredBalls.addElement(new PathSprite(this.colorBalls, this.colorBalls.getWidth() / 13, this.colorBalls.getHeight() / 7, this.theLevel.spawnPoints[this.currentLevel % this.theLevel.ballCounts.length].x * (this.w / 10), this.theLevel.spawnPoints[this.currentLevel % this.theLevel.ballCounts.length].y * (this.h / 10) + 2 * (i * this.colorBalls.getHeight() / 7 / 3), this.theLevel.paths[this.currentLevel % this.theLevel.ballCounts.length], randomGenerator(colorNumbers(this.currentLevel), this.myRand), this.w, this.h));
				}
			}
		}
		if (!this.tallScreen) 
		{
			for (int i = 0; i < this.firstEggRow + this.extraEggCount(); i++) 
			{
				if (this.theLevel.spawnDirections[this.currentLevel % this.theLevel.ballCounts.length] == 1) {
					this.coloredBalls.addElement(new PathSprite(this.colorBalls, this.colorBalls.getWidth() / 13, this.colorBalls.getHeight() / 7, this.theLevel.spawnPoints[this.currentLevel % this.theLevel.ballCounts.length].x * (this.w / 10) + i	* this.colorBalls.getWidth() / 13, this.theLevel.spawnPoints[this.currentLevel % this.theLevel.ballCounts.length].y * (this.h / 10), this.theLevel.paths[this.currentLevel % this.theLevel.ballCounts.length], randomGenerator(colorNumbers(this.currentLevel),		this.myRand), this.w, this.h));
				}
				if (this.theLevel.spawnDirections[this.currentLevel % this.theLevel.ballCounts.length] == 2) {
					this.coloredBalls.addElement(new PathSprite(this.colorBalls, this.colorBalls.getWidth() / 13, this.colorBalls.getHeight() / 7, this.theLevel.spawnPoints[this.currentLevel % this.theLevel.ballCounts.length].x * (this.w / 10) - i	* this.colorBalls.getWidth() / 13, this.theLevel.spawnPoints[this.currentLevel % this.theLevel.ballCounts.length].y * (this.h / 10), this.theLevel.paths[this.currentLevel % this.theLevel.ballCounts.length], randomGenerator(colorNumbers(this.currentLevel),		this.myRand), this.w, this.h));
				}
				if (this.theLevel.spawnDirections[this.currentLevel % this.theLevel.ballCounts.length] == 3) {
					this.coloredBalls.addElement(new PathSprite(this.colorBalls, this.colorBalls.getWidth() / 13, this.colorBalls.getHeight() / 7, this.theLevel.spawnPoints[this.currentLevel % this.theLevel.ballCounts.length].x * (this.w / 10), this.theLevel.spawnPoints[this.currentLevel % this.theLevel.ballCounts.length].y * (this.h / 10) - i * this.colorBalls.getHeight() / 7, this.theLevel.paths[this.currentLevel % this.theLevel.ballCounts.length], randomGenerator(colorNumbers(this.currentLevel), this.myRand), this.w, this.h));
				}
				if (this.theLevel.spawnDirections[this.currentLevel % this.theLevel.ballCounts.length] == 4) {
					this.coloredBalls.addElement(new PathSprite(this.colorBalls, this.colorBalls.getWidth() / 13, this.colorBalls.getHeight() / 7, this.theLevel.spawnPoints[this.currentLevel % this.theLevel.ballCounts.length].x * (this.w / 10), this.theLevel.spawnPoints[this.currentLevel % this.theLevel.ballCounts.length].y * (this.h / 10) + i * this.colorBalls.getHeight() / 7, this.theLevel.paths[this.currentLevel % this.theLevel.ballCounts.length], randomGenerator(colorNumbers(this.currentLevel), this.myRand), this.w, this.h));
				}
			}
		}
		((PathSprite)this.coloredBalls.firstElement()).setVisible(false);
		((PathSprite)this.coloredBalls.lastElement()).setVisible(false);
		this.theBoard = new Board(this.theLevel.ballCounts[this.currentLevel % this.theLevel.ballCounts.length], this.coloredBalls, this.colorBalls.getHeight());
		// The cannon is placed on a 20 by 20 grid, twice as fine as the path grid, and its
		// reference pixel is set left of its centre by a seventh of its height.
		this.theCannon = new DirectionSprite(this.the_cannon, this.colorBalls, this.the_cannon.getWidth() / 5, this.the_cannon.getHeight() / 5, this.theLevel.cannonPoints[this.currentLevel % this.theLevel.ballCounts.length].x * (this.w / 20), this.theLevel.cannonPoints[this.currentLevel % this.theLevel.ballCounts.length].y * (this.h / 20), this.theLevel.paths[this.currentLevel % this.theLevel.ballCounts.length], this.w, this.h);
		this.theCannon.defineReferencePixel(this.theCannon.getWidth() / 2 - this.theCannon.getHeight()/7, this.theCannon.getHeight() / 2);
		this.theCannon.setPosition(this.theLevel.cannonPoints[this.currentLevel % this.theLevel.ballCounts.length].x * (this.w / 20), this.theLevel.cannonPoints[this.currentLevel % this.theLevel.ballCounts.length].y * (this.h / 20));
		this.pwWand = new OrbitSprite(this.aimPower, this.aimPower.getWidth() / 7, this.aimPower.getHeight(), this.theCannon.getX() + this.theCannon.getWidth() / 2, this.theCannon.getRefPixelY() - this.theCannon.getHeight(), this.the_cannon, this.w, this.h);
		this.pwWand.setVisible(false);
		// Cannon rows 0 to 9 of the 20-row grid start aiming at 270 degrees, and lower rows at 90.
		if (this.theLevel.cannonPoints[this.currentLevel % this.theLevel.ballCounts.length].y / 2 < 5) {
			this.angle = 270;
		} else {
			this.angle = 90;
		}
	}

	/**
	 * Drops the cannon, the aim marker and the board and empties the ball vector, so buildLevel
	 * starts from an empty chain; any shots in flight go with the cannon.
	 */
	private void clearLevel() {
		this.theCannon = null;
		this.pwWand= null;
		this.theBoard = null;
		this.coloredBalls.removeAllElements();
		this.g.setColor(0, 0, 0);
		try {
			Thread.sleep(10);
		} 
		catch (Exception ex) {
		}
	}

	/**
	 * Number of ball colors per level: 4 for levels 0 to 2 and level 5, 5 for levels 3 and 4, and
	 * 6 from level 6 on.
	 */
	private static int colorNumbers(final int level) {
		if (level >= 6) {
			return 6;
		}
		if (level >= 3 && level < 5) {
			return 5;
		}
		return 4;
	}

	/**
	 * Balls added on top of firstEggRow: the level index, capped at 8 on tall screens and at 7 on
	 * short ones.
	 */
	private int extraEggCount() {
		if (this.tallScreen) { 
			if (this.currentLevel > 8) {
				return 8;
			}
			return this.currentLevel;
		}

		else if (!this.tallScreen) {
			if (this.currentLevel > 7) {
				return 7;
			}

			return this.currentLevel;
		}
		return 0;
	}

	/**
	 * Static readers of private fields, for code outside this class that holds a GameScreen.
	 */
	static boolean isRepaintNeeded(final GameScreen screen) {
		return screen.repaint;
	}

	static Graphics getScreenGraphics(final GameScreen screen) {
		return screen.g;
	}

	static int getFrameDelay(final GameScreen screen) {
		return screen.frameDelay;
	}

	}
