/*
 * Simulates and draws the player hero: position, health, jumping, attacks, a thrown projectile and
 * the short visual effects tied to them. Each tick, advanceAnimation(anim) collects pickups, then
 * advances the counters of the action chosen by anim and moves the hero. render(graphics, anim)
 * then draws the matching sprite-sheet frame and any overlays, and itself advances the landing and
 * shock effects. Most state is static, so GameScreen, Stage and Hud read and write the same
 * position, stats and projectile fields. reset calls resetLevel, which calls clearState; loadLevel
 * calls clearState as well. clampPosition switches screens at the map's right edge.
 */
package jalvoro;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Most fields are static, so position, stats, projectile and flags are shared by every Hero
 * instance and by the other game classes. The per-instance fields mostly hold overlay animation
 * counters.
 */
final class Hero {
    private GameScreen game;
    /**
     * Index 0 is health (63 is full, and pickups cap at it). Index 3 is cleared on each level
     * reset. Index 4 is vertical speed, starting at -21. Index 5 is the gravity added to it each
     * tick. Index 6 is the sideways drift per tick while boosted in the air.
     */
    static int[] stats = { 63, 29, 10, 0, -21, 3, 5 };
    public static int energy = 0;
    /**
     * Moduli for the attack frame counter, chosen by comboStage. Limit 6 shows frames 1 to 5 and
     * ends at 5; limit 10 ends at 9.
     */
    private int[] frameLimits = { 3, 6, 10 };
    static int[] frameFlags = { 0, 1, 0, 0, 1, 0, 0, 1, 1, 0 };
    static int[] frameReach = { 0, 0, 0, 0, 0, 0, 0, 30, 30, 0 };
    static int[] hopFlags = { 0, 1, 1, 1, 0 };
    /**
     * Cleared only by reset, so its values survive resetLevel and loadLevel.
     */
    public static int[] slots = new int[4];
    /**
     * Values set in this class: 0 when an action finishes, 1 from activateBoost when idle, 3 when
     * a jump starts, and 5 when health runs out or the hero falls off the map.
     */
    static int actionCode;
    static int posX;
    static int posY;
    private static int idleFrame;
    private static int runFrame;
    static int attackFrame;
    private static int jumpFrame;
    private int hurtFrame;
    static int facing;
    /**
     * Jump phase read by anim 3: 1 rises until vertical speed reaches 0, 2 falls until ground is
     * found, and 3 plays the landing frames.
     */
    static int state;
    /**
     * Set to 1 by activateBoost only while action 3 is running. It adds stats[6] pixels of drift
     * per tick while collisionState is 2, and is cleared on landing.
     */
    int boost;
    private int hopFrame;
    private int crouchFrame;
    private int dashFrame;
    private int savedX;
    private int savedY;
    /**
     * Value 2 makes render play the landing effect at the saved spot. Value 1 during state 1 draws
     * the spin effect. Reaching walkPhase 3 during a rise sets it back to 0.
     */
    int effectStage;
    int walkPhase;
    private int jumpEffectFrame;
    private boolean shockActive;
    private int shockFrame;
    private int shockDir;
    static boolean bounceActive;
    private int bounceFrame;
    int comboStage;
    long tickStamp;
    long frameStamp;
    boolean busy;
    private boolean pickupActive;
    boolean launched;
    /**
     * World x of the projectile. It is set from posX when a dash finishes and then moves 12 px per
     * updateProjectile call.
     */
    static int projectileX;
    private static int projectileY;
    static int projectileDir;
    /**
     * 1 while the projectile is flying and -1 when there is none. updateProjectile and render act
     * only on 1.
     */
    static int projectileState;
    private static int projectileTimer;
    private int projectileFrame;
    private int meleeHitFrame;
    private int projectileHitFrame;
    private int pickupFrame;
    static int comboCount;
    static int enemyIndex;
    static int idleCounter;
    static int hopIndex;
    private int blinkTimer;
    private int crouchIndex;
    private int crouchAnim;
    private int dashIndex;
    static boolean attacking;
    static boolean projectileReady;
    /**
     * Current screen index. At the right edge clampPosition moves it 0 to 1, 1 to 3 and 3 to 2;
     * screen 2 does not advance.
     */
    static int screen;
    static boolean sparkActive;
    private int sparkFrame;
    private static boolean blinkHidden;
    static boolean blinkActive;
    private static boolean pauseLatch;
    public static boolean reachedEnd;
    public static int bonus;
    public boolean running;
    /**
     * One row per hopIndex. Entries 0 and 1 give the clip size, 2 and 3 the source offset in the
     * sheet, and 4 and 5 the placement offset. Row 0 also holds at 6 and 7 the x offset for facing
     * index 0 and 1.
     */
    private int[][] hopTable = { {13, 7, 0, 70, 0, 0, 11, 5}, {47, 32, 13, 46, -17, -24}, {69, 41, 13, 0, -29, -34}, {93, 36, 83, 5, -39, -29}, {116, 24, 60, 53, -49, -15} };
    /**
     * One row per crouchIndex, 0 to 7. Entries 0 and 1 give the clip size, 2 and 3 the source
     * offset, 4 and 5 the x offset for facing index 0 and 1, and 6 the y offset.
     */
    private int[][] crouchTable = { {21, 6, 0, 0, 0, 0, 0}, {28, 6, 21, 0, -2, 5, -1}, {38, 6, 49, 0, -7, 0, -2}, {45, 13, 0, 6, -14, 0, -6}, {49, 19, 45, 6, -16, 3, -9}, {45, 18, 0, 19, -15, 1, -9}, {34, 16, 46, 25, -21, 18, -7}, {20, 14, 80, 25, -16, 27, -5} };
    /**
     * Entries 0 and 1 give the frame size, 3 and 4 the sheet offset, and 5 and 6 the offset from
     * the saved spot. Frames step by entry 0 times walkPhase.
     */
    private int[][] spinEffectTable = { {16, 16, 4, 0, 0, 6, 22} };
    private int[][] jumpEffectTable = { {70, 22, 7, 176, 0, -20, 16} };
    /**
     * Entry [0][2] = 5 is the cycle length for the bounce, hit and spark counters. Each of these
     * counts up by one per call and, on reaching 4, goes back to 0.
     */
    private int[][] timingTable = { {32, 38, 5, 48, 0, 18, 4} };
    private int[][] shockTable;
    /**
     * One row per anim value. Entry 0 is the frame width, 1 the frame height, 2 the image id and 3
     * the y offset. Entries 4 and 5 are x offsets for facing index 0 and 1. Row 0's entry 3 is the
     * mirror offset passed for every anim.
     */
    static int[][] spriteTable;

