/*
 * Runs the whole game on one full-screen MIDP canvas. A thread started by startGame loops: it
 * updates play and boss state, repaints synchronously and sleeps. paint and keyPressed both switch
 * on the integer scene to draw and handle input for the intro, menus, loading screen, level play,
 * credits and exit screens. Scene changes that need assets go through changeScene into the loading
 * scene 9, whose loader does staged work at fixed loadTick values before switching to the target.
 * Most state is static and shared with Hero, Stage, Hud, StoryDialog and Enemy, and progress is
 * kept as one four-byte record in the record store "XYJ".
 */
package jalvoro;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Acts as both the MIDP canvas and the game loop: the platform calls paint, keyPressed, the
 * pointer methods and hideNotify, while the thread made in startGame calls run, and both sides
 * read and write the same fields without locking.
 */
public final class GameScreen extends Canvas implements Runnable {
  /* 主游戏场景控制 */
  private static GameScreen instance = null;
  /**
   * Its runFrame replaces the normal update in run while exiting is true, and its scrollY is the
   * vertical offset of the help text.
   */
  public GameHost host = new GameHost();
  public boolean exiting = false;
  private static int spareCounter = 0;
  /**
   * Set only after the platform request in run succeeds; the next hideNotify then exits the MIDlet
   * instead of pausing.
   */
  private boolean exitOnHide;
  /**
   * Set by main menu entry 2 or by confirming the exit screen, and consumed by run on its next
   * pass.
   */
  private boolean exitRequested;
  private Image exitImage;
  private String[] exitLines;
  private String endingText = "悟空历经千难万险，打败牛魔王，于洞府深处救回师傅。芭蕉扇吹灭了火焰，师徒一行四人，又踏上前往西天拜佛求经的路途。不知未来的路途，又有什么艰难险阻在等着悟空师徒呢……";
  private String[] creditsLines;//拆分好的文字
  /**
   * Added to the y of every credits line and lowered by 2 each frame, so the text scrolls upward.
   */
  private int creditsScroll;
  private String[] helpLines; //帮助页
  private String[] aboutLines;
  private String helpText = "左软键：确定/系统菜单\n右软键：返回/暂停\n方向键左/右或数字键4/6控制主角左右移动\n方向键上/数字键2：向上跳跃\n数字键1：向左前方跳跃\n数字键3：向右前方跳跃\n数字键5/中间键：普通攻击\n数字键9：龙牙之光，消耗3点气\n数字键0：山崩地裂，消耗3点气\n#号键：无形棍，消耗4点气\n";
  private String[] storyLines;
  private String storyText = "自古，降龙尊者圣临，邪不胜正，魔道不振，人心向佛，太平盛世。南方仙山有一灵石，吸取天地精气，一日破石而出，惊动天地，此猴本领高强，天中万仙无一能敌，日后成为我佛书上的一段佳话。此猴便是斗战胜佛：孙悟空";
  /**
   * Counts frames in scene 0; after two frames the intro animation starts.
   */
  private int introTicks;
  /**
   * Selected main menu entry from 0 to 6, also the index into menuImages; it wraps at both ends.
   */
  private int mainMenuIndex;
  /**
   * True from the end of scene 0 until the intro animation finishes; settings and unpause read it
   * to pick music track 0 and to restart the intro.
   */
  private boolean introPending;
  private Image[] cgImages;//CG图片
  private static Image[] menuImages;
  private static Image arrowImage;
  private static Image menuBackground;
  private static Image selectImage22, selectImage21;
  private Image[] loadingImages;
  public Image explosionImage;
  public Image cloudImage;
  public Image bossBarImages[];
  public Image bossImages[];
  public Image fireFrames[];
  private static boolean finishing;
  /**
   * Starts at 0 and only goes down as the boss is hit; the fight finishes once it drops below
   * -bossHealthMax, so 250 points of damage are needed.
   */
  private static int bossHealth;
  private static int bossHealthMax = 250;
  /**
   * Boss phase 0 to 6, changed through setPhase so that phaseTick restarts with each phase.
   */
  private static int battlePhase;
  /**
   * 1 only during phase 3; it selects boss image 1 and adds the flame trail.
   */
  private static int attackFlag;
  /**
   * 1 while the boss's ground fire is active; it hurts the hero in run and is cleared by drawBoss
   * after a random time.
   */
  private static int fireState;
  /**
   * Frame counter for the flame trail; its parity picks fireFrames 0 or 1.
   */
  private static int trailFrame;
  private static int effectTick;
  /**
   * Counts frames with a qualifying hero attack; damage lands on every second one.
   */
  private static int chargeCount;
  /**
   * Counts frames the hero spends inside the ground fire; damage lands on every eleventh.
   */
  private static int hitCount;
  private static boolean bossHurt;
  /**
   * One flag per ground fire mark; the five marks are 40 pixels apart.
   */
  private boolean[] hitMarks = new boolean[5];
  private int bossX;
  private int bossY;
  /**
   * 1 when the boss comes from the left and faces right, -1 for the mirrored side; it chooses
   * spawn x, clamp box, hit window, explosion area and whether images are mirrored.
   */
  private int facing = 1;
  /**
   * Scene code read by paint and keyPressed: 0 startup, 1 settings, 2 intro, 3 main menu, 4 help,
   * 5 about, 6 story, 7 play, 8 game menu, 9 loading, 10 pause, 11 back-to-menu prompt, 12 exit
   * prompt, 100 exit screen, 101 and -3 credits, 102 save prompt.
   */
  public int scene;
  private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private int animTick;
  private Image[] soundImages;
  private static Image backgroundImage;
  private static Image yesImage, noImage;
  /**
   * Fixed layout size; the constructor passes it to GameHost.resize.
   */
  public static int screenWidth = 240;
  public static int screenHeight = 320;
  private Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private String[] menuLabels = {
    "返回游戏", "游戏设置", "游戏帮助", "返回主菜单"
  };
  private int menuIndex;
  private boolean fromSubMenu;
  private Thread gameThread;

  static boolean battleOver;
  /**
   * Milliseconds run sleeps between frames in every scene but the intro; it is reset to 80 when
   * the level-end slide finishes.
   */
  private static int frameDelay = 80;
  /**
   * Length of enemies; the update and draw loops use this count.
   */
  private static int enemyCount;
  private static Stage stageRenderer = new Stage();
  private static Hud hudRenderer = new Hud();
  private static StoryDialog dialog;
  /* 主要模块 */
  static Enemy enemies[];
  private static Hero player;
  /**
   * Copied once at construction, so later changes to screenWidth or screenHeight do not reach
   * these two.
   */
  private final int gameWidth = screenWidth;
  private final int gameHeight = screenHeight;
  /**
   * Countdown run uses while Hero.reachedEnd is set: it drops by 2 per frame and reachedEnd clears
   * once it falls below 0, which takes 22 frames from 42.
   */
  private static int endSlideX;
  private static int endSlideY;
  /**
   * Set when a save exists or a dialog has finished sliding in; keyReleased stops walking only
   * while it is set.
   */
  public static boolean saveLoaded;
  private static Random random = new Random();
  /**
   * Frames of the finishing explosions; after 21 of them the camera unlocks and the closing flash
   * begins.
   */
  private int spriteTick;
  private int spriteFrame;
  private int spriteX;
  private int spriteY;
  private boolean flashing;//开启闪屏效果
  private int flashCount;
  /**
   * Picks what happens when the flash ends; 0, which sets player.running, is the only value
   * handled.
   */
  private int flashEffect;
  /**
   * Two red frames then two white frames make one flash cycle, and flashCount cycles are played.
   */
  private int[] flashPattern = {
    0, 0, 1, 1
  };//红-白
  private int flashIndex;
  /**
   * Screen x of the first ground fire mark: 40 when facing right, 0 when facing left.
   */
  private int hitBaseX;
  private int hitTimer;
  private int faceFrame;
  private int faceTick;
  /**
   * Set by resetEnemies to play two cloud animations at world x 1440 and 1600; these clouds reveal
   * the enemies from index 6 on.
   */
  private boolean showHits;
  /**
   * Set at the start of a fire attack while the extra enemies are visible; it plays clouds over
   * enemies 6 and 7 that hide them again.
   */
  private boolean showEnemies;
  private int cloudX;
  private int phaseTick;
  /**
   * Whether enemies from index 6 on are drawn and updated on screen 2; drawCloud sets or clears it
   * at cloud frame 3.
   */
  private boolean enemiesVisible;

  /* 开场过场动画 */
  private int cgScene;
  /**
   * Counters of the current intro segment; resetCgScene zeroes all four before a new segment
   * begins.
   */
  private int cgTick;
  private int cgTimer;
  private int cgOffset;
  private int cgLift;

  /**
   * Rises by 5 each loading frame; the loader stages fire on the exact values 20, 40, 60, 80 and
   * 90, so the step must keep dividing all of them.
   */
  private int loadTick;
  /**
   * Scene that the loading screen switches to when it completes.
   */
  private int loadNext;
  /**
   * Height of the top and bottom black bars at the end of a level; it grows 10 pixels per frame up
   * to blackBarMax, 160, so it closes in 16 frames.
   */
  private int blackBar;
  private final int blackBarMax = screenHeight >> 1;//电影画面黑边
  /**
   * Line count from the latest wrapText call; help scrolling reads it, so it belongs to whatever
   * text was wrapped last.
   */
  private static int textLineCount;
  /**
   * While set, the loader also drops menu images, loads game resources and rebuilds the level;
   * main menu and story confirmations set it before loading.
   */
  private static boolean fromMainMenu = true;
  /**
   * Scene restored when pause is left.
   */
  private int savedScene;
  /**
   * Frames counted while the hero has action code 5 in play; after 31 of them run returns to the
   * main menu.
   */
  private int idleTicks;
  /**
   * Last key after mapKeyCode; keyReleased compares against it, and pointer taps outside the soft
   * key corners clear it.
   */
  private int lastAction;

