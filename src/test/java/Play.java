import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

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