    public Hero(final GameScreen game) {
        this.shockTable = new int[][] { {20, 31, 5, 176, 22, -16, 10} };
        this.game = game;
        // Calling reset here means building a Hero also clears the shared static state and
        // GameScreen's state.
        this.reset();
    }
    
    /**
     * Full restart: GameScreen state, then level values, then the slots. It is the only shown path
     * that clears slots.
     */
    public final void reset() {
        GameScreen.resetState();
        Stage.cameraLocked = false;
        this.resetLevel();
        for (int i = 0; i < Hero.slots.length; ++i) {
            Hero.slots[i] = 0;
        }
    }
    
    /**
     * This restores full health and energy 0 but keeps slots and screen.
     */
    public final void resetLevel() {
        Hero.reachedEnd = false;
        Stage.cameraLocked = false;
        Hero.pauseLatch = false;
        Hero.stats[3] = 0;
        Hero.stats[0] = 63;
        Hero.energy = 0;
        this.clearState();
    }
    
    /**
     * Puts the hero at x 8, y 130, facing right, with vertical speed -21. It zeroes every action
     * and effect counter but leaves health, screen and slots alone, so it can be shared by
     * resetLevel and loadLevel.
     */
    private void clearState() {
        Hero.actionCode = 0;
        this.running = false;
        Hero.stats[4] = -21;
        Hero.posY = 130;
        Hero.posX = 8;
        Hero.facing = 1;
        Hero.idleFrame = 0;
        Hero.runFrame = 0;
        Hero.attackFrame = 0;
        Hero.jumpFrame = 0;
        this.hurtFrame = 0;
        this.boost = 0;
        this.hopFrame = 0;
        this.crouchFrame = 0;
        this.dashFrame = 0;
        Hero.hopIndex = 0;
        this.crouchIndex = 0;
        this.crouchAnim = 0;
        this.dashIndex = 0;
        this.effectStage = 0;
        this.walkPhase = 0;
        this.jumpEffectFrame = 0;
        this.shockActive = false;
        this.shockFrame = 0;
        Hero.bounceActive = false;
        this.bounceFrame = 0;
        this.comboStage = 0;
        this.tickStamp = 0L;
        this.frameStamp = 0L;
        this.busy = false;
        this.launched = false;
        this.pickupActive = false;
        // -1 means no projectile in flight, matching the check in updateProjectile.
        Hero.projectileState = -1;
        Hero.projectileTimer = 0;
        this.projectileFrame = 0;
        this.meleeHitFrame = 0;
        this.projectileHitFrame = 0;
        Hero.comboCount = 0;
        Hero.enemyIndex = 0;
        Hero.idleCounter = 0;
        this.pickupFrame = 0;
        Hero.attacking = false;
        Hero.projectileReady = false;
        Hero.sparkActive = false;
        // Starts at -1 so the first updateSparks call yields frame 0.
        this.sparkFrame = -1;
        Hero.blinkHidden = false;
        Hero.blinkActive = false;
        this.blinkTimer = 0;
        Hero.bonus = 0;
    }

    /**
     * Facing -1 gives 0; any other value gives 1. The result picks table columns and turns on
     * mirroring in drawSprite.
     */
    static int facingIndex() {
        return (Hero.facing == -1) ? 0 : 1;
    }

    /**
     * The direction is latched only while no shock is showing, so a running shock keeps its
     * direction even if the hero turns.
     */
    public final void updateShockDirection() {
        if (!this.shockActive) {
            if (Hero.facing == -1) {
                this.shockDir = 0;
            }
            else {
                this.shockDir = 1;
            }
        }
    }
    
    /**
     * Stores the world spot so the landing, spin and shock effects stay where they started while
     * the hero moves on.
     */
    public final void saveEffectSpot() {
        this.savedX = Hero.posX;
        this.savedY = Hero.posY;
    }
    
