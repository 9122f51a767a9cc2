/*
 * Loads game art and data into static fields that the rest of the game reads, and provides
 * drawing, storage, string and math helpers. Images come from packed archives whose header lists
 * entry names and sizes before the data; some are passed through PngEditor first. Binary sprite
 * tables (.pdat rectangles, .fdat frames of pieces, .mdat rows) are parsed into short arrays. Each
 * load method fills a slot only while it is null, so repeated calls are cheap, and release methods
 * null slots so the next load reads them again. drawSprite combines an .fdat frame with .pdat
 * rectangles and draws each piece through drawTransformedImage, which picks the DirectGraphics
 * transform and clip.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ResourceLoader {
    /**
     * Filled once by loadRandomBackground and then kept, since that method loads only while this
     * is null.
     */
    public static Image bgImage = null;
    /**
     * -1 until loadRandomBackground runs, then the 0 to 3 value it drew, even on later calls that
     * keep the earlier bgImage.
     */
    public static int randomChoice = -1;
    /**
     * Stored as byte 0 of the "setup" record by saveSetup: 1 for true, 0 for false.
     */
    public static boolean musicOn;
    /**
     * Stored as byte 1 of the "setup" record. getString compares it with loadedLanguage to decide
     * whether to reload the table.
     */
    public static byte language;
    /**
     * The language whose table strings holds. It starts equal to language, so the built-in table
     * is used until language changes.
     */
    private static byte loadedLanguage;
    /**
     * Indexed by getString. It is replaced as a whole by loadLanguage, so indices depend on the
     * order of entries in the loaded table.
     */
    private static String[] strings;
    private static Random random;

    /**
     * Rectangle, frame and map tables for sprites[10], all read together by loadPAttackAssets.
     */
    public static short[] pAttackPdat;
    public static short[][] pAttackFdat;
    public static short[][] pAttackMdat;
    public static Image[] pkgImages;

    /**
     * Fixed 100-slot cache, so every index used by the load methods must stay below 100. A null
     * slot means "not loaded yet".
     */
    public static Image[] sprites;
    /**
     * Indexed by the Sprite.image* values, which must therefore lie in 0 to 99.
     */
    public static Image[] monsterImages;
    public static Image e2InjuredImage;
    /**
     * Only slots 0 to 2 are filled, by loadMainAssets, and cleared by releaseMainAssets.
     */
    public static final Image[] mainImages;
    public static short[] mainPdat;
    public static short[][] mainFdat;
    public static short[][] mainMdat;
    public static Image gameOverImage;
    /**
     * Shared zero-length result for "nothing found" from readPkgEntry and readWriteRecord. Callers
     * test its length rather than null.
     */
    private static final byte[] emptyBytes;
    /**
     * Expected first short of every .pdat, .fdat and .mdat file. A different value only prints a
     * message, and parsing goes on.
     */
    private static short pdatVersion;
    /**
     * Fetched again for the current Graphics on each drawTransformedImage call that needs a
     * transform, so a value left over from an earlier Graphics is never used.
     */
    private static DirectGraphics dg;

    public static int TRANS_NONE;
    public static int TRANS_FLIP_H;
    public static int TRANS_FLIP_V;
    public static int TRANS_ROT_90;
    public static int TRANS_ROT_180;
    public static int TRANS_ROT_270;
    public static int TRANS_FLIP_H_ROT_90;
    public static int TRANS_FLIP_V_ROT_90;
    /**
     * Tables matching sprites[21]. loadStandAssets reads them only together with that image.
     */
    public static short[] standPdat;
    public static short[][] standFdat;
    public static short[][] standMdat;

    static {
        // The flip values are added to the degree values to make combined transforms, so they must
        // sit in bits that no rotation of 0 to 270 uses.
        TRANS_NONE = 0;
        TRANS_FLIP_H = DirectGraphics.FLIP_HORIZONTAL;
        TRANS_FLIP_V = DirectGraphics.FLIP_VERTICAL;
        TRANS_ROT_90 = DirectGraphics.ROTATE_90;
        TRANS_ROT_180 = DirectGraphics.ROTATE_180;
        TRANS_ROT_270 = DirectGraphics.ROTATE_270;
        TRANS_FLIP_H_ROT_90 = ResourceLoader.TRANS_FLIP_H + ResourceLoader.TRANS_ROT_90;
        TRANS_FLIP_V_ROT_90 = ResourceLoader.TRANS_FLIP_V + ResourceLoader.TRANS_ROT_90;
        musicOn = true;
        language = 0;
        loadedLanguage = 0;
        // Built-in table used while language and loadedLanguage are both 0, because getString then
        // sees no change and strings is non-null. A loaded .lng table replaces it completely.
        ResourceLoader.strings = new String[] { "\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u8c03\u51fa\u8bb0\u5f55", "\u6e38\u620f\u8bbe\u7f6e", "\u5e2e\u52a9\u8bf4\u660e", "\u5173        \u4e8e", "\u9000\u51fa", "\u661f\u8fb0\u5de5\u4f5c\u5ba4\nwww.game-studio.example\n", "\u6e38\u620f\u7b80\u4ecb", "\u4f7f\u7528\u89c4\u5219", "\u64cd\u4f5c\u65b9\u6cd5", "\u5ba2\u670d\u4fe1\u606f", "......1The implementation indicates its support for traversal internal to a CustomItem by setting one or both of the TRAVERSE_HORIZONTAL or TRAVERSE_VERTICAL bits in the value returned by getInteractionModes(). If neither of these bits is set, the implementation is unwilling to let CustomItems traverse internally, or the implementation does not support traversal at all. If the implementation does support traversal but has declined to permit traversal internal to CustomItems, the implementation will supply its own highlighting outside the CustomItem's content area.\u6e38\u620f\u7b80\u4ecb\u5177\u4f53\u5185\u5bb9", "......2\u4f7f\u7528\u89c4\u5219\u5177\u4f53\u5185\u5bb9", "......3\u64cd\u4f5c\u65b9\u6cd5\u5177\u4f53\u5185\u5bb9", "......4\u5ba2\u670d\u4fe1\u606f\u5177\u4f53\u5185\u5bb9", "\u8fd4\u56de", "\u58f0\u97f3", "\u8bf7\u7a0d\u5019...", "\u7b80\u4f53\u4e2d\u6587", "\u82f1\u6587", "\u6cd5\u6587", "\u5fb7\u6587", "\u610f\u5927\u5229\u6587", "\u897f\u73ed\u7259\u6587", "\u5f00", "\u5173", "\u63095\u952e\u66f4\u6539", "\u8bed\u8a00" };
        ResourceLoader.random = new Random();
        ResourceLoader.sprites = new Image[100];
        ResourceLoader.pkgImages = new Image[100];
        ResourceLoader.monsterImages = new Image[100];
        ResourceLoader.e2InjuredImage = null;
        mainImages = new Image[20];
        ResourceLoader.mainPdat = null;
        ResourceLoader.mainFdat = null;
        ResourceLoader.mainMdat = null;
        ResourceLoader.gameOverImage = null;
        emptyBytes = new byte[0];
        pdatVersion = 100;
        ResourceLoader.dg = null;
    }

    /**
     * Draws a random choice from 0 to 3 and loads the matching processed background from ns.pkg.
     * It does so only if no background is loaded yet.
     */
    static final void loadRandomBackground() {
        // randomBelow(4) yields 0, 1, 2 or 3, one per loading case below.
        randomChoice = randomBelow(4);
        switch (randomChoice) {
            case 0: {
                // An existing bgImage is kept, so only the first call per null bgImage decides
                // which picture is shown.
                if (ResourceLoader.bgImage == null) {
                    ResourceLoader.bgImage = loadNsImageMode("/pic.png", 45);
                    break;
                }
                break;

            }
            case 1: {
                if (ResourceLoader.bgImage == null) {
                    ResourceLoader.bgImage = loadNsImageMode("/stone.png", 64);
                    break;
                }
                break;

            }
            case 2: {
                if (ResourceLoader.bgImage == null) {
                    ResourceLoader.bgImage = loadNsImageMode("/girl.png", 64);
                    break;
                }
                break;

            }
            case 3: {
                if (ResourceLoader.bgImage == null) {
                    ResourceLoader.bgImage = loadNsImageMode("/newD.png", 34);
                    break;
                }
                break;

            }
            case 4: {
                System.out.println("ERROR");
            }
        }
    }

    /**
     * Persists the two settings as a 2-byte record in the "setup" store. Any failure is dropped
     * silently, so the caller gets no signal that nothing was saved.
     */
    public static final void saveSetup() {
        try {
            final byte[] setup = new byte[2];
            // Layout: byte 0 is the music flag (1 or 0), byte 1 the language code. A reader of the
            // "setup" record must use the same order.
            setup[0] = (byte)(ResourceLoader.musicOn ? 1 : 0);
            setup[1] = ResourceLoader.language;
            // Through readWriteRecord this adds the record when the store is empty and otherwise
            // overwrites record 1.
            readWriteRecord(false, setup, "setup");
        }
        catch (Exception ex) {}
    }

    /**
     * The table is reloaded when language differs from the last loaded one. index must be inside
     * the loaded table, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static final String getString(final int index) {
        // A null table also forces a load, so getString can recover after strings was cleared.
        if (ResourceLoader.language != ResourceLoader.loadedLanguage || ResourceLoader.strings == null) {
            loadLanguage();
        }
        return ResourceLoader.strings[index];
    }

    /**
     * Reads a .lng resource: a short count, then that many modified-UTF-8 strings. Example: count
     * 3 gives a 3-entry table read with three readUTF calls. Language 0 maps to the code cn. If
     * opening fails before the new array is assigned, the previous table stays in place.
     */
    private static final void loadLanguage() {
        try {
            String langCode = "";
            switch (ResourceLoader.language) {
                case 0: {
                    langCode = "cn";

                }
            }

            final InputStream resourceAsStream = new Object().getClass().getResourceAsStream(new StringBuffer().append("/").append(langCode).append(".lng").toString());
            final DataInputStream dataInputStream;
            // strings is replaced before the loop, so a stream that ends early leaves later
            // entries null, and getString then returns null for them.
            ResourceLoader.strings = new String[(dataInputStream = new DataInputStream(resourceAsStream)).readShort()];
            for (int i = 0; i < ResourceLoader.strings.length; ++i)
                ResourceLoader.strings[i] = dataInputStream.readUTF();

            dataInputStream.close();
        }
        catch (Exception ex) {}

        // Set even when loading failed, so getString does not retry until language changes again.
        ResourceLoader.loadedLanguage = ResourceLoader.language;
    }

    /**
     * The leading '/' is stripped because package entry names have no slash. Only fromPackage ==
     * true loads anything. With fromPackage false this always throws IllegalArgumentException.
     */
    public static final Image loadNsImage(final String path, final boolean fromPackage) {
        // Example: "/main.png" becomes "main.png", the name stored in the package header.
        final String entryName = path.substring(1);
        Image image = null;
        // A missing entry gives a zero-length array, which Image.createImage rejects with an
        // IllegalArgumentException before the null test is reached.
        if (fromPackage) image = loadPkgImage("ns.pkg", entryName);

        if (image == null) throw new IllegalArgumentException();

        return image;
    }

    /**
     * Loads straight from the application resources rather than a package. Any failure is
     * swallowed and null is returned, so callers must test the result.
     */
    public static final Image loadImage(final String path) {
    Image image = null ;
    try
    {
        image = Image.createImage(path);
    }
    catch(Exception e)
    {
    }
        return image;
    }

    /**
     * Result lies in 0 to Integer.MAX_VALUE.
     */
    public static final int nextPositive() {
        // Shifting left then unsigned right clears the sign bit. Example: -1 (0xFFFFFFFF) becomes
        // 0x7FFFFFFF.
        return ResourceLoader.random.nextInt() << 1 >>> 1;
    }

    /**
     * The result is in 0 to bound-1 for positive bound. bound == 0 returns 0 to avoid a division by
     * zero. Example: raw 0x80000007 becomes 7, and 7 % 4 = 3.
     */
    public static final int randomBelow(final int bound) {
        // Bounds below 0 are not rejected. Because Java's % takes the sign of the dividend, the
        // result then lies in 0 to |bound|-1.
        if (bound == 0) return 0;

        return (ResourceLoader.random.nextInt() << 1 >>> 1) % bound;
    }

    /**
     * Draws the source rectangle (srcX, srcY, width wide, height high) at screen (x, y). Only the
     * clip limits it to that area, and anchor 20 is TOP|LEFT. The clip is reset to the full
     * screen afterward, so callers cannot rely on a clip they set themselves.
     */
    public static final void drawClipped(final int srcX, final int srcY, final int width, final int height, final int x, final int y, final Graphics graphics, final Image image) {
        // The clip is the only thing that limits the draw to the wanted rectangle. The whole image
        // is drawn, offset so the rectangle's corner falls on (x, y).
        graphics.setClip(x, y, width, height);
        // Example: srcX = 8, x = 50 draws the image at 42, so source column 8 lands on screen
        // column 50.
        graphics.drawImage(image, x - srcX, y - srcY, 20);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * This is the horizontally mirrored form of drawClipped, using DirectGraphics.FLIP_HORIZONTAL.
     * The source x is mirrored as image width - srcX - width. Example: image 100 wide, srcX = 10,
     * width = 20 puts the region at 70 in the flipped image.
     */
    public static final void drawClippedMirrored(final int srcX, final int srcY, final int width, final int height, final int x, final int y, final Graphics graphics, final Image image) {
        // Unlike drawClipped, this clip is shifted by GameCanvas.clipOffsetX and clipOffsetY.
        graphics.setClip(x + GameCanvas.clipOffsetX, y + GameCanvas.clipOffsetY, width, height);
        // Draws through GameCanvas.directGraphics, not a DirectGraphics made from the graphics
        // argument, so the two must target the same surface.
        GameCanvas.directGraphics.drawImage(image, x - (image.getWidth() - srcX - width), y - srcY, 20,
                DirectGraphics.FLIP_HORIZONTAL);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * read true reads record 1 and read false writes it. A write to an empty store adds the record,
     * and adding to a new store yields id 1. Returns null for a write with null data. Otherwise it
     * returns emptyBytes unless a read found data. The caller cannot tell a missing store from an
     * I/O failure, because exceptions are swallowed.
     */
    public static final byte[] readWriteRecord(final boolean read, final byte[] data, final String storeName) {
        // Stays emptyBytes for any write, for a read of an empty store, and whenever an exception
        // is swallowed.
        byte[] result = emptyBytes;
        // A null write is refused before the store is opened, so no empty store is created for it.
        if (data == null && !read) return null;

        try {
            final RecordStore store;
            // The second argument true creates the store if it does not exist, so a first read
            // creates an empty store and returns emptyBytes.
            if ((store = RecordStore.openRecordStore(storeName, true)).getNumRecords() == 0) {
                if (!read)
                    store.addRecord(data, 0, data.length);
            }
            else if (read) {
                // Always record id 1. Data written by saveRecord can be read here because
                // saveRecord recreates the store before adding.
                result = store.getRecord(1);
            }
            else {
                // Overwrites record 1 when the store already has records. The record count is not
                // checked beyond being non-zero.
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {}

        return result;
    }

    /**
     * Replaces a store's whole content with one record: it deletes any store with this name, then
     * creates it again and adds data.
     */
    public static final void saveRecord(final byte[] data, final String storeName) {
        try {
            final String[] storeNames;
            // Only an exact, case-sensitive name match triggers the delete.
            if ((storeNames = RecordStore.listRecordStores()) != null) {
                for (int i = 0; i < storeNames.length; ++i) {
                    if (storeNames[i].equals(storeName)) {
                        // Deleting first makes the following add the store's only record.
                        RecordStore.deleteRecordStore(storeName);
                    }
                }
            }


            // Adding to a freshly created store gives record id 1, the id that readWriteRecord
            // reads back.
            final RecordStore store;
            (store = RecordStore.openRecordStore(storeName, true)).addRecord(data, 0, data.length);
            store.closeRecordStore();
        }
        catch (RecordStoreException ex) {
            // Only RecordStoreException is caught here. A null data array throws
            // NullPointerException out to the caller.
            ex.printStackTrace();
        }
    }

    /**
     * Loads the main image with its three sprite tables, plus two more images. Each slot is loaded
     * only while null, so calling again after releaseMainAssets reloads everything.
     */
    public static final void loadMainAssets() {
        if (ResourceLoader.mainImages[0] == null) {
            ResourceLoader.mainImages[0] = loadNsImage("/main.png", true);
            // The tables hang on the slot-0 check, so they are read only together with main.png
            // and stay in step with it.
            ResourceLoader.mainPdat = readPdat("/main.pdat");
            ResourceLoader.mainFdat = readFdat("/main.fdat");
            ResourceLoader.mainMdat = readMdat("/main.mdat");
        }
        // mb.png is also loaded by loadFightAssets into GameScene.mbImage as a separate Image
        // object.
        if (ResourceLoader.mainImages[1] == null) ResourceLoader.mainImages[1] = loadNsImage("/mb.png", true);
        if (ResourceLoader.mainImages[2] == null) ResourceLoader.mainImages[2] = loadNsImage("/c.png", true);
    }

    /**
     * Clears every field that loadMainAssets fills, so the next loadMainAssets call reads them all
     * again.
     */
    public static final void releaseMainAssets() {
        ResourceLoader.mainImages[0] = null;
        ResourceLoader.mainPdat = null;
        ResourceLoader.mainFdat = null;
        ResourceLoader.mainMdat = null;
        ResourceLoader.mainImages[1] = null;
        ResourceLoader.mainImages[2] = null;

    }

    /**
     * Loads the game-over image once. There is no matching release here.
     */
    public static final void loadGameOverAssets() {
        if (ResourceLoader.gameOverImage == null) ResourceLoader.gameOverImage = loadNsImage("/gameOver.png", true);

    }

    /**
     * Loads the stand sprite with its tables, the movement images, and images for TileMap and
     * Tower. Every slot is filled only while null.
     */
    public static final void loadStandAssets() {
        if (ResourceLoader.sprites[21] == null) {
            ResourceLoader.sprites[21] = loadNsImage("/stand.png", true);
            ResourceLoader.standPdat = readPdat("/stand.pdat");
            ResourceLoader.standFdat = readFdat("/stand.fdat");
            ResourceLoader.standMdat = readMdat("/stand.mdat");
        }
        if (ResourceLoader.sprites[17] == null) ResourceLoader.sprites[17] = loadNsImage("/shadow.png", true);
        if (ResourceLoader.sprites[0] == null) ResourceLoader.sprites[0] = loadNsImage("/la_moveDown.png", true);
        if (ResourceLoader.sprites[2] == null) ResourceLoader.sprites[2] = loadNsImage("/la_moveF.png", true);
        if (ResourceLoader.sprites[4] == null) ResourceLoader.sprites[4] = loadNsImage("/la_moveUp.png", true);
        // Slots 11, 13 and 15 hold mode-0 processed copies of the images in slots 0, 2 and 4,
        // decoded again from the same package entries.
        if (ResourceLoader.sprites[11] == null) ResourceLoader.sprites[11] = loadNsImageTransformed("/la_moveDown.png", 0, true);
        if (ResourceLoader.sprites[13] == null) ResourceLoader.sprites[13] = loadNsImageTransformed("/la_moveF.png", 0, true);
        if (ResourceLoader.sprites[15] == null) ResourceLoader.sprites[15] = loadNsImageTransformed("/la_moveUp.png", 0, true);
        // Also fills fields on TileMap and Tower, so those images exist only after this method has
        // run.
        if (TileMap.pickupSheet == null) TileMap.pickupSheet = loadNsImage("/flash.png", true);
        if (TileMap.bonusImage == null) TileMap.bonusImage = loadNsImage("/rf.png", true);
        if (Tower.image == null) Tower.image = loadNsImage("/post.png", true);

    }

    /**
     * Four injured images in sprites[6] to sprites[9], each loaded independently.
     */
    public static final void loadInjuredAssets() {
        if (ResourceLoader.sprites[6] == null) ResourceLoader.sprites[6] = loadNsImage("/injured_n.png", true);
        if (ResourceLoader.sprites[7] == null) ResourceLoader.sprites[7] = loadNsImage("/injured_leg.png", true);
        if (ResourceLoader.sprites[8] == null) ResourceLoader.sprites[8] = loadNsImage("/injured_2.png", true);
        if (ResourceLoader.sprites[9] == null) ResourceLoader.sprites[9] = loadNsImage("/injured_2_2.png", true);

    }

    /**
     * Image and tables are read together under one check, so the tables are never loaded without
     * the image.
     */
    public static final void loadPAttackAssets() {
        if (ResourceLoader.sprites[10] == null) {
            ResourceLoader.sprites[10] = loadNsImage("/pAttack.png", true);
            ResourceLoader.pAttackPdat = readPdat("/pAttack.pdat");
            ResourceLoader.pAttackFdat = readFdat("/pAttack.fdat");
            ResourceLoader.pAttackMdat = readMdat("/pAttack.mdat");
        }
    }

    /**
     * Fills GameScene image fields from ns.pkg, skipping any already set. Each image is decoded
     * once per null field.
     */
    public static final void loadFightAssets() {
        if (GameScene.mzImage == null) GameScene.mzImage = loadNsImage("/mz.png", true);
        if (GameScene.butImage == null) GameScene.butImage = loadNsImage("/but.png", true);
        if (GameScene.vImage == null) GameScene.vImage = loadNsImage("/v.png", true);
        if (GameScene.boxImage == null) GameScene.boxImage = loadNsImage("/box.png", true);
        if (GameScene.mbImage == null) GameScene.mbImage = loadNsImage("/mb.png", true);
        if (GameScene.dyImage == null) GameScene.dyImage = loadNsImage("/dy.png", true);
        if (GameScene.wyImage == null) GameScene.wyImage = loadNsImage("/wy.png", true);
        if (GameScene.paCImage == null) GameScene.paCImage = loadNsImage("/paC.png", true);
        if (GameScene.picImage == null) GameScene.picImage = loadNsImage("/pic.png", true);
        if (GameScene.paImage == null) GameScene.paImage = loadNsImage("/pa.png", true);
        if (GameScene.tanImage == null) GameScene.tanImage = loadNsImage("/tan.png", true);
        if (GameScene.letterImage == null) GameScene.letterImage = loadNsImage("/letter.png", true);
        if (GameScene.bloodImage == null) GameScene.bloodImage = loadNsImage("/blood.png", true);
        if (GameScene.stoneImage == null) GameScene.stoneImage = loadNsImage("/stone.png", true);
        if (GameScene.gaImage == null) GameScene.gaImage = loadNsImage("/ga.png", true);
        if (GameScene.grImage == null) GameScene.grImage = loadNsImage("/gr.png", true);
        if (GameScene.headImage == null) GameScene.headImage = loadNsImage("/head.png", true);
        if (GameScene.mofaLightImage == null) GameScene.mofaLightImage = loadNsImage("/mofalight.png", true);
        if (GameScene.ligImage == null) GameScene.ligImage = loadNsImage("/lig.png", true);
        if (GameScene.lockImage == null) GameScene.lockImage = loadNsImage("/lock.png", true);
        if (GameScene.girlImage == null) GameScene.girlImage = loadNsImage("/girl.png", true);
        if (GameScene.seeImage == null) GameScene.seeImage = loadNsImage("/see.png", true);
        if (GameScene.tanImage == null) GameScene.tanImage = loadNsImage("/tan.png", true);
        if (GameScene.newDImage == null) GameScene.newDImage = loadNsImage("/newD.png", true);
        if (GameScene.toolImage == null) GameScene.toolImage = loadNsImage("/tool.png", true);
        if (GameScene.szuoImage == null) GameScene.szuoImage = loadNsImage("/szuo.png", true);
    }

    /**
     * Loads HUD images into GameScene and GameCanvas. daojvshuImage, which drawDigits relies on,
     * is loaded here.
     */
    public static final void loadHudAssets() {
        if (GameScene.handshotImage == null) GameScene.handshotImage = loadNsImage("/handshot.png", true);
        if (GameScene.longshotImage == null) GameScene.longshotImage = loadNsImage("/longshot.png", true);
        if (GameScene.laifuImage == null) GameScene.laifuImage = loadNsImage("/laifu.png", true);
        if (GameScene.stateBarImage == null) GameScene.stateBarImage = loadNsImage("/stateBar.png", true);
        if (GameScene.handBarImage == null) GameScene.handBarImage = loadNsImage("/handBar.png", true);
        if (GameScene.longBarImage == null) GameScene.longBarImage = loadNsImage("/longBar.png", true);
        if (GameScene.laifuBarImage == null) GameScene.laifuBarImage = loadNsImage("/laifuBar.png", true);
        if (GameScene.shotNumImage == null) GameScene.shotNumImage = loadNsImage("/shotNum.png", true);
        // A mode-2 processed copy of shotNum.png, kept apart from the plain shotNumImage above.
        if (GameCanvas.digitsImage == null) GameCanvas.digitsImage = loadNsImageTransformed("/shotNum.png", 2, true);
        if (GameScene.ligImage == null) GameScene.ligImage = loadNsImage("/lig.png", true);
        if (GameScene.babyImage == null) GameScene.babyImage = loadNsImage("/baby.png", true);
        if (GameScene.toolUiImage == null) GameScene.toolUiImage = loadNsImage("/toolui.png", true);
        if (GameScene.toolbImage == null) GameScene.toolbImage = loadNsImage("/toolb.png", true);
        if (GameScene.toolb2Image == null) GameScene.toolb2Image = loadNsImage("/toolb2.png", true);
        if (GameScene.menuImage == null) GameScene.menuImage = loadNsImage("/menu.png", true);
        if (GameScene.daojvshuImage == null) GameScene.daojvshuImage = loadNsImage("/daojvshu.png", true);
        // GameCanvas.coinImage is filled from the gravestone.png entry.
        if (GameCanvas.coinImage == null) GameCanvas.coinImage = loadNsImage("/gravestone.png", true);
    }

    /**
     * Slots 0 to 5: c1 and u1 as plain images, then mode-0 copies (2, 3), then mode-1 copies (4,
     * 5).
     */
    public static final void loadFirstPackage() {
        if (ResourceLoader.pkgImages[0] == null) ResourceLoader.pkgImages[0] = loadPkgImage("first.pkg", "c1.png");
        if (ResourceLoader.pkgImages[1] == null) ResourceLoader.pkgImages[1] = loadPkgImage("first.pkg", "u1.png");
        // loadPkgImageMode removes the leading '/', so "/c1.png" names the same entry as "c1.png"
        // above.
        if (ResourceLoader.pkgImages[2] == null) ResourceLoader.pkgImages[2] = loadPkgImageMode("/c1.png", 0, "first.pkg");
        if (ResourceLoader.pkgImages[3] == null) ResourceLoader.pkgImages[3] = loadPkgImageMode("/u1.png", 0, "first.pkg");
        if (ResourceLoader.pkgImages[4] == null) ResourceLoader.pkgImages[4] = loadPkgImageMode("/c1.png", 1, "first.pkg");
        if (ResourceLoader.pkgImages[5] == null) ResourceLoader.pkgImages[5] = loadPkgImageMode("/u1.png", 1, "first.pkg");
    }

    /**
     * Slots 6 to 10 and 22: three plain images, mode-0 copies of train and train_big, and tr_add.
     */
    public static final void loadSecondPackage() {
        if (ResourceLoader.pkgImages[6] == null) ResourceLoader.pkgImages[6] = loadPkgImage("second.pkg", "train.png");
        if (ResourceLoader.pkgImages[7] == null) ResourceLoader.pkgImages[7] = loadPkgImage("second.pkg", "train_big.png");
        if (ResourceLoader.pkgImages[8] == null) ResourceLoader.pkgImages[8] = loadPkgImage("second.pkg", "train_NPC.png");
        if (ResourceLoader.pkgImages[9] == null) ResourceLoader.pkgImages[9] = loadPkgImageMode("/train.png", 0, "second.pkg");
        if (ResourceLoader.pkgImages[10] == null) ResourceLoader.pkgImages[10] = loadPkgImageMode("/train_big.png", 0, "second.pkg");
        if (ResourceLoader.pkgImages[22] == null) ResourceLoader.pkgImages[22] = loadPkgImage("second.pkg", "tr_add.png");
    }

    /**
     * Slots 11 to 13 and 15 to 17. Slot 14 is not filled by this method.
     */
    public static final void loadThirdPackage() {
        if (ResourceLoader.pkgImages[11] == null) ResourceLoader.pkgImages[11] = loadPkgImage("third.pkg", "forest.png");
        if (ResourceLoader.pkgImages[13] == null) ResourceLoader.pkgImages[13] = loadPkgImage("third.pkg", "church.png");
        if (ResourceLoader.pkgImages[15] == null) ResourceLoader.pkgImages[15] = loadPkgImage("third.pkg", "forest_big.png");
        if (ResourceLoader.pkgImages[12] == null) ResourceLoader.pkgImages[12] = loadPkgImageMode("/forest.png", 0, "third.pkg");
        if (ResourceLoader.pkgImages[16] == null) ResourceLoader.pkgImages[16] = loadPkgImageMode("/forest_big.png", 0, "third.pkg");
        if (ResourceLoader.pkgImages[17] == null) ResourceLoader.pkgImages[17] = loadPkgImage("third.pkg", "eyebound.png");
    }

    /**
     * Slots 18 to 21: two plain images and their mode-0 copies.
     */
    public static final void loadFivePackage() {
        if (ResourceLoader.pkgImages[18] == null) ResourceLoader.pkgImages[18] = loadPkgImage("five.pkg", "hypogeum.png");
        if (ResourceLoader.pkgImages[19] == null) ResourceLoader.pkgImages[19] = loadPkgImage("five.pkg", "hypogeumbig.png");
        if (ResourceLoader.pkgImages[20] == null) ResourceLoader.pkgImages[20] = loadPkgImageMode("/hypogeum.png", 0, "five.pkg");
        if (ResourceLoader.pkgImages[21] == null) ResourceLoader.pkgImages[21] = loadPkgImageMode("/hypogeumbig.png", 0, "five.pkg");
    }

    /**
     * Fills three Sprite image fields, each only if still null.
     */
    public static final void loadBossAssets() {
        if (Sprite.glassImage == null) Sprite.glassImage = loadNsImage("/glass.png", true);
        if (Sprite.bodyImage == null) Sprite.bodyImage = loadNsImage("/bigTentacle.png", true);
        if (Sprite.effectImage == null) Sprite.effectImage = loadNsImage("/btinjured.png", true);
    }

    /**
     * Single image kept in its own field rather than in monsterImages.
     */
    public static final void loadE2Assets() {
        if (ResourceLoader.e2InjuredImage == null) ResourceLoader.e2InjuredImage = loadNsImage("/e2injured.png", true);
    }

    public static final void loadRfAssets() {
        // Sprite.imageInjured (rfinjured) is also filled by loadStAssets, loadFlyAssets and
        // loadBossAttackAssets.
        // The null check makes whichever runs first the only loader.
        if (ResourceLoader.monsterImages[Sprite.imageMain] == null) ResourceLoader.monsterImages[Sprite.imageMain] = loadNsImage("/rfmove.png", true);
        // Slot indices come from Sprite, so two different Sprite.image* values must differ, or one
        // load will skip the other's image.
        if (ResourceLoader.monsterImages[Sprite.imageAttack] == null) ResourceLoader.monsterImages[Sprite.imageAttack] = loadNsImage("/rfattack.png", true);
        if (ResourceLoader.monsterImages[Sprite.imageInjured] == null) ResourceLoader.monsterImages[Sprite.imageInjured] = loadNsImage("/rfinjured.png", true);
        // The three dead-animation tables are read only alongside rfdead.png, under the same null
        // check.
        if (ResourceLoader.monsterImages[Sprite.imageDead] == null) {
            ResourceLoader.monsterImages[Sprite.imageDead] = loadNsImage("/rfdead.png", true);
            Sprite.deadPalette = readPdat("/rfdead.pdat");
            Sprite.deadIndex = readFdat("/rfdead.fdat");
            Sprite.deadMap = readMdat("/rfdead.mdat");
        }
        if (ResourceLoader.monsterImages[Sprite.imageSummon] == null) ResourceLoader.monsterImages[Sprite.imageSummon] = loadNsImage("/rfsummon.png", true);

    }

    /**
     * Loads the big image with its tables, plus the shared injured image if no other loader has
     * filled it yet.
     */
    public static final void loadStAssets() {
        if (ResourceLoader.monsterImages[Sprite.imageBig] == null) {
            ResourceLoader.monsterImages[Sprite.imageBig] = loadNsImage("/st.png", true);
            Sprite.bigPalette = readPdat("/st.pdat");
            Sprite.bigIndex = readFdat("/st.fdat");
            Sprite.bigMap = readMdat("/st.mdat");
        }
        if (ResourceLoader.monsterImages[Sprite.imageInjured] == null) ResourceLoader.monsterImages[Sprite.imageInjured] = loadNsImage("/rfinjured.png", true);

    }

    /**
     * Loads fly.png into two slots: plain and a mode-0 processed copy.
     */
    public static final void loadFlyAssets() {
        if (ResourceLoader.monsterImages[Sprite.imageMinion] == null) ResourceLoader.monsterImages[Sprite.imageMinion] = loadNsImage("/fly.png", true);
        // Decoded again from the same entry, so the two slots hold separate Image objects.
        if (ResourceLoader.monsterImages[Sprite.imageNight] == null) ResourceLoader.monsterImages[Sprite.imageNight] = loadNsImageTransformed("/fly.png", 0, true);
        if (ResourceLoader.monsterImages[Sprite.imageInjured] == null) ResourceLoader.monsterImages[Sprite.imageInjured] = loadNsImage("/rfinjured.png", true);
    }

    /**
     * Three boss images, plus the shared injured image when still missing.
     */
    public static final void loadBossAttackAssets() {
        if (ResourceLoader.monsterImages[Sprite.imageLarge] == null) ResourceLoader.monsterImages[Sprite.imageLarge] = loadNsImage("/boss_attack.png", true);
        if (ResourceLoader.monsterImages[Sprite.imageFx] == null) ResourceLoader.monsterImages[Sprite.imageFx] = loadNsImage("/boss_s_h.png", true);
        if (ResourceLoader.monsterImages[Sprite.imageEffect] == null) ResourceLoader.monsterImages[Sprite.imageEffect] = loadNsImage("/boss_s_e.png", true);
        if (ResourceLoader.monsterImages[Sprite.imageInjured] == null) ResourceLoader.monsterImages[Sprite.imageInjured] = loadNsImage("/rfinjured.png", true);
    }

    /**
     * Decodes a package entry as an image. A missing entry gives zero bytes, which
     * Image.createImage rejects with an exception.
     */
    public static final Image loadPkgImage(final String pkgName, final String entryName) {
        final byte[] pkgEntry;
        // Decodes from offset 0 over the entry's whole length.
        return Image.createImage(pkgEntry = readPkgEntry(pkgName, entryName), 0, pkgEntry.length);
    }

    // Package layout: "PKG0", entry count, then (name, size) pairs, then the entry data in the same order.
    public static final byte[] readPkgEntry(final String pkgName, final String entryName) {
        // entrySize is the wanted entry's size, or -1 while not found. dataOffset sums the sizes
        // of entries before it, which is the byte offset past the header. Example: entries a=10,
        // b=20, c=5 and a request for c skip 30 bytes, then read 5. Once entrySize is set, later
        // sizes are no longer added, but the header loop still runs to the end so the stream sits
        // at the data start.
        byte[] entry = ResourceLoader.emptyBytes;
        int entrySize = -1;

        try {
            // A missing package makes getResourceAsStream return null, and the wrapped stream then
            // fails on its first read. That exception is caught below, and emptyBytes is returned.
            final DataInputStream in = new DataInputStream((new Object()).getClass().getResourceAsStream(new StringBuffer().append("/").append(pkgName).toString()));
            // The header must start with the UTF string "PKG0". Otherwise the package is treated
            // as holding nothing.
            if (0 != in.readUTF().compareTo("PKG0")) return ResourceLoader.emptyBytes;
            final int entryCount = in.readInt();
            int dataOffset = 0;
            for (int i = 0; i < entryCount; ++i) {
                final String name = in.readUTF();
                final int size = in.readInt();
                // With duplicate names, the offset stops at the first match but entrySize takes
                // the size of the last match.
                if (entryName.compareTo(name) == 0) entrySize = size;
                if (entrySize == -1) dataOffset += size;
            }
            // Name not present in the header: callers get zero-length data.
            if (entrySize == -1) return ResourceLoader.emptyBytes;

            // The buffer is sized exactly to the entry, so readFully stops at its end and never
            // reads into the next entry.
            entry = new byte[entrySize];
            // skipBytes goes on skipping until dataOffset bytes are passed or the stream ends.
            in.skipBytes(dataOffset);
            // readFully throws if the stream ends first. entry is then returned as allocated,
            // possibly partly zero.
            in.readFully(entry);
            in.close();
        }
        catch (Exception ex) {
            // The stream is not closed on this path.
            ex.printStackTrace();
        }
        return entry;
    }

    /**
     * Edges that only touch count as overlap, because every comparison uses >=. Example:
     * (0,0,10,10) and (10,0,5,5) overlap since 10 >= 10.
     */
    public static final boolean rectsOverlap(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
        // Two rectangles are disjoint only when one lies wholly to the left of, right of, above or
        // below the other. All four tests must pass.
        if (w2 + x2 >= x1 && h2 + y2 >= y1 && x1 + w1 >= x2 && y1 + h1 >= y2) {
            return true;
        }
        return false;
    }

    /**
     * Corners in order top-left, top-right, bottom-right, bottom-left, each as an {x, y} pair.
     */
    public static final int[][] rectCorners(final int x, final int y, final int width, final int height) {
        return new int[][] { { x, y }, { x + width, y }, { x + width, y + height }, { x, y + height } };
    }

    /**
     * Comparing squared values avoids a square root. The int result overflows once dx or dy
     * exceeds 46340 in size.
     */
    public static final int squaredDistance(final int x1, final int y1, final int x2, final int y2) {
        final int dx = x1 - x2;
        final int dy = y1 - y2;
        return dx * dx + dy * dy;
    }

    /**
     * Parses a rectangle table: version short, width flag, rectangle count, then count*4 values as
     * srcX, srcY, width, height. drawSprite reads entry i at 4*i.
     */
    public static final short[] readPdat(final String path) {
        short[] rects = new short[0];
        try {
            final InputStream resourceAsStream = new Object().getClass().getResourceAsStream(path);
            final DataInputStream dataInputStream;

            // A version mismatch is only reported, and the rest is parsed in the same layout.
            if ((dataInputStream = new DataInputStream(resourceAsStream)).readShort() != pdatVersion) System.out.println("Util.readPicFile() error: wrong version!");

            final boolean wide = dataInputStream.readBoolean();
            // Example: a count of 3 allocates 12 shorts.
            rects = new short[dataInputStream.readShort() * 4];
            if (wide) {
                for (int i = 0; i < rects.length; ++i) {
                    rects[i] = dataInputStream.readShort();
                }
            }
            else {
                for (int j = 0; j < rects.length; ++j) {
                    // Narrow files store unsigned bytes, so 0xFF reads as 255, not -1.
                    rects[j] = (short)(dataInputStream.readByte() & 0xFF);
                }
            }
            dataInputStream.close();
        }
        catch (Exception ex) {
            // On failure the method returns what it has: an empty array, or the allocated array
            // with entries after the failure left at 0.
            ex.printStackTrace();
            System.out.println("Util.readPdatFile() exception!");
        }
        return rects;
    }

    /**
     * Parses frames: a frame count, then for each frame an unsigned piece count and 4 values per
     * piece as index, flags, x offset and y offset, matching what drawSprite reads.
     */
    public static final short[][] readFdat(final String path) {
        short[][] frames = new short[0][0];
        try {
            final InputStream resourceAsStream = new Object().getClass().getResourceAsStream(path);
            final DataInputStream dataInputStream;

            if ((dataInputStream = new DataInputStream(resourceAsStream)).readShort() != pdatVersion) System.out.println("Util.readFdatFile() error: wrong version!");

            final boolean wide = dataInputStream.readBoolean();
            frames = new short[dataInputStream.readShort()][];
            if (wide) {
                for (int i = 0; i < frames.length; ++i) {
                    // The per-frame count is an unsigned byte, so a frame holds at most 255 pieces
                    // (1020 shorts).
                    frames[i] = new short[(dataInputStream.readByte() & 0xFF) * 4];
                    for (int j = 0; j < frames[i].length; ++j) {
                        frames[i][j] = dataInputStream.readShort();
                    }
                }
            }
            else {
                for (int k = 0; k < frames.length; ++k) {
                    frames[k] = new short[(dataInputStream.readByte() & 0xFF) * 4];
                    for (int l = 0; l < frames[k].length; l += 4) {
                        // In narrow files only the rectangle index is unsigned (0 to 255). Flags
                        // and offsets stay signed, so offsets can range from -128 to 127.
                        frames[k][l] = (short)(dataInputStream.readByte() & 0xFF);
                        frames[k][l + 1] = dataInputStream.readByte();
                        frames[k][l + 2] = dataInputStream.readByte();
                        frames[k][l + 3] = dataInputStream.readByte();
                    }
                }
            }
            dataInputStream.close();
        }
        catch (Exception ex) {
            // On failure frames already read are kept, and later frames stay null.
            System.out.println("Util.readFdatFile() exception!");
        }
        return frames;
    }

    /**
     * Parses rows of values: a row count, then for each row an unsigned byte length and that many
     * shorts or unsigned bytes.
     */
    public static final short[][] readMdat(final String path) {
        short[][] rows = new short[0][0];
        try {
            final InputStream resourceAsStream = new Object().getClass().getResourceAsStream(path);
            final DataInputStream dataInputStream;

            if ((dataInputStream = new DataInputStream(resourceAsStream)).readShort() != pdatVersion) System.out.println("Util.readMdatFile() error: wrong version!");

            final boolean wide = dataInputStream.readBoolean();
            rows = new short[dataInputStream.readShort()][];
            if (wide) {
                for (int i = 0; i < rows.length; ++i) {
                    // Row lengths are unsigned bytes, so a row holds at most 255 values.
                    rows[i] = new short[dataInputStream.readByte() & 0xFF];
                    for (int j = 0; j < rows[i].length; ++j) {
                        rows[i][j] = dataInputStream.readShort();
                    }
                }
            }
            else {
                for (int k = 0; k < rows.length; ++k) {
                    rows[k] = new short[dataInputStream.readByte() & 0xFF];
                    for (int l = 0; l < rows[k].length; ++l) {
                        // Narrow values are unsigned, 0 to 255, unlike the signed offsets in
                        // .fdat.
                        rows[k][l] = (short)(dataInputStream.readByte() & 0xFF);
                    }
                }
            }
            dataInputStream.close();
        }
        catch (Exception ex) {
            System.out.println("Util.readMdatFile() exception!");
        }
        return rows;
    }

    /**
     * Draws one frame: each 4-short piece of fdat names a rectangle in pdat, a transform in its
     * flags, and an offset from (x, y). mirrored flips the whole frame about x. yOffset is added
     * to every piece's y.
     */
    public static final void drawSprite(Image image, Graphics graphics, short[] fdat, short[] pdat, int x, int y, int yOffset, boolean mirrored) {
        int trans = ResourceLoader.TRANS_NONE;
        // Pieces are drawn in array order, so later pieces paint over earlier ones.
        for (int i = 0; i < fdat.length; i += 4) {
            // Piece layout: [i] rectangle index, [i+1] flags, [i+2] x offset, [i+3] y offset.
            short flag = fdat[i + 1];
            short index = fdat[i];
            // bit 0 hides the piece, bits 1-2 give the rotation, bit 3 the flip
            if ((flag & 0x1) == 0x0) {
                final int flip = (flag & 0x8) >> 3;
                // Example: flags 0x0A give flip 1 and rotation 1, so mode is 1 + 4 = 5.
                int rotation = ((flag & 0x6) >> 1);
                // (1 + flip) << 1 is 4 when the flip bit is set, so mode is the rotation 0 to 3
                // plus 4 for flipped, always 0 to 7.
                int mode = rotation + ((flip == 0) ? 0 : (1 + flip << 1));
                if (mode == 8) {
                    mode = 4;
                }
                else if (mode == 9) {
                    mode = 5;
                }
                // Mirroring maps 0 and 4 onto each other and every other mode m onto 8 - m.
                // Example: mode 5 becomes 3, mode 1 becomes 7.
                if (mirrored) {
                    if (mode != 0 && mode != 4) {
                        mode = 8 - mode;
                    }
                    else {
                        mode = 4 - mode;
                    }
                }
                // Example: index 3 reads pdat[12] to pdat[15].
                short base = (short)(index << 2);
                short srcX = pdat[base];
                short srcY = pdat[base + 1];
                short w = pdat[base + 2];
                short h = pdat[base + 3];
                // drawnWidth is the piece's on-screen width: w unrotated or rotated 180, and h for
                // the 90 and 270 forms.
                short drawnWidth = w;
                // Modes 5 and 7 use the combined flip-plus-90 constants. Modes 1 and 3 to 7 pick
                // transforms whose on-screen width is h for the 90-degree forms.
                switch (mode) {
                case 0: {
                    trans = ResourceLoader.TRANS_NONE;
                    drawnWidth = w;
                    break;
                }
                case 1: {
                    trans = ResourceLoader.TRANS_ROT_90;
                    drawnWidth = h;
                    break;
                }
                case 2: {
                    trans = ResourceLoader.TRANS_ROT_180;
                    drawnWidth = w;
                    break;
                }
                case 3: {
                    trans = ResourceLoader.TRANS_ROT_270;
                    drawnWidth = h;
                    break;
                }
                case 4: {
                    trans = ResourceLoader.TRANS_FLIP_H;
                    drawnWidth = w;
                    break;
                }
                case 5: {
                    trans = ResourceLoader.TRANS_FLIP_V_ROT_90;
                    drawnWidth = h;
                    break;
                }
                case 6: {
                    trans = ResourceLoader.TRANS_FLIP_V;
                    drawnWidth = w;
                    break;
                }
                case 7: {
                    trans = ResourceLoader.TRANS_FLIP_H_ROT_90;
                    drawnWidth = h;
                    break;
                }
                }
                int xs;
                if (!mirrored) {
                    // Unmirrored offsets add to x, so the piece's left edge sits at x + dx.
                    xs = x + fdat[i + 2];
                }
                else {
                    // When mirrored, the offset is measured leftward and the piece's right edge is
                    // placed at x - dx. Example: x = 100, dx = 10, drawnWidth = 20 gives xs = 70.
                    xs = x - (fdat[i + 2] + drawnWidth);
                }
                // yOffset is applied to every piece equally, and mirroring leaves y alone.
                drawTransformedImage(graphics, image, srcX, srcY, w, h, xs, y + fdat[i + 3] + yOffset, trans);
            }
        }
        // drawTransformedImage leaves the clip set to the last piece, so the full-screen clip is
        // restored here.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Draws source rectangle (srcX, srcY, width x height) at (x, y) with the given transform. The
     * clip takes the rectangle's on-screen size, which swaps width and height for the 90-degree
     * forms. Only TRANS_NONE skips the GameCanvas clip offset.
     */
    public static final void drawTransformedImage(final Graphics graphics, final Image image, final int srcX, final int srcY, final int width, final int height, final int x, final int y, final int transform) {
        if (transform == ResourceLoader.TRANS_NONE) graphics.setClip(x + 0, y + 0, width, height);

        if (transform == ResourceLoader.TRANS_FLIP_H || transform == ResourceLoader.TRANS_FLIP_V || transform == ResourceLoader.TRANS_ROT_180) graphics.setClip(x + GameCanvas.clipOffsetX, y + GameCanvas.clipOffsetY, width, height);

        if (transform == ResourceLoader.TRANS_ROT_90 || transform == ResourceLoader.TRANS_ROT_270 || transform == ResourceLoader.TRANS_FLIP_H_ROT_90 || transform == ResourceLoader.TRANS_FLIP_V_ROT_90) graphics.setClip(x + GameCanvas.clipOffsetX, y + GameCanvas.clipOffsetY, height, width);

        // TRANS_NONE returns before these are used. Any transform not matched below leaves both 0,
        // so the image is drawn unshifted.
        int offsetX = 0;
        int offsetY = 0;
        if (transform == ResourceLoader.TRANS_NONE) {
            graphics.drawImage(image, x - srcX, y - srcY, 20);
            return;
        }

        // offsetX and offsetY are where the source rectangle's top-left ends up inside the
        // transformed whole image. The draw is shifted by them so that rectangle lands at the clip
        // origin. Example for TRANS_ROT_180: a 100x80 image with region (10, 5, 20, 15) gives
        // offsetX = 70 and offsetY = 60.
        ResourceLoader.dg = DirectUtils.getDirectGraphics(graphics);
        // Horizontal flip mirrors only x. Example: image 100 wide, region x 10 width 20 gives
        // offsetX 70.
        if (transform == ResourceLoader.TRANS_FLIP_H) {
            offsetX = image.getWidth() - srcX - width;
            offsetY = srcY;
        }
        else if (transform == ResourceLoader.TRANS_FLIP_V) {
            offsetX = srcX;
            offsetY = image.getHeight() - srcY - height;
        }
        else if (transform == ResourceLoader.TRANS_ROT_90) {
            offsetX = srcY;
            offsetY = image.getWidth() - srcX - width;
        }
        else if (transform == ResourceLoader.TRANS_ROT_180) {
            offsetX = image.getWidth() - srcX - width;
            offsetY = image.getHeight() - srcY - height;
        }
        else if (transform == ResourceLoader.TRANS_ROT_270) {
            offsetX = image.getHeight() - srcY - height;
            offsetY = srcX;
        }
        else if (transform == ResourceLoader.TRANS_FLIP_H_ROT_90) {
            offsetX = image.getHeight() - srcY - height;
            offsetY = image.getWidth() - srcX - width;
        }
        else if (transform == ResourceLoader.TRANS_FLIP_V_ROT_90) {
            offsetX = srcY;
            offsetY = srcX;
        }
        // The clip set above limits the transformed whole-image draw to the chosen region.
        ResourceLoader.dg.drawImage(image, x - offsetX, y - offsetY, 20, transform);
    }

    /**
     * Mode 0 converts to grayscale, 1 shifts hue by 160, 2 swaps one colour for white (16777215 is
     * 0xFFFFFF), and 3 tints. Any other mode applies no processing step.
     */
    static final Image loadPkgImageTransformed(final String pkgName, final String entryName, final int mode) {
        // Reads raw PNG bytes from the package and passes them to PngEditor, which builds the
        // returned image.
        final byte[] pkgEntry = readPkgEntry(pkgName, entryName);
        final PngEditor processor;
        (processor = new PngEditor()).setData(pkgEntry);
        // The mode picks at most one processing call, and the result comes from processor.toImage
        // either way.
        if (mode == 0) {
            processor.toGrayscale();
        }
        else if (mode == 1) {
            processor.shiftHue(160);
        }
        else if (mode == 2) {
            processor.replaceColor(61694, 16777215);
        }
        else if (mode == 3) {
            processor.tint(255);
        }
        return processor.toImage();
    }

    /**
     * fromPackage is not read here. The path loses its leading '/' to match package names.
     */
    static final Image loadNsImageTransformed(final String path, final int mode, final boolean fromPackage) {
        return loadPkgImageTransformed("ns.pkg", path.substring(1), mode);
    }

    /**
     * Same as loadNsImageTransformed but for any package. path must start with a character to
     * drop, normally '/'.
     */
    static final Image loadPkgImageMode(final String path, final int mode, final String pkgName) {
        return loadPkgImageTransformed(pkgName, path.substring(1), mode);
    }

    /**
     * Reads the entry from ns.pkg and applies adjustBrightness before decoding.
     */
    static final Image loadNsImageMode(final String path, final int brightness) {
        final byte[] pkgEntry = readPkgEntry("ns.pkg", path.substring(1));
        final PngEditor processor;
        (processor = new PngEditor()).setData(pkgEntry);
        // The argument is narrowed to byte, so values outside -128 to 127 wrap. Example: 200
        // becomes -56.
        processor.adjustBrightness((byte)brightness);
        return processor.toImage();
    }

    /**
     * Only digit characters are drawn, so a minus sign from a negative value is skipped but still
     * takes a 4-pixel cell.
     */
    public static final void drawNumber(final int x, final int y, final int value, final Graphics graphics) {
        // Example: 305 draws "3", "0", "5" at x, x+4 and x+8.
        drawDigits(x, y, new Integer(value).toString(), graphics);
    }

    /**
     * Each character takes a 4-pixel cell from left to right. Digit d is cut from
     * GameScene.daojvshuImage at source x = 4*d, 4x6 pixels, so loadHudAssets must have run first.
     */
    public static final void drawDigits(int x, final int y, final String digits, final Graphics graphics) {
        final char[] charArray = digits.toCharArray();
        // x advances for every character, including ones not drawn.
        for (int length = charArray.length, i = 0; i < length; ++i, x += 4) {
            switch (charArray[i]) {
            case '0': {
                // Source columns step by 4 per digit: '0' at 0 through '9' at 36.
                drawClipped(0, 0, 4, 6, x, y, graphics, GameScene.daojvshuImage);
                break;
            }
            case '1': {
                drawClipped(4, 0, 4, 6, x, y, graphics, GameScene.daojvshuImage);
                break;
            }
            case '2': {
                drawClipped(8, 0, 4, 6, x, y, graphics, GameScene.daojvshuImage);
                break;
            }
            case '3': {
                drawClipped(12, 0, 4, 6, x, y, graphics, GameScene.daojvshuImage);
                break;
            }
            case '4': {
                drawClipped(16, 0, 4, 6, x, y, graphics, GameScene.daojvshuImage);
                break;
            }
            case '5': {
                drawClipped(20, 0, 4, 6, x, y, graphics, GameScene.daojvshuImage);
                break;
            }
            case '6': {
                drawClipped(24, 0, 4, 6, x, y, graphics, GameScene.daojvshuImage);
                break;
            }
            case '7': {
                drawClipped(28, 0, 4, 6, x, y, graphics, GameScene.daojvshuImage);
                break;
            }
            case '8': {
                drawClipped(32, 0, 4, 6, x, y, graphics, GameScene.daojvshuImage);
                break;
            }
            case '9': {
                drawClipped(36, 0, 4, 6, x, y, graphics, GameScene.daojvshuImage);
                break;
            }
            }
        }
    }

    /**
     * Same 4-pixel glyph row as drawDigits, but glyphHeight sets the glyph height and the pen
     * advances 6 pixels, leaving a 2-pixel gap.
     */
    public static final void drawDigitsSpaced(int x, final int y, final String digits, final int glyphHeight, final Graphics graphics, final Image shotnumImage) {
        // The glyph image is a parameter here, so any strip laid out like shotNum.png works.
        // Non-digit characters still move the pen by 6.
        final char[] charArray = digits.toCharArray();
        for (int length = charArray.length, i = 0; i < length; ++i, x += 6) {
            switch (charArray[i]) {
            case '0': {
                // Same column layout as drawDigits: digit d starts at source x 4*d.
                drawClipped(0, 0, 4, glyphHeight, x, y, graphics, shotnumImage);
                break;
            }
            case '1': {
                drawClipped(4, 0, 4, glyphHeight, x, y, graphics, shotnumImage);
                break;
            }
            case '2': {
                drawClipped(8, 0, 4, glyphHeight, x, y, graphics, shotnumImage);
                break;
            }
            case '3': {
                drawClipped(12, 0, 4, glyphHeight, x, y, graphics, shotnumImage);
                break;
            }
            case '4': {
                drawClipped(16, 0, 4, glyphHeight, x, y, graphics, shotnumImage);
                break;
            }
            case '5': {
                drawClipped(20, 0, 4, glyphHeight, x, y, graphics, shotnumImage);
                break;
            }
            case '6': {
                drawClipped(24, 0, 4, glyphHeight, x, y, graphics, shotnumImage);
                break;
            }
            case '7': {
                drawClipped(28, 0, 4, glyphHeight, x, y, graphics, shotnumImage);
                break;
            }
            case '8': {
                drawClipped(32, 0, 4, glyphHeight, x, y, graphics, shotnumImage);
                break;
            }
            case '9': {
                drawClipped(36, 0, 4, glyphHeight, x, y, graphics, shotnumImage);
                break;
            }
            }
        }
    }

    /**
     * Pads a single-digit value with a leading zero. Example: 7 gives "07", while 12 and 123 stay
     * unpadded.
     */
    public static final String twoDigitString(final int value) {
        String text = null;
        // Any value of 10 or more is returned as is, with no upper limit.
        if (value >= 10) {
            text = String.valueOf(value);
        }
        else {
             StringBuffer stringBuffer;
            (stringBuffer = new StringBuffer()).append(value);
            // Inserts the int 0 at the front. A negative value such as -3 therefore becomes "0-3".
            stringBuffer.insert(0, 0);
            text = stringBuffer.toString();
        }
        return text;
    }
}
