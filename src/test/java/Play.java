import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.util.Vector;

/**
 * Drives the game as a player does, one tick at a time: starts MainMidlet in the emulator, stops
 * its thread, and then ticks and paints the canvas alternately, as that thread would.
 */
final class Play {
	final MainMidlet midlet;
	final GameCanvas canvas;
	final Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);

	Play() throws Exception {
		this.midlet = MidletRunner.startMidlet(MainMidlet.class);
		final Display display = Display.getDisplay(this.midlet);
		for (int i = 0; i < 100 && display.getCurrent() == null; ++i) {
			Thread.sleep(20);
		}
		this.canvas = (GameCanvas) display.getCurrent();
		this.canvas.stop2();
		Thread.sleep(2 * GameCanvas.TICK_TIME);
	}

	/** Runs n ticks, each followed by a paint. */
	Play ticks(int n) {
		for (int i = 0; i < n; ++i) {
			this.canvas.tick();
			this.canvas.paint(this.screen.getGraphics());
		}
		return this;
	}

	/** Presses and releases a key (a game action such as Canvas.LEFT, or a key code), then ticks once. */
	Play tap(int key) {
		final int code = key < 0 || key >= Canvas.KEY_NUM0 ? key : this.canvas.getKeyCode(key);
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

	/** The texts a paint of the canvas draws, in order (with the default font; nothing else is drawn). */
	Vector texts() {
		final Vector texts = new Vector();
		this.canvas.paint(new Graphics() {
			public void drawString(String text, int x, int y, int anchor) {
				texts.addElement(text);
			}

			public Font getFont() {
				return Font.getDefaultFont();
			}

			public void setColor(int rgb) {
			}

			public void fillRect(int x, int y, int width, int height) {
			}

			public void setClip(int x, int y, int width, int height) {
			}

			public void drawImage(Image image, int x, int y, int anchor) {
			}

			public void drawRegion(Image image, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
			}
		});
		return texts;
	}

	/** Puts the hero's feet on the cell (row, column), facing dir. */
	Play placeHero(int row, int column, int dir) {
		GameCanvas.board.place(column * 16 + 1, row * 16 - 20, (byte) 1, (byte) dir);
		return this;
	}

	/** The screen's colour at (x, y), without alpha. */
	int pixel(int x, int y) {
		final int[] rgb = new int[1];
		this.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