    /**
     * The projectile frame alternates 0 and 1. The timer passes 10 on the 11th call, so the
     * projectile travels 11 × 12 = 132 px before it is removed.
     */
    public final void updateProjectile() {
        if (Hero.projectileState == 1) {
            this.projectileFrame = ++this.projectileFrame % 2;
            Hero.projectileX += Hero.projectileDir * 12;
            if (++Hero.projectileTimer > 10) {
                this.projectileFrame = 0;
                Hero.projectileState = -1;
                Hero.projectileTimer = 0;
                Hero.projectileReady = false;
            }
        }
    }
    
    public final void updateBounce() {
        if (Hero.bounceActive) {
            // Counts 1, 2, 3, and on reaching 4 the effect stops and the counter returns to 0.
            this.bounceFrame = ++this.bounceFrame % this.timingTable[0][2];
            if (this.bounceFrame == this.timingTable[0][2] - 1) {
                this.bounceFrame = 0;
                Hero.bounceActive = false;
            }
        }
    }
    
    /**
     * Loops the melee hit frames while the current enemy's meleeHit flag is set. It never clears
     * that flag itself.
     */
    public final void updateMeleeHitEffect() {
        if (GameScreen.enemies[Hero.enemyIndex].meleeHit) {
            this.meleeHitFrame = ++this.meleeHitFrame % this.timingTable[0][2];
            if (this.meleeHitFrame == this.timingTable[0][2] - 1) {
                this.meleeHitFrame = 0;
            }
        }
    }
    
    /**
     * Same loop as the melee effect, driven by the enemy's projectileHit flag.
     */
    public final void updateProjectileHitEffect() {
        if (GameScreen.enemies[Hero.enemyIndex].projectileHit) {
            this.projectileHitFrame = ++this.projectileHitFrame % this.timingTable[0][2];
            if (this.projectileHitFrame == this.timingTable[0][2] - 1) {
                this.projectileHitFrame = 0;
            }
        }
    }
    
    public final void updateSparks() {
        if (Hero.sparkActive) {
            this.sparkFrame = ++this.sparkFrame % this.timingTable[0][2];
            if (this.sparkFrame == this.timingTable[0][2] - 1) {
                this.sparkFrame = 0;
                Hero.sparkActive = false;
            }
        }
    }
    
    /**
     * Either parity flips blinkHidden, so it toggles on calls 1 to 14. That is an even count, so
     * the hero ends visible. Call 15 does nothing and call 16 ends the blink.
     */
    public final void updateBlink() {
        if (Hero.blinkActive) {
            ++this.blinkTimer;
            if (this.blinkTimer < 15) {
                if (this.blinkTimer % 2 == 0) {
                    Hero.blinkHidden = !Hero.blinkHidden;
                }
                else {
                    Hero.blinkHidden = !Hero.blinkHidden;
                }
            }
            else if (this.blinkTimer > 15) {
                Hero.blinkActive = false;
                Hero.blinkHidden = false;
                this.blinkTimer = 0;
            }
        }
    }
    
    public final void updatePickup() {
        if (this.pickupActive) {
            // Frames 1 to 9 show; on reaching 10 the effect ends. render uses the frame × 32 as
            // the sheet column.
            this.pickupFrame = ++this.pickupFrame % 11;
            if (this.pickupFrame == 10) {
                this.pickupFrame = 0;
                this.pickupActive = false;
            }
        }
    }
    
    public static void updateIdleCounter() {
        // While a melee hit effect is showing, the counter does not advance, so the combo
        // survives.
        if (GameScreen.enemies[Hero.enemyIndex].meleeHit) {
            return;
        }
        // While no melee hit is showing, the combo count is cleared on every second call.
        if (++Hero.idleCounter % 2 == 0) {
            Hero.comboCount = 0;
        }
    }
    