  private Player musicPlayer;
  private Control[] playerControls;
  private VolumeControl volumeControl;
  /**
   * musicVolume is the VolumeControl level, 0 to 90 in steps of 15; soundLevel is the matching
   * step count 0 to 6 that sets the width of the volume bar.
   */
  public static int musicVolume, soundLevel;

  /**
   * Returns the static boss-fight counters and flags to their start values, including a full
   * 250-point health scale; instance fields such as bossX, phaseTick and facing are left as they
   * are.
   */
  public static void resetState() {
    bossHealth = 0;
    bossHealthMax = 250;
    battlePhase = 0;
    attackFlag = 0;
    fireState = 0;
    trailFrame = 0;
    effectTick = 0;
    chargeCount = 0;
    hitCount = 0;
    bossHurt = false;
    finishing = false;
  }

  /**
   * Loads the intro images and sound images, starts track 0 when the volume is above zero, and
   * restores progress when a save exists, making menu entry 1 the default; Hero.screen then sets
   * the HUD stage either way.
   */
  public GameScreen() {
    this.setFullScreenMode(true);
    GameHost.gameScreen = this;
    instance = this;
    GameHost.resize(screenWidth, screenHeight);
    loadCgImages();
    if (musicVolume > 0)
      playMusic(0); //播放音乐
    // loadCgImages has already set scene 2; this sets it back so scene 0 shows two black frames
    // first.
    scene = 0;
    loadSoundImages(); //加载声音图片
    if (hasSaveRecord("XYJ")) {
      loadSave();
      StoryDialog.visible = false;
      saveLoaded = true;
      mainMenuIndex = 1;
    } else {
      Hero.screen = 0; //这里从头开始游戏
    }
    Hud.setStage(Hero.screen);
  }

  /**
   * Repaints and blocks until paint has finished, for callers outside this class.
   */
  public static void repaintNow() {
    instance.repaint();
    instance.serviceRepaints();
  }

  /**
   * Any load failure is swallowed, so an image that fails leaves its slot null and only shows up
   * when it is drawn.
   */
  private void loadSoundImages() {
    try {
      soundImages = new Image[2];
      for (int index = 0; index < soundImages.length; index++) {
        soundImages[index] = Image.createImage("/sound" + index + ".png");
      }
      yesImage = Image.createImage("/yes.png");
      noImage = Image.createImage("/no.png");
      if (selectImage22 == null) {
        selectImage22 = Image.createImage("/p22.png");
      }
      if (selectImage21 == null) {
        selectImage21 = Image.createImage("/p21.png");
      }
    } catch (Exception e) {
    }
  }

  /**
   * Builds one Enemy per spawn entry of the current screen from its three values, then fully
   * resets the stage renderer; reloadLevel does the same with a lighter stage reset plus dialog
   * and HUD stage.
   */
  public static void loadLevel() {
    endSlideX = 42;
    endSlideY = 44;
    enemies = new Enemy[enemyCount = Collider.spawnPoints[Hero.screen].length];
    for (int index = 0; index < enemyCount; index++) {
      enemies[index] = new Enemy(
              Collider.spawnPoints[Hero.screen][index][0], Collider.spawnPoints[Hero.screen][index][1], Collider.spawnPoints[Hero.screen][index][2]);
    }
    stageRenderer.resetAll();
  }

  /**
   * Uses dialog, so startGame must have run before any load into play.
   */
  private static void reloadLevel() {
    endSlideX = 42;
    endSlideY = 44;
    enemies = new Enemy[enemyCount = Collider.spawnPoints[Hero.screen].length];
    for (int index = 0; index < enemyCount; index++) {
      enemies[index] = new Enemy(
              Collider.spawnPoints[Hero.screen][index][0], Collider.spawnPoints[Hero.screen][index][1], Collider.spawnPoints[Hero.screen][index][2]);
    }
    stageRenderer.reset();
    dialog.reset();
    Hud.setStage(Hero.screen);
  }

  /**
   * For a positive range the unsigned shift keeps the value non-negative, giving 0 to range-1;
   * randomInt(5)+5 yields 5 to 9. A negative range gives values from -(|range|-1) to |range|-1.
   */
  private static int randomInt(int range) {
    int result;
    if (range > 0) {
      result = ((random.nextInt() >>> 1) % range);
    } else {
      result = (random.nextInt() % (-range));
    }
    return result;
  }

