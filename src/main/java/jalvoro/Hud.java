package jalvoro;

import javax.microedition.lcdui.Graphics;

/**
 * The world's tile map: draws the cells of GameResources.mapData in the play area and tells the
 * hero where he may walk, stand and fall. Cells are 32 px square.
 */
final class Hud {
    static int hudY = 100;
    static int hudWidth = 240;
    static int hudHeight = 220;

    /**
     * One row per tile id: [0] and [1] the tile's column and row in its world's band of the tile
     * sheet, [2] 1 for solid ground to stand on, [3] 1 for a cell a body may move through.
     */
    static int[][] tileFlags = { {0, 0, 0, 1}, {0, 0, 1, 0}, {1, 0, 1, 0} };

    /**
     * The columns just outside the hero's left and right sides, and the row under his feet.
     */
    static int leftCol;
    static int rightCol;
    static int leftRow;
    static int rightRow;

    private static int stage;

    static void setStage(int screen) {
        stage = screen;
    }

    public static void drawPanel(int x, int y, int w, int h, Graphics g) {
        for (int row = 0; row < GameResources.mapHeight; row++) {
            for (int col = 0; col < GameResources.mapWidth; col++) {
                int tile = GameResources.mapData[row][col];
                int cellX = x + (col << 5) - Stage.scrollX;
                int cellY = y + (row << 5) - Stage.scrollY;
                if (tile != 0 && cellX + 32 > x && cellX < x + w && cellY + 32 > y && cellY < y + h) {
                    g.setClip(x, y, w, h);
                    g.clipRect(cellX, cellY, 32, 32);
                    g.drawImage(GameResources.getImage(GameResources.pageImage0), cellX - (tileFlags[tile][0] << 5),
                            cellY - (stage + tileFlags[tile][1] << 5), 20);
                }
            }
        }
    }

    public static void update() {
        // Standing on row r the hero has posY = r * 32 - 30, so his feet are at posY + 30.
        leftCol = Hero.posX + 9 >> 5;
        rightCol = Hero.posX + 20 >> 5;
        leftRow = Hero.posY + 30 >> 5;
        rightRow = leftRow;
    }

    // 0: the cell ahead at body height is a wall, 2: no solid ground under either foot, 1: free
    public static int collisionState() {
        int ahead = Hero.facing == 1 ? rightCol : leftCol;
        if (tileFlags[cellAt(Hero.posY + 15 >> 5, ahead)][3] != 1) {
            return 0;
        }
        if (tileFlags[cellAt(leftRow, leftCol)][2] != 1 && tileFlags[cellAt(rightRow, rightCol)][2] != 1) {
            return 2;
        }
        return 1;
    }

    // a cell above, below or beside the map is empty
    private static int cellAt(int row, int col) {
        if (row < 0 || row >= GameResources.mapHeight || col < 0 || col >= GameResources.mapWidth) {
            return 0;
        }
        return GameResources.mapData[row][col];
    }
}