    /**
     * anim selects the action: 0 idle, 1 run, 2 attack, 3 jump, 4 hurt, 5 death, 6 hop, 7 crouch,
     * 8 dash. Pickups on the current screen are checked first, whatever the action.
     */
    public final void advanceAnimation(final int anim) {
        for (int i = 0; i < Stage.pickups[Hero.screen].length; ++i) {
            // Pickup entries hold x, y and an availability flag. Only entries flagged 1 can be
            // taken.
            if (Stage.pickups[Hero.screen][i][2] == 1 && Stage.canPickUp(Hero.posX, Hero.posY, Stage.pickups[Hero.screen][i][0], Stage.pickups[Hero.screen][i][1], i)) {
                this.pickupActive = true;
                // Clearing the flag stops the same pickup from being taken again on later ticks.
                Stage.pickups[Hero.screen][i][2] = 0;
                Hero.stats[0] += 10;
                // Health is capped after adding, so 58 becomes 68 and then 63.
                if (Hero.stats[0] > 63) {
                    Hero.stats[0] = 63;
                }
            }
        }
        if (anim == 0) {
            Hero.attacking = false;
            Hero.idleFrame = ++Hero.idleFrame % 5;
        }
        else if (anim == 1) {
            Hero.attacking = false;
            // On run frame 5 the current spot is saved and a shock effect starts there.
            if ((Hero.runFrame = ++Hero.runFrame % 8) == 5) {
                this.saveEffectSpot();
                this.shockActive = true;
            }
            // 2: no ground below, 1: free to move
            if (Hud.collisionState() == 2) {
                this.startJump();
            }
            if (Hud.collisionState() == 1) {
                // facing << 3 moves 8 px right for facing 1 and 8 px left for facing -1.
                Hero.posX += Hero.facing << 3;
            }
        }
        else if (anim == 2) {
            // Starting an attack clears the enemy's projectile hit flag, so its effect stops
            // showing.
            GameScreen.enemies[Hero.enemyIndex].projectileHit = false;
            Hero.attacking = true;
            // comboStage indexes frameLimits and must be 0..2. With limit 3 the attack shows
            // frames 1 and 2 and ends when it reaches 2.
            if ((Hero.attackFrame = ++Hero.attackFrame % this.frameLimits[this.comboStage]) == this.frameLimits[this.comboStage] - 1) {
                Hero.attackFrame = 0;
                Hero.actionCode = 0;
            }
        }
        else if (anim == 3) {
            // Boost drift applies only while collisionState is 2, so the hero does not drift into
            // a wall.
            if (this.boost > 0 && Hud.collisionState() == 2) {
                Hero.posX += Hero.facing * Hero.stats[6];
            }
            switch (Hero.state) {
                case 1: {
                    Hero.jumpFrame = ++Hero.jumpFrame % 12;
                    this.walkPhase = ++this.walkPhase % 4;
                    if (this.walkPhase == 3) {
                        this.effectStage = 0;
                    }
                    applyGravity();
                    // Speed goes -18, -15 … 0 over 7 ticks, raising the hero 63 px. The switch to
                    // falling needs the speed to hit 0 exactly, which the start of -21 and step of
                    // 3 provide.
                    if (Hero.stats[4] == 0) {
                        Hero.state = 2;
                        break;
                    }
                    break;
                }
                case 2: {
                    // While falling, the jump frame is held at 9 or below.
                    if ((Hero.jumpFrame = ++Hero.jumpFrame % 12) > 9) {
                        Hero.jumpFrame = 9;
                    }
                    applyGravity();
                    // Falling past this depth counts as leaving the map: action 5 with health 0.
                    if (Hero.posY > 208 + Hero.spriteTable[0][2]) {
                        Hero.actionCode = 5;
                        Hero.stats[0] = 0;
                        break;
                    }
                    // keep falling unless a solid tile is under either foot
                    if (Hud.collisionState() != 0 || (this.facingIndex() != 0 && this.facingIndex() != 1) || (Hud.tileFlags[GameResources.mapData[Hud.leftRow][Hud.leftCol]][2] == 0 && Hud.tileFlags[GameResources.mapData[Hud.rightRow][Hud.rightCol]][2] == 0)) {
                        // collisionState 1 also ends the fall even when neither foot tile is
                        // solid.
                        if (Hud.collisionState() != 1) {
                            break;
                        }
                    }
                    // Snaps the hero onto the tile row: row 5 gives 5 × 32 − 30 = 130.
                    Hero.posY = (Hud.leftRow << 5) - 30;
                    Hero.jumpFrame = 9;
                    this.saveEffectSpot();
                    // Starts the landing effect at the spot where the hero touched down.
                    this.effectStage = 2;
                    Hero.state = 3;
                    break;
                }
                case 3: {
                    // Landing begins at frame 9, so the counter reaches 10 and then 11, and the
                    // jump ends after two ticks.
                    if ((Hero.jumpFrame = ++Hero.jumpFrame % 13) >= 11) {
                        Hero.jumpFrame = 0;
                        Hero.stats[4] = -21;
                        this.boost = 0;
                        this.launched = false;
                        Hero.actionCode = 0;
                        break;
                    }
                    break;
                }
            }
        }
        else if (anim == 4) {
            // Hurt lasts until frame 3. It then zeroes the hop, crouch and dash counters too, so a
            // hit cancels any of those actions.
            if ((this.hurtFrame = ++this.hurtFrame % 4) == 3) {
                Hero.idleFrame = 0;
                Hero.runFrame = 0;
                Hero.attackFrame = 0;
                this.hurtFrame = 0;
                this.hopFrame = 0;
                this.crouchFrame = 0;
                this.dashFrame = 0;
                Hero.hopIndex = 0;
                this.crouchIndex = 0;
                this.crouchAnim = 0;
                this.dashIndex = 0;
                this.busy = false;
                Hero.stats[4] = -21;
                Hero.actionCode = 0;
            }
        }
        else if (anim == 6) {
            // The first calls raise hopFrame from 0 to 2. On the call that reaches 2, hopIndex
            // also steps, so the whole hop takes 6 ticks and hopIndex shows 1 to 4.
            if (this.hopFrame < 2) {
                this.hopFrame = ++this.hopFrame % 4;
            }
            if (this.hopFrame >= 2) {
                Hero.attacking = true;
                if ((Hero.hopIndex = ++Hero.hopIndex % 6) == 5) {
                    this.hopFrame = 0;
                    Hero.hopIndex = 0;
                    this.busy = false;
                    Hero.actionCode = 0;
                }
            }
        }
        else if (anim == 7) {
            Hero.attacking = false;
            Hero.projectileReady = false;
            // crouchFrame climbs to 4 and stays there. From 2 onward the move is an attack that
            // slides 12 px per tick.
            if (this.crouchFrame < 4) {
                ++this.crouchFrame;
            }
            if (this.crouchFrame > 0) {
                this.crouchAnim = ++this.crouchAnim % 2;
            }
            if (this.crouchFrame >= 2) {
                Hero.attacking = true;
                // crouchIndex reaches 8 on the 7th attack tick and the move ends, so render only
                // sees rows 0 to 7 of crouchTable.
                this.crouchIndex = ++this.crouchIndex % 9;
                // If the ground ends mid-slide, the hero starts falling and the crouch stops at
                // once. The return skips the end-of-move checks.
                if (Hud.collisionState() == 2) {
                    this.startJump();
                    this.busy = false;
                    this.crouchFrame = 0;
                    this.crouchIndex = 0;
                    return;
                }
                if (Hud.collisionState() == 1) {
                    Hero.posX += Hero.facing * 12;
                }
                if (this.crouchIndex == 8) {
                    this.crouchFrame = 0;
                    this.crouchIndex = 0;
                    this.busy = false;
                    Hero.actionCode = 0;
                }
            }
        }
        else if (anim == 8) {
            this.dashFrame = ++this.dashFrame % 4;
            this.dashIndex = ++this.dashIndex % 4;
            // The dash ends on its 3rd tick by launching the projectile from the hero's position
            // in the facing direction.
            if (this.dashFrame == 3) {
                this.dashFrame = 0;
                this.dashIndex = 0;
                Hero.projectileState = 1;
                Hero.projectileDir = Hero.facing;
                Hero.projectileX = Hero.posX;
                Hero.projectileY = Hero.posY;
                Hero.projectileReady = true;
                this.busy = false;
                Hero.actionCode = 0;
            }
        }
        else if (anim == 5) {
            GameScreen.battleOver = true;
        }
    }
    