  /* 水平翻转绘制整张图片 */
  private static void drawMirrored(Graphics graphics, Image image, int posX, int posY, int srcX) {
    // The whole image is flipped horizontally and drawn with a top-left anchor; the anchor and
    // source-x arguments of the caller play no part.
    graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, posX, posY, 0);
  }

  /**
   * trailFrame runs 1 to 100 and then 0, so the two frames alternate except that 100 and 0 both
   * show frame 0.
   */
  private void drawFireFrame(Graphics graphics, int destX, int destY) {
    graphics.setClip(0, 0, gameWidth, gameHeight);
    if (++trailFrame > 100) {
      trailFrame = 0;
    }
    if (facing > 0) {
      graphics.drawImage(fireFrames[trailFrame % 2], destX, destY, 0);
    } else {
      drawMirrored(graphics, fireFrames[trailFrame % 2], destX, destY, 0);
    }
  }

  /**
   * Draws in this order: trail, boss, hurt overlay, clouds, explosions, health bar, ground fire.
   * It also advances the explosion, cloud and ground-fire counters, so it should run once per
   * frame while the camera is locked.
   */
  private void drawBoss(Graphics graphics, int posX, int posY) {
    graphics.setClip(0, 0, this.gameWidth, this.gameHeight);
    if (facing > 0) {
      if (attackFlag > 0) {
        drawFireFrame(graphics, posX + 30, posY + 62);
      }
      graphics.drawImage(bossImages[(attackFlag == 0) ? 0 : 1], posX, posY, Graphics.TOP | Graphics.LEFT);
    } else {
      if (attackFlag > 0) {
        drawFireFrame(graphics, posX - 40, posY + 62);
      }
      drawMirrored(graphics, bossImages[(attackFlag == 0) ? 0 : 1], posX, posY, Graphics.TOP | Graphics.LEFT);
    }
    if (bossHurt)
    {
      if (facing > 0) {
        graphics.drawImage(bossImages[2], posX, posY, Graphics.TOP | Graphics.LEFT);
      } else {
        drawMirrored(graphics, bossImages[2], posX, posY, Graphics.TOP | Graphics.LEFT);
      }
    }
    if (showHits) {
      drawCloud(graphics, 1440, 220, true);
      drawCloud(graphics, 1600, 220, true);
    }
    if (showEnemies) {
      // Reads indexes 6 and 7 directly, so the current screen needs at least eight enemies when
      // showEnemies is set.
      if (!enemies[6].defeated) {
        drawCloud(graphics, enemies[6].x - 60, 220, false);
      }
      if (!enemies[7].defeated) {
        drawCloud(graphics, enemies[7].x - 70, 220, false);
      }
    }
    // Each explosion plays frames 0 to 4 of a strip of 48-pixel cells, then moves to a new random
    // spot: x 0 to 69 facing right or 120 to 189 facing left, y 160 to 216.
    if (finishing) {
      if (spriteFrame < 4) {
        spriteFrame++;
      } else {
        spriteFrame = 0;
        spriteX = (facing > 0) ? randomInt(70) : randomInt(70) + 120;
        spriteY = randomInt(57) + 160;
      }

      graphics.setClip(spriteX, spriteY, 48, 56);
      graphics.drawImage(explosionImage, spriteX - spriteFrame * 48, spriteY, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      // After 21 frames the camera unlocks and three flash cycles start; their end sets
      // player.running, which closes the black bars and rolls the credits.
      if (++spriteTick > 20) {
        spriteTick = 0;
        Stage.cameraLocked = false;
        flashing = true;
        flashCount = 3;
        flashEffect = 0;
      }
    }
    graphics.drawImage(bossBarImages[0], screenWidth / 2, screenHeight - 40, Graphics.TOP | Graphics.HCENTER);
    // The clip width is 100 + bossHealth * 100 / bossHealthMax: 100 at full health, 50 at -125 and
    // 0 at -250.
    graphics.setClip(screenWidth / 2 - bossBarImages[1].getWidth() / 2, screenHeight - 40 + 8, 100 + bossHealth * 100 / bossHealthMax, 6);
    graphics.drawImage(bossBarImages[1], screenWidth / 2 - bossBarImages[1].getWidth() / 2, screenHeight - 40 + 8, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(0, 0, this.gameWidth, this.gameHeight);
    if (fireState == 1) {
      hitTimer++;
      int startX = hitBaseX;
      graphics.setClip(0, 0, this.gameWidth, this.gameHeight);

      // One more mark appears every two ticks: mark 0 at tick 1, up to mark 4 at ticks 8 and 9;
      // later ticks keep all five.
      if (++effectTick < 2) {
        hitMarks[0] = true;
      } else if (effectTick < 4) {
        hitMarks[1] = true;
      } else if (effectTick < 6) {
        hitMarks[2] = true;
      } else if (effectTick < 8) {
        hitMarks[3] = true;
      } else if (effectTick < 10) {
        hitMarks[4] = true;
      }
      if (facing > 0) {
        for (int index = 0; index < hitMarks.length; index++) {
          if (hitMarks[index]) {
            // Each mark cycles through fireFrames 2, 3 and 4 with effectTick.
            graphics.drawImage(fireFrames[effectTick % 3 + 2], startX + index * 40 + 1, 275, Graphics.BOTTOM | Graphics.LEFT);
          }
        }
      } else {
        // Facing left, mark 0 is drawn rightmost, so the fire spreads from the right.
        for (int index = hitMarks.length - 1; index >= 0; index--) {
          if (hitMarks[index]) {
            graphics.drawImage(fireFrames[effectTick % 3 + 2], startX + (4 - index) * 40 + 1, 275, Graphics.BOTTOM | Graphics.LEFT);
          }
        }
      }
      // The limit is rolled again each frame from 50 to 79, so the fire lasts at most 80 frames.
      if (hitTimer > randomInt(30) + 50) {
        fireState = 0;
        hitTimer = 0;
      }
    }
  }

  /**
   * cloudX folds a world x into one screen width: 1600 gives 1600 - 6 * 240 = 160 and 1440 gives
   * 0. faceTick is shared, so two clouds drawn in one frame advance it twice and finish together
   * in about half the frames.
   */
  private void drawCloud(Graphics graphics, int posX, int posY, boolean enemiesOn) {
    cloudX = posX - posX / this.gameWidth * this.gameWidth;
    graphics.setClip(cloudX, 220, 46, 57);
    graphics.drawImage(cloudImage, cloudX - faceFrame * 46, 220, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(0, 0, this.gameWidth, this.gameHeight);
    // Frames 0 to 5 of a strip of 46-pixel cells, two ticks each; frame 3 shows or hides the extra
    // enemies, and after frame 5 the last frame is held and both cloud flags clear.
    if (++faceTick < 2) {
      faceFrame = 0;
    } else if (faceTick < 4) {
      faceFrame = 1;
    } else if (faceTick < 6) {
      faceFrame = 2;
    } else if (faceTick < 8) {
      faceFrame = 3;
      if (enemiesOn) {
        enemiesVisible = true;
      } else {
        enemiesVisible = false;
      }
    } else if (faceTick < 10) {
      faceFrame = 4;
    } else {
      faceFrame = 5;
      faceTick = 10;
      showEnemies = false;
      showHits = false;
    }
  }

  private void setPhase(int targetPhase) {
    phaseTick = 0;
    battlePhase = targetPhase;
  }

  /**
   * Respawns every enemy of the current screen from its spawn point and starts the cloud animation
   * that reveals the extra ones.
   */
  private void resetEnemies() {
    showHits = true;
    showEnemies = false;
    faceTick = 0;
    enemies = new Enemy[enemyCount = Collider.spawnPoints[Hero.screen].length];
    for (int index = 0; index < enemyCount; index++) {
      enemies[index] = new Enemy(
              Collider.spawnPoints[Hero.screen][index][0], Collider.spawnPoints[Hero.screen][index][1], Collider.spawnPoints[Hero.screen][index][2]);
    }
  }

  /**
   * Besides drawing the current scene, paint advances many animation counters and makes scene
   * changes itself, so each call counts as one frame of time.
   */
  public final void paint(Graphics graphics) {
    // Checked each frame, so setting the volume to 0 stops music on the next repaint.
    if (musicVolume == 0) {
      stopMusic();
    }
    graphics.setFont(textFont);
    graphics.setClip(0, 0, gameWidth, gameHeight);
    switch (scene) {
      case -3:
      case 101: //通关字幕
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xffffff);
        // Credits are visible between three line heights from the top and one from the bottom;
        // lines start just below that window and rise 2 pixels per frame.
        graphics.setClip(0, 3 * smallFont.getHeight(), screenWidth, screenHeight - 4 * smallFont.getHeight());
        for (int index = 0; index < creditsLines.length; index++) {
          graphics.drawString(creditsLines[index], screenWidth >> 1, screenHeight - 1 * smallFont.getHeight() + creditsScroll + index * smallFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
        // Ends once the last line has left the window: with 12-pixel lines, 10 lines and height
        // 320 the limit is -120 - 272 = -392, reached after 196 frames.
        if ((creditsScroll -= 2) <= -(creditsLines.length * smallFont.getHeight()) - (screenHeight - 4 * smallFont.getHeight())) {
          // Goes back to the main menu through the loader, with the hero, boss counters and level
          // reset to screen 0.
          changeScene(3);
          player.running = false;
          creditsScroll = 0;
          blackBar = 0;
          resetState();
          player.reset();
          Hero.screen = 0;
          ActMIDlet.releaseResources();
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        break;

      case 0: //初始化
        graphics.setColor(0x000000);// 设置背景颜色
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight); // 绘制
        if (++introTicks > 1) {
          introTicks = 0;
          introPending = true;
          scene = 2;
        }
        break;

      case 1: //设置
        graphics.setColor(0xffffff);// 设置背景颜色
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight); // 绘制
        graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(soundImages[0], screenWidth / 2 - soundImages[0].getWidth() / 2, screenHeight / 2 - soundImages[0].getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        // The clip shows 11 pixels of the filled bar per step, so soundLevel 3 reveals 33 pixels.
        graphics.setClip(screenWidth / 2 - soundImages[0].getWidth() / 2, screenHeight / 2 - soundImages[1].getHeight() / 2, 11 * soundLevel, 51);
        graphics.drawImage(soundImages[1], screenWidth / 2 - soundImages[0].getWidth() / 2, screenHeight / 2 - soundImages[1].getHeight() / 2, Graphics.TOP | Graphics.LEFT);

        graphics.setClip(screenWidth / 2 - soundImages[0].getWidth() / 2 - 15, screenHeight / 2 + 15, 10, 12);
        drawSoftKeys(graphics, true, false);
        break;

      case 2: //开场动画
        graphics.setColor(0x000000);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        switch (cgScene) {
          // Segment 0 alternates images 1 and 2 every five frames over image 0.
          case 0:
            graphics.drawImage(cgImages[0], 0, 49, Graphics.TOP | Graphics.LEFT);
            if (++cgTick < 5) {
              graphics.drawImage(cgImages[0], 0, 49, Graphics.TOP | Graphics.LEFT);
            } else if (cgTick < 10) {
              graphics.drawImage(cgImages[1], 100, 157, Graphics.TOP | Graphics.LEFT);
            } else if (cgTick < 15) {
              graphics.drawImage(cgImages[2], 100, 157, Graphics.TOP | Graphics.LEFT);
            } else {
              cgTick = 0;
            }
            // After 45 frames image 3 slides in, anchored by its right edge at cgOffset, 3 pixels
            // per frame until almost its full width shows; then image 4 for 9 frames, image 5
            // until frame 29, then segment 1.
            if (++cgTimer > 45) {
              graphics.drawImage(cgImages[3], cgOffset, 272, Graphics.BOTTOM | Graphics.RIGHT);
              if (cgOffset < cgImages[3].getWidth() - 3) {
                cgOffset += 3;
              } else {
                if (++cgLift < 10) {
                  graphics.drawImage(cgImages[4], 174, 62, Graphics.TOP | Graphics.LEFT);
                } else if (cgLift < 30) {
                  graphics.drawImage(cgImages[5], 169, 41, Graphics.TOP | Graphics.LEFT);
                } else {//进入下一段
                  resetCgScene(1);
                }
              }
            }
            break;

          case 1:
            // Images 6 and 7 alternate every five frames for 24 frames, then image 8 and image 9
            // follow, about 45 frames in all.
            if (++cgTick < 25) {
              graphics.drawImage(cgImages[(cgTick % 10 < 5) ? 6 : 7], 0, 49, Graphics.TOP | Graphics.LEFT);
            } else if (cgTick < 30) {
              graphics.drawImage(cgImages[8], 0, 49, Graphics.TOP | Graphics.LEFT);
            } else if (cgTick < 45) {
              graphics.drawImage(cgImages[9], 0, 49, Graphics.TOP | Graphics.LEFT);
            } else {//进入下一段
              resetCgScene(2);
            }
            break;

          case 2:
            if (++cgTick < 20) {
              graphics.drawImage(cgImages[10], 0, 49, Graphics.TOP | Graphics.LEFT);
            } else if (cgTick < 30) {
              graphics.drawImage(cgImages[11], 0, 49, Graphics.TOP | Graphics.LEFT);
            } else if (cgTick < 50) {
              graphics.drawImage(cgImages[12], 0, 49, Graphics.TOP | Graphics.LEFT);
            } else {//进入下一段
              resetCgScene(3);
            }
            break;

          case 3:
            // cgTick is reused here as a horizontal shake of -2 or +2 that flips every two frames.
            if (++cgTimer % 4 < 2) {
              cgTick = -2;
            } else {
              cgTick = 2;
            }
            graphics.drawImage(cgImages[13], 0, 49, Graphics.TOP | Graphics.LEFT);
            if (cgTimer < 20) {
              graphics.drawImage(cgImages[14], screenWidth / 2 + cgTick, 62 - 9, Graphics.TOP | Graphics.HCENTER);
            } else {
              // Image 15 rises 10 pixels per frame until it has risen 15 pixels past its own
              // height, then segment 4 begins.
              if (cgLift < cgImages[15].getHeight() + 15) {
                cgLift += 10;
                graphics.drawImage(cgImages[15], screenWidth / 2, 62 - cgLift, Graphics.TOP | Graphics.HCENTER);
              } else {//进入下一段
                resetCgScene(4);
              }
            }
            break;

          case 4:
            graphics.drawImage(cgImages[13], 0, 49, Graphics.TOP | Graphics.LEFT);
            // Image 17 comes down from above the letterbox 10 pixels per frame; once in place
            // image 16 shows for 21 more frames before the intro images are released and the menu
            // loads.
            graphics.drawImage(cgImages[17], 0, 49 - cgImages[17].getHeight() + cgLift, Graphics.TOP | Graphics.LEFT);
            if (cgLift < cgImages[17].getHeight() - 10) {
              cgLift += 10;
            } else {
              graphics.drawImage(cgImages[16], 0, 49, Graphics.TOP | Graphics.LEFT);
              if (++cgTick > 20) {
                releaseCgImages();//CG动画结束，释放内存
                changeScene(3);//加载菜单
                introPending = false;
                if (musicVolume > 0) {
                  playMusic(1);//切换音乐
                }
              }
            }
        }
        // The letterbox is painted after the segment so any image that overflows the 49 to 272
        // band is covered.
        graphics.setColor(0);//CG上下遮罩层
        graphics.setClip(0, 0, screenWidth, 49);
        graphics.fillRect(0, 0, screenWidth, 49);
        graphics.setClip(0, 272, screenWidth, 48);
        graphics.fillRect(0, 272, screenWidth, 48);
        break;

      case 3: //菜单
        if (++animTick > 100) {
          animTick = 0;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(menuImages[mainMenuIndex], screenWidth / 2, screenHeight - 50, Graphics.TOP | Graphics.HCENTER);
        // The arrows shift 0 to 2 pixels outward as animTick runs; the left one is a mirrored copy
        // of the same image.
        graphics.drawImage(arrowImage, screenWidth / 2 + 30 + 10 + animTick % 3, screenHeight - 50 + 1, Graphics.TOP | Graphics.LEFT);
        drawMirrored(graphics, arrowImage, screenWidth / 2 - 30 - 10 - 13 - animTick % 3, screenHeight - 50 + 1, Graphics.TOP | Graphics.LEFT);
        break;

      case 4://帮助菜单
      case 5:// 关于菜单
        graphics.setColor(0xffffff);// 设置背景颜色
        graphics.setClip(0, 0, gameWidth, gameHeight);
        graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xffffff);// 文字颜色
        if (scene == 4) {
          // The help text is clipped above the soft key row so scrolled lines do not cover the
          // back icon.
          graphics.setClip(0, 0, screenWidth, screenHeight - smallFont.getHeight() - 5);
          for (int line = 0; line < helpLines.length; line++) {
            graphics.drawString(helpLines[line], screenWidth >> 1, 15 + host.scrollY + line * smallFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
          }
          graphics.setClip(0, 0, screenWidth, screenHeight);
          drawSoftKeys(graphics, false, true);//右软键返回
        } else if (scene == 5) {
          for (int i = 0; i < aboutLines.length; i++) {
            graphics.drawString(aboutLines[i], 10, 10 + i * smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
          }
          drawSoftKeys(graphics, false, true);
        }
        break;

      case 6: //剧情
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xffffff);// 文字颜色
        for (int i = 0; i < storyLines.length; i++) {
          graphics.drawString(storyLines[i], 10, 10 + i * smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        drawSoftKeys(graphics, true, false);
        break;

      case 7: //地图
        // Level drawing stops while Hero.reachedEnd is set, but the closing bars below still run.
        if (!Hero.reachedEnd) {
          Stage.drawBackground(graphics);
          Hud.drawPanel(0, Hud.hudY, Hud.hudWidth, Hud.hudHeight, graphics);
          for (int index = 0; index < enemyCount; index++) {
            // In the boss world (screen 2) enemies from index 6 on belong to the boss wave and are
            // drawn and updated only while enemiesVisible is set.
            if (index < 6 || Hero.screen != 2) {
              enemies[index].draw(graphics, enemies[index].animFrame);
            } else {
              if (enemiesVisible) {
                enemies[index].draw(graphics, enemies[index].animFrame);
              }
            }
          }
          if (Stage.cameraLocked) {
            drawBoss(graphics, bossX, bossY);
          }
          Stage.drawItems(graphics);
          Stage.drawEnemies(graphics);
          // The hero is not drawn while its action code is 5.
          if (Hero.actionCode != 5) {
            player.render(graphics, Hero.actionCode);
          }
          stageRenderer.drawHud(graphics);
          Stage.drawScore(graphics, Hero.comboCount);
          dialog.drawLeftDialog(graphics);
          dialog.drawRightDialog(graphics);
          graphics.setClip(0, 0, gameWidth, gameHeight);
        }
        // player.running is set when the closing flash ends; the bars then grow from top and
        // bottom until they meet.
        if (player.running) {
          graphics.setColor(0x000000);
          graphics.fillRect(0, 0, screenWidth, blackBar);
          graphics.fillRect(0, screenHeight - blackBar, screenWidth, blackBar);
          if (blackBar < blackBarMax) {
            blackBar += 10;
          } else {
            //黑边合拢后切分通关文字
            creditsLines = wrapText(endingText, screenWidth - 20, smallFont, '\n');
            scene = 101;
          }
        }
        break;

      case 8: //游戏菜单
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x000000);// 设置背景颜色
        graphics.fillRect(0, 0, gameWidth, gameHeight);
        graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < menuLabels.length; i++) {
          if (menuIndex == i) {
            graphics.setColor(0x00ff00);
            graphics.drawString(menuLabels[menuIndex], gameWidth / 2, 50 + menuIndex * (textFont.getHeight() + 5), Graphics.TOP | Graphics.HCENTER);
          } else {
            graphics.setColor(0xffffff);
            graphics.drawString(menuLabels[i], gameWidth / 2, 50 + i * (textFont.getHeight() + 5), Graphics.TOP | Graphics.HCENTER);
          }
        }
        drawSoftKeys(graphics, true, true);
        break;

      case 9: //等待读取场景
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // loadTick takes the values 0, 5, ..., 90 across 19 drawn frames and the switch happens on
        // the frame with 95; the bar width 232 * loadTick / 60 is 116 at tick 30 and full at 60.
        if (loadTick > 90) {
          loadTick = 0;
          // fromMainMenu is cleared after every load. Only loads started from the main menu set it
          // again, so later loads into scene 7 (for example after the save prompt) run just the 80
          // and 90 stages.
          fromMainMenu = false;
          if (loadingImages != null) {
            loadingImages[0] = null;
            loadingImages[1] = null;
            loadingImages = null;
          }
          scene = loadNext;
        } else {
          loadLoadingImages();
          graphics.setColor(0xffffff);
          graphics.setClip(0, 0, screenWidth, screenHeight);
          graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          graphics.drawImage(loadingImages[0], screenWidth / 2, screenHeight - 60, Graphics.TOP | Graphics.HCENTER);
          graphics.setClip(screenWidth / 2 - loadingImages[1].getWidth() / 2, screenHeight - 60 + 11, 232 * loadTick / 60, 34);
          graphics.drawImage(loadingImages[1], screenWidth / 2 - loadingImages[1].getWidth() / 2, screenHeight - 60 + 11, Graphics.TOP | Graphics.LEFT);
          loadTick += 5;
        }
        break;

      case 10://暂停
        graphics.setColor(0x000000);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xffffff);
        graphics.drawString("游戏暂停", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        drawSoftKeys(graphics, false, true);
        break;

      case 11: //返回主菜单
        graphics.setColor(0x000000);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, gameWidth, gameHeight);
        graphics.setColor(0xffffff);
        graphics.drawString("是否返回主菜单？", gameWidth / 2, gameHeight / 2, Graphics.TOP | Graphics.HCENTER);
        drawSoftKeys(graphics, true, true);
        break;

      case 12: //退出游戏
        graphics.setColor(0x000000);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, gameWidth, gameHeight);
        graphics.setColor(0xffffff);
        graphics.drawString("是否退出？", gameWidth / 2, gameHeight / 2, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("是", 5, screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("否", screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
        break;

      case 100: //退出画面
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(exitImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        graphics.setColor(0xffffff);
        for (int i = 0; i < exitLines.length; i++) {
          graphics.drawString(exitLines[i], screenWidth >> 1, (screenHeight - 3 * smallFont.getHeight() >> 1) + i * smallFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
        graphics.drawString("确认", 5, screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("退出", screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
        break;

      case 102: //是否存档
        graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xffffff);
        graphics.drawString("是否存档", screenWidth >> 1, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        drawSoftKeys(graphics, true, true);
        break;
    }

    // Drawn over whatever scene is showing; three cycles of four frames take 12 frames, after
    // which the chosen effect runs.
    if (flashing) {
      if (flashPattern[flashIndex] == 0) {
        graphics.setColor(0xff0000);
      } else {
        graphics.setColor(0xffffff);
      }
      graphics.fillRect(0, 0, screenWidth, screenHeight);
      if (++flashIndex > flashPattern.length - 1) {
        flashIndex = 0;
        if (--flashCount == 0) {
          switch (flashEffect) {
            case 0:
              player.running = true;
              break;
          }
          flashing = false;
        }
      }
    }
  }

  /**
   * Frees the intro images before loading menu art; each static image is loaded only when null, so
   * art dropped by the loader comes back on the next menu load.
   */
  private void loadMenuImages() {
    try {
      releaseCgImages();
      if (menuImages == null) {
        menuImages = new Image[7];
        for (int index = 0; index < menuImages.length; index++) {
          menuImages[index] = Image.createImage("/menu" + index + ".png");
        }
      }
      if (arrowImage == null) {
        arrowImage = Image.createImage("/jt.png");
      }
      if (menuBackground == null) {
        menuBackground = Image.createImage("/menuBg.png");
      }
      if (selectImage22 == null) {
        selectImage22 = Image.createImage("/p22.png");
      }
      if (selectImage21 == null) {
        selectImage21 = Image.createImage("/p21.png");
      }
    } catch (Exception e) {
    }
  }

  /**
   * Sets scene 2 even when the images were already loaded or loading failed.
   */
  private void loadCgImages() {
    if (cgImages == null) {
      try {
        cgImages = new Image[18];
        for (int index = 0; index < cgImages.length; index++) {
          cgImages[index] = Image.createImage("/CG/CG" + index + ".png");
        }
      } catch (Exception e) {
      }
    }
    scene = 2;
  }

  private void resetCgScene(int targetScene) {
    cgTick = 0;
    cgTimer = 0;
    cgOffset = 0;
    cgLift = 0;
    cgScene = targetScene;
  }

  private void releaseCgImages() {
    if (cgImages != null) {
      for (int cgImage = 0; cgImage < cgImages.length; cgImage++) {
        if (cgImages[cgImage] != null) {
          cgImages[cgImage] = null;
        }
      }
      cgImages = null;
    }
  }

  /**
   * Called on every loading frame; each step runs only on the frame whose loadTick matches its
   * case.
   */
  private void loadLoadingImages() {
    try {
      if (loadingImages == null) {
        loadingImages = new Image[2];
        for (int index = 0; index < loadingImages.length; index++) {
          loadingImages[index] = Image.createImage("/loading" + index + ".png");
        }
      }
      if (backgroundImage == null) {
        backgroundImage = Image.createImage("/break.png");
      }
    } catch (Exception e) {
    }

    /* 按读取进度分步加载目标场景的资源 */
    if (loadNext == 7) {
      if (fromMainMenu) {
        switch (loadTick) {
          case 20://销毁菜单图片
            menuImages = null;
            arrowImage = null;
            menuBackground = null;
            selectImage22 = null;
            selectImage21 = null;
            break;

          case 40:
            ActMIDlet.loadResources();
            break;

          case 60:
            // Both branches rebuild the level for the current Hero.screen; the save branch also
            // hides the opening dialog and sets saveLoaded. The saved values were read earlier by
            // loadSave.
            if (mainMenuIndex == 1 && hasSaveRecord("XYJ")) {
              reloadLevel();//读取存档
              StoryDialog.visible = false;
              saveLoaded = true;
            } else {
              reloadLevel();//新游戏
            }
            break;
        }
      }
      // These two stages run on every load into play, whether or not it started from the main
      // menu.
      switch (loadTick) {
        case 80:
          player.loadLevel(Hero.screen);
          break;

        case 90:
          Hero.reachedEnd = false;
          break;
      }
    } else if (loadNext == 3) {
      switch (loadTick) {
        case 40:
          loadMenuImages();
          break;

        case 80://检测是否有储存数据
          // Makes the continue entry the default and sets saveLoaded when a save exists.
          if (hasSaveRecord("XYJ")) {
            mainMenuIndex = 1;
            saveLoaded = true;
          }
          break;

        case 90:
          Hero.reachedEnd = false;
      }
    }
  }

  /**
   * Only starts a change: the loading scene draws the progress bar, runs the loader steps and then
   * sets scene to nextScene.
   */
  public final void changeScene(int nextScene) {
    loadTick = 0;
    loadNext = nextScene;
    scene = 9;
  }

  //按宽度和换行符切分文字
  private static String[] wrapText(String inputText, int maxWidth, Font font, char lineBreakChar) {
    textLineCount = 0;
    Vector lines = new Vector();
    int index = 0;
    int length = inputText.length();
    while (index < length) {
      textLineCount++;
      // A newline at a line start happens only after another newline and gives an empty line.
      if (inputText.charAt(index) == '\n') {
        lines.addElement("");
        index++;
      } else {
        boolean found = false;
        // The width test covers offset + 1 characters, so the first character of a line is never
        // tested; each line holds at least one character and the loop always moves forward.
        for (int offset = 1; index + offset < length; offset++) {
          if (inputText.charAt(index + offset) == '\n') {
            lines.addElement(inputText.substring(index, index + offset));
            index += offset + 1;
            found = true;
            break;
          }
          if (font.charsWidth(inputText.toCharArray(), index, offset + 1) > maxWidth) {
            lines.addElement(inputText.substring(index, index + offset));
            index += offset;
            found = true;
            break;
          }
        }
        // Neither a newline nor an overflow was found before the end, so the remainder is the last
        // line.
        if (!found) {
          lines.addElement(inputText.substring(index));
          break;
        }
      }
    }
    String[] result = new String[lines.size()];
    for (int index1 = 0; index1 < result.length; index1++) {
      result[index1] = (String) lines.elementAt(index1);
    }
    return result;
  }

  /**
   * Loads the soft key icons lazily and resets the clip to the full screen first, overriding any
   * clip the caller set.
   */
  private static void drawSoftKeys(Graphics graphics, boolean left, boolean right) {
    graphics.setClip(0, 0, screenWidth, screenHeight);
    if (yesImage == null) {
      try {
        yesImage = Image.createImage("/yes.png");
      } catch (Exception e) {
      }
    }
    if (noImage == null) {
      try {
        noImage = Image.createImage("/no.png");
      } catch (Exception e) {
      }
    }
    if (left) {
      graphics.drawImage(yesImage, 5, screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
    }
    if (right) {
      graphics.drawImage(noImage, screenWidth - 5, screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  private void playMusic(int trackNumber) {
    // The previous player is always closed first. The track comes from /<n>.mid and loops forever,
    // and it is not started while the volume is 0. A track that fails to load plays nothing.
    stopMusic();
    try {
      musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/" + trackNumber + ".mid"), "audio/midi");
      musicPlayer.realize();
      musicPlayer.prefetch();
    } catch (Exception e) {
      return;
    }
    try {
      musicPlayer.setLoopCount(-1);
    } catch (Exception e) {
    }
    playerControls = musicPlayer.getControls();
    for (int index = 0; index < playerControls.length; index++) {
      if (playerControls[index] instanceof VolumeControl) {
        volumeControl = (VolumeControl) playerControls[index];
      }
    }
    // musicVolume is passed as the level directly, so 90 is the loudest setting the menus allow.
    volumeControl.setLevel(musicVolume);
    try {
      if (musicVolume != 0) {
        musicPlayer.start();
      }
    } catch (Exception e1) {
    }
  }

  private void stopMusic() {
    if (musicPlayer != null) {
      try {
        musicPlayer.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * The platform calls this when the canvas is hidden, and play input also calls it directly to
   * pause.
   */
  protected final void hideNotify() {
    if (exitOnHide) {
      // Cleared first: exitGame hides the canvas again, which calls back into hideNotify.
      exitOnHide = false;
      ActMIDlet.exitGame();
      return;
    }
    // The current scene is saved and pause shown unless pause is already up, an exit is pending or
    // the exit screen is showing.
    if (scene != 10 && !exitRequested && scene != 100) {
      savedScene = scene;
      scene = 10;
      stopMusic();
    }
  }

  /**
   * Loops while gameThread is still this thread, so nulling or replacing gameThread ends it after
   * the current pass; each pass updates, repaints synchronously, then sleeps.
   */
  public final void run() {
    while (gameThread == Thread.currentThread()) {
      if (exiting) {
        host.runFrame();
      } else if (exitRequested) {
        // If the request is accepted, exitOnHide makes the next hideNotify exit the MIDlet.
        // notifyDestroyed is reached on every path out of this branch.
        try {
          if (ActMIDlet.midlet != null) {
            ActMIDlet.midlet.platformRequest(GameHost.exitUrl);
            exitOnHide = true;
            exitRequested = false;
          }
        } catch (Exception e) {
          exitRequested = false;
        }
        ActMIDlet.midlet.notifyDestroyed();
      } else {
        // In play, with action code 5 and no ending or finishing in progress, 31 counted frames,
        // about 2.5 s at 80 ms, reset the level and return to the main menu.
        if (scene == 7 && Hero.actionCode == 5 && !player.running && !finishing) {
          if (++idleTicks > 30) {
            player.resetLevel();
            ActMIDlet.releaseResources();
            loadLevel();
            resetState();
            changeScene(3);
            battleOver = false;
            idleTicks = 0;
          }
        }
        if (scene == 7) {
          if (Hero.reachedEnd) {
            endSlideX -= 2;
            endSlideY -= 2;
            if (endSlideX < 0) {
              endSlideX = 42;
              endSlideY = 44;
              Hero.reachedEnd = false;
              frameDelay = 80;
            }
          }
          Hud.update();
          Stage.updateCamera();
          // Boss logic runs only while Stage.cameraLocked is set, the same condition under which
          // paint draws the boss.
          if (Stage.cameraLocked) {
            if (!finishing) {
              // Once health falls below -250 it is clamped so the bar reads zero, finishing
              // starts, and the first explosion spot is chosen if none is set yet.
              if (bossHealth < -bossHealthMax) {
                bossHealth = -bossHealthMax;
                finishing = true;
                if (spriteX == 0) {
                  spriteX = (facing > 0) ? randomInt(120) : (randomInt(120) + 120 - 50);
                }
                if (spriteY == 0) {
                  spriteY = randomInt(113) + 160;
                }
              }
              // The hero is burned unless its action code is 3, while posX lies between hitBaseX +
              // scrollX - 25 and hitBaseX + scrollX + 200; because of short-circuiting, hitCount
              // counts only in-zone frames, and every eleventh costs 3 points of stats[0].
              if (fireState == 1 && Hero.actionCode != 3 && Hero.posX > hitBaseX + Stage.scrollX - 25 && Hero.posX < hitBaseX + Stage.scrollX + hitMarks.length * 40 && ++hitCount > 10) {
                hitCount = 0;
                Hero.actionCode = 4;
                Hero.stats[0] -= 3;
                Hero.checkHealth();
              }
              if (Hero.attacking) {
                // Damage is possible only in phase 4 with the boss low, y above 150, and the hero
                // in the boss's half: scrollX - 20 to scrollX + 100 facing right, scrollX + 120 to
                // scrollX + 240 facing left.
                if (battlePhase == 4 && bossY > 150 && Hero.posX > ((facing > 0) ? Stage.scrollX - 20 : Stage.scrollX + 120) && Hero.posX < ((facing > 0) ? Stage.scrollX + 120 - 20 : Stage.scrollX + this.gameWidth)) {
                  // Every second qualifying frame lands a hit: action 2 costs the boss 1, actions
                  // 6 and 7 cost 2, action 8 costs 3, and the hurt overlay shows on that frame.
                  if (++chargeCount > 1) {
                    if (Hero.actionCode == 2) {
                      --bossHealth;
                    } else if (Hero.actionCode == 6) {
                      bossHealth -= 2;
                    } else if (Hero.actionCode == 7) {
                      bossHealth -= 2;
                    } else if (Hero.actionCode == 8) {
                      bossHealth -= 3;
                    }
                    bossHurt = true;
                    chargeCount = 0;
                  } else {
                    bossHurt = false;
                  }
                }
              } else {
                bossHurt = false;
              }

              // Clamped before the phase step so the phase-2 drift stays in a box: x from -60 to
              // -3 facing right or 123 to 180 facing left, y from 80 to 160.
              if (battlePhase == 2) {
                if (facing > 0) {
                  if (bossX > -3) {
                    bossX = -3;
                  }
                  if (bossX < -60) {
                    bossX = -60;
                  }
                } else {
                  if (bossX < (screenWidth >> 1) + 3) {
                    bossX = (screenWidth >> 1) + 3;
                  }
                  if (bossX > screenWidth - 60) {
                    bossX = screenWidth - 60;
                  }
                }
                if (bossY > 160) {
                  bossY = 160;
                }
                if (bossY < 80) {
                  bossY = 80;
                }
              }
              switch (battlePhase) {
                // Phase 0 places the boss just off screen at y 100 and waits three frames.
                case 0:
                  if (facing > 0) {
                    bossX = -(screenWidth >> 1);
                    bossY = 100;
                  } else {
                    bossX = this.gameWidth;
                    bossY = 100;
                  }
                  if (++phaseTick > 2) {
                    setPhase(1);
                  }
                  break;

                // Phase 1 slides in 3 pixels per frame while bobbing one pixel, flipping every
                // five frames; from -120 facing right it arrives after 40 frames at x 0, and
                // facing left it stops at x 130 after 37 frames.
                case 1:
                  if (facing > 0) {
                    bossX += 3;
                    if (bossX > -3) {
                      bossX = 0;
                      setPhase(2);
                    } else if (++phaseTick % 10 < 5) {
                      --bossY;
                    } else {
                      ++bossY;
                    }
                  } else {
                    bossX -= 3;
                    if (bossX < this.gameWidth - 110) {
                      bossX = this.gameWidth - 110;
                      setPhase(2);
                    } else if (++phaseTick % 10 < 5) {
                      --bossY;
                    } else {
                      ++bossY;
                    }
                  }
                  break;

                // Phase 2 drifts randomly, each axis comparing phaseTick % 15 with a new roll of 5
                // to 9; it ends when phaseTick beats a new roll of 30 to 44, so it lasts 31 to 45
                // frames and then starts the ground fire.
                case 2:
                  phaseTick++;
                  if (facing > 0) {
                    if (phaseTick % 15 < randomInt(5) + 5) {
                      --bossX;
                    } else {
                      ++bossX;
                    }
                    if (phaseTick % 15 < randomInt(5) + 5) {
                      ++bossY;
                    } else {
                      --bossY;
                    }
                  } else {
                    if (phaseTick % 15 < randomInt(5) + 5) {
                      ++bossX;
                    } else {
                      --bossX;
                    }
                    if (phaseTick % 15 < randomInt(5) + 5) {
                      ++bossY;
                    } else {
                      --bossY;
                    }
                  }
                  if (phaseTick > randomInt(15) + 30) {
                    setPhase(3);
                    if (enemiesVisible) {
                      showEnemies = true;
                      faceTick = 0;
                    }
                    fireState = 1;
                    effectTick = 0;
                    for (int index = 0; index < hitMarks.length; index++) {
                      hitMarks[index] = false;
                    }
                    if (facing > 0) {
                      hitBaseX = 40;
                    } else {
                      hitBaseX = 0;
                    }
                  }
                  break;

                // Phase 3 holds the flame pose for 16 to 25 frames.
                case 3:
                  attackFlag = 1;
                  if (++phaseTick > randomInt(10) + 15) {
                    attackFlag = 0;
                    setPhase(4);
                  }
                  break;

                // Phase 4 sinks 2 pixels per frame to y 160, then waits 41 to 60 frames; this is
                // when the boss can be hit.
                case 4:
                  if (bossY < 160) {
                    bossY += 2;
                  } else if (++phaseTick > randomInt(20) + 40) {
                    setPhase(5);
                  }
                  break;

                // Phase 5 rises to y 110, then flies off screen 3 pixels per frame and respawns
                // the enemies.
                case 5:
                  bossHurt = false;
                  if (bossY > 110) {
                    bossY -= 3;
                  } else if (facing > 0) {
                    if (bossX > -120) {
                      bossX -= 3;
                    } else {
                      setPhase(6);
                      resetEnemies();
                    }
                  } else if (bossX < this.gameWidth) {
                    bossX += 3;
                  } else {
                    setPhase(6);
                    resetEnemies();
                  }
                  break;

                // Phase 6 waits 41 to 60 frames, then picks a random side for the next approach.
                case 6:
                  if (++phaseTick > randomInt(20) + 40) {
                    if (randomInt(2) == 0) {
                      facing = 1;
                    } else {
                      facing = -1;
                    }
                    setPhase(0);
                  }
                  break;
              }
            }
          }
          // All per-frame play updates are frozen while battleOver is set.
          if (!battleOver) {
            // 对话框滑入、滑出
            if (StoryDialog.visible) {
              // The speaker panel slides in over three frames using panelSteps 0 to 2, and
              // slideTarget is left at 2.
              if (dialog.speakerVisible && !dialog.lineReady) {
                dialog.panelX -= dialog.panelSteps[dialog.slideTarget];
                dialog.slideTarget++;
                if (dialog.slideTarget > 2) {
                  dialog.slideTarget--;
                  dialog.lineReady = true;
                }
              }
              // The whole dialog slides in over three frames and step is left at 2, the value
              // keyPressed requires before it advances the text.
              if (!StoryDialog.dialogStarted) {
                dialog.slideOffset += dialog.slideSteps[dialog.step];
                dialog.step++;
                if (dialog.step > 2) {
                  dialog.step--;
                  StoryDialog.dialogStarted = true;
                  saveLoaded = true;
                }
              } else if (StoryDialog.textDisabled) {
                dialog.slideOffset -= dialog.slideSteps[dialog.step];
                dialog.step--;
                dialog.panelX += dialog.panelSteps[dialog.slideTarget];
                dialog.slideTarget--;
                if (dialog.step < 0) {
                  dialog.step++;
                  dialog.slideTarget++;
                  StoryDialog.visible = false;
                }
              }
            }
            Stage.advanceTimers();
            Stage.animateEnemies();
            Stage.checkEnemyHits();
            player.advanceAnimation(Hero.actionCode);
            player.clampPosition();
            player.updateShockDirection();
            player.updateBounce();
            player.updateMeleeHitEffect();
            player.updateProjectileHitEffect();
            player.updateSparks();
            player.updateBlink();
            player.updateProjectile();
            player.updatePickup();
            Hero.updateIdleCounter();
            // Same rule as drawing: on screen 2 the enemies from index 6 on update only while they
            // are visible.
            for (int index = 0; index < enemyCount; index++) {
              if (index < 6 || Hero.screen != 2) {
                enemies[index].update(index);
              } else {
                if (enemiesVisible) {
                  enemies[index].update(index);
                }
              }
            }
          }
        }
      }

      repaint();
      serviceRepaints();
      // The intro animation runs at a fixed 30 ms per frame. Every other scene uses frameDelay, 80
      // ms unless changed.
      if (scene == 2) {
        sleepFrames(30);
        continue;
      }
      sleepFrames(frameDelay);
    }
  }

  private void sleepFrames(int millis) {
    try {
      Thread.sleep(millis);
    } catch (Exception e) {
    }
  }

  /**
   * Must be called once after construction and before any load into play, because the loader and
   * paint use the static dialog and player it creates.
   */
  public final void startGame() {
    dialog = new StoryDialog();
    player = new Hero(this);
    gameThread = new Thread(this);
    gameThread.start();
  }

  /**
   * Maps keys into one code space: game actions become -1 up, -2 down, -3 left, -4 right; after
   * Math.abs, codes 5, 8 and 20 become -5, 6 and 21 become -6, 7 and 22 become -7. A second set of
   * raw codes is then folded onto the digit, star and pound codes, for example 106 onto 35.
   */
  private int mapKeyCode(int keyCode) {
    int translated;
    int rawCode = translated = Math.abs(keyCode);
    try {
      // getGameAction can throw for codes it does not map; the exception is ignored and the
      // absolute code is kept.
      switch (getGameAction(keyCode)) {
        case Canvas.UP:
          translated = -1;
          break;
        case Canvas.LEFT:
          translated = -3;
          break;
        case Canvas.RIGHT:
          translated = -4;
          break;
        case Canvas.DOWN:
          translated = -2;
          break;
      }
    } catch (Exception e) {
    }
    switch (translated) {
      case 5:
      case 8:
      case 20:
        translated = -5;
        break;
      case 6:
      case 21:
        translated = -6;
        break;
      case 7:
      case 22:
        translated = -7;
        break;
    }
    // Runs last on the raw code and overrides the earlier steps: a digit 2 key that also reports
    // UP ends as 50, which play treats the same as -1.
    switch (rawCode) {
      case 35:
      case 106:
        translated = 35;
        break;
      case 42:
      case 117:
        translated = 42;
        break;
      case 48:
      case 109:
        translated = 48;
        break;
      case 49:
      case 114:
        translated = 49;
        break;
      case 50:
      case 116:
        translated = 50;
        break;
      case 51:
      case 121:
        translated = 51;
        break;
      case 52:
      case 102:
        translated = 52;
        break;
      case 53:
      case 103:
        translated = 53;
        break;
      case 54:
      case 104:
        translated = 54;
        break;
      case 55:
      case 118:
        translated = 55;
        break;
      case 56:
      case 98:
        translated = 56;
        break;
      case 57:
      case 110:
        translated = 57;
        break;
    }
    return translated;
  }

  /**
   * Dispatches by scene: -5, -6 and 53 confirm, -7 goes back, and the arrow or digit codes move
   * selections.
   */
  public final void keyPressed(int keyCode) {
    lastAction = mapKeyCode(keyCode);
    switch (scene) {
      case -3:
        break;
      case 1:
        switch (lastAction) {
          case -5:
          case -6:
          case 53:
            if (introPending) {
              loadCgImages();
              introPending = false;
            } else if (fromSubMenu) {
              scene = 8;
              menuIndex = 0;
              fromSubMenu = false;
            } else {
              scene = 3;
            }
            break;

          case -4: //右
            // Each step changes the volume by 15 and the bar by one step, then restarts the track
            // that fits the context so the new level takes effect.
            if ((musicVolume += 15) > 90) {
              musicVolume = 90;
            }
            if (++soundLevel > 6) {
              soundLevel = 6;
            }
            if (introPending) {
              playMusic(0);
            } else if (fromSubMenu) {
              playMusic(2);
            } else {
              playMusic(1);
            }
            break;

          case -3: //左
            if ((musicVolume -= 15) < 0) {
              musicVolume = 0;
            }
            if (--soundLevel < 0) {
              soundLevel = 0;
            }
            if (introPending) {
              playMusic(0);
            } else if (fromSubMenu) {
              playMusic(2);
            } else {
              playMusic(1);
            }
            break;
        }
        break;

      case 3:
        switch (lastAction) {
          case -5:
          case -6:
          case 53:
            switch (mainMenuIndex) {
              case 0:
                host.scrollY = 0;
                storyLines = wrapText(storyText, screenWidth - 20, smallFont, '\n');
                scene = 6;
                StoryDialog.visible = true;
                loadTick = 0;
                fromMainMenu = true;
                break;

              case 1:
                // Continue reads the save before loading; fromMainMenu makes the loader rebuild
                // the level from the loaded Hero.screen.
                if (hasSaveRecord("XYJ")) {
                  loadSave();
                  loadTick = 0;
                  fromMainMenu = true;
                  changeScene(7);
                } else {
                  host.scrollY = 0;
                  storyLines = wrapText(storyText, screenWidth - 20, smallFont, '\n');
                  scene = 6;
                  StoryDialog.visible = true;
                  loadTick = 0;
                  fromMainMenu = true;
                }
                break;

              case 2:
                exitRequested = true;
                break;

              case 3:
                scene = 1;
                break;

              case 4:
                host.scrollY = 0;
                helpLines = wrapText(helpText, screenWidth - 20, smallFont, '\n');
                scene = 4;
                break;

              case 5:
                host.scrollY = 0;
                aboutLines = wrapText(GameHost.aboutText, screenWidth - 20, smallFont, '\n');
                scene = 5;
                break;

              case 6: //退出游戏
                scene = 12;
                break;
            }
            break;

          case -4:
          case 54: //右移选项
            if (++mainMenuIndex > 6) {
              mainMenuIndex = 0;
            }

            break;

          case -3:
          case 52: //左移选项
            if (--mainMenuIndex < 0) {
              mainMenuIndex = 6;
            }
            break;
        }
        fromSubMenu = false;
        break;

      case 4:
      case 5: //游戏帮助/关于
        switch (lastAction) {
          case -7:
            if (fromSubMenu) {
              fromSubMenu = false;
              menuIndex = 0;
              scene = 8;
            } else {
              scene = 3;
            }
            break;

          case -2:
            if (scene == 4) {
              // Scrolls down one line at a time until past -(textLineCount * h - H / 2), then
              // wraps to the top; with 20 lines of 12 pixels the limit is -80, so it stops at -84
              // and then returns to 0.
              if (host.scrollY > -(textLineCount * smallFont.getHeight() - (screenHeight >> 1))) {
                host.scrollY -= smallFont.getHeight();
              } else {
                host.scrollY = 0;
              }
            }
            break;

          case -1:
            if (scene == 4) {
              if (host.scrollY < 0) {
                host.scrollY += smallFont.getHeight();
              }
            }
            break;
        }
        break;

      case 6:
        switch (lastAction) {
          case -5:
          case -6:
          case 53:
            Hero.screen = 0;
            changeScene(7);
            break;
        }
        break;

      case 7: //地图逻辑
        if (scene != 10) {
          // Right soft key pauses through hideNotify, which saves scene 7 as savedScene.
          if (lastAction == -7 && Hero.actionCode != 5 && !player.running) {
            hideNotify();
            return;
          }
        }
        if (lastAction == -6 && !player.running && !StoryDialog.visible && Hero.actionCode != 5) { //左软键打开游戏菜单
          menuIndex = 0;
          scene = 8;
          return;
        }
        if (lastAction == -5 || lastAction == -6 || lastAction == 53) {
          if (StoryDialog.visible && !battleOver) {
            // The text advances only while the dialog is fully in. Once textIndex has passed the
            // first line array and the second line is done the dialog closes; otherwise the
            // finished line moves on and phase toggles between 0 and 1.
            if (dialog.step == 2) {
              boolean endFlag = false;
              if ((dialog.textIndex > dialog.dialogLines[0].length - 1) && dialog.secondLineDone) {
                endFlag = true;
              }
              if (endFlag) {
                StoryDialog.textDisabled = true;
              } else {
                if (dialog.firstLineDone) {
                  dialog.textIndex++;
                  if (dialog.textIndex == 1) {
                    dialog.speakerVisible = true;
                  }
                  dialog.phase = (++dialog.phase) % 2;
                  dialog.firstLineDone = false;
                } else if (dialog.secondLineDone) {
                  dialog.storyIndex++;
                  dialog.phase = (++dialog.phase) % 2;
                  dialog.secondLineDone = false;
                }
              }
              // Restarts typing of both lines from empty text after every confirm.
              dialog.firstLineTyping = true;
              dialog.secondLineTyping = true;
              dialog.typedText = "";
            }
          }
        }
        if (!Hero.reachedEnd && !battleOver) {
          if (Hero.actionCode != 5 && !StoryDialog.visible) {
            // Keys 1 and 3 jump diagonally from action 0 or 1, with the same setup as the upward
            // jump but a fixed facing.
            if (lastAction == 49 && !player.busy) {
              if (Hero.actionCode == 0 || Hero.actionCode == 1) {
                player.launched = true;
                player.saveEffectSpot();
                // Clears the melee-hit flag of the enemy that Hero.enemyIndex points at before the
                // jump.
                enemies[Hero.enemyIndex].meleeHit = false;
                player.effectStage = 1;
                player.walkPhase = 0;
                Hero.state = 1;
                Hero.actionCode = 3;
                Hero.facing = -1;
                player.activateBoost();
              }
            }
            if (lastAction == 51 && !player.busy) {
              if (Hero.actionCode == 0 || Hero.actionCode == 1) {
                player.launched = true;
                player.saveEffectSpot();
                enemies[Hero.enemyIndex].meleeHit = false;
                player.effectStage = 1;
                player.walkPhase = 0;
                Hero.state = 1;
                Hero.actionCode = 3;
                Hero.facing = 1;
                player.activateBoost();
              }
            }
            // Holding left or right sets the held flag that keyReleased clears; an upward jump
            // reads it to jump sideways.
            if ((lastAction == -3 || lastAction == 52) && !player.busy) { //向左逻辑
              GameResources.leftHeld = true;
              Hero.facing = -1;
              player.activateBoost();
            }
            if ((lastAction == -4 || lastAction == 54) && !player.busy) { //向右逻辑
              GameResources.rightHeld = true;
              Hero.facing = 1;
              player.activateBoost();
            }
            if (lastAction == 50 || lastAction == -1) {//向上跳跃
              if (Hero.actionCode == 0 || Hero.actionCode == 1) {
                player.launched = true;
                player.saveEffectSpot();
                enemies[Hero.enemyIndex].meleeHit = false;
                player.effectStage = 1;
                player.walkPhase = 0;
                Hero.state = 1;
                Hero.actionCode = 3;
                if (GameResources.leftHeld) {
                  Hero.facing = -1;
                  player.activateBoost();
                }
                if (GameResources.rightHeld) {
                  Hero.facing = 1;
                  player.activateBoost();
                }
              }
            }
            // Attack starts only on the ground and when not busy; the time since the previous
            // press picks the combo stage.
            if (lastAction == 53 || lastAction == -5) {
              if (!player.launched && !player.busy) {
                Hero.actionCode = 2;
                player.frameStamp = player.tickStamp;
                player.tickStamp = System.currentTimeMillis();
                // Presses 200 ms apart give stages 0, 1, 2 and then stay at 2; a gap over 300 ms
                // drops back to stage 0.
                if (player.tickStamp - player.frameStamp > 300L) {
                  player.comboStage = 0;
                } else {
                  //300毫秒内连按，连招最多到第三段
                  player.comboStage++;
                  if (player.comboStage > 2) {
                    player.comboStage = 2;
                  }
                }
              }
            }
            // Each skill needs enough Hero.energy, which is spent at once, and marks the player
            // busy so other moves wait.
            if (lastAction == 48 && !player.busy && !player.launched) {
              if (Hero.energy >= 3) {
                player.busy = true;
                Hero.actionCode = 6;//山崩地裂
                Hero.energy -= 3;
              }
            }
            if (lastAction == 57 && !player.busy && !player.launched) {
              if (Hero.energy >= 3) {
                player.busy = true;
                Hero.actionCode = 7;//龙牙之光
                Hero.energy -= 3;
              }
            }
            if (lastAction == 35 && !player.busy && !player.launched && Hero.projectileState == -1) {
              if (Hero.energy >= 4) {
                player.busy = true;
                Hero.actionCode = 8;
                Hero.energy -= 4;//无形棍
              }
            }
          }
        }
        break;

      case 8: //游戏菜单
        switch (lastAction) {
          case -7:
            scene = 7;
            break;
          case -6:
          case -5:
          case 53:
            switch (menuIndex) {
              case 0:
                scene = 7;
                break;
              case 1:
                fromSubMenu = true;
                scene = 1;
                break;
              case 2:
                host.scrollY = 0;
                fromSubMenu = true;
                helpLines = wrapText(helpText, screenWidth - 20, smallFont, '\n');
                scene = 4;
                break;
              case 3:
                scene = 11;
                return;
              default:
            }
            break;
          case -2:
          case 56:
            // Up and down wrap through the four menuLabels entries.
            if (++menuIndex > menuLabels.length - 1) {
              menuIndex = 0;
            }
            break;
          case -1:
          case 50:
            if (--menuIndex < 0) {
              menuIndex = menuLabels.length - 1;
            }
            break;
        }
        break;

      case 10://暂停
        if (lastAction == -7) {
          scene = savedScene;
          if (musicVolume > 0) {
            if (introPending) {
              playMusic(0);
            } else if (scene != 7 && !fromSubMenu) {
              playMusic(1);
            } else {
              playMusic(2);
            }
          }
        }
        break;

      case 11: //返回主菜单
        switch (lastAction) {
          case -7:
            menuIndex = 0;
            scene = 8;
            break;
          case -6:
          case -5:
          case 53:
            if (musicVolume > 0) {
              playMusic(1);
            }
            // Confirming resets the level, frees game resources and loads the main menu with track
            // 1.
            player.resetLevel();
            ActMIDlet.releaseResources();
            changeScene(3);
            break;
        }
        break;

      case 12://退出游戏
        switch (lastAction) {
          case -7:
            scene = 3;
            break;

          case -6:
          case -5:
          case 53:
            // The exit text is wrapped here, just before scene 100 first draws it.
            exitLines = wrapText(GameHost.exitText, screenWidth - 20, smallFont, '\n');
            scene = 100;
            if (exitImage == null) {
              try {
                exitImage = Image.createImage("/logo/exit.png");
              } catch (Exception e) {
              }
            }
            break;
        }
        break;

      case 100://退出画面
        switch (lastAction) {
          case -7:
            exitImage = null;
            // Nulling gameThread ends the run loop at its next check before the MIDlet exits.
            gameThread = null;
            ActMIDlet.exitGame();
            break;

          case -6:
          case -5:
          case 53:
            exitRequested = true;
            break;
        }
        break;

      case 102://是否存档
        switch (lastAction) {
          case -7:
            changeScene(7);
            break;

          case -6:
          case -5:
          case 53: //储存数据
            // The store is deleted first so the new one holds a single record with ID 1, which is
            // the ID loadSave reads.
            try {
              RecordStore.deleteRecordStore("XYJ");
            } catch (RecordStoreException e) {
            }
            try {
              RecordStore store = RecordStore.openRecordStore("XYJ", true);
              byte[] saveBytes = new byte[4];
              // Each value is cast to a byte, so anything outside -128 to 127 wraps; 200 would be
              // stored as -56.
              saveBytes[0] = (byte) Hero.screen;
              saveBytes[1] = (byte) Hero.stats[0];
              saveBytes[2] = (byte) Hero.stats[1];
              saveBytes[3] = (byte) Hero.energy;
              store.addRecord(saveBytes, 0, saveBytes.length);
              store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
            changeScene(7);
        }
        break;
    }
  }

  /**
   * Any release clears both held flags. Walking stops only when the released key equals the last
   * pressed horizontal key, saveLoaded is set and the hero is walking.
   */
  public final void keyReleased(int keyCode) {
    int action = mapKeyCode(keyCode);
    GameResources.rightHeld = false;
    GameResources.leftHeld = false;
    if (lastAction == action) {
      if (saveLoaded) {
        if (lastAction == -3 || lastAction == -4 || lastAction == 52 || lastAction == 54) {
          if (Hero.actionCode == 1) {
            Hero.actionCode = 0;
            player.boost = 0;
            lastAction = 0;
          }
        }
      }
    }
  }

  /**
   * The 20 by 20 pixel bottom corners act as left and right soft keys; a tap anywhere else clears
   * lastAction.
   */
  protected final void pointerPressed(int x, int y) {
    if (x > 0 && x < 20 && y > screenHeight - 20 && y < screenHeight) {
      keyPressed(-6);
    } else if (x > screenWidth - 20 && x < screenWidth && y > screenHeight - 20 && y < screenHeight) {
      keyPressed(-7);
    } else
      lastAction = 0;
  }

  protected final void pointerReleased(int x, int y) {
    if (x > 0 && x < 20 && y > screenHeight - 20 && y < screenHeight) {
      keyReleased(-6);
    } else if (x > screenWidth - 20 && x < screenWidth && y > screenHeight - 20 && y < screenHeight) {
      keyReleased(-7);
    } else {
      lastAction = 0;
    }
  }

  /**
   * Tells whether a store with this name exists without opening it.
   */
  private static boolean hasSaveRecord(String name) {
    String[] stores = RecordStore.listRecordStores();
    if (stores != null) {
      for (byte index = 0; index < stores.length; index++) {
        if (stores[index].equals(name)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Reads the four bytes of record 1 back in the order the save prompt wrote them.
   */
  private static void loadSave() {
    try {
      RecordStore store = RecordStore.openRecordStore("XYJ", false);
      byte[] saveBytes = store.getRecord(1);
      Hero.screen = saveBytes[0];
      Hero.stats[0] = saveBytes[1];
      Hero.stats[1] = saveBytes[2];
      Hero.energy = saveBytes[3];
      store.closeRecordStore();
    } catch (RecordStoreException e) {
      // A record store failure starts again at screen 0; stats and energy keep their current
      // values.
      Hero.screen = 0;
    }
  }
}
