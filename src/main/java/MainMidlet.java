import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that hosts the main game canvas and manages its lifecycle.
 */
public final class MainMidlet extends MIDlet {
	/** Active LCDUI display. */
	public Display display = null;
	/** Shared game screen instance. */
	private GameCanvas gameScreen = null;

	/**
	 * Creates the canvas on first run, starts it, and shows the game screen.
	 */
	protected final void startApp() {
		// Fetched on every start because startApp runs again after each resume from pause.
		display = Display.getDisplay(this);
		try {
			// The canvas is built once and kept across pause and resume, so game state survives a
			// pause.
			if (gameScreen == null) {
				gameScreen = new GameCanvas(this);
			}
			gameScreen.start();
			display.setCurrent(gameScreen);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Stops the game screen when paused. */
	protected final void pauseApp() {
		// Assumes startApp ran first; before that gameScreen is still null.
		gameScreen.stop();
	}

	/** Exits the MIDlet when destroyed. */
	protected final void destroyApp(boolean unconditional) {
		exitMIDlet();
	}

	/** Notifies the system that the MIDlet is exiting. */
	public final void exitMIDlet() {
		notifyDestroyed();
	}
}
