package jalvoro;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * One enemy of the world: it walks its ground, turns at edges and walls, attacks a hero in reach,
 * takes the hero's hits and dies.
 */
final class Enemy {
    /**
     * One table per kind, its row 0: frame width and height, image, walk frame count (the walk
     * runs from frame 0), first attack frame, attack frame count, striking frame, hurt frame,
     * first death frame, death frame count, death length in ticks, damage, most |speed|, hit
     * points. The sheet holds the frames in a row, the death frames last.
     */
    static int[][][] frames = { { {65, 30, GameResources.pageImage16, 4, 4, 3, 5, 7, 8, 2, 12, 2, 2, 30} } };

    private static Collider collider = new Collider();

    int x;
    int y;
    int direction = 1;
    int speed;
    int frame;
    int animFrame;
    int deathTimer;
    int[][] hitPoints;
    boolean aggressive;
    boolean defeated;
    boolean dead;
    boolean meleeHit;
    boolean projectileHit;

    Enemy(int x, int y, int kind) {
        this.x = x;
        this.y = y;
        this.frame = kind;
        this.speed = direction * frames[kind][0][12];
        this.hitPoints = new int[][] { { frames[kind][0][13] } };
    }

    int state() {
        return direction == -1 ? 0 : 1;
    }

    void update(int index) {
        if (dead) {
            return;
        }
        collider.tryStandardShot(index);
        collider.tryHeavyShot(index);
        collider.tryProjectileShot(index);
        collider.tryHopShot(index);
        int[] kind = frames[frame][0];
        int bodyRow = inside(y + 15 >> 5, GameResources.mapHeight);
        int footRow = inside(y + 30 >> 5, GameResources.mapHeight);
        int leftCol = inside(x + 10 >> 5, GameResources.mapWidth);
        int rightCol = inside(x + 55 >> 5, GameResources.mapWidth);
        switch (collider.classifyMove(bodyRow, leftCol, bodyRow, rightCol, footRow, leftCol, footRow, rightCol, index)) {
            case 4:
                animFrame = kind[8] + deathTimer % kind[9];
                if (++deathTimer >= kind[10]) {
                    dead = true;
                    Hero.bonus++;
                    Hero.stats[3]++;
                }
                break;
            case 3:
                animFrame = kind[7];
                break;
            case 2:
                animFrame = aggressive ? animFrame + 1 : kind[4];
                aggressive = animFrame < kind[4] + kind[5] - 1;
                if (animFrame == kind[6] && collider.isInRange(Hero.posX, x, frame, direction)
                        && Math.abs(Hero.posY - y) <= 12 && !Hero.blinkActive
                        && Hero.actionCode != 3 && Hero.actionCode != 5) {
                    Hero.enemyIndex = index;
                    Hero.actionCode = 4;
                    Hero.bounceActive = true;
                    Hero.blinkActive = true;
                    Hero.stats[0] -= kind[11];
                    Hero.checkHealth();
                }
                break;
            case 1:
                x += speed;
                animFrame = (animFrame + 1) % kind[3];
                collider.maybeTurn(index, Hero.posX, x, Hero.posY, y);
                break;
            case 0:
                // the step back leaves the cell or the bound that stopped it
                x -= speed;
                direction = -direction;
                speed = -speed;
                break;
        }
    }

    // facing right draws the sheet mirrored, as Hero.drawSprite does
    void draw(Graphics g, int frame) {
        if (dead) {
            return;
        }
        int[] kind = frames[this.frame][0];
        int count = kind[8] + kind[9];
        int drawX = x - Stage.scrollX;
        int drawY = y - Stage.scrollY + 100;
        g.setClip(drawX, drawY, kind[0], kind[1]);
        if (direction == 1) {
            g.drawRegion(GameResources.getImage(kind[2]), 0, 0, count * kind[0], kind[1], Sprite.TRANS_MIRROR,
                    drawX - (count - 1 - frame) * kind[0], drawY, 20);
        } else {
            g.drawImage(GameResources.getImage(kind[2]), drawX - frame * kind[0], drawY, 20);
        }
    }

    private static int inside(int cell, int size) {
        return Math.max(0, Math.min(size - 1, cell));
    }
}
