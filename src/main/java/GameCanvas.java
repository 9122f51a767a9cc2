import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game screen. One thread ticks the current state and paints it, so tick and paint alternate
 * as Sprite expects. States below 0 are the ones the events, the hero and the sprites set with
 * setGameState; the menus are the positive states of this class.
 */
public final class GameCanvas extends Canvas implements Runnable {
	public static final int screenWidth = 176;
	public static final int screenHeight = 208;

	/** Play: the hero walks, the sprites act. */
	static final byte PLAY = -100;
	/** Runs the event chosen with EventManager.setCurrentNo. */
	static final byte EVENT = -99;
	/** Shows what setModeStep recorded until fire is pressed. */
	static final byte SHOW = -98;
	static final byte GAME_OVER = -91;
	static final byte CHAPTER_CLEARED = -54;
	static final byte TITLE = 1;
	static final byte SETTINGS = 2;
	static final byte HELP = 3;
	static final byte HELP_TEXT = 4;
	static final byte ABOUT = 5;
	static final byte LOADING = 6;
	static final byte ITEMS = 7;

	/** The modes that SHOW can show. */
	static final byte COMMAND = -97;
	static final byte DIALOG = -96;
	static final byte CARTOON = -95;
	static final byte GAME_SCREEN = -94;
	/** A cartoon ends on its own after this many ticks. */
	static final int CARTOON_TICKS = 30;

	/** Key numbers as the hero, the weapons and the menus ask for them. */
	static final byte KEY_LEFT = 10;
	static final byte KEY_UP = 11;
	static final byte KEY_RIGHT = 12;
	static final byte KEY_DOWN = 13;
	static final byte KEY_FIRE = 14;
	static final byte KEY_ITEMS = 15;
	static final byte KEY_AIM = 16;
	static final byte KEY_MENU = 17;
	/** The left soft key's code on the emulated phone. */
	static final int LEFT_SOFT_KEY = -6;

	/** Milliseconds a tick lasts. */
	static final int TICK_TIME = 80;

	/** The area each chapter starts in (the area of its event 1), and its last area. */
	static final int[] FIRST_AREA = { 0, 0, 4, 1, 2, 1 };
	static final int[] LAST_AREA = { 0, 0, 5, 8, 10, 1 };
	/** Per chapter, the events that run when an area loads, as {area, event, event...}. */
	static final int[][][] ENTRY_EVENTS = { {}, { { 0, 25, 26 } }, { { 5, 30 } }, { { 6, 17 } },
			{ { 2, 1 }, { 5, 9 } }, { { 1, 14 } } };
	/** Name of the record store that holds the saved game. */
	static final String RECORD_NAME = "record";

	static int cameraX;
	static int cameraY;
	/** The enemies of the area; Sprite objects only. */
	static Vector sprites = new Vector();
	static Hero hero;
	/** The chapter, 1 to 5. */
	static int phase = 1;
	/** The area of the chapter. */
	static int stage;
	static EventManager eventManager = EventManager.getInstance();
	static byte gameState;
	static boolean running;
	static boolean paused;
	static boolean won;
	static boolean cleared;
	static boolean bonusReady;
	static boolean busy;
	static Image digitsImage;
	static Image coinImage;
	static Graphics currentGraphics;
	static DirectGraphics directGraphics;
	static int clipOffsetX = 0;
	static int clipOffsetY = 0;
	static final Overlay lockIcon = new Overlay();
	static final Overlay nextWorld = new Overlay();
	static final Overlay viewport = new Overlay();

	static byte showMode;
	static int showStep;
	/** Keys held down, and keys pressed since the last tick, one bit per key number. */
	private static int keysHeld;
	private static int keysHit;
	static Player player;

	private final MainMidlet midlet;
	private final TileMap map;
	private Thread thread;
	/** True while a game can be continued from the title. */
	private boolean inGame;
	/** Entry events still to run, in order. */
	private final Vector entryEvents = new Vector();
	private int loadingPhase;
	private int loadingStage;
	private byte[] loadingHeroState;
	private int cursor;
	private int helpTopic;
	private int scroll;
	private int titleFrame;

