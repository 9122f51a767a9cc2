/*
 * Keeps the game's inventory entries as shared static instances. Each one draws its icon from a
 * region of GameCanvas.coinImage and carries a use count and a kind number. The bomb and the
 * grenade override canUse and onSelect, so selecting one grants the hero moves and spends a unit.
 * The Tower entries are weapons whose getCount reports ammo instead of count.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Counted inventory item or consumable that can be drawn and optionally used.
 */
public class Item extends Sprite2 {

    public static final Tower firstWeapon = new Tower(0, 0, 22, 17, 0, 1);
    public static final Item keyItem = new Item(42, 2, 18, 10, 1);
    /**
     * Usable only while count is nonzero. Each selection adds 2 moves and spends one unit, so from
     * the starting count of 1 a single use leaves 0 and canUse turns false.
     */
    public static final Item bombItem = new Item(18, 17, 18, 18, 2) {

        public final boolean canUse() {
            if (count == 0) {
                return false;
            }
            return true;
        }

        public final void onSelect() {
            GameCanvas.hero.addMoves(2);
            count--;
        }

    };
    /**
     * Shield, blade, mine and spear all pass the same source region (22, 0, 16, 15), so they draw
     * the same icon and differ only in kind.
     */
    public static final Item shieldItem = new Item(22, 0, 16, 15, 4);
    /**
     * Follows the bomb's pattern, but each selection grants 5 moves.
     */
    public static final Item grenadeItem = new Item(0, 36, 26, 20, 5) {

        public final boolean canUse() {
            if (count == 0) {
                return false;
            }
            return true;
        }

        public final void onSelect() {
            GameCanvas.hero.addMoves(5);
            count--;
        }

    };
    public static final Tower turretItem = new Tower(32, 61, 32, 21, 6, 3);
    public static final Item bladeItem = new Item(22, 0, 16, 15, 8);
    public static final Item mineItem = new Item(22, 0, 16, 15, 9);
    public static final Item spearItem = new Item(22, 0, 16, 15, 10);
    public static final Item lanternItem = new Item(0, 88, 32, 25, 15);
    public static final Item ropeItem = new Item(0, 56, 32, 16, 11);
    public static final Item bootsItem = new Item(32, 88, 22, 18, 16);
    public static final Item wandItem = new Item(34, 34, 30, 26, 12);
    public static final Tower hammerItem = new Tower(36, 13, 28, 21, 13, 2);

    private final int imageX;
    private final int imageY;
    private final int width;
    private final int height;
    /**
     * Starts at 1 for every item. Because it is a byte, repeated addCount calls wrap it from 127
     * to -128.
     */
    public byte count = 1;
    public final int kind;

    public boolean canUse() {
        return false;
    }

    public final boolean equals(Object obj) {
        return super.equals(obj);
    }

    /** Returns remaining units of this item. */
    public byte getCount() {
        return count;
    }

    Item(int sx, int sy, int sw, int sh, int id) {
        this.imageX = sx;
        this.imageY = sy;
        this.width = sw;
        this.height = sh;
        this.kind = id;
    }

    public final void addCount() {
        this.count++;
    }

    public final void draw(Graphics g, int cx, int cy, boolean showCount) {
        // Centers the sprite region on (cx, cy).
        ResourceLoader.drawClipped(this.imageX, this.imageY, this.width, this.height,
                cx - (width >> 1), cy - (height >> 1), g, GameCanvas.coinImage);
        if (showCount) {
            // The count is drawn offset toward the lower right of the icon; a Tower counts its ammo.
            ResourceLoader.drawNumber(cx + 9, cy + 7, getCount(), g);
        }
    }

    /** Hook invoked when the item is selected; does nothing by default. */
    public void onSelect() {
    }
}
