/*
 * Draws a scrolling tile world in two layers, plus the scene props laid over it. A background grid
 * of packed shorts (mapData) is painted cell by cell into two view-sized off-screen images.
 * drawView scrolls by copying one image into the other and painting only the newly exposed strip.
 * A byte grid (tileMap) names overlay sprites: most are baked into those images, and mirrored ones
 * are drawn on every frame. loadLevel and loadArea fill the shared static state (map size,
 * tileMap, spriteGrid, sheets, needsRedraw) from resource files and patch cells by EventManager
 * states, while moveCamera sets the GameCanvas camera that drawView reads. A TileMap must be
 * constructed and a level loaded before drawing, since the constructor sets eventManager and the
 * loaders set the grids.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

    // flip and rotation modes
    public int modeFlipX = 1;
    public int modeFlipY = 2;
    public int mode90 = 3;
    public int mode180 = 4;
    public int mode270 = 5;
    // hide the panel
    public static boolean panelHidden = false;
    /**
     * Source image for drawPickups and drawMarker, which pick the row at y 0, 16 or 32 by
     * pickupVariant.
     */
    static Image pickupSheet = null;
    /**
     * Drawn by drawForeground in phase 2, stage 1, while event 23 is not in state 3.
     */
    public static Image bonusImage = null;
    private static EventManager eventManager;
    private static Image tileSheet;
    private static Image overlaySheet;
    /**
     * Holds recent camera targets, which moveCamera shifts down and averages. With a single entry,
     * as here, the shift loop runs zero times and the average equals the newest target, so the
     * camera lands on the clamped target itself.
     */
    private static int[][] cameraHistory = new int[1][2];
    /**
     * A 16 by 16 scratch image. Each transformed cell is first copied here and then drawn with a
     * DirectGraphics flip or rotation, so the transform acts on one tile rather than the whole
     * sheet. The image is static and shared, so transformed draws must not interleave.
     */
    private static Image tileBuffer;
    private static Graphics tileBufferGraphics;
    /**
     * Replaced on every transformed cell draw with the DirectGraphics wrapper of the target
     * Graphics.
     */
    public static DirectGraphics directGraphics = null;
    // double-buffer tile rendering
    private Image[] frameBuffers = new Image[2];
    private int frameIndex = 0;
    private Graphics[] frameGraphics = new Graphics[2];
    // set when map data changes
    public static boolean needsRedraw = true;
    /**
     * Frame buffer size: the screen rounded down to whole tiles, plus one spare column and two
     * spare rows, so a view that starts mid-tile is still covered. For a 176 by 208 screen this
     * gives (11 + 1) * 16 = 192 wide and (13 + 2) * 16 = 240 high. Both values are computed once,
     * when the class is initialised, from the screen size at that moment.
     */
    static int viewWidth = (GameCanvas.screenWidth / 16 + 1) * 16;
    static int viewHeight = (GameCanvas.screenHeight / 16 + 2) * 16;
    // current map dimensions
    private static int mapHeight;
    private static int mapWidth;
    /**
     * Visible tile range set by each drawView call, with start inclusive and end exclusive;
     * drawTiles reads it.
     */
    static int endCol;
    static int endRow;
    static int startCol;
    static int startRow;
    /**
     * Tile origin of the frame buffers' contents and the end row they cover. The value -100 marks
     * them unset, and the first drawView call replaces it with the current range.
     */
    private int lastCol = -100;
    private int lastRow = -100;
    private int lastEndRow = -100;
    // map tile data
    public int rowCount;
    public int colCount;
    /**
     * Packed cells from loadMap, rowCount by colCount, indexed [row][col]. The high byte is the
     * sheet tile number plus one, and bits 4 to 7 of the low byte are the transform mode.
     */
    public short[][] mapData;
    /**
     * Set by loadLevel to the table below that matches the zone being loaded.
     */
    public static byte[] blockingTiles = null;
    private static byte[] levelOneTiles = new byte[]{5, -13, 14, 16, -17, 19, 10, 20, 21, 22, 6};
    private static byte[] levelTwoTiles = new byte[]{25, 10, 9, 67, 61, 13, 19, 18, 26, 23, 71, 14, 12, 3, 4, 51};
    private static byte[] forestTiles = new byte[]{3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 72, 77};
    private static byte[] hypogeumTiles = new byte[]{3, 4, 52};
    // sprite rectangles of the current level
    private static short[][] spriteGrid = null;
    // { x, y, width, height, pivotX, pivotY }
    private static short[][] spriteTable = new short[][]{{60, 0, 16, 32, 0, -16}, {60, 32, 16, 31, 0, 0}, {0, 0, 28, 48, 2, -16}, {28, 0, 32, 46, 0, -16}, {0, 48, 14, 45, 2, -16}, {14, 48, 16, 41, 0, -16}, {30, 46, 16, 26, 0, -10}, {46, 46, 14, 20, 0, -5}, {46, 66, 15, 27, 0, 6}, {61, 63, 14, 30, 1, -5}, {48, 109, 13, 16, 2, -2}, {0, 99, 48, 32, -16, -16}, {48, 93, 24, 16, 2, 0}, {32, 151, 32, 16, 0, -4}, {77, 121, 16, 32, 0, -8}, {16, 131, 16, 23, 0, 0}, {0, 131, 16, 24, 0, 5}, {76, 63, 17, 9, 0, -1}, {75, 72, 18, 22, -1, -8}, {75, 94, 18, 18, -1, -2}};
    /**
     * Only cellTypes[2][1], whose value is 2, is read; loadArea writes it into tileMap cells.
     */
    private byte[][] cellTypes = new byte[][]{new byte[0], new byte[0], {2, 2, 2}};
    // ground-level overlay grid (per row / column)
    public static byte[][] tileMap;
    /**
     * Rows of {worldX, worldY, objectSprites index}. objectSprites rows are {srcX, srcY, width,
     * height} on the overlay sheet. drawObjects draws every row, and drawActor redraws chosen rows
     * over the actor.
     */
    private static short[][] objectTable;
    private static short[][] objectSprites;
    /**
     * Selects the pickup sheet row: 0 gives y 0, 1 gives y 16, and any other value gives y 32.
     */
    static int pickupVariant;
    static int pendingState;
    /**
     * Frame toggles for the same spot: coinStep drives drawForeground and bobStep drives
     * drawActor. Each flips between 0 and 1 per call, so the two pictures alternate.
     */
    private static int coinStep;
    private static int bobStep;

    static {
        // unused sprite entry
        (new short[1][])[0] = new short[]{24, 0, 48, 9, -16, 8};
        // For example, the first row {125, 67, 8} draws objectSprites[8] = {51, 135, 18, 16}, an
        // 18 by 16 rectangle, at world position (125, 67).
        objectTable = new short[][]{{125, 67, 8}, {53, 114, 1}, {53, 123, 2}, {56, 134, 10}, {63, 111, 5}, {68, 128, 7}, {21, 213, 8}, {67, 256, 7}, {180, 207, 6}, {275, 115, 0}, {388, 80, 7}, {377, 89, 3}, {382, 101, 4}, {498, 79, 6}};
        objectSprites = new short[][]{{14, 89, 24, 10}, {61, 109, 0, 0}, {61, 116, 0, 0}, {70, 112, 0, 0}, {82, 112, 0, 0}, {51, 125, 0, 0}, {39, 131, 12, 19}, {32, 131, 0, 0}, {51, 135, 18, 16}, {66, 123, 10, 12}, {69, 136, 0, 0}, {69, 144, 7, 6}};
        // Explicitly zeroed, matching the defaults these fields already have.
        TileMap.pickupVariant = 0;
        TileMap.pendingState = 0;
        coinStep = 0;
        TileMap.bobStep = 0;
    }

    // create double-buffer and tile buffer
    public TileMap() {
        // Both frame buffers are mutable images of the view size. Their Graphics are kept in
        // frameGraphics, so drawCell and drawTileSprite can paint into either buffer without
        // fetching a context each time.
        for (int i = 0; i < this.frameBuffers.length; ++i) {
            this.frameBuffers[i] = Image.createImage(viewWidth, viewHeight);
        }
        for (int i = 0; i < this.frameGraphics.length; ++i) {
            this.frameGraphics[i] = this.frameBuffers[i].getGraphics();
        }
        // The scratch tile and its Graphics are static, so a second TileMap replaces them.
        // eventManager is static too and must be set here before any draw method that queries
        // event states runs.
        TileMap.tileBuffer = Image.createImage(16, 16);
        TileMap.tileBufferGraphics = TileMap.tileBuffer.getGraphics();
        eventManager = EventManager.getInstance();
    }

    // reset camera to origin
    public final void resetView() {
        // The frame buffers keep their picture. The next drawView call sees the new start tile and
        // scrolls to it, unless needsRedraw forces a full repaint.
        TileMap.panelHidden = false;
        GameCanvas.cameraX = 0;
        GameCanvas.cameraY = 0;
    }

    // render world view
    public final void render(Graphics g) {
        // Draws the background and overlay layers first, then, in phase 1 only, the fixed objects
        // on top; the other phases add nothing here.
        this.drawView(g);
        switch (GameCanvas.getPhase()) {
            case 1: {
                drawObjects(g);
                break;
            }
            case 2: ;
            case 3: ;
            case 4: ;
            case 5: ;
            default:
                break;
        }
    }

    private void loadTileImages(byte level) {
        // Levels 3 and 4 share one sheet pair; any level outside 1 to 5 leaves both sheets as they
        // were.
        switch (level) {
            case 1: {
                TileMap.tileSheet = ResourceLoader.pkgImages[0];
                TileMap.overlaySheet = ResourceLoader.pkgImages[1];
                break;
            }
            case 2: {
                TileMap.tileSheet = ResourceLoader.pkgImages[6];
                TileMap.overlaySheet = ResourceLoader.pkgImages[7];
                break;
            }
            case 3: ;
            case 4: {
                TileMap.tileSheet = ResourceLoader.pkgImages[11];
                TileMap.overlaySheet = ResourceLoader.pkgImages[15];
                break;
            }
            case 5: {
                TileMap.tileSheet = ResourceLoader.pkgImages[18];
                TileMap.overlaySheet = ResourceLoader.pkgImages[19];
                break;
            }
            default:
                break;
        }
    }

    public final boolean loadMap(String path) {
        try {
            // The resource is looked up through String's class, so the leading slash resolves from
            // the root of the application's resources. The header is the row count, the column
            // count and one further int that is read and ignored. It is followed by rows * columns
            // shorts in row-major order.
            InputStream in = "".getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(in);
            this.rowCount = dis.readInt();
            this.colCount = dis.readInt();
            dis.readInt();
            // The array takes the file's size, but drawing is bounded by mapWidth and mapHeight,
            // so those must fit inside it.
            this.mapData = new short[this.rowCount][this.colCount];
            for (int row = 0; row < this.rowCount; ++row) {
                for (int col = 0; col < this.colCount; ++col) {
                    this.mapData[row][col] = dis.readShort();
                }
            }
            dis.close();
        } catch (Exception e) {
            new StringBuffer().append("error in load map").append(e).toString();
        }
        return true;
    }

    // set map dimensions for level
    private void setMapSize(byte level) {
        // Sets the size for levels 1 to 3 only. loadArea sets sizes directly for phases 3 to 5,
        // and any other level leaves the previous size.
        switch (level) {
            case 1: {
                TileMap.mapHeight = 22;
                TileMap.mapWidth = 33;
                break;
            }
            case 2: {
                TileMap.mapHeight = 20;
                TileMap.mapWidth = 11;
                break;
            }
            case 3: {
                TileMap.mapHeight = 35;
                TileMap.mapWidth = 21;
                break;
            }
            default:
                break;
        }
    }

    // draw world with scrolling double-buffer
    public final void drawView(Graphics g) {
        // Holds how many tiles the view moved, first in columns and then, reused, in rows.
        int shift = 0;
        // The visible range in tiles, with the end exclusive. With cameraX 40 and a 176-wide
        // screen, startCol is 2 and endCol is 216 / 16 + 1 = 14: twelve columns, or 192 pixels,
        // exactly viewWidth. Rows get two spare tiles to match viewHeight. Both ends are clamped
        // to the map size.
        TileMap.startCol = GameCanvas.cameraX / 16;
        TileMap.startRow = GameCanvas.cameraY / 16;
        TileMap.endCol = (GameCanvas.cameraX + GameCanvas.screenWidth) / 16 + 1;
        if (TileMap.endCol > TileMap.mapWidth) {
            TileMap.endCol = TileMap.mapWidth;
        }
        TileMap.endRow = (GameCanvas.cameraY + GameCanvas.screenHeight) / 16 + 2;
        if (TileMap.endRow > TileMap.mapHeight) {
            TileMap.endRow = TileMap.mapHeight;
        }
        // On the first call the buffers have no origin yet, so the current range is taken as their
        // origin.
        if (this.lastEndRow == -100) {
            this.lastEndRow = TileMap.endRow;
        }
        if (this.lastCol == -100) {
            this.lastCol = TileMap.startCol;
        }
        if (this.lastRow == -100) {
            this.lastRow = TileMap.startRow;
        }
        // A full repaint. Both buffers get every visible cell and overlay sprite, and the tracked
        // origin moves to the current range so that the scroll code below starts from it next
        // frame.
        if (TileMap.needsRedraw) {
            // Only the buffer at frameIndex is filled with black here. The cells painted next
            // cover the visible range in both buffers.
            Graphics buf = this.frameBuffers[this.frameIndex].getGraphics();
            buf.setColor(0);
            buf.fillRect(0, 0, GameCanvas.screenWidth + 16, GameCanvas.screenHeight + 16);
            this.lastEndRow = TileMap.endRow;
            this.lastCol = TileMap.startCol;
            this.lastRow = TileMap.startRow;
            TileMap.needsRedraw = false;
            for (int col = TileMap.startCol; col < TileMap.endCol; ++col) {
                for (int row = TileMap.startRow; row < TileMap.endRow; ++row) {
                    // Negative cells are painted as 0. Cell 0 decodes to mode 0 and tile index -1,
                    // so the sheet is drawn entirely outside the 16-pixel clip and nothing
                    // appears; the buffer keeps whatever that spot already held.
                    short cell = 0;
                    if (this.mapData[row][col] >= 0) {
                        cell = this.mapData[row][col];
                    }
                    // Buffer coordinates are tile offsets from startCol and startRow. The buffer's
                    // top-left pixel is therefore the top-left of tile (startCol, startRow), not
                    // the camera position.
                    this.drawCell(this.frameGraphics[0], (col - TileMap.startCol) * 16, (row - TileMap.startRow) * 16, 16, 16, cell);
                    this.drawCell(this.frameGraphics[1], (col - TileMap.startCol) * 16, (row - TileMap.startRow) * 16, 16, 16, cell);
                }
            }
            // Overlay sprites are scanned two tiles beyond the visible range. Their pivots and
            // sizes, up to 48 pixels wide, let a sprite anchored outside the view reach into it.
            // The bounds test skips cells off the map.
            for (int col = TileMap.startCol - 2; col < TileMap.endCol + 2; ++col) {
                for (int row = TileMap.startRow - 2; row < TileMap.endRow + 2; ++row) {
                    if (col >= 0 && row >= 0 && col <= TileMap.mapWidth - 1 && row <= TileMap.mapHeight - 1) {
                        // The arguments are tile offsets into the buffer, row first and then
                        // column.
                        drawTileSprite(this.frameGraphics[0], TileMap.tileMap[row][col], row - TileMap.startRow, col - TileMap.startCol);
                        drawTileSprite(this.frameGraphics[1], TileMap.tileMap[row][col], row - TileMap.startRow, col - TileMap.startCol);
                    }
                }
            }
        } else {
            // Horizontal scroll. The old picture is copied shifted and only the exposed columns
            // are repainted. Rows still use lastRow and lastEndRow because the buffer's vertical
            // origin has not moved yet; the row pass below deals with that.
            if (TileMap.startCol != this.lastCol) {
                shift = Math.abs(TileMap.startCol - this.lastCol);
                // The other buffer becomes the target, and 1 - frameIndex then names the previous
                // frame to copy from.
                this.frameIndex = ((this.frameIndex == 0) ? 1 : 0);
                if (TileMap.startCol > this.lastCol) {
                    // Moving right shifts the old picture left by shift tiles, and only the last
                    // shift columns are painted fresh.
                    this.frameGraphics[this.frameIndex].drawImage(this.frameBuffers[1 - this.frameIndex], -16 * shift, 0, 20);
                    // For example, startCol 5 after lastCol 3 gives a shift of 2. The copy is
                    // drawn at -32, and columns endCol - 2 and endCol - 1 are repainted at their
                    // new offsets.
                    for (int col = TileMap.endCol - shift; col < TileMap.endCol; ++col) {
                        // Cells are placed relative to lastRow, which is still the vertical origin
                        // of the copied picture.
                        for (int row = this.lastRow; row < this.lastEndRow; ++row) {
                            short cell = 0;
                            if (this.mapData[row][col] >= 0) {
                                cell = this.mapData[row][col];
                            }
                            this.drawCell(this.frameGraphics[this.frameIndex], (col - TileMap.startCol) * 16, (row - this.lastRow) * 16, 16, 16, cell);
                        }
                    }
                    // The sprite strip reaches two tiles further out on each side of the new
                    // columns. Sprites that overlap the seam from neighbouring cells are therefore
                    // painted again on top of the fresh cells.
                    for (int col = TileMap.endCol - shift - 2; col < TileMap.endCol + 2; ++col) {
                        for (int row = this.lastRow - 2; row < this.lastEndRow + 2; ++row) {
                            if (col >= 0 && row >= 0 && col <= TileMap.mapWidth - 1 && row <= TileMap.mapHeight - 1) {
                                drawTileSprite(this.frameGraphics[this.frameIndex], TileMap.tileMap[row][col], row - this.lastRow, col - TileMap.startCol);
                            }
                        }
                    }
                } else if (TileMap.startCol < this.lastCol) {
                    // Moving left shifts the old picture right, and the first shift columns are
                    // painted fresh.
                    this.frameGraphics[this.frameIndex].drawImage(this.frameBuffers[1 - this.frameIndex], 16 * shift, 0, 20);
                    // For a move to the left, columns startCol to startCol + shift - 1 are the
                    // exposed ones, at buffer x 0 up to 16 * shift.
                    for (int col = TileMap.startCol; col < TileMap.startCol + shift; ++col) {
                        for (int row = this.lastRow; row < this.lastEndRow; ++row) {
                            short cell = 0;
                            if (this.mapData[row][col] >= 0) {
                                cell = this.mapData[row][col];
                            }
                            this.drawCell(this.frameGraphics[this.frameIndex], (col - TileMap.startCol) * 16, (row - this.lastRow) * 16, 16, 16, cell);
                        }
                    }
                    for (int col = TileMap.startCol - 2; col < TileMap.startCol + shift + 2; ++col) {
                        for (int row = this.lastRow - 2; row < this.lastEndRow + 2; ++row) {
                            if (col >= 0 && row >= 0 && col <= TileMap.mapWidth - 1 && row <= TileMap.mapHeight - 1) {
                                drawTileSprite(this.frameGraphics[this.frameIndex], TileMap.tileMap[row][col], row - this.lastRow, col - TileMap.startCol);
                            }
                        }
                    }
                }
                // The buffer's column origin now matches startCol, which the row pass below relies
                // on when it paints with startCol offsets.
                this.lastCol = TileMap.startCol;
            }
            if (TileMap.startRow != this.lastRow) {
                // Here shift holds the number of rows scrolled.
                shift = Math.abs(TileMap.startRow - this.lastRow);
                // A diagonal move flips frameIndex twice. Each of the two copies works from the
                // previous step's result, and both passes finish within one call.
                this.frameIndex = ((this.frameIndex == 0) ? 1 : 0);
                if (TileMap.startRow > this.lastRow) {
                    // Moving down copies the old picture up by 16 * shift and repaints the last
                    // shift rows, endRow - shift to endRow - 1, across the whole new column range.
                    this.frameGraphics[this.frameIndex].drawImage(this.frameBuffers[1 - this.frameIndex], 0, -16 * shift, 20);
                    for (int row = TileMap.endRow - shift; row < TileMap.endRow; ++row) {
                        for (int col = TileMap.startCol; col < TileMap.endCol; ++col) {
                            short cell = 0;
                            if (this.mapData[row][col] >= 0) {
                                cell = this.mapData[row][col];
                            }
                            this.drawCell(this.frameGraphics[this.frameIndex], (col - TileMap.startCol) * 16, (row - TileMap.startRow) * 16, 16, 16, cell);
                        }
                    }
                    // As for columns, the sprite strip starts two rows above the new rows and ends
                    // two rows below the range, so sprites crossing the seam are repainted.
                    for (int row = TileMap.endRow - shift - 2; row < TileMap.endRow + 2; ++row) {
                        for (int col = TileMap.startCol - 2; col < TileMap.endCol + 2; ++col) {
                            if (col >= 0 && row >= 0 && col <= TileMap.mapWidth - 1 && row <= TileMap.mapHeight - 1) {
                                drawTileSprite(this.frameGraphics[this.frameIndex], TileMap.tileMap[row][col], row - TileMap.startRow, col - TileMap.startCol);
                            }
                        }
                    }
                } else if (TileMap.startRow < this.lastRow) {
                    // Moving up copies the old picture down by 16 * shift and repaints the first
                    // shift rows.
                    this.frameGraphics[this.frameIndex].drawImage(this.frameBuffers[1 - this.frameIndex], 0, 16 * shift, 20);
                    for (int row = TileMap.startRow; row < TileMap.startRow + shift; ++row) {
                        for (int col = TileMap.startCol; col < TileMap.endCol; ++col) {
                            short cell = 0;
                            if (this.mapData[row][col] >= 0) {
                                cell = this.mapData[row][col];
                            }
                            this.drawCell(this.frameGraphics[this.frameIndex], (col - TileMap.startCol) * 16, (row - TileMap.startRow) * 16, 16, 16, cell);
                        }
                    }
                    for (int row = TileMap.startRow - 2; row < TileMap.startRow + shift + 2; ++row) {
                        for (int col = TileMap.startCol - 2; col < TileMap.endCol + 2; ++col) {
                            if (col >= 0 && row >= 0 && col <= TileMap.mapWidth - 1 && row <= TileMap.mapHeight - 1) {
                                drawTileSprite(this.frameGraphics[this.frameIndex], TileMap.tileMap[row][col], row - TileMap.startRow, col - TileMap.startCol);
                            }
                        }
                    }
                }
                // lastEndRow changes only here and in a full repaint, so the next horizontal pass
                // covers exactly the rows this buffer now holds.
                this.lastRow = TileMap.startRow;
                this.lastEndRow = TileMap.endRow;
            }
        }
        // The buffer's top-left is tile (lastCol, lastRow), so subtracting the camera gives the
        // sub-tile offset. For example, cameraX 40 with lastCol 2 puts the buffer at 32 - 40 = -8.
        // The anchor 20 is TOP | LEFT.
        g.drawImage(this.frameBuffers[this.frameIndex], this.lastCol * 16 - GameCanvas.cameraX, this.lastRow * 16 - GameCanvas.cameraY, 20);
        // Mirrored overlay sprites are not in the buffers. They are drawn straight onto
        // GameCanvas.currentGraphics on each frame, followed by the scene's foreground props.
        drawTiles();
        drawForeground(g);
    }

    /**
     * Walks exactly the visible range, since margin is 0, using absolute map coordinates; drawTile
     * subtracts the camera itself.
     */
    private static void drawTiles() {
        int margin = 0;
        for (int col = TileMap.startCol - margin; col < TileMap.endCol + margin; ++col) {
            for (int row = TileMap.startRow - margin; row < TileMap.endRow + margin; ++row) {
                if (col >= 0 && row >= 0 && col <= TileMap.mapWidth - 1 && row <= TileMap.mapHeight - 1) {
                    drawTile(GameCanvas.currentGraphics, TileMap.tileMap[row][col], row, col);
                }
            }
        }
    }

    private static void drawTile(Graphics g, int id, int row, int col) {
        // Only mirrored ids from 51 to 100 are drawn here. Ids 0 to 2, and all others, return
        // without drawing.
        if (id >= 0 && id <= 2) {
            return;
        }
        if (id >= 51 && id <= 100) {
            // Subtracting 48 turns 51..100 into 3..52, so the same id - 3 lookup applies: id 60
            // becomes 12 and uses spriteGrid[9]. pivotX is subtracted rather than added because
            // the sprite is mirrored.
            id -= 48;
            drawSpriteFlipped(TileMap.spriteGrid[id - 3][0], TileMap.spriteGrid[id - 3][1], TileMap.spriteGrid[id - 3][2], TileMap.spriteGrid[id - 3][3], col * 16 - TileMap.spriteGrid[id - 3][4] - GameCanvas.cameraX, row * 16 + TileMap.spriteGrid[id - 3][5] - GameCanvas.cameraY, g, TileMap.overlaySheet);
        }
    }

    /**
     * Decodes a packed cell and paints one 16 by 16 tile. For 0x0510, the mode is 0x10 >>> 4 = 1,
     * flip X, and the tile index is 5 - 1 = 4. On a sheet 8 tiles wide this gives srcX 64 and srcY
     * 0. The clip limits drawing to the cell, so drawing the whole sheet offset by the source
     * position shows just that tile. The low nibble of the low byte is ignored.
     */
    private void drawCell(Graphics g, int dstX, int dstY, int w, int h, short index) {
        int srcX = 0;
        int srcY = 0;
        int mode = (index & 0xFF) >>> 4;
        index = (short) ((index >>> 8 & 0xFF) - 1);
        int tilesPerRow = TileMap.tileSheet.getWidth() / 16;
        srcX = 16 * (index % tilesPerRow);
        srcY = 16 * (index / tilesPerRow);
        g.setClip(dstX, dstY, w, h);
        if (mode == this.modeFlipX) {
            this.drawFlipX(g, dstX, dstY, srcX, srcY);
        } else if (mode == this.modeFlipY) {
            this.drawFlipY(g, dstX, dstY, srcX, srcY);
        } else if (mode == this.mode90) {
            this.drawRot90(g, dstX, dstY, srcX, srcY);
        } else if (mode == this.mode180) {
            this.drawRot180(g, dstX, dstY, srcX, srcY);
        } else if (mode == this.mode270) {
            this.drawRot270(g, dstX, dstY, srcX, srcY);
        } else if (mode == 0) {
            g.drawImage(TileMap.tileSheet, dstX - srcX, dstY - srcY, 20);
        }
        // The clip goes back to the full view before returning, so later draws into this buffer
        // are not confined to the cell.
        resetClip(g);
    }

    /**
     * Copies the source tile into the scratch image by drawing the sheet shifted by -srcX and
     * -srcY, then draws that image mirrored left to right at (x, y). The cell clip set by drawCell
     * still applies during this draw. The vertical flip and the three rotations below work the
     * same way, and a square tile keeps a rotated result inside its cell.
     */
    public final void drawFlipX(Graphics g, int x, int y, int srcX, int srcY) {
        TileMap.tileBufferGraphics.drawImage(TileMap.tileSheet, -srcX, -srcY, 20);
        TileMap.directGraphics = DirectUtils.getDirectGraphics(g);
        // DirectGraphics.drawImage takes an extra manipulation argument; FLIP_HORIZONTAL mirrors
        // the scratch tile.
        TileMap.directGraphics.drawImage(TileMap.tileBuffer, x, y, 20, DirectGraphics.FLIP_HORIZONTAL);
        resetClip(g);
    }

    public final void drawFlipY(Graphics g, int x, int y, int srcX, int srcY) {
        TileMap.tileBufferGraphics.drawImage(TileMap.tileSheet, -srcX, -srcY, 20);
        TileMap.directGraphics = DirectUtils.getDirectGraphics(g);
        TileMap.directGraphics.drawImage(TileMap.tileBuffer, x, y, 20, DirectGraphics.FLIP_VERTICAL);
        resetClip(g);
    }

    /**
     * The same scratch-tile copy as drawFlipX, with the ROTATE_90 manipulation; drawRot180 and
     * drawRot270 differ only in that argument.
     */
    public final void drawRot90(Graphics g, int x, int y, int srcX, int srcY) {
        TileMap.tileBufferGraphics.drawImage(TileMap.tileSheet, -srcX, -srcY, 20);
        TileMap.directGraphics = DirectUtils.getDirectGraphics(g);
        TileMap.directGraphics.drawImage(TileMap.tileBuffer, x, y, 20, DirectGraphics.ROTATE_90);
        resetClip(g);
    }

    public final void drawRot180(Graphics g, int x, int y, int srcX, int srcY) {
        TileMap.tileBufferGraphics.drawImage(TileMap.tileSheet, -srcX, -srcY, 20);
        TileMap.directGraphics = DirectUtils.getDirectGraphics(g);
        TileMap.directGraphics.drawImage(TileMap.tileBuffer, x, y, 20, DirectGraphics.ROTATE_180);
        resetClip(g);
    }

    public final void drawRot270(Graphics g, int x, int y, int srcX, int srcY) {
        TileMap.tileBufferGraphics.drawImage(TileMap.tileSheet, -srcX, -srcY, 20);
        TileMap.directGraphics = DirectUtils.getDirectGraphics(g);
        TileMap.directGraphics.drawImage(TileMap.tileBuffer, x, y, 20, DirectGraphics.ROTATE_270);
        resetClip(g);
    }

    /**
     * Draws every objectTable row from the overlay sheet at its world position less the camera, on
     * top of the finished background.
     */
    private void drawObjects(Graphics g) {
        for (int i = 0; i < TileMap.objectTable.length; ++i) {
            ResourceLoader.drawClipped(TileMap.objectSprites[TileMap.objectTable[i][2]][0], TileMap.objectSprites[TileMap.objectTable[i][2]][1], TileMap.objectSprites[TileMap.objectTable[i][2]][2], TileMap.objectSprites[TileMap.objectTable[i][2]][3], TileMap.objectTable[i][0] - GameCanvas.cameraX, TileMap.objectTable[i][1] - GameCanvas.cameraY, g, TileMap.overlaySheet);
        }
    }

    /**
     * Paints one overlay sprite into a frame buffer. row and col are tile offsets from the buffer
     * origin, so no camera offset applies. A negative id draws the same sprite as its positive
     * value: -13 uses spriteGrid[10]. Ids 0 to 2 and 51 to 100 are skipped, and ids above 100 fail
     * the id <= 50 test and draw nothing. Any id that reaches the lookup must have a magnitude of
     * at least 3.
     */
    private static void drawTileSprite(Graphics g, int id, int row, int col) {
        if (id >= 0 && id <= 2) {
            return;
        }
        if (id >= 51 && id <= 100) {
            return;
        }
        if (id <= 50) {
            if (id < 0) {
                id = -id;
            }
            drawSpriteClipped(TileMap.spriteGrid[id - 3][0], TileMap.spriteGrid[id - 3][1], TileMap.spriteGrid[id - 3][2], TileMap.spriteGrid[id - 3][3], col * 16 + TileMap.spriteGrid[id - 3][4], row * 16 + TileMap.spriteGrid[id - 3][5], g, TileMap.overlaySheet);
        }
    }

    /**
     * When a sprite runs past the buffer edge, its width or height is trimmed at that edge before
     * clipping.
     */
    private static void drawSpriteClipped(int srcX, int srcY, int w, int h, int dstX, int dstY, Graphics g, Image sheet) {
        // Trimming keeps the clip inside the buffer: with viewWidth 192, a 32-wide sprite at x 180
        // keeps only 12 columns.
        if (dstX + w > TileMap.viewWidth) {
            w = TileMap.viewWidth - dstX;
        }
        if (dstY + h > TileMap.viewHeight) {
            h = TileMap.viewHeight - dstY;
        }
        g.setClip(dstX, dstY, w, h);
        // The whole sheet is drawn offset so that the source rectangle falls on (dstX, dstY), and
        // the clip exposes only that rectangle.
        g.drawImage(sheet, dstX - srcX, dstY - srcY, 20);
        resetClip(g);
    }

    /**
     * Draws a source rectangle mirrored left to right. Flipping the whole sheet moves a rectangle
     * at srcX to sheetWidth - srcX - w from the sheet's left edge, so the sheet is drawn that far
     * left of dstX. With a 100-wide sheet, srcX 60 and w 16, the sheet goes at dstX - 24. The clip
     * keeps just the rectangle.
     */
    private static void drawSpriteFlipped(int srcX, int srcY, int w, int h, int dstX, int dstY, Graphics g, Image sheet) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.setClip(dstX, dstY, w, h);
        dg.drawImage(sheet, dstX - (sheet.getWidth() - srcX - w), dstY - srcY, 20, DirectGraphics.FLIP_HORIZONTAL);
        resetClip(g);
    }

    /**
     * Restores the clip to viewWidth by viewHeight. It is also used on screen Graphics, where that
     * area starts at the screen's top-left corner.
     */
    private static void resetClip(Graphics g) {
        g.setClip(0, 0, TileMap.viewWidth, TileMap.viewHeight);
    }

    // draw sprites with background tiles redrawn
    public static final void drawActor(Graphics g, int phase, Sprite2 actor) {
        // Scans columns mapColumn - 1 to mapColumn + 1. This lookup has no bounds test, so
        // mapColumn must be at least 1, and mapRow + 1 and mapColumn + 1 must lie inside tileMap.
        for (int i = actor.mapColumn - 1; i < actor.mapColumn + 2; ++i) {
            // The first index here is mapRow. A value of 1, or a negative id, in the actor's
            // two cells triggers the redraw.
            if (TileMap.tileMap[actor.mapRow][i] == 1 || TileMap.tileMap[actor.mapRow][i] < 0 || TileMap.tileMap[actor.mapRow + 1][i] == 1 || TileMap.tileMap[actor.mapRow + 1][i] < 0) {
                // The redraw covers rows mapRow to mapRow + 2 and columns mapColumn - 2 to
                // mapColumn + 1, bounds-checked. It uses drawTileView, so coordinates are
                // camera-relative on the screen Graphics.
                for (int row = actor.mapRow; row < actor.mapRow + 3; ++row) {
                    for (int col = actor.mapColumn - 2; col < actor.mapColumn + 2; ++col) {
                        if (row >= 0 && col >= 0 && row < TileMap.mapHeight && col < TileMap.mapWidth) {
                            drawTileView(g, TileMap.tileMap[row][col], row, col);
                        }
                    }
                }
            }
        }
        // In phase 1, fixed props are drawn again over the actor, and each group is left out when
        // the actor's row equals a given value. The event state checks choose the same pictures
        // that drawForeground uses at these spots.
        switch (phase) {
            case 1: {
                if (actor.mapRow != 10) {
                    if (TileMap.eventManager.getState(2) != 3) {
                        ResourceLoader.drawClipped(69, 136, 6, 6, 66 - GameCanvas.cameraX, 130 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(69, 136, 6, 6, 63 - GameCanvas.cameraX, 138 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(61, 109, 9, 7, 65 - GameCanvas.cameraX, 134 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(61, 115, 8, 7, 69 - GameCanvas.cameraX, 141 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                    } else {
                        ResourceLoader.drawClipped(32, 131, 8, 16, 66 - GameCanvas.cameraX, 128 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                    }
                }
                if (actor.mapRow != 18) {
                    if (TileMap.eventManager.getState(5) != 3) {
                        ResourceLoader.drawClipped(69, 136, 6, 6, 66 - GameCanvas.cameraX, 258 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(69, 136, 6, 6, 63 - GameCanvas.cameraX, 266 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(61, 109, 9, 7, 65 - GameCanvas.cameraX, 262 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(61, 115, 8, 7, 69 - GameCanvas.cameraX, 269 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                    } else {
                        ResourceLoader.drawClipped(69, 136, 6, 6, 66 - GameCanvas.cameraX, 266 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                    }
                }
                if (actor.mapRow > 14) {
                    drawPickups(g);
                }
                if (actor.mapRow != 8) {
                    if (TileMap.eventManager.getState(9) != 3) {
                        // bobStep flips on each call, so two pictures alternate at this spot while
                        // event 9 is not in state 3; after that only the second picture is shown.
                        if (TileMap.bobStep == 0) {
                            ResourceLoader.drawClipped(70, 112, 11, 8, 370 - GameCanvas.cameraX, 106 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                            ++TileMap.bobStep;
                        } else {
                            ResourceLoader.drawClipped(81, 112, 12, 9, 370 - GameCanvas.cameraX, 106 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                            TileMap.bobStep = 0;
                        }
                    } else {
                        ResourceLoader.drawClipped(81, 112, 12, 9, 370 - GameCanvas.cameraX, 106 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                    }
                }
                // objectTable rows 13 and 7 are redrawn in front for particular actor rows.
                if (actor.mapRow <= 6) {
                    ResourceLoader.drawClipped(TileMap.objectSprites[TileMap.objectTable[13][2]][0], TileMap.objectSprites[TileMap.objectTable[13][2]][1], TileMap.objectSprites[TileMap.objectTable[13][2]][2], TileMap.objectSprites[TileMap.objectTable[13][2]][3], TileMap.objectTable[13][0] - GameCanvas.cameraX, TileMap.objectTable[13][1] - GameCanvas.cameraY, g, TileMap.overlaySheet);
                }
                if (actor.mapRow == 15 || actor.mapRow == 14) {
                    ResourceLoader.drawClipped(TileMap.objectSprites[TileMap.objectTable[7][2]][0], TileMap.objectSprites[TileMap.objectTable[7][2]][1], TileMap.objectSprites[TileMap.objectTable[7][2]][2], TileMap.objectSprites[TileMap.objectTable[7][2]][3], TileMap.objectTable[7][0] - GameCanvas.cameraX, TileMap.objectTable[7][1] - GameCanvas.cameraY, g, TileMap.overlaySheet);
                }
                // Checks columns 22 to 25. When the actor stands in row 4 or 5 of one of them,
                // objectTable rows 10 to 12 and the pickups are drawn and the scan stops. For
                // mapRow 5 and mapColumn 23, i moves from 22 to 23 and then matches.
                int i = 22;
                while (i < 26) {
                    if ((actor.mapRow != 5 || actor.mapColumn != i) && (actor.mapRow != 4 || actor.mapColumn != i)) {
                        ++i;
                    } else {
                        for (int j = 10; j < 13; ++j) {
                            ResourceLoader.drawClipped(TileMap.objectSprites[TileMap.objectTable[j][2]][0], TileMap.objectSprites[TileMap.objectTable[j][2]][1], TileMap.objectSprites[TileMap.objectTable[j][2]][2], TileMap.objectSprites[TileMap.objectTable[j][2]][3], TileMap.objectTable[j][0] - GameCanvas.cameraX, TileMap.objectTable[j][1] - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        drawPickups(g);
                        break;
                    }
                }
                // objectTable row 6 and the pickups are redrawn when the actor is at row 14 or
                // above and column 4 or less.
                if (actor.mapRow <= 14 && actor.mapColumn <= 4) {
                    ResourceLoader.drawClipped(TileMap.objectSprites[TileMap.objectTable[6][2]][0], TileMap.objectSprites[TileMap.objectTable[6][2]][1], TileMap.objectSprites[TileMap.objectTable[6][2]][2], TileMap.objectSprites[TileMap.objectTable[6][2]][3], TileMap.objectTable[6][0] - GameCanvas.cameraX, TileMap.objectTable[6][1] - GameCanvas.cameraY, g, TileMap.overlaySheet);
                    drawPickups(g);
                    // This break leaves the switch, so drawFrontProps still runs.
                    break;
                }
                break;
            }
            case 2: ;
            case 3: ;
            default:
                break;
        }
        // Runs in every phase, after the phase-specific part.
        drawFrontProps(g);
    }

    // scroll camera to follow actor
    public static final void moveCamera(int targetX, int targetY) {
        // hudHeight is the screen height less 31 pixels; the target is centred vertically within
        // it.
        int hudHeight = GameCanvas.screenHeight - 31;
        switch (GameCanvas.getPhase()) {
            // Phases 3 and 4 keep the view 32 pixels from the left and top map edges, 16 from the
            // right edge and 32 from the bottom edge. The upper bounds are applied after the lower
            // ones, so on a map too small for both, the right or bottom limit wins.
            case 3:
            case 4: {
                // Turns the target into the camera's top-left corner by subtracting half the
                // screen width and half of hudHeight.
                targetX -= GameCanvas.screenWidth / 2;
                targetY -= hudHeight / 2;
                if (targetX < 32) {
                    targetX = 32;
                }
                if (targetX + GameCanvas.screenWidth > TileMap.mapWidth * 16 - 16) {
                    targetX = TileMap.mapWidth * 16 - GameCanvas.screenWidth - 16;
                }
                if (targetY < 32) {
                    targetY = 32;
                }
                if (targetY + hudHeight > TileMap.mapHeight * 16 - 32) {
                    targetY = TileMap.mapHeight * 16 - hudHeight - 32;
                }
                // Averages the history with the new target, then halves the sum of that average
                // and the target. With the one-entry history the result is the target itself; with
                // a longer history, an average of 100 and a target of 120 would give 110.
                int avgX = 0;
                int avgY = 0;
                int last = TileMap.cameraHistory.length - 1;
                for (int i = 0; i < last; ++i) {
                    TileMap.cameraHistory[i][0] = TileMap.cameraHistory[i + 1][0];
                    TileMap.cameraHistory[i][1] = TileMap.cameraHistory[i + 1][1];
                }
                TileMap.cameraHistory[last][0] = targetX;
                TileMap.cameraHistory[last][1] = targetY;
                for (int i = 0; i <= last; ++i) {
                    avgX += TileMap.cameraHistory[i][0];
                    avgY += TileMap.cameraHistory[i][1];
                }
                avgX /= last + 1;
                avgY /= last + 1;
                GameCanvas.cameraX = (avgX + targetX) / 2;
                GameCanvas.cameraY = (avgY + targetY) / 2;
                break;
            }
            // Phase 5 clamps to the map's left, top and right edges and keeps 32 pixels clear at
            // the bottom.
            case 5: {
                targetX -= GameCanvas.screenWidth / 2;
                targetY -= hudHeight / 2;
                if (targetX < 0) {
                    targetX = 0;
                }
                if (targetX + GameCanvas.screenWidth > TileMap.mapWidth * 16) {
                    targetX = TileMap.mapWidth * 16 - GameCanvas.screenWidth;
                }
                if (targetY < 0) {
                    targetY = 0;
                }
                if (targetY + hudHeight > TileMap.mapHeight * 16 - 32) {
                    targetY = TileMap.mapHeight * 16 - hudHeight - 32;
                }
                int avgX = 0;
                int avgY = 0;
                int last = TileMap.cameraHistory.length - 1;
                for (int i = 0; i < last; ++i) {
                    TileMap.cameraHistory[i][0] = TileMap.cameraHistory[i + 1][0];
                    TileMap.cameraHistory[i][1] = TileMap.cameraHistory[i + 1][1];
                }
                TileMap.cameraHistory[last][0] = targetX;
                TileMap.cameraHistory[last][1] = targetY;
                for (int i = 0; i <= last; ++i) {
                    avgX += TileMap.cameraHistory[i][0];
                    avgY += TileMap.cameraHistory[i][1];
                }
                avgX /= last + 1;
                avgY /= last + 1;
                GameCanvas.cameraX = (avgX + targetX) / 2;
                GameCanvas.cameraY = (avgY + targetY) / 2;
                break;
            }
            // Other phases clamp to all four map edges. For a 176-wide screen on a 33-tile map,
            // 528 pixels, a target x of 520 becomes 432 after centring and is then pulled back to
            // 528 - 176 = 352.
            default: {
                targetX -= GameCanvas.screenWidth / 2;
                targetY -= hudHeight / 2;
                if (targetX < 0) {
                    targetX = 0;
                }
                if (targetX + GameCanvas.screenWidth > TileMap.mapWidth * 16) {
                    targetX = TileMap.mapWidth * 16 - GameCanvas.screenWidth;
                }
                if (targetY < 0) {
                    targetY = 0;
                }
                if (targetY + hudHeight > TileMap.mapHeight * 16) {
                    targetY = TileMap.mapHeight * 16 - hudHeight;
                }
                int avgX = 0;
                int avgY = 0;
                int last = TileMap.cameraHistory.length - 1;
                for (int i = 0; i < last; ++i) {
                    TileMap.cameraHistory[i][0] = TileMap.cameraHistory[i + 1][0];
                    TileMap.cameraHistory[i][1] = TileMap.cameraHistory[i + 1][1];
                }
                TileMap.cameraHistory[last][0] = targetX;
                TileMap.cameraHistory[last][1] = targetY;
                for (int i = 0; i <= last; ++i) {
                    avgX += TileMap.cameraHistory[i][0];
                    avgY += TileMap.cameraHistory[i][1];
                }
                avgX /= last + 1;
                avgY /= last + 1;
                GameCanvas.cameraX = (avgX + targetX) / 2;
                GameCanvas.cameraY = (avgY + targetY) / 2;
                break;
            }
        }
    }

    /**
     * Draws one overlay id straight to the screen, camera-relative. Ids 51 to 100 take the
     * mirrored path, and ids 3 to 50 and negatives take the unmirrored one; this matches what
     * drawTile and drawTileSprite do for the buffers. drawActor uses it. Ids above 100 draw
     * nothing.
     */
    private static void drawTileView(Graphics g, int id, int row, int col) {
        if (id >= 0 && id <= 2) {
            return;
        }
        if (id >= 51 && id <= 100) {
            id -= 48;
            drawSpriteFlipped(TileMap.spriteGrid[id - 3][0], TileMap.spriteGrid[id - 3][1], TileMap.spriteGrid[id - 3][2], TileMap.spriteGrid[id - 3][3], col * 16 - TileMap.spriteGrid[id - 3][4] - GameCanvas.cameraX, row * 16 + TileMap.spriteGrid[id - 3][5] - GameCanvas.cameraY, g, TileMap.overlaySheet);
            return;
        }
        if (id <= 50) {
            if (id < 0) {
                id = -id;
            }
            drawSpriteClipped(TileMap.spriteGrid[id - 3][0], TileMap.spriteGrid[id - 3][1], TileMap.spriteGrid[id - 3][2], TileMap.spriteGrid[id - 3][3], col * 16 + TileMap.spriteGrid[id - 3][4] - GameCanvas.cameraX, row * 16 + TileMap.spriteGrid[id - 3][5] - GameCanvas.cameraY, g, TileMap.overlaySheet);
        }
    }

    public static final void drawPickups(Graphics g) {
        // In phase 4, stage 1, every pending entry is drawn at the same world spot, (496, 256), so
        // several pending entries stack one picture there. Elsewhere each entry uses its own
        // position from columns 3 and 4 of mapTable.
        if (GameCanvas.phase == 4 && GameCanvas.stage == 1) {
            if (TileMap.pickupVariant == 0) {
                // Entry 0 of mapTable is skipped, and column 2 is the value checked by
                // isPendingEvent.
                for (int i = 1; i < EventManager.mapTable.length; ++i) {
                    if (TileMap.eventManager.isPendingEvent(EventManager.mapTable[i][2])) {
                        ResourceLoader.drawClipped(0, 0, 17, 16, 496 - GameCanvas.cameraX, 256 - GameCanvas.cameraY, g, TileMap.pickupSheet);
                    }
                }
            } else if (TileMap.pickupVariant == 1) {
                for (int i = 1; i < EventManager.mapTable.length; ++i) {
                    if (TileMap.eventManager.isPendingEvent(EventManager.mapTable[i][2])) {
                        ResourceLoader.drawClipped(0, 16, 17, 16, 496 - GameCanvas.cameraX, 256 - GameCanvas.cameraY, g, TileMap.pickupSheet);
                    }
                }
            } else {
                for (int i = 1; i < EventManager.mapTable.length; ++i) {
                    if (TileMap.eventManager.isPendingEvent(EventManager.mapTable[i][2])) {
                        ResourceLoader.drawClipped(0, 32, 17, 16, 496 - GameCanvas.cameraX, 256 - GameCanvas.cameraY, g, TileMap.pickupSheet);
                    }
                }
            }
        } else if (TileMap.pickupVariant == 0) {
            for (int i = 1; i < EventManager.mapTable.length; ++i) {
                if (TileMap.eventManager.isPendingEvent(EventManager.mapTable[i][2])) {
                    ResourceLoader.drawClipped(0, 0, 17, 16, EventManager.mapTable[i][3] - GameCanvas.cameraX, EventManager.mapTable[i][4] - GameCanvas.cameraY, g, TileMap.pickupSheet);
                }
            }
        } else if (TileMap.pickupVariant == 1) {
            for (int i = 1; i < EventManager.mapTable.length; ++i) {
                if (TileMap.eventManager.isPendingEvent(EventManager.mapTable[i][2])) {
                    ResourceLoader.drawClipped(0, 16, 17, 16, EventManager.mapTable[i][3] - GameCanvas.cameraX, EventManager.mapTable[i][4] - GameCanvas.cameraY, g, TileMap.pickupSheet);
                }
            }
        } else {
            for (int i = 1; i < EventManager.mapTable.length; ++i) {
                if (TileMap.eventManager.isPendingEvent(EventManager.mapTable[i][2])) {
                    ResourceLoader.drawClipped(0, 32, 17, 16, EventManager.mapTable[i][3] - GameCanvas.cameraX, EventManager.mapTable[i][4] - GameCanvas.cameraY, g, TileMap.pickupSheet);
                }
            }
        }
    }

    /**
     * Zone 1 loads a fixed map before loadArea runs. Zones 3 and 4 take the zone's tile images
     * before loadArea, so a tileSheet that loadArea picks (the church's) stays.
     */
    public final void loadLevel(byte zone, int sub) {
        switch (zone) {
            case 1: {
                // Zone 1 sets the size first so that the drawing bounds match the fixed map. It
                // then takes spriteTable as its sprite grid and loads the area overlay last.
                this.setMapSize(zone);
                this.loadMap("/0.dat");
                this.loadTileImages(zone);
                TileMap.blockingTiles = TileMap.levelOneTiles;
                TileMap.spriteGrid = TileMap.spriteTable;
                this.loadArea(sub);
                break;
            }
            case 2: {
                // Zone 2 reads its sprite rectangles from a file and sets its sheets after
                // loadArea, overwriting any sheet chosen during the area load.
                this.setMapSize(zone);
                TileMap.spriteGrid = this.readShortGrid("/bigpicture2.dat");
                TileMap.blockingTiles = TileMap.levelTwoTiles;
                this.loadArea(sub);
                this.loadTileImages(zone);
                break;
            }
            case 3: ;
            case 4: {
                // Zones 3 and 4 skip setMapSize, because loadArea sets the size for each forest
                // and graveyard area itself.
                TileMap.spriteGrid = this.readShortGrid("/forest_big.dat");
                TileMap.blockingTiles = TileMap.forestTiles;
                this.loadTileImages(zone);
                this.loadArea(sub);
                break;
            }
            case 5: {
                // Zone 5, like zone 2, sets its sheets last.
                TileMap.spriteGrid = this.readShortGrid("/big_hypogeum.dat");
                TileMap.blockingTiles = TileMap.hypogeumTiles;
                this.loadArea(sub);
                this.loadTileImages(zone);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reads a grid stored as the row count, the column count, then rows * columns shorts in
     * row-major order. Any exception is caught without report: a missing resource returns null,
     * and a short file returns a partly filled grid.
     */
    private short[][] readShortGrid(String path) {
        short[][] grid = null;
        try {
            InputStream in = this.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(in);
            int rows = dis.readInt();
            int cols = dis.readInt();
            grid = new short[rows][cols];
            for (int row = 0; row < grid.length; ++row) {
                for (int col = 0; col < grid[row].length; ++col) {
                    grid[row][col] = dis.readShort();
                }
            }
            dis.close();
        } catch (Exception ex) {
        }
        return grid;
    }

    /**
     * Same layout with one byte per cell. On an exception the stack trace is printed, and the grid
     * is returned as far as it was filled, or null if the header was not read.
     */
    public final byte[][] readByteGrid(String path) {
        byte[][] grid = null;
        try {
            InputStream in = this.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(in);
            int rows = dis.readInt();
            int cols = dis.readInt();
            grid = new byte[rows][cols];
            for (int row = 0; row < grid.length; ++row) {
                for (int col = 0; col < grid[row].length; ++col) {
                    grid[row][col] = dis.readByte();
                }
            }
            dis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return grid;
    }

    /**
     * Loads the overlay grid and background map for one sub-area and patches cells by event state.
     * The branch is chosen by GameCanvas.getPhase(), not by the zone loadLevel received, so the
     * two must agree. Writing 0 or 2 into a cell clears any sprite drawn there, since both values
     * fall in the skipped id range. An unknown sub leaves the previous grids in place.
     */
    public final void loadArea(int sub) {
        switch (GameCanvas.getPhase()) {
            case 1: {
                // Phase 1 loads only the overlay. Its background map and size come from loadLevel,
                // and needsRedraw is not set here.
                TileMap.tileMap = this.readByteGrid("/firstUp.dat");
                break;
            }
            case 2: {
                switch (sub) {
                    case 1: {
                        TileMap.tileMap = this.readByteGrid("/train1Up.dat");
                        this.loadMap("/train_floor1.dat");
                        TileMap.needsRedraw = true;
                        this.setMapSize((byte) 2);
                        // While event 23 is not in state 3, the cell named by row 44 of tableSet2,
                        // read as {row, col}, is set to 2.
                        if (TileMap.eventManager.getState(23) != 3) {
                            TileMap.tileMap[EventManager.tableSet2[44][0]][EventManager.tableSet2[44][1]] = 2;
                        }
                        // With bonusReady, a 2 by 3 block, rows 17 to 18 and columns 4 to 6, is
                        // cleared to 0.
                        if (GameCanvas.bonusReady) {
                            for (int row = 17; row <= 18; ++row) {
                                for (int col = 4; col <= 6; ++col) {
                                    TileMap.tileMap[row][col] = 0;
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        this.setMapSize((byte) 2);
                        TileMap.needsRedraw = true;
                        TileMap.tileMap = this.readByteGrid("/train3Up.dat");
                        this.loadMap("/train_floor.dat");
                        // Each event that is not in state 3 fills three cells of one row, columns
                        // 4 to 6, with 2.
                        if (TileMap.eventManager.getState(20) != 3) {
                            for (int col = 4; col < 7; ++col) {
                                TileMap.tileMap[3][col] = this.cellTypes[2][1];
                            }
                        }
                        if (TileMap.eventManager.getState(19) != 3) {
                            for (int col = 4; col < 7; ++col) {
                                TileMap.tileMap[1][col] = this.cellTypes[2][1];
                            }
                        }
                        // These two cells are cleared on every load of this area, whatever the
                        // event states.
                        TileMap.tileMap[11][4] = 0;
                        TileMap.tileMap[15][4] = 0;
                        break;
                    }
                    case 3: {
                        TileMap.tileMap = this.readByteGrid("/train2Up.dat");
                        this.loadMap("/train_floor2.dat");
                        TileMap.needsRedraw = true;
                        this.setMapSize((byte) 2);
                        if (TileMap.eventManager.getState(13) != 3) {
                            for (int col = 4; col < 7; ++col) {
                                TileMap.tileMap[3][col] = this.cellTypes[2][1];
                            }
                        }
                        if (TileMap.eventManager.getState(12) != 3) {
                            for (int col = 4; col < 7; ++col) {
                                TileMap.tileMap[1][col] = this.cellTypes[2][1];
                            }
                        }
                        if (TileMap.eventManager.getState(2) != 3) {
                            TileMap.tileMap[11][7] = 2;
                        }
                        break;
                    }
                    case 4: {
                        TileMap.tileMap = this.readByteGrid("/train4Up.dat");
                        this.loadMap("/train_floor4.dat");
                        TileMap.needsRedraw = true;
                        this.setMapSize((byte) 2);
                        if (TileMap.eventManager.getState(4) != 3) {
                            for (int col = 4; col < 7; ++col) {
                                TileMap.tileMap[3][col] = this.cellTypes[2][1];
                            }
                        }
                        if (TileMap.eventManager.getState(3) != 3) {
                            for (int col = 4; col < 7; ++col) {
                                TileMap.tileMap[1][col] = this.cellTypes[2][1];
                            }
                        }
                        TileMap.tileMap[13][3] = 2;
                        TileMap.tileMap[11][4] = 0;
                        TileMap.tileMap[15][4] = 0;
                        TileMap.tileMap[7][4] = 0;
                        break;
                    }
                    case 5: {
                        TileMap.tileMap = this.readByteGrid("/train5Up.dat");
                        this.loadMap("/train_floor5.dat");
                        TileMap.needsRedraw = true;
                        this.setMapSize((byte) 2);
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (sub) {
                    case 1: {
                        TileMap.tileMap = this.readByteGrid("/forest1Up.dat");
                        // Area 1 of phase 3 sets its own tile sheet here, as the church area does;
                        // the other forest areas keep the sheet loadLevel chose.
                        TileMap.tileSheet = ResourceLoader.pkgImages[11];
                        this.loadMap("/forest1.dat");
                        TileMap.needsRedraw = true;
                        TileMap.mapHeight = 39;
                        TileMap.mapWidth = 25;
                        break;
                    }
                    case 2: {
                        TileMap.tileMap = this.readByteGrid("/forest2Up.dat");
                        this.loadMap("/forest2.dat");
                        TileMap.needsRedraw = true;
                        TileMap.mapHeight = 29;
                        TileMap.mapWidth = 25;
                        break;
                    }
                    case 3: {
                        TileMap.tileMap = this.readByteGrid("/forest3Up.dat");
                        this.loadMap("/forest3.dat");
                        TileMap.needsRedraw = true;
                        TileMap.mapHeight = 29;
                        TileMap.mapWidth = 25;
                        break;
                    }
                    case 4: {
                        TileMap.tileMap = this.readByteGrid("/forest4Up.dat");
                        // These event patches run before loadMap. The order does not matter,
                        // because the overlay and the background are separate arrays.
                        if (TileMap.eventManager.getState(5) != 3) {
                            for (int row = 3; row <= 5; ++row) {
                                TileMap.tileMap[row][22] = 2;
                            }
                        }
                        if (TileMap.eventManager.getState(7) != 3) {
                            for (int row = 13; row <= 15; ++row) {
                                TileMap.tileMap[row][3] = 2;
                            }
                        }
                        this.loadMap("/forest4.dat");
                        TileMap.needsRedraw = true;
                        TileMap.mapHeight = 29;
                        TileMap.mapWidth = 25;
                        break;
                    }
                    case 5: {
                        TileMap.tileMap = this.readByteGrid("/forest5Up.dat");
                        this.loadMap("/forest5.dat");
                        TileMap.needsRedraw = true;
                        TileMap.mapHeight = 29;
                        TileMap.mapWidth = 25;
                        break;
                    }
                    case 6: {
                        TileMap.tileMap = this.readByteGrid("/forest6Up.dat");
                        this.loadMap("/forest6.dat");
                        TileMap.tileMap[8][10] = 2;
                        TileMap.tileMap[8][11] = 2;
                        TileMap.needsRedraw = true;
                        TileMap.mapHeight = 29;
                        TileMap.mapWidth = 25;
                        break;
                    }
                    case 7: {
                        TileMap.tileMap = this.readByteGrid("/forest7Up.dat");
                        this.loadMap("/forest7.dat");
                        TileMap.needsRedraw = true;
                        TileMap.mapHeight = 23;
                        TileMap.mapWidth = 25;
                        break;
                    }
                    case 8: {
                        // The church moves two pairs of cells: row 8 at columns 10 and 20 is
                        // cleared, and row 6 at the same columns is set to 2.
                        TileMap.tileMap = this.readByteGrid("/churchUp.dat");
                        TileMap.tileSheet = ResourceLoader.pkgImages[13];
                        this.loadMap("/church.dat");
                        TileMap.needsRedraw = true;
                        TileMap.tileMap[8][10] = 0;
                        TileMap.tileMap[8][20] = 0;
                        TileMap.tileMap[6][10] = 2;
                        TileMap.tileMap[6][20] = 2;
                        TileMap.mapHeight = 26;
                        TileMap.mapWidth = 29;
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (sub) {
                    case 1: {
                        TileMap.tileMap = this.readByteGrid("/graveyardUp1.dat");
                        TileMap.tileSheet = ResourceLoader.pkgImages[11];
                        this.loadMap("/graveyard01.dat");
                        TileMap.needsRedraw = true;
                        TileMap.mapHeight = 29;
                        TileMap.mapWidth = 36;
                        TileMap.tileMap[6][31] = 0;
                        break;
                    }
                    case 2: {
                        TileMap.tileMap = this.readByteGrid("/graveyardUp2.dat");
                        this.loadMap("/graveyard02.dat");
                        TileMap.needsRedraw = true;
                        TileMap.mapHeight = 33;
                        TileMap.mapWidth = 18;
                        break;
                    }
                    case 3: {
                        TileMap.tileMap = this.readByteGrid("/graveyardUp3.dat");
                        this.loadMap("/graveyard03.dat");
                        TileMap.needsRedraw = true;
                        TileMap.mapHeight = 38;
                        TileMap.mapWidth = 38;
                        break;
                    }
                    case 4: {
                        TileMap.tileMap = this.readByteGrid("/graveyardUp4.dat");
                        this.loadMap("/graveyard04.dat");
                        TileMap.needsRedraw = true;
                        TileMap.mapHeight = 29;
                        TileMap.mapWidth = 25;
                        break;
                    }
                    case 5: {
                        TileMap.tileMap = this.readByteGrid("/graveyardUp5.dat");
                        TileMap.tileMap[6][6] = 2;
                        this.loadMap("/graveyard05.dat");
                        TileMap.needsRedraw = true;
                        TileMap.mapHeight = 41;
                        TileMap.mapWidth = 33;
                        break;
                    }
                    case 6: {
                        TileMap.tileMap = this.readByteGrid("/graveyardUp6.dat");
                        this.loadMap("/graveyard06.dat");
                        TileMap.needsRedraw = true;
                        TileMap.mapHeight = 22;
                        TileMap.mapWidth = 36;
                        break;
                    }
                    case 7: {
                        TileMap.tileMap = this.readByteGrid("/graveyardUp7.dat");
                        this.loadMap("/graveyard07.dat");
                        TileMap.needsRedraw = true;
                        TileMap.mapHeight = 23;
                        TileMap.mapWidth = 25;
                        break;
                    }
                    case 8: {
                        // Sub-areas 8, 9 and 10 reuse the files and sizes of 4, 5 and 6. Unlike
                        // area 5, area 9 leaves cell (6, 6) as loaded.
                        TileMap.tileMap = this.readByteGrid("/graveyardUp4.dat");
                        this.loadMap("/graveyard04.dat");
                        TileMap.needsRedraw = true;
                        TileMap.mapHeight = 29;
                        TileMap.mapWidth = 25;
                        break;
                    }
                    case 9: {
                        TileMap.tileMap = this.readByteGrid("/graveyardUp5.dat");
                        this.loadMap("/graveyard05.dat");
                        TileMap.needsRedraw = true;
                        TileMap.mapHeight = 41;
                        TileMap.mapWidth = 33;
                        break;
                    }
                    case 10: {
                        TileMap.tileMap = this.readByteGrid("/graveyardUp6.dat");
                        this.loadMap("/graveyard06.dat");
                        TileMap.needsRedraw = true;
                        TileMap.mapHeight = 22;
                        TileMap.mapWidth = 36;
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (sub) {
                    case 1: {
                        TileMap.tileMap = this.readByteGrid("/hypogeumUp.dat");
                        this.loadMap("/hypogeum.dat");
                        TileMap.needsRedraw = true;
                        TileMap.mapHeight = 62;
                        TileMap.mapWidth = 50;
                        // Six cells are overwritten after loading: (54, 22) is cleared to 0, and
                        // the other five are set to 2.
                        TileMap.tileMap[54][21] = 2;
                        TileMap.tileMap[54][22] = 0;
                        TileMap.tileMap[16][15] = 2;
                        TileMap.tileMap[28][6] = 2;
                        TileMap.tileMap[28][41] = 2;
                        TileMap.tileMap[12][38] = 2;
                    }
                    // Sub-area 1 has no break, so control falls into default, which only breaks.
                    default:
                        break;
                }
                break;
            }
        }
    }

    /**
     * Draws fixed props and tile pieces for the current phase and stage, at world positions less
     * the camera, from the overlay or tile sheet. It runs at the end of every drawActor call. Many
     * props depend on EventManager states: a value of 3 either switches a prop to its other
     * picture or, depending on the check, shows or hides it.
     */
    static final void drawFrontProps(Graphics g) {
        switch (GameCanvas.getPhase()) {
            case 1: {
                if (TileMap.eventManager.getState(1) != 3) {
                    ResourceLoader.drawClipped(61, 115, 8, 7, 53 - GameCanvas.cameraX, 113 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                    ResourceLoader.drawClipped(61, 115, 8, 7, 58 - GameCanvas.cameraX, 113 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                    ResourceLoader.drawClipped(61, 109, 9, 7, 66 - GameCanvas.cameraX, 112 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                    ResourceLoader.drawClipped(69, 136, 6, 6, 62 - GameCanvas.cameraX, 120 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                    ResourceLoader.drawClipped(61, 115, 8, 7, 69 - GameCanvas.cameraX, 123 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                } else {
                    ResourceLoader.drawClipped(51, 125, 14, 9, 52 - GameCanvas.cameraX, 116 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                }
                ResourceLoader.drawClipped(81, 112, 12, 9, 386 - GameCanvas.cameraX, 90 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                if (!TileMap.panelHidden) {
                    ResourceLoader.drawClipped(76, 31, 16, 32, 192 - GameCanvas.cameraX, 112 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                }
                // These tile-sheet pieces are drawn on top of the background and cover the cells
                // beneath them.
                ResourceLoader.drawClipped(32, 0, 16, 16, 192 - GameCanvas.cameraX, 144 - GameCanvas.cameraY, g, TileMap.tileSheet);
                ResourceLoader.drawClipped(32, 0, 16, 16, 192 - GameCanvas.cameraX, 160 - GameCanvas.cameraY, g, TileMap.tileSheet);
                ResourceLoader.drawClipped(32, 0, 16, 16, 192 - GameCanvas.cameraX, 176 - GameCanvas.cameraY, g, TileMap.tileSheet);
                ResourceLoader.drawClipped(32, 0, 16, 16, 192 - GameCanvas.cameraX, 192 - GameCanvas.cameraY, g, TileMap.tileSheet);
                ResourceLoader.drawClipped(32, 0, 16, 16, 512 - GameCanvas.cameraX, 160 - GameCanvas.cameraY, g, TileMap.tileSheet);
                ResourceLoader.drawClipped(16, 176, 16, 16, 512 - GameCanvas.cameraX, 176 - GameCanvas.cameraY, g, TileMap.tileSheet);
                ResourceLoader.drawClipped(32, 176, 16, 16, 512 - GameCanvas.cameraX, 192 - GameCanvas.cameraY, g, TileMap.tileSheet);
                ResourceLoader.drawClipped(32, 0, 16, 16, 192 - GameCanvas.cameraX, 288 - GameCanvas.cameraY, g, TileMap.tileSheet);
                ResourceLoader.drawClipped(16, 176, 16, 16, 176 - GameCanvas.cameraX, 304 - GameCanvas.cameraY, g, TileMap.tileSheet);
                ResourceLoader.drawClipped(16, 176, 16, 16, 192 - GameCanvas.cameraX, 304 - GameCanvas.cameraY, g, TileMap.tileSheet);
                ResourceLoader.drawClipped(32, 176, 16, 16, 192 - GameCanvas.cameraX, 320 - GameCanvas.cameraY, g, TileMap.tileSheet);
                // These two use pivot offsets from spriteGrid entry 14. With spriteTable, entry 14
                // is {77, 121, 16, 32, 0, -8}, so they land at world y 184.
                ResourceLoader.drawClipped(81, 121, 10, 9, 36 + TileMap.spriteGrid[14][4] - GameCanvas.cameraX, 192 + TileMap.spriteGrid[14][5] - GameCanvas.cameraY, g, TileMap.overlaySheet);
                ResourceLoader.drawClipped(81, 121, 10, 9, 164 + TileMap.spriteGrid[14][4] - GameCanvas.cameraX, 192 + TileMap.spriteGrid[14][5] - GameCanvas.cameraY, g, TileMap.overlaySheet);
                ResourceLoader.drawClipped(39, 131, 12, 19, 180 - GameCanvas.cameraX, 207 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                break;
            }
            case 2: {
                switch (GameCanvas.stage) {
                    case 1: {
                        for (int i = 0; i < 3; ++i) {
                            ResourceLoader.drawClipped(56, 34, 16, 3, 64 - GameCanvas.cameraX + i * 16, 256 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 3; ++i) {
                            ResourceLoader.drawClipped(56, 34, 16, 3, 64 - GameCanvas.cameraX + i * 16, 288 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        if (!GameCanvas.bonusReady) {
                            ResourceLoader.drawClipped(0, 0, 24, 27, 89 - GameCanvas.cameraX, 291 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                            ResourceLoader.drawClippedMirrored(0, 0, 24, 27, 65 - GameCanvas.cameraX, 291 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                            ResourceLoader.drawClipped(0, 0, 24, 27, 89 - GameCanvas.cameraX, 259 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                            ResourceLoader.drawClippedMirrored(0, 0, 24, 27, 65 - GameCanvas.cameraX, 259 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        break;
                    }
                    case 2: {
                        // This prop and the pickups are drawn only while the hero is at row 4 or
                        // above and column 5 or less, and event 16 is not in state 3.
                        if (GameCanvas.hero.mapRow <= 4 && GameCanvas.hero.mapColumn <= 5 && TileMap.eventManager.getState(16) != 3) {
                            ResourceLoader.drawClipped(89, 16, 12, 10, 34 - GameCanvas.cameraX, 70 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                            drawPickups(g);
                        }
                        ResourceLoader.drawClipped(56, 39, 6, 6, 144 - GameCanvas.cameraX, 208 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(66, 39, 10, 6, 152 - GameCanvas.cameraX, 209 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(56, 39, 16, 6, 144 - GameCanvas.cameraX, 144 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(89, 16, 12, 10, 150 - GameCanvas.cameraX, 150 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(62, 39, 10, 7, 149 - GameCanvas.cameraX, 84 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        for (int i = 0; i < 4; ++i) {
                            ResourceLoader.drawClipped(56, 30, 16, 2, 16 - GameCanvas.cameraX + 16 * i, 254 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 4; ++i) {
                            ResourceLoader.drawClipped(56, 30, 16, 2, 16 - GameCanvas.cameraX + 16 * i, 190 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 4; ++i) {
                            ResourceLoader.drawClipped(56, 30, 16, 2, 16 - GameCanvas.cameraX + 16 * i, 126 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 3; ++i) {
                            ResourceLoader.drawClipped(56, 34, 16, 3, 64 - GameCanvas.cameraX + i * 16, 0 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 3; ++i) {
                            ResourceLoader.drawClipped(56, 34, 16, 3, 64 - GameCanvas.cameraX + i * 16, 32 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 3; ++i) {
                            ResourceLoader.drawClipped(56, 30, 16, 2, 64 - GameCanvas.cameraX + 16 * i, 30 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 3; ++i) {
                            ResourceLoader.drawClipped(56, 34, 16, 3, 64 - GameCanvas.cameraX + i * 16, 288 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 3; ++i) {
                            ResourceLoader.drawClipped(56, 30, 16, 2, 64 - GameCanvas.cameraX + 16 * i, 286 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        break;
                    }
                    case 3: {
                        ResourceLoader.drawClipped(56, 39, 6, 6, 144 - GameCanvas.cameraX, 224 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(66, 39, 10, 6, 152 - GameCanvas.cameraX, 225 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(56, 39, 16, 6, 144 - GameCanvas.cameraX, 128 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(89, 16, 12, 10, 150 - GameCanvas.cameraX, 134 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(62, 39, 10, 7, 149 - GameCanvas.cameraX, 84 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        if (TileMap.eventManager.getState(11) != 3) {
                            ResourceLoader.drawClipped(90, 0, 14, 24, 32 - GameCanvas.cameraX, 48 - GameCanvas.cameraY, g, ResourceLoader.pkgImages[8]);
                        }
                        for (int i = 0; i < 3; ++i) {
                            ResourceLoader.drawClipped(56, 34, 16, 3, 64 - GameCanvas.cameraX + i * 16, 0 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 3; ++i) {
                            ResourceLoader.drawClipped(56, 34, 16, 3, 64 - GameCanvas.cameraX + i * 16, 32 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 3; ++i) {
                            ResourceLoader.drawClipped(56, 30, 16, 2, 64 - GameCanvas.cameraX + 16 * i, 30 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 3; ++i) {
                            ResourceLoader.drawClipped(56, 34, 16, 3, 64 - GameCanvas.cameraX + i * 16, 288 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 3; ++i) {
                            ResourceLoader.drawClipped(56, 30, 16, 2, 64 - GameCanvas.cameraX + 16 * i, 286 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        break;
                    }
                    case 4: {
                        // A clip covering x 172 to 175 with a fill starting at 174 paints only two
                        // black columns, 174 and 175, in screen coordinates. The clip then returns
                        // to the whole screen.
                        g.setClip(172, 0, 4, GameCanvas.screenHeight);
                        g.setColor(0);
                        g.fillRect(174, 0, 4, GameCanvas.screenHeight);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        ResourceLoader.drawClipped(56, 39, 6, 6, 144 - GameCanvas.cameraX, 208 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(66, 39, 10, 6, 152 - GameCanvas.cameraX, 209 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(56, 39, 16, 6, 144 - GameCanvas.cameraX, 144 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(89, 16, 12, 10, 150 - GameCanvas.cameraX, 150 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(62, 39, 10, 7, 149 - GameCanvas.cameraX, 84 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        for (int i = 0; i < 4; ++i) {
                            ResourceLoader.drawClipped(56, 30, 16, 2, 16 - GameCanvas.cameraX + 16 * i, 254 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 4; ++i) {
                            ResourceLoader.drawClipped(56, 30, 16, 2, 16 - GameCanvas.cameraX + 16 * i, 190 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 4; ++i) {
                            ResourceLoader.drawClipped(56, 30, 16, 2, 16 - GameCanvas.cameraX + 16 * i, 126 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 4; ++i) {
                            ResourceLoader.drawClipped(56, 30, 16, 2, 16 - GameCanvas.cameraX + 16 * i, 62 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        ResourceLoader.drawClipped(101, 0, 2, 48, 78 - GameCanvas.cameraX, 64 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        // For this stage, isDoorClosed returns true unless event 5 is in state 3.
                        if (isDoorClosed(3)) {
                            ResourceLoader.drawClipped(0, 0, 24, 27, 89 - GameCanvas.cameraX, 291 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                            ResourceLoader.drawClippedMirrored(0, 0, 24, 27, 65 - GameCanvas.cameraX, 291 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 3; ++i) {
                            ResourceLoader.drawClipped(56, 34, 16, 3, 64 - GameCanvas.cameraX + i * 16, 0 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 3; ++i) {
                            ResourceLoader.drawClipped(56, 34, 16, 3, 64 - GameCanvas.cameraX + i * 16, 32 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 3; ++i) {
                            ResourceLoader.drawClipped(56, 30, 16, 2, 64 - GameCanvas.cameraX + 16 * i, 30 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 3; ++i) {
                            ResourceLoader.drawClipped(56, 34, 16, 3, 64 - GameCanvas.cameraX + i * 16, 288 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        for (int i = 0; i < 3; ++i) {
                            ResourceLoader.drawClipped(56, 30, 16, 2, 64 - GameCanvas.cameraX + 16 * i, 286 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        ResourceLoader.drawClipped(0, 160, 16, 16, 48 - GameCanvas.cameraX, 64 - GameCanvas.cameraY, g, TileMap.tileSheet);
                        g.setColor(0);
                        // A 240 by 20 black band at world y 335, whose x does not follow the
                        // camera.
                        g.fillRect(0, 335 - GameCanvas.cameraY, 240, 20);
                        break;
                    }
                    case 5: {
                        for (int i = 0; i < 3; ++i) {
                            ResourceLoader.drawClipped(56, 34, 16, 3, 64 - GameCanvas.cameraX + i * 16, 0 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        ResourceLoader.drawClipped(0, 0, 64, 16, 48 - GameCanvas.cameraX, 256 - GameCanvas.cameraY, g, ResourceLoader.pkgImages[22]);
                        g.setColor(0);
                        // A 32 by 32 black square at the world origin.
                        g.fillRect(0 - GameCanvas.cameraX, 288 - GameCanvas.cameraY, 32, 32);
                        // This stage queries GameCanvas.eventManager instead of the static field;
                        // state 2 of event 29 or 33 shows the marker.
                        if (GameCanvas.eventManager.getState(29) == 2 || GameCanvas.eventManager.getState(33) == 2) {
                            drawMarker(g, 80, 256);
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (GameCanvas.stage) {
                    case 1: {
                        ResourceLoader.drawClipped(44, 47, 55, 32, 153 - GameCanvas.cameraX, 448 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        break;
                    }
                    case 8: {
                        // The church area draws the same 16 by 16 tile piece at two spots, 160
                        // pixels apart.
                        ResourceLoader.drawClipped(16, 16, 16, 16, 160 - GameCanvas.cameraX, 128 - GameCanvas.cameraY, g, TileMap.tileSheet);
                        ResourceLoader.drawClipped(16, 16, 16, 16, 320 - GameCanvas.cameraX, 128 - GameCanvas.cameraY, g, TileMap.tileSheet);
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (GameCanvas.stage) {
                    case 1: {
                        ResourceLoader.drawClipped(0, 96, 46, 46, 112 - GameCanvas.cameraX, 176 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClipped(0, 96, 46, 46, 240 - GameCanvas.cameraX, 176 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        break;
                    }
                }
                break;
            }
            case 5: {
                ResourceLoader.drawClipped(32, 320, 16, 16, 624 - GameCanvas.cameraX, 128 - GameCanvas.cameraY, g, TileMap.tileSheet);
                break;
            }
        }
    }

    /**
     * Draws the scene's props over the finished background, chosen by phase and stage; drawView
     * calls it after drawTiles. Phase 1 shows the same prop groups that drawActor redraws, with
     * coinStep alternating two pictures on each call while event 9 is not in state 3.
     */
    private static void drawForeground(Graphics g) {
        switch (GameCanvas.getPhase()) {
            case 1: {
                if (TileMap.eventManager.getState(2) != 3) {
                    ResourceLoader.drawClipped(69, 136, 6, 6, 66 - GameCanvas.cameraX, 130 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                    ResourceLoader.drawClipped(69, 136, 6, 6, 63 - GameCanvas.cameraX, 138 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                    ResourceLoader.drawClipped(61, 109, 9, 7, 65 - GameCanvas.cameraX, 134 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                    ResourceLoader.drawClipped(61, 115, 8, 7, 69 - GameCanvas.cameraX, 141 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                } else {
                    ResourceLoader.drawClipped(32, 131, 8, 16, 66 - GameCanvas.cameraX, 128 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                }
                if (TileMap.eventManager.getState(5) != 3) {
                    ResourceLoader.drawClipped(69, 136, 6, 6, 66 - GameCanvas.cameraX, 258 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                    ResourceLoader.drawClipped(69, 136, 6, 6, 63 - GameCanvas.cameraX, 266 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                    ResourceLoader.drawClipped(61, 109, 9, 7, 65 - GameCanvas.cameraX, 262 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                    ResourceLoader.drawClipped(61, 115, 8, 7, 69 - GameCanvas.cameraX, 269 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                } else {
                    ResourceLoader.drawClipped(69, 136, 6, 6, 66 - GameCanvas.cameraX, 266 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                }
                if (TileMap.eventManager.getState(9) != 3) {
                    if (TileMap.coinStep == 0) {
                        ResourceLoader.drawClipped(70, 112, 11, 8, 370 - GameCanvas.cameraX, 106 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ++TileMap.coinStep;
                    } else {
                        ResourceLoader.drawClipped(81, 112, 12, 9, 370 - GameCanvas.cameraX, 106 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        TileMap.coinStep = 0;
                    }
                } else {
                    ResourceLoader.drawClipped(81, 112, 12, 9, 370 - GameCanvas.cameraX, 106 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                }
                break;
            }
            case 2: {
                switch (GameCanvas.stage) {
                    case 1: {
                        if (TileMap.eventManager.getState(23) != 3) {
                            // bonusImage is drawn from its own top-left corner as a 21 by 14
                            // piece.
                            ResourceLoader.drawClipped(0, 0, 21, 14, 80 - GameCanvas.cameraX, 64 - GameCanvas.cameraY, g, TileMap.bonusImage);
                        }
                        break;
                    }
                    case 2: {
                        ResourceLoader.drawClipped(62, 39, 10, 7, 149 - GameCanvas.cameraX, 84 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        if (TileMap.eventManager.getState(16) != 3) {
                            ResourceLoader.drawClipped(89, 16, 12, 10, 34 - GameCanvas.cameraX, 70 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        if (TileMap.eventManager.getState(19) != 3) {
                            ResourceLoader.drawClipped(0, 0, 24, 27, 89 - GameCanvas.cameraX, 3 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                            ResourceLoader.drawClippedMirrored(0, 0, 24, 27, 65 - GameCanvas.cameraX, 3 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        if (TileMap.eventManager.getState(20) != 3) {
                            ResourceLoader.drawClipped(0, 0, 24, 27, 89 - GameCanvas.cameraX, 35 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                            ResourceLoader.drawClippedMirrored(0, 0, 24, 27, 65 - GameCanvas.cameraX, 35 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        if (TileMap.eventManager.getState(11) != 3) {
                            // These pieces come from a separate packaged image, index 8, not from
                            // the overlay sheet.
                            ResourceLoader.drawClipped(104, 0, 17, 25, 144 - GameCanvas.cameraX, 119 - GameCanvas.cameraY, g, ResourceLoader.pkgImages[8]);
                            ResourceLoader.drawClipped(121, 0, 13, 29, 48 - GameCanvas.cameraX, 144 - GameCanvas.cameraY, g, ResourceLoader.pkgImages[8]);
                        }
                        break;
                    }
                    case 3: {
                        if (TileMap.eventManager.getState(12) != 3) {
                            ResourceLoader.drawClipped(0, 0, 24, 27, 89 - GameCanvas.cameraX, 3 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                            ResourceLoader.drawClippedMirrored(0, 0, 24, 27, 65 - GameCanvas.cameraX, 3 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        if (TileMap.eventManager.getState(13) != 3) {
                            ResourceLoader.drawClipped(0, 0, 24, 27, 89 - GameCanvas.cameraX, 35 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                            ResourceLoader.drawClippedMirrored(0, 0, 24, 27, 65 - GameCanvas.cameraX, 35 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        if (TileMap.eventManager.getState(11) != 3) {
                            if (TileMap.eventManager.getState(2) != 3) {
                                ResourceLoader.drawClipped(52, 0, 13, 29, 112 - GameCanvas.cameraX, 160 - GameCanvas.cameraY, g, ResourceLoader.pkgImages[8]);
                            }
                            ResourceLoader.drawClipped(65, 0, 13, 30, 48 - GameCanvas.cameraX, 149 - GameCanvas.cameraY, g, ResourceLoader.pkgImages[8]);
                            ResourceLoader.drawClipped(78, 0, 13, 29, 48 - GameCanvas.cameraX, 197 - GameCanvas.cameraY, g, ResourceLoader.pkgImages[8]);
                            ResourceLoader.drawClipped(104, 0, 17, 29, 112 - GameCanvas.cameraX, 102 - GameCanvas.cameraY, g, ResourceLoader.pkgImages[8]);
                            ResourceLoader.drawClipped(104, 0, 17, 25, 16 - GameCanvas.cameraX, 199 - GameCanvas.cameraY, g, ResourceLoader.pkgImages[8]);
                        }
                        break;
                    }
                    case 4: {
                        if (TileMap.eventManager.getState(3) != 3) {
                            ResourceLoader.drawClipped(0, 0, 24, 27, 89 - GameCanvas.cameraX, 3 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                            ResourceLoader.drawClippedMirrored(0, 0, 24, 27, 65 - GameCanvas.cameraX, 3 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        if (TileMap.eventManager.getState(4) != 3) {
                            ResourceLoader.drawClipped(0, 0, 24, 27, 89 - GameCanvas.cameraX, 35 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                            ResourceLoader.drawClippedMirrored(0, 0, 24, 27, 65 - GameCanvas.cameraX, 35 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        if (TileMap.eventManager.getState(11) != 3) {
                            ResourceLoader.drawClipped(0, 0, 51, 19, 28 - GameCanvas.cameraX, 214 - GameCanvas.cameraY, g, ResourceLoader.pkgImages[8]);
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (GameCanvas.stage) {
                    case 4: {
                        if (TileMap.eventManager.getState(5) != 3) {
                            for (int i = 0; i <= 2; ++i) {
                                ResourceLoader.drawClipped(89, 96, 16, 47, 352 - GameCanvas.cameraX, 32 + i * 16 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                            }
                        }
                        if (TileMap.eventManager.getState(7) != 3) {
                            ResourceLoader.drawClipped(44, 0, 32, 32, 32 - GameCanvas.cameraX, 208 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                            ResourceLoader.drawClipped(76, 0, 15, 13, 48 - GameCanvas.cameraX, 240 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        }
                        break;
                    }
                    case 5: {
                        ResourceLoader.drawClippedMirrored(46, 95, 10, 48, 48 - GameCanvas.cameraX, 176 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        ResourceLoader.drawClippedMirrored(94, 19, 10, 26, 272 - GameCanvas.cameraX, 288 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        break;
                    }
                    case 6: {
                        // Stage 6 hands drawing to GameCanvas.nextWorld only when
                        // Assets.unlockedBoss is set.
                        if (Assets.unlockedBoss) {
                            GameCanvas.nextWorld.drawOverlay(g);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (GameCanvas.stage) {
                    case 1: {
                        // In phase 4, several stages show lockIcon when their event is in state 3,
                        // and always draw a 13 by 29 piece 13 pixels above it.
                        if (TileMap.eventManager.getState(2) == 3) {
                            GameCanvas.lockIcon.draw(g, 498 - GameCanvas.cameraX, 272 - GameCanvas.cameraY, 272);
                        }
                        ResourceLoader.drawClipped(105, 0, 13, 29, 498 - GameCanvas.cameraX, 259 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        break;
                    }
                    case 3: {
                        if (TileMap.eventManager.getState(6) == 3) {
                            GameCanvas.lockIcon.draw(g, 162 - GameCanvas.cameraX, 128 - GameCanvas.cameraY, 128);
                        }
                        ResourceLoader.drawClipped(105, 0, 13, 29, 162 - GameCanvas.cameraX, 115 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        break;
                    }
                    case 4: {
                        if (TileMap.eventManager.getState(5) == 3) {
                            GameCanvas.lockIcon.draw(g, 194 - GameCanvas.cameraX, 160 - GameCanvas.cameraY, 160);
                        }
                        ResourceLoader.drawClipped(105, 0, 13, 29, 194 - GameCanvas.cameraX, 147 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                    }
                    // Stage 4 has no break, so it falls through to here and also draws the
                    // world-number prop.
                    case 5: {
                        // Below world 6 one tile picture is drawn. From world 6 on, a different
                        // picture is drawn until GameCanvas.won is set, and then none.
                        if (Assets.worldNumber < 6) {
                            ResourceLoader.drawClippedMirrored(32, 448, 16, 16, 336 - GameCanvas.cameraX, 272 - GameCanvas.cameraY, g, TileMap.tileSheet);
                        } else if (Assets.worldNumber >= 6 && !GameCanvas.won) {
                            ResourceLoader.drawClippedMirrored(32, 48, 16, 16, 336 - GameCanvas.cameraX, 272 - GameCanvas.cameraY, g, TileMap.tileSheet);
                        }
                        break;
                    }
                    case 6: {
                        if (TileMap.eventManager.getState(7) == 3) {
                            GameCanvas.lockIcon.draw(g, 66 - GameCanvas.cameraX, 192 - GameCanvas.cameraY, 192);
                        }
                        ResourceLoader.drawClipped(105, 0, 13, 29, 66 - GameCanvas.cameraX, 179 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        break;
                    }
                    case 7: {
                        if (TileMap.eventManager.getState(4) == 3) {
                            GameCanvas.lockIcon.draw(g, 66 - GameCanvas.cameraX, 176 - GameCanvas.cameraY, 176);
                        }
                        ResourceLoader.drawClipped(105, 0, 13, 29, 66 - GameCanvas.cameraX, 163 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        break;
                    }
                    case 8: {
                        if (TileMap.eventManager.getState(3) == 3) {
                            GameCanvas.lockIcon.draw(g, 194 - GameCanvas.cameraX, 160 - GameCanvas.cameraY, 160);
                        }
                        ResourceLoader.drawClipped(105, 0, 13, 29, 194 - GameCanvas.cameraX, 147 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        break;
                    }
                    case 10: {
                        if (TileMap.eventManager.getState(11) == 3) {
                            GameCanvas.lockIcon.draw(g, 66 - GameCanvas.cameraX, 192 - GameCanvas.cameraY, 192);
                        }
                        ResourceLoader.drawClipped(105, 0, 13, 29, 66 - GameCanvas.cameraX, 179 - GameCanvas.cameraY, g, TileMap.overlaySheet);
                        break;
                    }
                }
                break;
            }
            case 5: {
                if (TileMap.eventManager.getState(1) == 3) {
                    // In phase 5, each event either fills a run of cells with tile (0, 320) from
                    // the tile sheet when in state 3, or otherwise draws a 10 by 31 overlay piece
                    // shifted 6 pixels right and 2 up from the cell corner. For event 1, state 3
                    // covers columns 1 to 6 at world y 464.
                    for (int i = 1; i <= 6; ++i) {
                        ResourceLoader.drawClipped(0, 320, 16, 16, i * 16 - GameCanvas.cameraX, 464 - GameCanvas.cameraY, g, TileMap.tileSheet);
                    }
                } else {
                    ResourceLoader.drawClipped(64, 25, 10, 31, 96 - GameCanvas.cameraX + 6, 448 - GameCanvas.cameraY - 2, g, TileMap.overlaySheet);
                }
                if (TileMap.eventManager.getState(2) == 3) {
                    for (int i = 35; i <= 38; ++i) {
                        ResourceLoader.drawClipped(0, 320, 16, 16, i * 16 - GameCanvas.cameraX, 208 - GameCanvas.cameraY, g, TileMap.tileSheet);
                    }
                } else {
                    ResourceLoader.drawClipped(64, 25, 10, 31, 608 - GameCanvas.cameraX + 6, 192 - GameCanvas.cameraY - 2, g, TileMap.overlaySheet);
                }
                if (TileMap.eventManager.getState(3) == 3) {
                    for (int i = 35; i <= 41; ++i) {
                        ResourceLoader.drawClipped(0, 320, 16, 16, i * 16 - GameCanvas.cameraX, 464 - GameCanvas.cameraY, g, TileMap.tileSheet);
                    }
                } else {
                    ResourceLoader.drawClipped(64, 25, 10, 31, 656 - GameCanvas.cameraX + 6, 448 - GameCanvas.cameraY - 2, g, TileMap.overlaySheet);
                }
                if (TileMap.eventManager.getState(4) == 3) {
                    // Event 4 in state 3 covers a 3 by 6 block, rows 6 to 8 and columns 26 to 31,
                    // with tile (32, 304); otherwise nothing is drawn there.
                    for (int row = 6; row <= 8; ++row) {
                        for (int col = 26; col <= 31; ++col) {
                            ResourceLoader.drawClipped(32, 304, 16, 16, col * 16 - GameCanvas.cameraX, row * 16 - GameCanvas.cameraY, g, TileMap.tileSheet);
                        }
                    }
                }
                if (TileMap.eventManager.getState(14) != 3) {
                    // The position is passed without subtracting the camera, unlike the calls
                    // above.
                    Sprite.drawShadow(g, 352, 374);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Returns true on every phase 1 call and in every phase 2 stage except 4. In stage 4 it
     * returns true only while event 5 is not in state 3. Every other phase returns false.
     */
    private static boolean isDoorClosed(int id) {
        switch (GameCanvas.getPhase()) {
            case 1: {
                return true;
            }
            case 2: {
                switch (GameCanvas.stage) {
                    case 4: {
                        if (GameCanvas.eventManager.getState(5) != 3) {
                            return true;
                        }
                        break;
                    }
                    default: {
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * Draws one pickup picture at a world position, choosing the sheet row by pickupVariant as
     * drawPickups does.
     */
    public static final void drawMarker(Graphics g, int x, int y) {
        if (TileMap.pickupVariant == 0) {
            ResourceLoader.drawClipped(0, 0, 17, 16, x - GameCanvas.cameraX, y - GameCanvas.cameraY, g, TileMap.pickupSheet);
        } else if (TileMap.pickupVariant == 1) {
            ResourceLoader.drawClipped(0, 16, 17, 16, x - GameCanvas.cameraX, y - GameCanvas.cameraY, g, TileMap.pickupSheet);
        } else {
            ResourceLoader.drawClipped(0, 32, 17, 16, x - GameCanvas.cameraX, y - GameCanvas.cameraY, g, TileMap.pickupSheet);
        }
    }

    /**
     * Replaces the sheet for later cell draws. Cells already in the frame buffers keep their old
     * picture until needsRedraw forces a repaint or they scroll back into view.
     */
    public static final void setTileSheet(Image img) {
        TileMap.tileSheet = img;
    }

    public static final void setOverlaySheet(Image img) {
        TileMap.overlaySheet = img;
    }
}