	public GameCanvas(MainMidlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		this.map = new TileMap();
		// An empty setup record keeps the defaults.
		final byte[] setup = ResourceLoader.readWriteRecord(true, null, "setup");
		if (setup.length == 2) {
			ResourceLoader.musicOn = setup[0] == 1;
			ResourceLoader.language = setup[1];
		}
		showTitle();
	}

	/** Starts the game thread, or resumes it after stop. */
	public final void start() {
		if (this.thread == null) {
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	/** Stops the game thread after its current tick; the game stays as it is. */
	public final void stop() {
		this.thread = null;
	}

	public final void run() {
		final Thread current = Thread.currentThread();
		while (this.thread == current) {
			final long start = System.currentTimeMillis();
			tick();
			repaint();
			serviceRepaints();
			final long wait = TICK_TIME - (System.currentTimeMillis() - start);
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	static final int getPhase() {
		return phase;
	}

	static final void setGameState(byte state) {
		gameState = state;
	}

	/** setGameState for the event timer's thread. */
	static final synchronized void setStateSync(byte state) {
		gameState = state;
	}

	/** Records what the SHOW state shows: a mode and its id. */
	static final void setModeStep(byte mode, int step) {
		showMode = mode;
		showStep = step;
		// A cartoon counts its ticks from here: the event timer and Sprite record one without
		// resetting the count, which a cartoon before them has run up.
		Assets.cartoonState = 0;
	}

	/** setModeStep for the event timer's thread. */
	static final synchronized void setModeStepSync(byte mode, int step) {
		setModeStep(mode, step);
	}

	static final boolean isKeyPressed(byte key) {
		return ((keysHeld | keysHit) & (1 << key)) != 0;
	}

	static final void clearKeys() {
		keysHeld = 0;
		keysHit = 0;
	}

	/** True while the fire key is down. */
	static final boolean isActionPressed() {
		return isKeyPressed(KEY_FIRE);
	}

	/** Writes the four corners, clockwise from top-left, of the box w x h at (x + dx, y + dy). */
	static final void setCorners(int[][] bounds, int x, int y, byte dx, byte dy, byte w, byte h) {
		bounds[0][0] = x + dx;
		bounds[0][1] = y + dy;
		bounds[1][0] = x + dx + w;
		bounds[1][1] = y + dy;
		bounds[2][0] = x + dx + w;
		bounds[2][1] = y + dy + h;
		bounds[3][0] = x + dx;
		bounds[3][1] = y + dy + h;
	}

	/** Fills entry [.][0] of the rows of direction dir: true when the corner's cell is free. */
	static final void checkTilesHalfA(int dir, int[][] bounds, boolean[][] flags) {
		checkCorners(dir, bounds, flags, 0);
	}

	/** Fills entry [.][1], by the same rule as checkTilesHalfA. */
	static final void checkTilesHalfB(int dir, int[][] bounds, boolean[][] flags) {
		checkCorners(dir, bounds, flags, 1);
	}

	/**
	 * Rows 2d and 2d+1 take the two leading corners of direction d: up 0 and 1, down 2 and 3,
	 * left 0 and 3, right 2 and 1.
	 */
	private static void checkCorners(int dir, int[][] bounds, boolean[][] flags, int entry) {
		final int[][] leading = { { 0, 1 }, { 2, 3 }, { 0, 3 }, { 2, 1 } };
		if (dir < 0 || dir > 3) {
			return;
		}
		for (int i = 0; i < 2; ++i) {
			final int[] corner = bounds[leading[dir][i]];
			flags[2 * dir + i][entry] = isFree(corner[0], corner[1]);
		}
	}

	/**
	 * The cell under the point (x, y) is free by Sprite.isWalkable's rule; a point left of or above
	 * the map lies outside it, though division would round it into the first cell.
	 */
	static final boolean isFree(int x, int y) {
		return x >= 0 && y >= 0 && Sprite.isWalkable(y / 16, x / 16);
	}

	/** Plays the MIDI resource of the id while sound is on; the flag is not read. */
	static final void playMusic(byte id, int loops, boolean fromStart) {
		if (!ResourceLoader.musicOn) {
			return;
		}
		stopMusic();
		try {
			player = Manager.createPlayer("".getClass().getResourceAsStream("/" + id + ".mid"), "audio/midi");
			player.setLoopCount(loops);
			player.start();
		} catch (Exception e) {
			player = null;
		}
	}

	static final void stopMusic() {
		if (player != null) {
			try {
				player.close();
			} catch (Exception e) {
			}
			player = null;
		}
	}

	protected final void keyPressed(int keyCode) {
		final int key = toKey(keyCode);
		if (key >= 0) {
			keysHeld |= 1 << key;
			keysHit |= 1 << key;
		}
	}

	protected final void keyReleased(int keyCode) {
		final int key = toKey(keyCode);
		if (key >= 0) {
			keysHeld &= ~(1 << key);
		}
	}

	private int toKey(int keyCode) {
		switch (keyCode) {
		case KEY_STAR:
			return KEY_AIM;
		case KEY_POUND:
			return KEY_ITEMS;
		case LEFT_SOFT_KEY:
			return KEY_MENU;
		case KEY_NUM5:
			return KEY_FIRE;
		}
		switch (getGameAction(keyCode)) {
		case LEFT:
			return KEY_LEFT;
		case UP:
			return KEY_UP;
		case RIGHT:
			return KEY_RIGHT;
		case DOWN:
			return KEY_DOWN;
		case FIRE:
			return KEY_FIRE;
		}
		return -1;
	}

	/** One step of the current state. The event timer's setters wait while it runs. */
	final void tick() {
		synchronized (GameCanvas.class) {
			switch (gameState) {
			case PLAY:
				tickPlay();
				break;
			case EVENT:
				// The event sets the state it leads to; play goes on when it sets none.
				gameState = PLAY;
				eventManager.processCurrent();
				break;
			case SHOW:
				if (showMode == CARTOON) {
					Assets.cartoonState++;
				}
				if (isActionPressed() || (showMode == CARTOON && Assets.cartoonState >= CARTOON_TICKS)) {
					clearKeys();
					gameState = PLAY;
					if (showMode == GAME_SCREEN) {
						// Fire closes a game screen as played through: the event that showed it is done.
						eventManager.setState(eventManager.getCurrentNo(), (byte) 3);
					}
				}
				break;
			case GAME_OVER:
				ResourceLoader.loadGameOverAssets();
				this.inGame = false;
				if (isActionPressed()) {
					showTitle();
				}
				break;
			case CHAPTER_CLEARED:
				if (phase < 5) {
					startChapter(phase + 1, FIRST_AREA[phase + 1], null);
				} else {
					this.inGame = false;
					showTitle();
				}
				break;
			case LOADING:
				loadChapter();
				break;
			case ITEMS:
				tickItems();
				break;
			default:
				tickMenu();
				break;
			}
			keysHit = 0;
		}
	}

	private void tickPlay() {
		if (isKeyPressed(KEY_MENU)) {
			saveGame();
			showTitle();
			return;
		}
		if (isKeyPressed(KEY_ITEMS)) {
			clearKeys();
			this.cursor = 0;
			gameState = ITEMS;
			return;
		}
		if (!this.entryEvents.isEmpty()) {
			final int event = ((Integer) this.entryEvents.elementAt(0)).intValue();
			this.entryEvents.removeElementAt(0);
			eventManager.setCurrentNo(event);
			return;
		}
		hero.update();
		if (hero.mapRow <= 0 && stage > 1) {
			enterArea(stage - 1, true);
		} else if (hero.mapRow >= TileMap.tileMap.length - 1) {
			if (stage < LAST_AREA[phase]) {
				enterArea(stage + 1, false);
			} else {
				startChapter(phase + 1, FIRST_AREA[phase + 1], null);
				return;
			}
		}
		TileMap.moveCamera(hero.x, hero.y);
		for (int i = 0; i < sprites.size(); ++i) {
			final Sprite sprite = (Sprite) sprites.elementAt(i);
			sprite.checkTarget(hero.bounds[0][0], hero.bounds[0][1], hero.boundsWidth, hero.boundsHeight);
			sprite.tick();
			if (sprite.checkAttackHit(hero)) {
				hero.onEvent(sprite);
			}
			if (sprite.state == 40) {
				sprites.removeElementAt(i--);
			}
		}
		// The pending events' markers flash through the three rows of the flash sheet.
		TileMap.pickupVariant = (TileMap.pickupVariant + 1) % 3;
	}

	private void tickItems() {
		final int count = Hero.items.size();
		if (isKeyPressed(KEY_ITEMS) || isKeyPressed(KEY_MENU)) {
			clearKeys();
			gameState = PLAY;
		} else if (isKeyPressed(KEY_LEFT) || isKeyPressed(KEY_UP)) {
			clearKeys();
			this.cursor = (this.cursor + count - 1) % Math.max(count, 1);
		} else if (isKeyPressed(KEY_RIGHT) || isKeyPressed(KEY_DOWN)) {
			clearKeys();
			this.cursor = (this.cursor + 1) % Math.max(count, 1);
		} else if (isActionPressed()) {
			clearKeys();
			if (this.cursor < count) {
				final Item item = (Item) Hero.items.elementAt(this.cursor);
				if (item.canUse()) {
					item.onSelect();
					gameState = PLAY;
				}
			}
		}
	}

	/** Up and down move the cursor of the menus; fire chooses. */
	private void tickMenu() {
		final int count = menuSize();
		this.titleFrame++;
		if (isKeyPressed(KEY_UP)) {
			clearKeys();
			if (gameState == HELP_TEXT) {
				this.scroll = Math.max(this.scroll - 1, 0);
			} else {
				this.cursor = (this.cursor + count - 1) % count;
			}
		} else if (isKeyPressed(KEY_DOWN)) {
			clearKeys();
			if (gameState == HELP_TEXT) {
				// The text scrolls until its last line is the first on the screen.
				final int lines = wrap(ResourceLoader.getString(12 + this.helpTopic), Font.getDefaultFont(),
						screenWidth - 8).size();
				this.scroll = Math.min(this.scroll + 1, lines - 1);
			} else {
				this.cursor = (this.cursor + 1) % count;
			}
		} else if (isActionPressed()) {
			clearKeys();
			choose();
		}
	}

	private int menuSize() {
		switch (gameState) {
		case TITLE:
			return 7;
		case SETTINGS:
			return 3;
		case HELP:
			return 5;
		default:
			return 1;
		}
	}

	private void choose() {
		switch (gameState) {
		case TITLE:
			switch (this.cursor) {
			case 0:
				newGame();
				break;
			case 1:
				if (this.inGame) {
					ResourceLoader.releaseMainAssets();
					gameState = PLAY;
				}
				break;
			case 2:
				loadGame();
				break;
			case 3:
				openMenu(SETTINGS);
				break;
			case 4:
				openMenu(HELP);
				break;
			case 5:
				openMenu(ABOUT);
				break;
			case 6:
				stop();
				this.midlet.exitMIDlet();
				break;
			}
			break;
		case SETTINGS:
			if (this.cursor == 0) {
				ResourceLoader.musicOn = !ResourceLoader.musicOn;
				if (!ResourceLoader.musicOn) {
					stopMusic();
				}
				ResourceLoader.saveSetup();
			} else if (this.cursor == 1) {
				// Names 19 to 24 are the six languages.
				ResourceLoader.language = (byte) ((ResourceLoader.language + 1) % 6);
				ResourceLoader.saveSetup();
			} else {
				showTitle();
			}
			break;
		case HELP:
			if (this.cursor < 4) {
				this.helpTopic = this.cursor;
				this.scroll = 0;
				openMenu(HELP_TEXT);
			} else {
				showTitle();
			}
			break;
		case HELP_TEXT:
			openMenu(HELP);
			this.cursor = this.helpTopic;
			break;
		default:
			showTitle();
			break;
		}
	}

	private void openMenu(byte state) {
		this.cursor = 0;
		gameState = state;
	}

	private void showTitle() {
		ResourceLoader.loadRandomBackground();
		ResourceLoader.loadMainAssets();
		clearKeys();
		openMenu(TITLE);
	}

	/** A new game starts in chapter 1 with the first weapon. */
	private void newGame() {
		Hero.items.removeAllElements();
		Hero.addItem(Item.firstWeapon);
		// The weapon outlives the last game: it starts full again (a type-1 Tower holds 6 shots).
		Item.firstWeapon.ammo = 6;
		Hero.setMode((byte) 1);
		bonusReady = false;
		won = false;
		startChapter(1, FIRST_AREA[1], null);
	}

	/** Writes the chapter, the area and the hero's state as one record. */
	private void saveGame() {
		final byte[] heroState = hero.saveState();
		final byte[] record = new byte[heroState.length + 2];
		record[0] = (byte) phase;
		record[1] = (byte) stage;
		System.arraycopy(heroState, 0, record, 2, heroState.length);
		ResourceLoader.saveRecord(record, RECORD_NAME);
	}

	/** Restarts the saved chapter and area with the saved hero; without a record it does nothing. */
	private void loadGame() {
		final byte[] record = ResourceLoader.readWriteRecord(true, null, RECORD_NAME);
		if (record.length < 5) {
			return;
		}
		final byte[] heroState = new byte[record.length - 2];
		System.arraycopy(record, 2, heroState, 0, heroState.length);
		startChapter(record[0], record[1], heroState);
	}

	/** Shows "please wait"; the next tick loads the chapter. */
	private void startChapter(int chapter, int area, byte[] heroState) {
		this.loadingPhase = chapter;
		this.loadingStage = area;
		this.loadingHeroState = heroState;
		gameState = LOADING;
	}

	private void loadChapter() {
		phase = this.loadingPhase;
		stage = this.loadingStage;
		ResourceLoader.releaseMainAssets();
		ResourceLoader.loadStandAssets();
		ResourceLoader.loadInjuredAssets();
		ResourceLoader.loadPAttackAssets();
		ResourceLoader.loadFightAssets();
		ResourceLoader.loadHudAssets();
		ResourceLoader.loadE2Assets();
		switch (phase) {
		case 1:
			ResourceLoader.loadFirstPackage();
			break;
		case 2:
			ResourceLoader.loadSecondPackage();
			ResourceLoader.loadRfAssets();
			ResourceLoader.loadStAssets();
			ResourceLoader.loadBossAssets();
			break;
		case 3:
			ResourceLoader.loadThirdPackage();
			ResourceLoader.loadBossAssets();
			break;
		case 4:
			ResourceLoader.loadThirdPackage();
			ResourceLoader.loadRfAssets();
			ResourceLoader.loadStAssets();
			ResourceLoader.loadFlyAssets();
			break;
		case 5:
			ResourceLoader.loadFivePackage();
			ResourceLoader.loadStAssets();
			ResourceLoader.loadFlyAssets();
			ResourceLoader.loadBossAttackAssets();
			break;
		}
		// Chapter 1's timed events end with it: loadChapterTables drops its timer without
		// cancelling it, and a late task would act on the next chapter's tables and map.
		if (eventManager.tmAlert != null) {
			eventManager.tmAlert.cancel();
		}
		eventManager.loadChapterTables();
		sprites.removeAllElements();
		this.entryEvents.removeAllElements();
		this.map.resetView();
		TileMap.needsRedraw = true;
		this.map.loadLevel((byte) phase, stage);
		hero = new Hero();
		if (this.loadingHeroState != null) {
			hero.loadState(this.loadingHeroState);
		}
		// The weapons outlive a game: the new hero takes the selected one at rest, neither aiming
		// nor recharging.
		if (Hero.weapon != null) {
			Hero.weapon.state = 4;
			Assets.charging = false;
		}
		final int[] cell = findFreeCell(TileMap.tileMap.length / 2, TileMap.tileMap[0].length / 2);
		placeHero(cell[0], cell[1], (byte) 1);
		areaLoaded();
		this.inGame = true;
		clearKeys();
		gameState = PLAY;
	}

	/** Loads another area of the chapter; the hero arrives at its bottom or its top exit. */
	private void enterArea(int area, boolean atBottom) {
		stage = area;
		sprites.removeAllElements();
		TileMap.needsRedraw = true;
		this.map.loadArea(stage);
		final int column = (TileMap.tileMap[0].length - 1) / 2;
		if (atBottom) {
			placeHero(TileMap.tileMap.length - 2, column, (byte) 0);
		} else {
			placeHero(1, column, (byte) 1);
		}
		areaLoaded();
	}

	/** Puts the hero's feet on the cell of the tile map at (row, column). */
	private static void placeHero(int row, int column, byte direction) {
		hero.place(column * 16 + 1, row * 16 - 20, (byte) 1, direction);
		TileMap.moveCamera(hero.x, hero.y);
	}

	/** Queues the area's entry events that are still unlocked, and enters the red enemy. */
	private void areaLoaded() {
		final int[][] events = ENTRY_EVENTS[phase];
		for (int i = 0; i < events.length; ++i) {
			if (events[i][0] == stage) {
				for (int j = 1; j < events[i].length; ++j) {
					if (eventManager.getState(events[i][j]) == 2) {
						this.entryEvents.addElement(new Integer(events[i][j]));
					}
				}
			}
		}
		if (phase == 2 && stage == 1 && !bonusReady) {
			final int[] cell = findFreeCell(TileMap.tileMap.length / 2 - 3, TileMap.tileMap[0].length / 2);
			final Sprite red = new Sprite((byte) 4);
			red.enterState((byte) 4, cell[1] * 16, cell[0] * 16 - 20, (byte) 1, (byte) stage);
			sprites.addElement(red);
		}
	}

	/** The free cell nearest to (row, column), searching rings around it; {row, column}. */
	static final int[] findFreeCell(int row, int column) {
		for (int ring = 0; ring < TileMap.tileMap.length; ++ring) {
			for (int r = row - ring; r <= row + ring; ++r) {
				for (int c = column - ring; c <= column + ring; ++c) {
					if (r > 0 && c > 0 && r < TileMap.tileMap.length - 1 && c < TileMap.tileMap[r].length - 1
							&& isFree(c * 16, r * 16)) {
						return new int[] { r, c };
					}
				}
			}
		}
		return new int[] { row, column };
	}

	protected final void paint(Graphics g) {
		currentGraphics = g;
		directGraphics = DirectUtils.getDirectGraphics(g);
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setClip(0, 0, screenWidth, screenHeight);
		switch (gameState) {
		case PLAY:
		case EVENT:
			paintPlay(g);
			break;
		case SHOW:
			paintPlay(g);
			paintPopup(g);
			break;
		case GAME_OVER:
			if (ResourceLoader.gameOverImage != null) {
				g.drawImage(ResourceLoader.gameOverImage, 0, 0, 20);
			}
			break;
		case ITEMS:
			paintItems(g);
			break;
		case LOADING:
			paintLines(g, ResourceLoader.getString(18), 0);
			break;
		case CHAPTER_CLEARED:
			break;
		default:
			paintMenu(g);
			break;
		}
	}

	private void paintPlay(Graphics g) {
		this.map.render(g);
		for (int i = 0; i < sprites.size(); ++i) {
			((Sprite) sprites.elementAt(i)).paint(g);
		}
		hero.paint(g);
		if (Hero.weapon != null) {
			Hero.weapon.drawTarget(g);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		// The HUD fills the bottom 31 pixels that TileMap.moveCamera leaves free.
		final int top = screenHeight - 31;
		g.drawImage(GameScene.stateBarImage, 0, top, 20);
		ResourceLoader.drawNumber(8, top + 12, hero.health, g);
		final Image[] icons = { GameScene.handshotImage, GameScene.longshotImage, GameScene.laifuImage };
		if (Hero.mode >= 1 && Hero.mode <= 3) {
			g.drawImage(icons[Hero.mode - 1], 40, top + 8, 20);
		}
		if (Hero.weapon != null) {
			ResourceLoader.drawDigitsSpaced(70, top + 12, String.valueOf(Hero.weapon.getCount()), 8, g,
					Assets.charging ? digitsImage : GameScene.shotNumImage);
		}
	}

	/** The recorded id in a box over the play screen. */
	private void paintPopup(Graphics g) {
		final int x = (screenWidth - GameScene.tanImage.getWidth()) / 2;
		final int y = (screenHeight - GameScene.tanImage.getHeight()) / 2;
		g.drawImage(GameScene.tanImage, x, y, 20);
		ResourceLoader.drawNumber(x + 8, y + 8, showStep, g);
	}

	private void paintItems(Graphics g) {
		for (int i = 0; i < Hero.items.size(); ++i) {
			final int x = 24 + (i % 4) * 40;
			final int y = 24 + (i / 4) * 40;
			((Item) Hero.items.elementAt(i)).draw(g, x, y, true);
			if (i == this.cursor) {
				g.setColor(0xFFFFFF);
				g.drawRect(x - 19, y - 19, 38, 38);
			}
		}
	}

	private void paintMenu(Graphics g) {
		if (ResourceLoader.bgImage != null) {
			g.drawImage(ResourceLoader.bgImage, 0, 0, 20);
		}
		switch (gameState) {
		case TITLE:
			if (ResourceLoader.mainImages[0] != null) {
				final short[] row = ResourceLoader.mainMdat[0];
				ResourceLoader.drawSprite(ResourceLoader.mainImages[0], g,
						ResourceLoader.mainFdat[row[this.titleFrame % row.length]], ResourceLoader.mainPdat, 80, 16, 0,
						false);
			}
			paintItemsOf(g, new int[] { 0, 1, 2, 3, 4, 5, 6 });
			break;
		case SETTINGS:
			paintItemsOf(g, new int[] { 17, 28, 16 });
			g.setColor(0xFFFFFF);
			g.drawString(ResourceLoader.getString(ResourceLoader.musicOn ? 25 : 26), screenWidth - 8, 48, Graphics.RIGHT | Graphics.TOP);
			g.drawString(ResourceLoader.getString(19 + ResourceLoader.language), screenWidth - 8, 66, Graphics.RIGHT | Graphics.TOP);
			g.drawString(ResourceLoader.getString(27), screenWidth / 2, screenHeight - 20, Graphics.HCENTER | Graphics.TOP);
			break;
		case HELP:
			paintItemsOf(g, new int[] { 8, 9, 10, 11, 16 });
			break;
		case HELP_TEXT:
			paintLines(g, ResourceLoader.getString(12 + this.helpTopic), this.scroll);
			break;
		case ABOUT:
			paintLines(g, ResourceLoader.getString(7), 0);
			break;
		}
	}

	/** The menu's strings from y 48 down, the chosen one on mb.png with the c.png cursor. */
	private void paintItemsOf(Graphics g, int[] strings) {
		for (int i = 0; i < strings.length; ++i) {
			final int y = 48 + i * 18;
			if (i == this.cursor) {
				if (ResourceLoader.mainImages[1] != null) {
					g.drawImage(ResourceLoader.mainImages[1], screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
				}
				if (ResourceLoader.mainImages[2] != null) {
					g.drawImage(ResourceLoader.mainImages[2], 8, y, 20);
				}
			}
			g.setColor(0xFFFFFF);
			g.drawString(ResourceLoader.getString(strings[i]), 28, y, 20);
		}
	}

	/** Text wrapped to the screen width, from the line first on. */
	private static void paintLines(Graphics g, String text, int first) {
		final Font font = g.getFont();
		final Vector lines = wrap(text, font, screenWidth - 8);
		g.setColor(0xFFFFFF);
		for (int i = first; i < lines.size(); ++i) {
			g.drawString((String) lines.elementAt(i), 4, 4 + (i - first) * font.getHeight(), 20);
		}
	}

	/** Splits text into lines no wider than width, at line breaks and where a line is full. */
	static final Vector wrap(String text, Font font, int width) {
		final Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i < text.length(); ++i) {
			if (text.charAt(i) == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
			} else if (font.substringWidth(text, start, i + 1 - start) > width) {
				lines.addElement(text.substring(start, i));
				start = i;
			}
		}
		if (start < text.length()) {
			lines.addElement(text.substring(start));
		}
		return lines;
	}

	/**
	 * The small screen helpers the map and the sprites call by name: a lock icon drawn at a screen
	 * point, an overlay over the whole screen, and a stored view origin.
	 */
	static final class Overlay {
		int x;
		int y;

		void draw(Graphics g, int x, int y, int worldY) {
			g.drawImage(GameScene.lockImage, x, y, 20);
		}

		void drawOverlay(Graphics g) {
			g.drawImage(GameScene.mofaLightImage, this.x, this.y, 20);
		}

		void setViewport(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}
}
