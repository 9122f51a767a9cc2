import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives the game as a player does, one tick at a time: starts MainMidlet in the emulator, stops
 * its thread, and then ticks and paints the canvas alternately, as that thread would.
 */
final class Play {
	final MainMidlet midlet;
	final GameCanvas canvas;
	final Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
	/** The images the last paint drew, each as { image, { x, y, clip x, clip y } }, and its strings. */
	final Vector drawn = new Vector();
	Vector strings = new Vector();
	private final Graphics graphics = new Screen();

	Play() throws Exception {
		this.midlet = MidletRunner.startMidlet(MainMidlet.class);
		final Display display = Display.getDisplay(this.midlet);
		for (int i = 0; i < 100 && display.getCurrent() == null; ++i) {
			Thread.sleep(20);
		}
		this.canvas = (GameCanvas) display.getCurrent();
		this.canvas.stop();
		Thread.sleep(2 * GameCanvas.TICK_TIME);
	}

	/** Runs n ticks, each followed by a paint. */
	Play ticks(int n) {
		for (int i = 0; i < n; ++i) {
			this.canvas.tick();
			paint();
		}
		return this;
	}

	private void paint() {
		this.drawn.removeAllElements();
		this.strings = new Vector();
		this.canvas.paint(this.graphics);
	}

	/** The texts a paint of the canvas draws, in order. */
	Vector texts() {
		paint();
		return this.strings;
	}

	/** Presses and releases a key (a game action such as Canvas.LEFT, or a key code such as '*'), then ticks once. */
	Play tap(int key) {
		final int code = key < 0 || key > Canvas.GAME_D ? key : this.canvas.getKeyCode(key);
		this.canvas.keyPressed(code);
		this.canvas.keyReleased(code);
		return ticks(1);
	}

	/** Chooses "new game" on the title and waits out the loading screen and the entry events. */
	Play newGame() {
		tap(Canvas.FIRE);
		return ticks(5);
	}

	/** Moves a menu's cursor down from its first item to the item-th one, and chooses it. */
	Play choose(int item) {
		for (int i = 0; i < item; ++i) {
			tap(Canvas.DOWN);
		}
		return tap(Canvas.FIRE);
	}

	/**
	 * Plays a saved game: the record (chapter, area, then Hero.saveState's layout) is stored as the
	 * game stores it, and "load record" is chosen on the title (reached with the menu key).
	 */
	Play load(byte[] record) {
		if (GameCanvas.gameState != GameCanvas.TITLE) {
			tap(GameCanvas.LEFT_SOFT_KEY);
		}
		// Each load plays a fresh run (these statics outlive a game): no monster images loaded yet,
		// so the chapter must load its own, and the red enemy still to be beaten.
		ResourceLoader.monsterImages = new Image[ResourceLoader.monsterImages.length];
		GameCanvas.bonusReady = false;
		ResourceLoader.saveRecord(record, GameCanvas.RECORD_NAME);
		return tap(Canvas.DOWN).tap(Canvas.DOWN).tap(Canvas.FIRE).ticks(1);
	}

	/** Aims with '*' (again while the weapon is busy) and fires: returns once the shot is off. */
	Play shoot() {
		for (int i = 0; i < 100 && Hero.weapon.state != 2; ++i) {
			tap(Canvas.KEY_STAR);
		}
		return tap(Canvas.FIRE).ticks(1);
	}

	/** Puts the hero's feet on the cell (row, column), facing dir. */
	Play placeHero(int row, int column, int dir) {
		GameCanvas.hero.place(column * 16 + 1, row * 16 - 20, (byte) 1, (byte) dir);
		return this;
	}

	/** The screen's colour at (x, y), without alpha. */
	int pixel(int x, int y) {
		final int[] rgb = new int[1];
		this.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/**
	 * The number the last paint drew from a digit sheet starting at (x, y): ResourceLoader draws a
	 * glyph by clipping to its cell and placing the sheet so that the glyph's 4-pixel column of the
	 * sheet falls into the clip.
	 */
	String digits(Image sheet, int x, int y) {
		final StringBuffer digits = new StringBuffer();
		for (int i = 0; i < this.drawn.size(); ++i) {
			final Object[] draw = (Object[]) this.drawn.elementAt(i);
			final int[] at = (int[]) draw[1];
			if (draw[0] == sheet && at[3] == y && at[2] >= x && at[2] < x + 24) {
				digits.append((at[2] - at[0]) / 4);
			}
		}
		return digits.toString();
	}

	/** True when the last paint drew the image at (x, y). */
	boolean drew(Image image, int x, int y) {
		for (int i = 0; i < this.drawn.size(); ++i) {
			final Object[] draw = (Object[]) this.drawn.elementAt(i);
			final int[] at = (int[]) draw[1];
			if (draw[0] == image && at[0] == x && at[1] == y) {
				return true;
			}
		}
		return false;
	}

	/** The screen's Graphics, noting each image drawn; it has the calls the game makes. */
	private final class Screen extends Graphics {
		private final Graphics target = Play.this.screen.getGraphics();
		private int clipX;
		private int clipY;

		public void setClip(int x, int y, int width, int height) {
			this.clipX = x;
			this.clipY = y;
			this.target.setClip(x, y, width, height);
		}

		public void drawImage(Image image, int x, int y, int anchor) {
			Play.this.drawn.addElement(new Object[] { image, new int[] { x, y, this.clipX, this.clipY } });
			this.target.drawImage(image, x, y, anchor);
		}

		public void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
			this.target.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
		}

		public void fillRect(int x, int y, int width, int height) {
			this.target.fillRect(x, y, width, height);
		}

		public void drawRect(int x, int y, int width, int height) {
			this.target.drawRect(x, y, width, height);
		}

		public void setColor(int rgb) {
			this.target.setColor(rgb);
		}

		public void drawString(String text, int x, int y, int anchor) {
			Play.this.strings.addElement(text);
			this.target.drawString(text, x, y, anchor);
		}

		public Font getFont() {
			return this.target.getFont();
		}
	}
}