    /**
     * Speed is updated before position, so the first rising tick moves −18, not −21.
     */
    private static void applyGravity() {
        Hero.stats[4] += Hero.stats[5];
        Hero.posY += Hero.stats[4];
    }
    
    /**
     * Starts directly in the falling phase with speed equal to gravity, so walking off a ledge
     * falls without a rise.
     */
    private void startJump() {
        Hero.jumpFrame = 9;
        Hero.state = 2;
        Hero.stats[4] = Hero.stats[5];
        this.launched = true;
        Hero.actionCode = 3;
    }
    
    /**
     * From idle this starts action 1. The second check then sees 1, not 3, so boost is set only
     * when a jump is already running.
     */
    public final void activateBoost() {
        if (Hero.actionCode == 0) {
            Hero.actionCode = 1;
        }
        if (Hero.actionCode == 3) {
            this.boost = 1;
        }
    }
    
    public static void checkHealth() {
        if (Hero.stats[0] <= 0) {
            Hero.comboCount = 0;
            Hero.projectileTimer = 0;
            Hero.actionCode = 5;
            Hero.attacking = false;
        }
    }
    
    /**
     * Each draw clips to one frame box and draws the whole sheet shifted, so only that frame
     * shows. World y maps to screen y as y − scrollY + 100. Anchor 20 is Graphics.TOP | LEFT.
     */
    public final void render(final Graphics graphics, final int anim) {
        // While blinkHidden is true, nothing of the hero or his effects is drawn.
        if (!Hero.blinkHidden) {
            switch (anim) {
                case 0: {
                    drawSprite(graphics, Hero.spriteTable[0][2], Hero.facingIndex(), Hero.spriteTable[0][0], Hero.spriteTable[0][1], Hero.spriteTable[0][3], Hero.idleFrame, 145, 38, 5, 0, 0);
                    break;
                }
                case 1: {
                    drawSprite(graphics, Hero.spriteTable[1][2], Hero.facingIndex(), Hero.spriteTable[1][0], Hero.spriteTable[1][1], Hero.spriteTable[0][3], Hero.runFrame, 264, 37, 8, 0, 0);
                    break;
                }
                case 2: {
                    drawSprite(graphics, Hero.spriteTable[2][2], Hero.facingIndex(), Hero.spriteTable[2][0], Hero.spriteTable[2][1], Hero.spriteTable[0][3], Hero.attackFrame, 666, 41, 9, Hero.spriteTable[2][Hero.facingIndex() + 4], Hero.spriteTable[2][3]);
                    break;
                }
                case 3: {
                    drawSprite(graphics, Hero.spriteTable[3][2], Hero.facingIndex(), Hero.spriteTable[3][0], Hero.spriteTable[3][1], Hero.spriteTable[0][3], Hero.jumpFrame, 336, 38, 12, Hero.spriteTable[3][Hero.facingIndex() + 4], Hero.spriteTable[3][3]);
                    if (this.effectStage == 1 && Hero.state == 1) {
                        // Spin effect frames step by walkPhase across the sheet, from the spot
                        // saved when the run shock started.
                        graphics.setClip(this.savedX + this.spinEffectTable[0][5] - Stage.scrollX, this.savedY + this.spinEffectTable[0][6] - Stage.scrollY + 100, this.spinEffectTable[0][0], this.spinEffectTable[0][1]);
                        graphics.drawImage(GameResources.getImage(GameResources.pageImage15), this.savedX + this.spinEffectTable[0][5] - this.walkPhase * this.spinEffectTable[0][0] - this.spinEffectTable[0][3] - Stage.scrollX, this.savedY + this.spinEffectTable[0][6] - this.spinEffectTable[0][4] - Stage.scrollY + 100, 20);
                        break;
                    }
                    break;
                }
                case 4: {
                    drawSprite(graphics, Hero.spriteTable[4][2], Hero.facingIndex(), Hero.spriteTable[4][0], Hero.spriteTable[4][1], Hero.spriteTable[0][3], this.hurtFrame, 105, 32, 3, Hero.spriteTable[4][Hero.facingIndex() + 4], Hero.spriteTable[4][3]);
                    break;
                }
                case 6: {
                    drawSprite(graphics, Hero.spriteTable[6][2], Hero.facingIndex(), Hero.spriteTable[6][0], Hero.spriteTable[6][1], Hero.spriteTable[0][3], this.hopFrame, 112, 34, 4, Hero.spriteTable[6][Hero.facingIndex() + 4], Hero.spriteTable[6][3]);
                    if (this.hopFrame >= 2) {
                        // The hop overlay is drawn only after the windup, using hopIndex to pick
                        // size and sheet offsets.
                        graphics.setClip(Hero.posX + this.hopTable[0][Hero.facingIndex() + 6] + this.hopTable[Hero.hopIndex][4] - Stage.scrollX, Hero.posY + 32 + this.hopTable[Hero.hopIndex][5] - Stage.scrollY + 100, this.hopTable[Hero.hopIndex][0], this.hopTable[Hero.hopIndex][1]);
                        graphics.drawImage(GameResources.getImage(GameResources.pageImage10), Hero.posX + this.hopTable[0][Hero.facingIndex() + 6] + this.hopTable[Hero.hopIndex][4] - this.hopTable[Hero.hopIndex][2] - Stage.scrollX, Hero.posY + 32 + this.hopTable[Hero.hopIndex][5] - this.hopTable[Hero.hopIndex][3] - Stage.scrollY + 100, 20);
                        break;
                    }
                    break;
                }
                case 7: {
                    drawSprite(graphics, Hero.spriteTable[7][2], Hero.facingIndex(), Hero.spriteTable[7][0], Hero.spriteTable[7][1], Hero.spriteTable[0][3], this.crouchFrame, 190, 34, 5, Hero.spriteTable[7][Hero.facingIndex() + 4], Hero.spriteTable[7][3]);
                    if (this.crouchFrame >= 2) {
                        graphics.setClip(Hero.posX + this.crouchTable[this.crouchIndex][Hero.facingIndex() + 4] - Stage.scrollX, Hero.posY + 20 + this.crouchTable[this.crouchIndex][6] - Stage.scrollY + 100, this.crouchTable[this.crouchIndex][0], this.crouchTable[this.crouchIndex][1]);
                        graphics.drawImage(GameResources.getImage(GameResources.pageImage11), Hero.posX + this.crouchTable[this.crouchIndex][Hero.facingIndex() + 4] - this.crouchTable[this.crouchIndex][2] - Stage.scrollX, Hero.posY - Hero.facingIndex() * 41 + 20 + this.crouchTable[this.crouchIndex][6] - this.crouchTable[this.crouchIndex][3] - Stage.scrollY + 100, 20);
                    }
                    if (this.crouchFrame > 0) {
                        // For facing 1 the offset is 11 + 7 = 18, placing the clip at posX − 18.
                        // For facing −1 it is 11, placing the clip at posX + 11. The sheet shifts
                        // 39 px per crouchAnim frame and 12 px down for facing right.
                        graphics.setClip(Hero.posX - Hero.facing * (11 + Math.abs(Hero.facing + 1) / 2 * 7) - Stage.scrollX, Hero.posY + 26 - Stage.scrollY + 100, 39, 12);
                        graphics.drawImage(GameResources.getImage(GameResources.pageImage12), Hero.posX - Hero.facing * (11 + Math.abs(Hero.facing + 1) / 2 * 7) - this.crouchAnim * 39 - Stage.scrollX, Hero.posY + 26 - Hero.facingIndex() * 12 - Stage.scrollY + 100, 20);
                        break;
                    }
                    break;
                }
                case 8: {
                    drawSprite(graphics, Hero.spriteTable[8][2], Hero.facingIndex(), Hero.spriteTable[8][0], Hero.spriteTable[8][1], Hero.spriteTable[0][3], this.dashFrame, 108, 32, 3, Hero.spriteTable[8][Hero.facingIndex() + 4], Hero.spriteTable[8][3]);
                    // Facing −1 adds 17 more, so the clip is at posX − 34; facing right puts it at
                    // posX − 17. Each dash frame is 79 × 23, and facing right reads the row 23 px
                    // lower.
                    graphics.setClip(Hero.posX - 17 - Math.abs(Hero.facing - 1) / 2 * 17 - Stage.scrollX, Hero.posY + 18 - Stage.scrollY + 100, 79, 23);
                    graphics.drawImage(GameResources.getImage(GameResources.pageImage13), Hero.posX - 17 - Math.abs(Hero.facing - 1) / 2 * 17 - this.dashIndex * 79 - Stage.scrollX, Hero.posY + 18 - Hero.facingIndex() * 23 - Stage.scrollY + 100, 20);
                    break;
                }
            }
            // This effect advances inside render, so its pace follows draw calls rather than
            // advanceAnimation. It draws frames 0 to 5, then ends.
            if (this.effectStage == 2) {
                graphics.setClip(this.savedX + this.jumpEffectTable[0][5] - Stage.scrollX, this.savedY + this.jumpEffectTable[0][6] - Stage.scrollY + 100, this.jumpEffectTable[0][0], this.jumpEffectTable[0][1]);
                graphics.drawImage(GameResources.getImage(GameResources.pageImage15), this.savedX + this.jumpEffectTable[0][5] - this.jumpEffectFrame * this.jumpEffectTable[0][0] - this.jumpEffectTable[0][3] - Stage.scrollX, this.savedY + this.jumpEffectTable[0][6] - this.jumpEffectTable[0][4] - Stage.scrollY + 100, 20);
                this.jumpEffectFrame = ++this.jumpEffectFrame % 7;
                if (this.jumpEffectFrame == 6) {
                    this.jumpEffectFrame = 0;
                    this.effectStage = 0;
                }
            }
            if (this.shockActive && !Hero.reachedEnd) {
                // With shockDir 1 the x is 22 − 8 × frame; with shockDir 0 it is 8 × frame − 5. At
                // frame 2 these give 6 and 11, so the effect slides 8 px per frame in opposite
                // directions.
                final int shockX = this.shockDir * this.shockTable[0][5] - (this.shockDir * this.shockFrame << 3) - Math.abs(this.shockDir - 1) * (this.shockTable[0][5] - 17 - (this.shockFrame << 3));
                graphics.setClip(this.savedX + shockX - Stage.scrollX, this.savedY + this.shockTable[0][6] - Stage.scrollY + 100, this.shockTable[0][0], this.shockTable[0][1]);
                graphics.drawImage(GameResources.getImage(GameResources.pageImage15), this.savedX + shockX - this.shockFrame * this.shockTable[0][0] - this.shockTable[0][3] - Stage.scrollX, this.savedY + this.shockTable[0][6] - this.shockTable[0][4] - this.shockDir * this.shockTable[0][1] - Stage.scrollY + 100, 20);
                this.shockFrame = ++this.shockFrame % 6;
                if (this.shockFrame == 5) {
                    this.shockActive = false;
                    this.shockFrame = 0;
                }
            }
            // Drawn only when some of its 53 px width lies inside the 176 px visible span.
            if (Hero.projectileState == 1 && Hero.projectileX - Stage.scrollX < 176 && Hero.projectileX - Stage.scrollX + 53 > 0) {
                graphics.setClip(Hero.projectileX - Math.abs(Hero.projectileDir - 1) / 2 * 25 - Stage.scrollX, Hero.projectileY + 18 - Stage.scrollY + 100, 53, 11);
                graphics.drawImage(GameResources.getImage(GameResources.pageImage14), Hero.projectileX - Math.abs(Hero.projectileDir - 1) / 2 * 25 - this.projectileFrame * 53 - Stage.scrollX, Hero.projectileY + 18 - Stage.scrollY + 100, 20);
            }
            // Midpoint between the hero (plus 39) and the current enemy's x, used as the bounce
            // effect position.
            final int bounceX = Math.abs(Hero.posX + 39 + GameScreen.enemies[Hero.enemyIndex].x) / 2;
            if (Hero.bounceActive) {
                drawHitEffect(graphics, bounceX, this.bounceFrame);
            }
            // Facing right adds 68 to the hero's side before taking the midpoint with the enemy.
            final int meleeHitX = Math.abs(Hero.posX + Math.abs(Hero.facing + 1) / 2 * 68 + GameScreen.enemies[Hero.enemyIndex].x) / 2;
            if (GameScreen.enemies[Hero.enemyIndex].meleeHit && !GameScreen.enemies[Hero.enemyIndex].dead) {
                drawHitEffect(graphics, meleeHitX, this.meleeHitFrame);
            }
            final int projectileHitX = Math.abs(Hero.projectileX + Math.abs(Hero.facing + 1) / 2 * 68 + GameScreen.enemies[Hero.enemyIndex].x) / 2;
            if (GameScreen.enemies[Hero.enemyIndex].projectileHit && !GameScreen.enemies[Hero.enemyIndex].dead) {
                drawHitEffect(graphics, projectileHitX, this.projectileHitFrame);
            }
            if (Hero.sparkActive) {
                drawHitEffect(graphics, Hero.posX, this.sparkFrame);
            }
            if (this.pickupActive) {
                // The pickup sheet has 32 × 45 frames, selected by pickupFrame × 32. It is shifted
                // 3 px right when facing right.
                graphics.setClip(Hero.posX + Math.abs(Hero.facing + 1) / 2 * 3 - Stage.scrollX, Hero.posY - Stage.scrollY + 100, 32, 45);
                graphics.drawImage(GameResources.getImage(GameResources.pageImage19), Hero.posX + Math.abs(Hero.facing + 1) / 2 * 3 - (this.pickupFrame << 5) - Stage.scrollX, Hero.posY - Stage.scrollY + 100, 20);
            }
        }
    }
    
