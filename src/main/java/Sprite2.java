import javax.microedition.lcdui.Graphics;

/**
 * Generic base class for sprites with position, map cell and bounds data
 * shared across entities.
 */
public class Sprite2 {

    public byte offsetX;
    public byte offsetY;
    public byte layer;
    public byte timer;
    public byte state;
    public int x;
    public int y;
    public int mapColumn;
    public int mapRow;
    public int speed;
    public int hitPoints;
    public byte facing;
    public byte active;
    public byte visibility;
    public byte groupId;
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
