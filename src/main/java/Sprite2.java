import javax.microedition.lcdui.Graphics;

/**
 * Generic base class for sprites with position, map cell and bounds data
 * shared across entities.
 */
public class Sprite2 {

    public byte offsetX;
    public byte offsetY;
    public byte stepSize;
    public byte direction;
    public byte state;
    public int x;
    public int y;
    public int mapRow;
    public int mapColumn;
    public int health;
    public int hitPoints;
    public byte boundsWidth;
    public byte boundsHeight;
    public byte boundsOffsetX;
    public byte boundsOffsetY;
	/**
	 * Four corner points, each an x and y pair.
	 */
	public int[][] bounds = new int[4][2];

    /**
	 * Renders the sprite. Default implementation performs no drawing.
	 */
	public void paint(final Graphics graphics) {
	}
}