    // facing right draws the sheet mirrored, so frames are counted from its far end
    private static void drawSprite(final Graphics graphics, final int image, final int flipped, final int width, final int height, final int flipOffset, final int frame, final int sheetWidth, final int sheetHeight, final int frameCount, final int offsetX, final int offsetY) {
        // The clip box is placed at the frame's screen spot. Facing right adds flipOffset, and
        // offsetX shifts both directions.
        graphics.setClip(Hero.posX + flipped * flipOffset + offsetX - Stage.scrollX, Hero.posY + offsetY - Stage.scrollY + 100, width, height);
        if (flipped == 1) {
            // Mirrored frames count from the sheet's far end, so with 5 frames, frame 1 is drawn
            // from column 3.
            graphics.drawRegion(GameResources.getImage(image), 0, 0, sheetWidth, sheetHeight, Sprite.TRANS_MIRROR, Hero.posX + flipped * flipOffset + offsetX - (frameCount - 1 - frame % frameCount) * width - Stage.scrollX, Hero.posY + offsetY - Stage.scrollY + 100, 20);
        }
        else {
            // Unmirrored frames are laid out left to right, so run frame 3 with width 33 shifts
            // the sheet 99 px left.
            graphics.drawImage(GameResources.getImage(image), Hero.posX + flipped * flipOffset - frame * width + offsetX - Stage.scrollX, Hero.posY + offsetY - Stage.scrollY + 100, 20);
        }
    }
    
    /**
     * Hit effects use 32 × 38 frames from the sheet at 48 px in. Facing right reads the row 38 px
     * lower.
     */
    private static void drawHitEffect(final Graphics graphics, final int x, final int frame) {
        graphics.setClip(x - Stage.scrollX, Hero.posY - 5 - Stage.scrollY + 100, 32, 38);
        graphics.drawImage(GameResources.getImage(GameResources.pageImage15), x - 48 - (frame << 5) - Stage.scrollX, Hero.posY - 5 - Hero.facingIndex() * 38 - Stage.scrollY + 100, 20);
    }
    
    public final void clampPosition() {
        // When blocked, the hero is pushed back against the tile edge. Facing right with rightCol
        // 4 gives x = 4 × 32 − 20 = 108.
        if (Hud.collisionState() == 0) {
            if (Hero.facing == 1) {
                Hero.posX = (Hud.rightCol << 5) - 20;
            }
            else {
                Hero.posX = (Hud.leftCol << 5) + 22;
            }
        }
        // On screen 2 with the camera locked, x is kept in a 230 px window ending 25 px before the
        // map's right end. For a 40-tile map that window is 1025 to 1255.
        if (Hero.screen == 2 && Stage.cameraLocked) {
            if (Hero.posX >= (GameResources.mapWidth << 5) - 25) {
                Hero.posX = (GameResources.mapWidth << 5) - 25;
            }
            if (Hero.posX <= (GameResources.mapWidth << 5) - 25 - 230) {
                Hero.posX = (GameResources.mapWidth << 5) - 25 - 230;
            }
        }
        if (Hero.posX < 0) {
            Hero.posX = 0;
        }
        if (Hero.posX >= (GameResources.mapWidth << 5) - 25) {
            // Keeps the index in 0 to 3 before the transition chain is applied.
            Hero.screen %= 4;
            if (Hero.posX <= 0 && Hero.screen == 0) {
                Hero.posX = 0;
            }
            else if (Hero.posX >= (GameResources.mapWidth << 5) - 25 && Hero.screen != 2 && !Hero.reachedEnd) {
                if (Hero.screen == 0) {
                    Hero.screen = 1;
                }
                else if (Hero.screen == 1) {
                    Hero.screen = 3;
                }
                else if (Hero.screen == 3) {
                    Hero.screen = 2;
                }
                // reachedEnd blocks further transitions, so one edge contact moves the hero only
                // one screen.
                Hero.pauseLatch = false;
                Hero.reachedEnd = true;
            }
            // Whenever the hero is at the right edge and reachedEnd is set, the game switches to
            // scene 102.
            if (Hero.reachedEnd) {
                this.game.scene = 102;
            }
        }
    }
    
    public final void loadLevel(int level) {
        // The resource path is built from the number, so level 2 loads "/data2.res".
        GameResources.loadMap("/data" + level + ".res");
        // Clearing between map load and GameScreen.loadLevel restarts position and counters for
        // the new map. Health, screen and slots carry over.
        this.clearState();
        GameScreen.loadLevel();
    }
    
    static {
        Hero.pauseLatch = false;
        // Built in the static initializer because each row stores a GameResources image id. The
        // rows follow anim values 0 to 8.
        Hero.spriteTable = new int[][] { { 29, 38, GameResources.pageImage2, 4 }, { 33, 37, GameResources.pageImage3, 1, 0, -4 }, { 74, 41, GameResources.pageImage4, -3, -35, -10 }, { 28, 38, GameResources.pageImage5, 0, 0, 1 }, { 35, 32, GameResources.pageImage6, 6, 10, -16 }, { 38, 37, GameResources.pageImage24, 4, -1, -8 }, { 28, 34, GameResources.pageImage7, 4, 1, 0, 10 }, { 38, 34, GameResources.pageImage8, 4, -10, 1, 10 }, { 36, 32, GameResources.pageImage9, 6, 1, -8, 5 } };
    }
}
