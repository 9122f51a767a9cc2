/*
 * Moves a player sprite on a 16-pixel tile grid from key input, blocks or nudges steps through
 * corner checks, starts map events, and draws an animation chosen by its state (1 walking, 2
 * weapon use, 3 after a hit, 4 end of game, 100 a single weapon pose). update() changes position
 * and state once per tick, while paint() both draws and advances the shared frame counter, so the
 * post-hit state returns to walking from inside paint. Much of the state is static and shared:
 * mode, weapon, items, frameIndex, and the image and frame size that setDirection loads and the
 * paint routines read. place() must run first so that the step size, offsets, corners and cells
 * agree with the position. saveState and loadState turn moves, mode, ammo and the item list into a
 * byte array and back.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player character. `direction` holds the facing direction (0 up, 1 down, 2 left, 3 right,
 * going by the moves in update and stepPath). `health` holds the remaining moves. Much of the animation
 * state is static, so only one Hero should be active at a time.
 */
public final class Hero extends Sprite2 {

	/**
	 * Selects what state 4 does: 1 counts frameIndex up over five ticks before ending the game, 2
	 * ends it on the next update. onEvent and onTurn set it to 2 when the moves run out.
	 */
	private static byte phase = 2;
	/**
	 * Filled by updateCells with 24 (row, column) pairs: entries 0-15 are the ring of cells two
	 * cells away from the hero's cell, and entries 16-23 are the eight cells touching it. The
	 * hero's own cell is not included.
	 */
	public static int[][] cellCoords = new int[24][2];
	/**
	 * One counter shared by the four event checks in countKeys; reaching exactly 10 starts an
	 * event and resets it to 0.
	 */
	private static byte keyCount;
	/**
	 * Per-direction table of source frame rows, indexed [direction][frameIndex]. It is only
	 * assigned on entering state 1, so it stays null until then, and paintIdle and paintWalk read
	 * it.
	 */
	private static byte[][] frames;

	private static final byte[][] frameSet;
	private static final byte[][] injuredFrames;
	private static final byte[] legFrames;
	/**
	 * Static, so every state's animation and every instance share this counter. setState resets it
	 * to 0, and paintIdle also sets it to 0.
	 */
	private static byte frameIndex;
	/**
	 * Set by paintInjured before each leg draw and zeroed by setDirection in state 1;
	 * paintInjuredLeg adds them to the draw position.
	 */
	private static byte legOffsetY;
	private static byte legOffsetX;
	/**
	 * Source frame size within image; the source y of a frame is its table entry times
	 * frameHeight.
	 */
	private static byte frameWidth;
	private static byte frameHeight;

	private static Image image;

	private EventManager eventManager;

	/**
	 * Values 1, 2 and 3 select firstWeapon, hammerItem and turretItem in setMode and loadState,
	 * and they also pick the attack, pose and reload rows. paint sets it to 0 while drawing the
	 * walking state.
	 */
	static byte mode = 0;
	public static Vector items = new Vector();
	/**
	 * update checks for null in state 1, but states 2 and 100 call updateState on it without a
	 * check, so a weapon must be set before the hero enters those states.
	 */
	public static Tower weapon = null;
	public static int aimHalfWidth = -1;

	/**
	 * loadState restores this item from kind 7, and hasReload looks for it in mode 3. Each
	 * onSelect uses one count and removes the item from items once the count is 0 or lower.
	 */
	static final Item turretReload = new Item(0, 17, 18, 19, 7) {
		@Override
		public final void onSelect() {
			count--;
			if (count <= 0) {
				items.removeElement(this);
			}
		}
	};

	/**
	 * Each tick uses one count and also sets slot value 1 to 50, even on the tick where the item
	 * is removed.
	 */
	static final Item hammerReload = new Item(15, 72, 17, 16, 14) {
		@Override
		public final void onSelect() {
			count--;
			if (count <= 0) {
				items.removeElement(this);
			}
			Assets.slotValues[1] = 50;
		}
	};

	/**
	 * Eight pairs of flags refilled by checkTilesHalfA and checkTilesHalfB. isStepClear reads
	 * pairs 0-1 for up, 2-3 for down, 4-5 for left and 6-7 for right.
	 */
	private boolean[][] cornerFree = new boolean[8][2];

	/**
	 * stepPath increments this before it reads, so from 0 the first move uses path[1]. This class
	 * never sets it back to 0 between paths.
	 */
	static byte pathIndex;

	/**
	 * stepPath calls setDirection only when a path entry differs from this value.
	 */
	private static byte lastDirection;

	int frameCount = 0;

	/**
	 * Only paintSprite uses this cursor, and it wraps against whichever row the current call uses.
	 */
	private static int spriteCursor = 0;

	/**
	 * The collision box is 13 by 7 pixels, starting 24 pixels below y. Moves start at 5, the same
	 * cap that addMoves and resetMoves use.
	 */
	public Hero() {
		this.eventManager = EventManager.getInstance();
		this.boundsOffsetX = 0;
		this.boundsOffsetY = 24;
		this.boundsWidth = 13;
		this.boundsHeight = 7;
		this.health = 5;
		aimHalfWidth = -1;
	}

	public final void place(int x, int y, byte state, byte direction) {
		this.x = x;
		this.y = y;
		this.stepSize = 4;
		this.offsetX = 7;
		this.offsetY = 30;
		// setState runs before setDirection because setDirection loads an image and frame size
		// only when the state is 1. Cells and corners are then computed so that tile checks and
		// collisions match the new position.
		this.setState(state);
		this.setDirection(direction);
		this.updateCells();
		GameCanvas.setCorners(this.bounds, this.x, this.y, this.boundsOffsetX, this.boundsOffsetY,
				this.boundsWidth, this.boundsHeight);
	}

	public final void update() {
		switch (this.state) {
		case 1:
			// Because of the else-if chain, at most one key is handled per tick, in the order
			// left, right, up, down, fire. Held diagonals move only left or right.
			if (GameCanvas.isKeyPressed(GameCanvas.KEY_LEFT)) {
				this.setDirection((byte) 2);
				// The step is applied first and checked afterwards. If isStepClear returns false,
				// the step is taken back and the corners are recomputed, so bounds always match x
				// and y when this branch ends.
				this.x -= 4;
				GameCanvas.setCorners(this.bounds, this.x, this.y, this.boundsOffsetX, this.boundsOffsetY,
						this.boundsWidth, this.boundsHeight);
				// Runs on every step attempt, even when the step is taken back afterwards, so ten
				// presses against a wall still count.
				this.countKeys();
				// A nudge inside isStepClear stays in place after the step is undone. For example,
				// moving up may leave x reduced by 2 while y returns to its old value, which
				// slides the hero along an edge.
				if (!this.isStepClear()) {
					this.x += 4;
					GameCanvas.setCorners(this.bounds, this.x, this.y, this.boundsOffsetX, this.boundsOffsetY,
							this.boundsWidth, this.boundsHeight);
				}
			} else if (GameCanvas.isKeyPressed(GameCanvas.KEY_RIGHT)) {
				this.setDirection((byte) 3);
				this.x += 4;
				// countKeys only reads and sets event state and never touches bounds, so calling
				// it before setCorners here has the same effect as the other branches.
				this.countKeys();
				GameCanvas.setCorners(this.bounds, this.x, this.y, this.boundsOffsetX, this.boundsOffsetY,
						this.boundsWidth, this.boundsHeight);
				if (!this.isStepClear()) {
					this.x -= 4;
					GameCanvas.setCorners(this.bounds, this.x, this.y, this.boundsOffsetX, this.boundsOffsetY,
							this.boundsWidth, this.boundsHeight);
				}
			} else if (GameCanvas.isKeyPressed(GameCanvas.KEY_UP)) {
				this.setDirection((byte) 0);
				this.y -= 4;
				this.countKeys();
				GameCanvas.setCorners(this.bounds, this.x, this.y, this.boundsOffsetX, this.boundsOffsetY,
						this.boundsWidth, this.boundsHeight);
				if (!this.isStepClear()) {
					this.y += 4;
					GameCanvas.setCorners(this.bounds, this.x, this.y, this.boundsOffsetX, this.boundsOffsetY,
							this.boundsWidth, this.boundsHeight);
				}
			} else if (GameCanvas.isKeyPressed(GameCanvas.KEY_DOWN)) {
				this.setDirection((byte) 1);
				this.y += 4;
				this.countKeys();
				GameCanvas.setCorners(this.bounds, this.x, this.y, this.boundsOffsetX, this.boundsOffsetY,
						this.boundsWidth, this.boundsHeight);
				if (!this.isStepClear()) {
					this.y -= 4;
					GameCanvas.setCorners(this.bounds, this.x, this.y, this.boundsOffsetX, this.boundsOffsetY,
							this.boundsWidth, this.boundsHeight);
				}
			} else if (GameCanvas.isKeyPressed(GameCanvas.KEY_FIRE)) {
				// Looks for a map event on the tile ahead. clearKeys stops a held fire key from
				// triggering again on the next tick.
				this.checkTiles();
				GameCanvas.clearKeys();
			}
			if (weapon != null) {
				weapon.updateState(this);
			}
			break;
		// Modes 1, 2 and 3 set weapon damage to 1, 2 and 4. Any other mode leaves the damage as it
		// was.
		case 2:
			switch (mode) {
			case 1:
				weapon.damage = 1;
				break;
			case 2:
				weapon.damage = 2;
				break;
			case 3:
				weapon.damage = 4;
				break;
			}
			weapon.updateState(this);
			break;
		case 4:
			switch (phase) {
			// frameIndex starts at 0 because setState entered state 4. Ticks raise it to 1 through
			// 5, and the game ends on the fifth tick. The early return skips the updateCells call
			// at the end, so it is called here instead.
			case 1:
				this.frameIndex++;
				if (this.frameIndex > 4) {
					this.frameIndex = 0;
					GameCanvas.setGameState(GameCanvas.GAME_OVER);
					GameCanvas.stopMusic();
				}
				this.updateCells();
				return;
			case 2:
				GameCanvas.setGameState(GameCanvas.GAME_OVER);
				GameCanvas.stopMusic();
				break;
			}
			break;
		case 100:
			weapon.updateState(this);
			break;
		}
		// Runs last so that cellCoords reflect any step taken this tick.
		this.updateCells();
	}

	public final void paint(Graphics graphics) {
		// Anchor 20 is Graphics.TOP | LEFT. The y offsets add up to offsetY - 7, so with offsetY
		// 30 the image is drawn 23 pixels below y and one pixel left of x.
		graphics.drawImage(ResourceLoader.sprites[17], this.x - 1 - GameCanvas.cameraX,
				this.y + this.offsetY - 9 - GameCanvas.cameraY - 3 - 4 + 9, 20);
		switch (this.state) {
		case 1: {
			// While the walk or idle frame is drawn, mode reads as 0, and it is put back before
			// the state switch ends.
			byte mode = Hero.mode;
			Hero.mode = 0;
			// Re-applies the facing so that frameWidth, frameHeight and image match the direction
			// before drawing.
			this.setDirection(this.direction);
			// canAct is true only while a direction key is held, so the hero shows the idle frame
			// when standing still.
			if (this.canAct()) {
				this.paintWalk(graphics);
			} else {
				this.paintIdle(graphics);
			}
			Hero.mode = mode;
			break;
		}
		case 2:
			// Modes 1, 2 and 3 play attack rows 1, 13 and 7. paintFrames adds 2 or 4 to the row
			// depending on direction. Other modes draw nothing.
			switch (mode) {
			case 1:
				this.paintFrames(graphics, 1);
				break;
			case 2:
				this.paintFrames(graphics, 13);
				break;
			case 3:
				this.paintFrames(graphics, 7);
				break;
			}
			break;
		case 3:
			this.paintInjured(graphics);
			break;
		case 4:
			switch (phase) {
			case 1:
				this.paintFrame4(graphics);
				break;
			case 2:
				// Phase 2 draws a frame from the second row of standMdat, chosen by frameIndex,
				// from the same +6/+31 anchor that the attack frames use.
				ResourceLoader.drawSprite(ResourceLoader.sprites[21], graphics,
						ResourceLoader.standFdat[ResourceLoader.standMdat[1][this.frameIndex]],
						ResourceLoader.standPdat, this.x - GameCanvas.cameraX + 6, this.y - GameCanvas.cameraY + 31, 0,
						false);
				break;
			}
			break;
		case 100:
			// A single still pose from rows 0, 12 or 6. paintFace picks the row for the direction
			// and always takes its first frame.
			switch (mode) {
			case 1:
				this.paintFace(graphics, 0);
				break;
			case 2:
				this.paintFace(graphics, 12);
				break;
			case 3:
				this.paintFace(graphics, 6);
				break;
			}
			break;
		}
		// Called in every state after the hero is drawn, with the canvas phase.
		TileMap.drawActor(graphics, GameCanvas.getPhase(), this);
	}

	public final void paintIdle(Graphics graphics) {
		// Idle always uses frame 0 of the direction's row. With frameSet that entry is 0, so the
		// source y is 0. A direction outside 0..3 draws nothing.
		this.frameIndex = 0;
		switch (this.direction) {
		case 0:
			ResourceLoader.drawClipped(0, Hero.frames[this.direction][this.frameIndex] * frameHeight, frameWidth, frameHeight,
					this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY, graphics, Hero.image);
			return;
		case 1:
			ResourceLoader.drawClipped(0, Hero.frames[this.direction][this.frameIndex] * frameHeight, frameWidth, frameHeight,
					this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY, graphics, Hero.image);
			return;
		case 2:
			ResourceLoader.drawClipped(0, Hero.frames[this.direction][this.frameIndex] * frameHeight, frameWidth, frameHeight,
					this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY, graphics, Hero.image);
			return;
		case 3:
			ResourceLoader.drawClippedMirrored(0, Hero.frames[this.direction][this.frameIndex] * frameHeight, frameWidth,
					frameHeight, this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY, graphics, Hero.image);
			return;
		}
	}

	public final void paintFrame4(Graphics graphics) {
		// Frames 0 and 1 draw the whole first frame, frame 2 draws it 14 pixels lower, frame 3
		// draws nothing, and frame 4 draws it 17 pixels lower with 17 fewer rows. Only frame 0
		// reaches the next test and fails it, so one image is drawn per call at most.
		if (frameIndex == 0) {
			ResourceLoader.drawClipped(0, Hero.frames[this.direction][0] * frameHeight, frameWidth, frameHeight,
					this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY, graphics, Hero.image);
		}
		if (frameIndex == 1) {
			ResourceLoader.drawClipped(0, Hero.frames[this.direction][0] * frameHeight, frameWidth, frameHeight,
					this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY, graphics, Hero.image);
			return;
		} else if (frameIndex == 2) {
			ResourceLoader.drawClipped(0, Hero.frames[this.direction][0] * frameHeight, frameWidth, frameHeight,
					this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY + 14, graphics, Hero.image);
			return;
		} else if (frameIndex == 4) {
			ResourceLoader.drawClipped(0, Hero.frames[this.direction][0] * frameHeight, frameWidth, frameHeight - 17,
					this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY + 17, graphics, Hero.image);
		}
	}

	public final void paintWalk(Graphics graphics) {
		// Frame 0 is kept for idle, so walking cycles over entries 1 to length-1. With the 7-entry
		// frameSet rows that is 1,2,3,4,5,6,1 and so on, advanced once per paint.
		if (this.frameIndex < 1) {
			this.frameIndex = 1;
		}
		switch (this.direction) {
		case 0:
			ResourceLoader.drawClipped(0, Hero.frames[this.direction][this.frameIndex] * frameHeight, frameWidth, frameHeight,
					this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY, graphics, Hero.image);
			break;
		case 1:
			ResourceLoader.drawClipped(0, Hero.frames[this.direction][this.frameIndex] * frameHeight, frameWidth, frameHeight,
					this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY, graphics, Hero.image);
			break;
		case 2:
			ResourceLoader.drawClipped(0, Hero.frames[this.direction][this.frameIndex] * frameHeight, frameWidth, frameHeight,
					this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY, graphics, Hero.image);
			break;
		case 3:
			ResourceLoader.drawClippedMirrored(0, Hero.frames[this.direction][this.frameIndex] * frameHeight, frameWidth,
					frameHeight, this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY, graphics, Hero.image);
			break;
		}
		this.frameIndex++;
		if (this.frameIndex > Hero.frames[this.direction].length - 1) {
			this.frameIndex = 1;
		}
	}

	public final void setPhase(byte phase) {
		Hero.phase = phase;
	}

	public final void setState(byte state) {
		// Setting the current state again does nothing, so a hit taken while in state 3 does not
		// restart its animation.
		if (this.state == state) {
			return;
		}
		this.state = state;
		this.resetFrame();
		switch (this.state) {
		case 1:
			frames = frameSet;
			break;
		case 4:
			this.frameIndex = 0;
			break;
		}
		this.setDirection(this.direction);
	}

	private void resetFrame() {
		frameIndex = 0;
	}

	private void hitSwitch(int index) {
		// Column 2 of the matched mapTable row is the event number. The canvas switches to the
		// event state only if that event belongs to the current stage.
		if (this.eventManager.isInStage(EventManager.mapTable[index][2], GameCanvas.stage)) {
			this.eventManager.setCurrentNo(EventManager.mapTable[index][2]);
			GameCanvas.setGameState(GameCanvas.EVENT);
		}
	}

	// Checks the two halves ahead: true if the move may stand; with only one
	// half free the hero is nudged sideways by 2 and false is returned.
	private boolean isStepClear() {
		// clear stays 0 unless all four flags on both halves ahead are set, or the direction is
		// outside 0..3.
		int clear = 0;
		// Both half checks refill `cornerFree` from the bounds just set by setCorners, so the caller
		// must update the corners before calling.
		GameCanvas.checkTilesHalfB(this.direction, this.bounds, this.cornerFree);
		GameCanvas.checkTilesHalfA(this.direction, this.bounds, this.cornerFree);
		// If neither half ahead is fully free, no nudge is made and false is returned, so the
		// caller simply undoes the step.
		switch (this.direction) {
		case 0:
			if ((this.cornerFree[0][0] && this.cornerFree[0][1]) || (this.cornerFree[1][0] && this.cornerFree[1][1])) {
				if (this.cornerFree[0][0] && this.cornerFree[0][1] && (!this.cornerFree[1][0] || !this.cornerFree[1][1])) {
					this.x -= 2;
					return false;
				}
				if ((!this.cornerFree[0][0] || !this.cornerFree[0][1]) && this.cornerFree[1][0] && this.cornerFree[1][1]) {
					this.x += 2;
					return false;
				}
				if (this.cornerFree[0][0] && this.cornerFree[0][1] && this.cornerFree[1][0] && this.cornerFree[1][1]) {
					clear = 1;
				}
			}
			break;
		case 1:
			if ((this.cornerFree[2][0] && this.cornerFree[2][1]) || (this.cornerFree[3][0] && this.cornerFree[3][1])) {
				if (this.cornerFree[2][0] && this.cornerFree[2][1] && (!this.cornerFree[3][0] || !this.cornerFree[3][1])) {
					this.x += 2;
					return false;
				}
				if ((!this.cornerFree[2][0] || !this.cornerFree[2][1]) && this.cornerFree[3][0] && this.cornerFree[3][1]) {
					this.x -= 2;
					return false;
				}
				if (this.cornerFree[2][0] && this.cornerFree[2][1] && this.cornerFree[3][0] && this.cornerFree[3][1]) {
					clear = 1;
				}
			}
			break;
		case 2:
			if ((this.cornerFree[4][0] && this.cornerFree[4][1]) || (this.cornerFree[5][0] && this.cornerFree[5][1])) {
				if (this.cornerFree[4][0] && this.cornerFree[4][1] && (!this.cornerFree[5][0] || !this.cornerFree[5][1])) {
					this.y -= 2;
					return false;
				}
				if ((!this.cornerFree[4][0] || !this.cornerFree[4][1]) && this.cornerFree[5][0] && this.cornerFree[5][1]) {
					this.y += 2;
					return false;
				}
				if (this.cornerFree[4][0] && this.cornerFree[4][1] && this.cornerFree[5][0] && this.cornerFree[5][1]) {
					clear = 1;
				}
			}
			break;
		case 3:
			if ((this.cornerFree[6][0] && this.cornerFree[6][1]) || (this.cornerFree[7][0] && this.cornerFree[7][1])) {
				if (this.cornerFree[6][0] && this.cornerFree[6][1] && (!this.cornerFree[7][0] || !this.cornerFree[7][1])) {
					this.y += 2;
					return false;
				}
				if ((!this.cornerFree[6][0] || !this.cornerFree[6][1]) && this.cornerFree[7][0] && this.cornerFree[7][1]) {
					this.y -= 2;
					return false;
				}
				if (this.cornerFree[6][0] && this.cornerFree[6][1] && this.cornerFree[7][0] && this.cornerFree[7][1]) {
					clear = 1;
				}
			}
			break;
		default:
			clear = 1;
			break;
		}
		return clear != 0;
	}

	private void countKeys() {
		// Only counts while the canvas phase is 1. Each of events 6, 7, 11 and 12 whose state is 2
		// adds one per call. The test after each increment means the count cannot pass 10 unseen:
		// at 9 with events 6 and 7 both at 2, event 6 starts, the count resets, and event 7 then
		// makes it 1.
		switch (GameCanvas.getPhase()) {
		case 1:
			if (this.eventManager.getState(6) == 2) {
				++keyCount;
			}
			if (Hero.keyCount == 10) {
				this.eventManager.setCurrentNo(6);
				GameCanvas.setGameState(GameCanvas.EVENT);
				Hero.keyCount = 0;
			}
			if (this.eventManager.getState(7) == 2) {
				++keyCount;
			}
			if (Hero.keyCount == 10) {
				this.eventManager.setCurrentNo(7);
				GameCanvas.setGameState(GameCanvas.EVENT);
				Hero.keyCount = 0;
			}
			if (this.eventManager.getState(11) == 2) {
				++keyCount;
			}
			if (Hero.keyCount == 10) {
				this.eventManager.setCurrentNo(11);
				GameCanvas.setGameState(GameCanvas.EVENT);
				Hero.keyCount = 0;
			}
			if (this.eventManager.getState(12) == 2) {
				++keyCount;
			}
			if (Hero.keyCount == 10) {
				this.eventManager.setCurrentNo(12);
				GameCanvas.setGameState(GameCanvas.EVENT);
				Hero.keyCount = 0;
			}
			break;
		}
	}

	/**
	 * mapRow is taken from y and mapColumn from x, using the sprite's offsets 30 and 7. For
	 * example, x=25, y=34 gives mapRow=(34+30)/16=4 and mapColumn=(25+7)/16=2.
	 */
	private void updateCells() {
		this.mapRow = (this.y + 30) / 16;
		this.mapColumn = (this.x + 7) / 16;
		// Continuing the example in the comment above, with mapRow 4 and mapColumn 2, entry 0 is
		// (2, 0), entry 15 is (6, 4) and entry 16 is (3, 1). Values are not clamped, so near the
		// top or left edge a row or column can be negative.
		Hero.cellCoords[0][0] = this.mapRow - 2;
		Hero.cellCoords[0][1] = this.mapColumn - 2;
		Hero.cellCoords[1][0] = this.mapRow - 2;
		Hero.cellCoords[1][1] = this.mapColumn - 1;
		Hero.cellCoords[2][0] = this.mapRow - 2;
		Hero.cellCoords[2][1] = this.mapColumn;
		Hero.cellCoords[3][0] = this.mapRow - 2;
		Hero.cellCoords[3][1] = this.mapColumn + 1;
		Hero.cellCoords[4][0] = this.mapRow - 2;
		Hero.cellCoords[4][1] = this.mapColumn + 2;
		Hero.cellCoords[5][0] = this.mapRow - 1;
		Hero.cellCoords[5][1] = this.mapColumn - 2;
		Hero.cellCoords[6][0] = this.mapRow - 1;
		Hero.cellCoords[6][1] = this.mapColumn + 2;
		Hero.cellCoords[7][0] = this.mapRow;
		Hero.cellCoords[7][1] = this.mapColumn - 2;
		Hero.cellCoords[8][0] = this.mapRow;
		Hero.cellCoords[8][1] = this.mapColumn + 2;
		Hero.cellCoords[9][0] = this.mapRow + 1;
		Hero.cellCoords[9][1] = this.mapColumn - 2;
		Hero.cellCoords[10][0] = this.mapRow + 1;
		Hero.cellCoords[10][1] = this.mapColumn + 2;
		Hero.cellCoords[11][0] = this.mapRow + 2;
		Hero.cellCoords[11][1] = this.mapColumn - 2;
		Hero.cellCoords[12][0] = this.mapRow + 2;
		Hero.cellCoords[12][1] = this.mapColumn - 1;
		Hero.cellCoords[13][0] = this.mapRow + 2;
		Hero.cellCoords[13][1] = this.mapColumn;
		Hero.cellCoords[14][0] = this.mapRow + 2;
		Hero.cellCoords[14][1] = this.mapColumn + 1;
		Hero.cellCoords[15][0] = this.mapRow + 2;
		Hero.cellCoords[15][1] = this.mapColumn + 2;
		Hero.cellCoords[16][0] = this.mapRow - 1;
		Hero.cellCoords[16][1] = this.mapColumn - 1;
		Hero.cellCoords[17][0] = this.mapRow - 1;
		Hero.cellCoords[17][1] = this.mapColumn;
		Hero.cellCoords[18][0] = this.mapRow - 1;
		Hero.cellCoords[18][1] = this.mapColumn + 1;
		Hero.cellCoords[19][0] = this.mapRow;
		Hero.cellCoords[19][1] = this.mapColumn - 1;
		Hero.cellCoords[20][0] = this.mapRow;
		Hero.cellCoords[20][1] = this.mapColumn + 1;
		Hero.cellCoords[21][0] = this.mapRow + 1;
		Hero.cellCoords[21][1] = this.mapColumn - 1;
		Hero.cellCoords[22][0] = this.mapRow + 1;
		Hero.cellCoords[22][1] = this.mapColumn;
		Hero.cellCoords[23][0] = this.mapRow + 1;
		Hero.cellCoords[23][1] = this.mapColumn + 1;
	}

	/**
	 * Only state 1 picks an image and source metrics. Left and right share one sprite, and right
	 * is drawn through the mirrored variant.
	 */
	public final void setDirection(byte direction) {
		this.direction = direction;
		switch (this.state) {
		case 1:
			switch (this.direction) {
			case 0:
				Hero.frameWidth = 15;
				Hero.frameHeight = 31;
				Hero.legOffsetY = 0;
				Hero.legOffsetX = 0;
				Hero.image = ResourceLoader.sprites[4];
				return;
			case 1:
				Hero.frameWidth = 17;
				Hero.frameHeight = 30;
				Hero.legOffsetY = 0;
				Hero.legOffsetX = 0;
				Hero.image = ResourceLoader.sprites[0];
				return;
			case 2:
				Hero.frameWidth = 16;
				Hero.frameHeight = 30;
				Hero.legOffsetY = 0;
				Hero.legOffsetX = 0;
				Hero.image = ResourceLoader.sprites[2];
				return;
			case 3:
				Hero.frameWidth = 16;
				Hero.frameHeight = 30;
				Hero.legOffsetY = 0;
				Hero.legOffsetX = 0;
				Hero.image = ResourceLoader.sprites[2];
				return;
			}
			break;
		}
	}

	private boolean canAct() {
		// Walking needs a direction key held and either the play state or a canvas that is not
		// busy; the fire key alone does not count.
		return (GameCanvas.gameState == GameCanvas.PLAY || !GameCanvas.busy)
				&& (GameCanvas.isKeyPressed(GameCanvas.KEY_LEFT) || GameCanvas.isKeyPressed(GameCanvas.KEY_RIGHT)
						|| GameCanvas.isKeyPressed(GameCanvas.KEY_DOWN) || GameCanvas.isKeyPressed(GameCanvas.KEY_UP));
	}

	/**
	 * Looks at the tile one step beyond the leading edge in the facing direction, on either of two
	 * corners. A mapTable row matches on its columns 0 and 1 and on its stage in column 5. Row 0
	 * is a placeholder that names no event, so the scan starts at row 1, as drawPickups does.
	 */
	private void checkTiles() {
		switch (this.direction) {
		case 0:
			for (int i = 1; i < EventManager.mapTable.length; ++i) {
				// For each corner, index 1 divided by 16 is compared with table column 0 and index
				// 0 with column 1, moved one tile ahead. For example, with a corner at (40, 50)
				// while facing up, the compared cell is row 50/16-1 = 2, column 40/16 = 2. Each
				// matching row calls hitSwitch, so one press can start more than one event check.
				if ((((this.bounds[0][1] / 16 - 1 == EventManager.mapTable[i][0]
						&& this.bounds[0][0] / 16 == EventManager.mapTable[i][1])
						|| (this.bounds[1][1] / 16 - 1 == EventManager.mapTable[i][0]
								&& this.bounds[1][0] / 16 == EventManager.mapTable[i][1]))
						&& EventManager.mapTable[i][5] == GameCanvas.stage)) {
					this.hitSwitch(i);
				}
			}
			break;
		case 1:
			for (int i = 1; i < EventManager.mapTable.length; ++i) {
				if (((this.bounds[2][1] / 16 + 1 == EventManager.mapTable[i][0]
						&& this.bounds[2][0] / 16 == EventManager.mapTable[i][1])
						|| (this.bounds[3][1] / 16 + 1 == EventManager.mapTable[i][0]
								&& this.bounds[3][0] / 16 == EventManager.mapTable[i][1]))
						&& EventManager.mapTable[i][5] == GameCanvas.stage) {
					this.hitSwitch(i);
				}
			}
			break;
		case 2:
			for (int i = 1; i < EventManager.mapTable.length; ++i) {
				// Facing left tests corners 0 and 3 one column to the left, and facing right tests
				// corners 2 and 1 one column to the right.
				if (((this.bounds[0][1] / 16 == EventManager.mapTable[i][0]
						&& this.bounds[0][0] / 16 - 1 == EventManager.mapTable[i][1])
						|| (this.bounds[3][1] / 16 == EventManager.mapTable[i][0]
								&& this.bounds[3][0] / 16 - 1 == EventManager.mapTable[i][1]))
						&& EventManager.mapTable[i][5] == GameCanvas.stage) {
					this.hitSwitch(i);
				}
			}
			break;
		case 3:
			for (int i = 1; i < EventManager.mapTable.length; ++i) {
				if (((this.bounds[2][1] / 16 == EventManager.mapTable[i][0]
						&& this.bounds[2][0] / 16 + 1 == EventManager.mapTable[i][1])
						|| (this.bounds[1][1] / 16 == EventManager.mapTable[i][0]
								&& this.bounds[1][0] / 16 + 1 == EventManager.mapTable[i][1]))
						&& EventManager.mapTable[i][5] == GameCanvas.stage) {
					this.hitSwitch(i);
				}
			}
			break;
		}
	}

	public final boolean stepPath(byte[] path) {
		// Returns true without moving once pathIndex is at the last index. For a 3-entry path
		// starting from 0, the first two calls move using entries 1 and 2, and the third returns
		// true.
		if (pathIndex >= path.length - 1) {
			return true;
		}
		pathIndex++;
		if (lastDirection != path[pathIndex]) {
			lastDirection = path[pathIndex];
			this.setDirection(lastDirection);
		}
		// Moves 4 pixels along this.direction without any collision check and without updating
		// corners or cells.
		switch (this.direction) {
		case 0:
			this.y -= 4;
			break;
		case 1:
			this.y += 4;
			break;
		case 2:
			this.x -= 4;
			break;
		case 3:
			this.x += 4;
			break;
		}
		return false;
	}

	public final void onEvent(Sprite sprite) {
		// Kinds 0, 3, 4 and 5 cost one move and enter state 3, and kind 5 also clears the sprite's
		// canHit. Other kinds change nothing here, but the moves check at the end still runs.
		switch (sprite.kind) {
		case 0:
			health--;
			this.setState((byte) 3);
			break;
		case 1:
			// A knock-back hit is ignored while in state 3. Facing up or down pushes the hero 20
			// pixels back. Facing left or right, the hero is pushed up 20 and turned down if the
			// sprite faces the same way, and otherwise is pushed 10 pixels back horizontally.
			if (this.state != 3) {
				health--;
				switch (this.direction) {
				case 0:
					this.y += 20;
					break;
				case 1:
					this.y -= 20;
					break;
				case 2:
					if (this.direction == sprite.direction) {
						this.y -= 20;
						this.direction = 1;
					} else {
						this.x += 10;
					}
					break;
				case 3:
					if (this.direction == sprite.direction) {
						this.y -= 20;
						this.direction = 1;
					} else {
						this.x -= 10;
					}
					break;
				}
				// setState calls setDirection, so a direction written directly above takes effect
				// here. Corners and cells are then recomputed for the pushed position.
				this.setState((byte) 3);
				GameCanvas.setCorners(this.bounds, this.x, this.y, this.boundsOffsetX, this.boundsOffsetY,
						this.boundsWidth, this.boundsHeight);
				this.updateCells();
			}
			break;
		case 3:
			health--;
			this.setState((byte) 3);
			break;
		case 4:
			health--;
			this.setState((byte) 3);
			break;
		case 5:
			health--;
			sprite.canHit = false;
			this.setState((byte) 3);
			break;
		}
		// State 4 set here replaces the state 3 set above, and phase 2 ends the game on the next
		// update.
		if (health <= 0) {
			this.setState((byte) 4);
			this.setPhase((byte) 2);
		}
	}

	public final void onTurn(int type) {
		// Only type 2 does anything: the hero is pushed 8 pixels (up gives +y, down gives -y, left
		// gives -y, right gives +y) and loses one move. State 4 is entered when no moves remain,
		// and state 3 otherwise.
		switch (type) {
		case 2:
			switch (this.direction) {
			case 0:
				this.y += 8;
				break;
			case 1:
				this.y -= 8;
				break;
			case 2:
				this.y -= 8;
				break;
			case 3:
				this.y += 8;
				break;
			}
			health--;
			if (health <= 0) {
				this.setState((byte) 4);
				this.setPhase((byte) 2);
			} else {
				this.setState((byte) 3);
			}
			GameCanvas.setCorners(this.bounds, this.x, this.y, this.boundsOffsetX, this.boundsOffsetY,
					this.boundsWidth, this.boundsHeight);
			this.updateCells();
			break;
		}
	}

	private void paintInjuredLeg(Graphics graphics) {
		// legFrames gives source row 2, 0, 1 or 1 by direction, so the 11 by 12 leg comes from y
		// 24, 0, 12 or 12. Facing right uses a fixed x offset of 2 instead of legOffsetX.
		switch (this.direction) {
		case 0:
		case 1:
		case 2:
			ResourceLoader.drawClipped(0, 12 * legFrames[this.direction], 11, 12,
					this.x - GameCanvas.cameraX + Hero.legOffsetX,
					this.y - GameCanvas.cameraY + Hero.legOffsetY - 2, graphics, ResourceLoader.sprites[7]);
			return;
		case 3:
			ResourceLoader.drawClippedMirrored(0, 12 * legFrames[this.direction], 11, 12,
					this.x - GameCanvas.cameraX + 2, this.y - GameCanvas.cameraY + Hero.legOffsetY - 2, graphics,
					ResourceLoader.sprites[7]);
			break;
		}
	}

	/**
	 * Frames 0-1 draw the injured pose, frames 2-3 draw the idle pose, and the next frame returns
	 * to state 1. When returning to state 1, the weapon's state is also set to 4 if a weapon is
	 * present.
	 */
	private void paintInjured(Graphics graphics) {
		// Modes 0-2 draw the leg and then the 16 by 20 upper frame at
		// injuredFrames[direction][mode]*20. For example, left in mode 1 gives 4*20 = 80. Mode 3
		// uses the table only when facing up, so its -1 entries are never read. A mode outside
		// 0..3 draws nothing in these frames.
		if (this.frameIndex < 2) {
			switch (Hero.mode) {
			case 0:
			case 1:
			case 2:
				switch (this.direction) {
				case 0:
				case 1:
					Hero.legOffsetX = 3;
					Hero.legOffsetY = 20;
					this.paintInjuredLeg(graphics);
					ResourceLoader.drawClipped(0, 20 * injuredFrames[this.direction][Hero.mode], 16, 20,
							this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY, graphics,
							ResourceLoader.sprites[6]);
					break;
				case 2:
					Hero.legOffsetX = 5;
					Hero.legOffsetY = 20;
					this.paintInjuredLeg(graphics);
					ResourceLoader.drawClipped(0, 20 * injuredFrames[this.direction][Hero.mode], 16, 20,
							this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY, graphics,
							ResourceLoader.sprites[6]);
					break;
				case 3:
					Hero.legOffsetX = 5;
					Hero.legOffsetY = 20;
					this.paintInjuredLeg(graphics);
					ResourceLoader.drawClippedMirrored(0, 20 * injuredFrames[this.direction][Hero.mode], 16, 20,
							this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY, graphics,
							ResourceLoader.sprites[6]);
					break;
				}
				break;
			case 3:
				switch (this.direction) {
				case 0:
					Hero.legOffsetX = 3;
					Hero.legOffsetY = 20;
					this.paintInjuredLeg(graphics);
					ResourceLoader.drawClipped(0, 20 * injuredFrames[this.direction][Hero.mode], 16, 20,
							this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY, graphics,
							ResourceLoader.sprites[6]);
					break;
				case 1:
					ResourceLoader.drawClipped(0, 0, 21, 28, this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY,
							graphics, ResourceLoader.sprites[8]);
					break;
				case 2:
					ResourceLoader.drawClipped(0, 0, 11, 28, this.x - GameCanvas.cameraX, this.y - GameCanvas.cameraY,
							graphics, ResourceLoader.sprites[9]);
					break;
				case 3:
					ResourceLoader.drawClippedMirrored(0, 0, 11, 28, this.x - GameCanvas.cameraX,
							this.y - GameCanvas.cameraY, graphics, ResourceLoader.sprites[9]);
					break;
				}
				break;
			}
		} else if (this.frameIndex == 2) {
			this.paintIdle(graphics);
			// paintIdle sets frameIndex to 0, so it is restored here before the shared increment
			// below.
			this.frameIndex = 2;
		} else {
			// Reached from frame 4 on: setState resets frameIndex for walking, and the return
			// skips the increment.
			if (this.frameIndex != 3) {
				this.paintIdle(graphics);
				this.setState((byte) 1);
				if (weapon != null) {
					weapon.state = 4;
				}
				return;
			}
			this.paintIdle(graphics);
			this.frameIndex = 3;
		}
		this.frameIndex++;
	}

	private void paintFace(Graphics graphics, int row) {
		// Down uses row, left and right use row+2 with right flipped, and up uses row+4. The side
		// views are anchored one pixel higher (+30 instead of +31).
		switch (this.direction) {
		case 0:
			ResourceLoader.drawSprite(ResourceLoader.sprites[10], graphics,
					ResourceLoader.pAttackFdat[ResourceLoader.pAttackMdat[row + 4][0]],
					ResourceLoader.pAttackPdat, this.x - GameCanvas.cameraX + 6, this.y - GameCanvas.cameraY + 31, 0,
					false);
			return;
		case 1:
			ResourceLoader.drawSprite(ResourceLoader.sprites[10], graphics,
					ResourceLoader.pAttackFdat[ResourceLoader.pAttackMdat[row][0]], ResourceLoader.pAttackPdat,
					this.x - GameCanvas.cameraX + 6, this.y - GameCanvas.cameraY + 31, 0, false);
			return;
		case 2:
			ResourceLoader.drawSprite(ResourceLoader.sprites[10], graphics,
					ResourceLoader.pAttackFdat[ResourceLoader.pAttackMdat[row + 2][0]],
					ResourceLoader.pAttackPdat, this.x - GameCanvas.cameraX + 6, this.y - GameCanvas.cameraY + 30, 0,
					false);
			return;
		case 3:
			ResourceLoader.drawSprite(ResourceLoader.sprites[10], graphics,
					ResourceLoader.pAttackFdat[ResourceLoader.pAttackMdat[row + 2][0]],
					ResourceLoader.pAttackPdat, this.x - GameCanvas.cameraX + 6, this.y - GameCanvas.cameraY + 30, 0,
					true);
			break;
		}
	}

	/**
	 * The attack animation rows are row for down, row+2 for left and right, and row+4 for up. Right
	 * is drawn flipped. frameIndex wraps at the length of that first row.
	 */
	private void paintFrames(Graphics graphics, int row) {
		// frameIndex wraps only against the down row, so rows row+2 and row+4 must have at least
		// as many entries. Otherwise facing left, right or up would index past their ends.
		frameCount = ResourceLoader.pAttackMdat[row].length;
		switch (this.direction) {
		case 0:
			ResourceLoader.drawSprite(ResourceLoader.sprites[10], graphics,
					ResourceLoader.pAttackFdat[ResourceLoader.pAttackMdat[row + 4][this.frameIndex]],
					ResourceLoader.pAttackPdat, this.x - GameCanvas.cameraX + 6, this.y - GameCanvas.cameraY + 31, 0,
					false);
			break;
		case 1:
			ResourceLoader.drawSprite(ResourceLoader.sprites[10], graphics,
					ResourceLoader.pAttackFdat[ResourceLoader.pAttackMdat[row][this.frameIndex]],
					ResourceLoader.pAttackPdat, this.x - GameCanvas.cameraX + 6, this.y - GameCanvas.cameraY + 31, 0,
					false);
			break;
		case 2:
			ResourceLoader.drawSprite(ResourceLoader.sprites[10], graphics,
					ResourceLoader.pAttackFdat[ResourceLoader.pAttackMdat[row + 2][this.frameIndex]],
					ResourceLoader.pAttackPdat, this.x - GameCanvas.cameraX + 6, this.y - GameCanvas.cameraY + 30, 0,
					false);
			break;
		case 3:
			ResourceLoader.drawSprite(ResourceLoader.sprites[10], graphics,
					ResourceLoader.pAttackFdat[ResourceLoader.pAttackMdat[row + 2][this.frameIndex]],
					ResourceLoader.pAttackPdat, this.x - GameCanvas.cameraX + 6, this.y - GameCanvas.cameraY + 30, 0,
					true);
			break;
		}
		this.frameIndex++;
		if (this.frameIndex >= ResourceLoader.pAttackMdat[row].length) {
			this.frameIndex = 0;
		}
	}

	/**
	 * Mode 1 always counts as active. Modes 2 and 3 count as active only while their reload item is
	 * in the list.
	 */
	public final boolean hasReload() {
		boolean b = false;
		switch (Hero.mode) {
		case 1:
			b = true;
			break;
		case 2:
			if (Hero.items.contains(Hero.hammerReload)) {
				b = true;
				break;
			}
			break;
		case 3:
			if (Hero.items.contains(Hero.turretReload)) {
				b = true;
				break;
			}
			break;
		}
		return b;
	}

	public final void useReload() {
		// Mode 1 consumes nothing. Modes 2 and 3 take one count from their reload item through
		// onSelect.
		switch (Hero.mode) {
		case 1:
			return;
		case 2:
			Hero.hammerReload.onSelect();
			break;
		case 3:
			Hero.turretReload.onSelect();
			return;
		}
	}

	public final void setImage(Image image) {
		Hero.image = image;
	}

	public static final void addItem(Item item) {
		// Vector.contains compares with equals. An item already held gets its count raised through
		// addCount, and a new one enters the list with count 1.
		if (Hero.items.contains(item)) {
			item.addCount();
		} else {
			Hero.items.addElement(item);
			item.count = 1;
		}
	}

	/**
	 * direction selects the animation row: 0 gives row 5, 2 gives row 3, and any other value gives
	 * row 1.
	 * The cursor is static and shared by every call, and it wraps when it reaches the row length.
	 */
	public static final void paintSprite(Graphics graphics, int x, int y, int direction) {
		int rowOffset = 0;
		switch (direction) {
		case 0:
			rowOffset = 4;
			break;
		case 2:
			rowOffset = 2;
			break;
		}
		// The wrap check comes before the draw, so a cursor left at the end of a longer row by an
		// earlier call with another direction is reset instead of indexing past a shorter row.
		if (Hero.spriteCursor >= ResourceLoader.pAttackMdat[1 + rowOffset].length) {
			Hero.spriteCursor = 0;
		}
		ResourceLoader.drawSprite(ResourceLoader.sprites[10], graphics,
				ResourceLoader.pAttackFdat[ResourceLoader.pAttackMdat[1 + rowOffset][Hero.spriteCursor]],
				ResourceLoader.pAttackPdat, x - GameCanvas.cameraX + 6, y - GameCanvas.cameraY + 31, 0, false);
		++Hero.spriteCursor;
	}

	public final byte getMode() {
		return Hero.mode;
	}

	/**
	 * Mode values outside 1..3 leave weapon unchanged.
	 */
	public static final void setMode(byte mode) {
		Hero.mode = mode;
		switch (Hero.mode) {
		case 1:
			Hero.weapon = Item.firstWeapon;
			break;
		case 2:
			Hero.weapon = Item.hammerItem;
			break;
		case 3:
			Hero.weapon = Item.turretItem;
			break;
		}
	}

	// Layout: moves, mode, ammo of the current slot, then a (kind, count) pair per item.
	public final byte[] saveState() {
		// The health is stored in a single byte, so it must stay within the byte range. For
		// example, two items give 3+2*2=7 bytes.
		byte[] array = new byte[3 + Hero.items.size() * 2];
		// health is cast to a byte, so values outside -128..127 would not round-trip.
		array[0] = (byte) this.health;
		array[1] = Hero.mode;
		if (Hero.weapon == null) {
			array[2] = 0;
		} else {
			array[2] = Hero.weapon.ammo;
		}
		int pos = 3;
		// Items are written in list order as two bytes each, kind then count, and loadState
		// rebuilds the list in that same order.
		for (int i = 0; i < Hero.items.size(); ++i) {
			array[pos] = (byte) ((Item) Hero.items.elementAt(i)).kind;
			array[pos + 1] = ((Item) Hero.items.elementAt(i)).getCount();
			pos += 2;
		}
		return array;
	}

	/**
	 * Must read the layout that saveState writes. Item kinds that are not listed here are
	 * skipped without error.
	 */
	public final void loadState(byte[] array) {
		this.health = array[0];
		Hero.mode = array[1];
		// The mode decides both the weapon and which slotValues entry receives the stored ammo.
		// For a mode outside 1..3 the weapon stays as it was, and the ammo write below still uses
		// it, so it must not be null then.
		switch (Hero.mode) {
		case 1:
			Hero.weapon = Item.firstWeapon;
			Assets.slotValues[0] = array[2];
			break;
		case 2:
			Hero.weapon = Item.hammerItem;
			Assets.slotValues[1] = array[2];
			break;
		case 3:
			Hero.weapon = Item.turretItem;
			Assets.slotValues[2] = array[2];
			break;
		}
		// A stored ammo value of 0 leaves the weapon's current ammo unchanged.
		if (array[2] != 0) {
			Hero.weapon.ammo = array[2];
		}
		// The item list is rebuilt from scratch, so items that are not in the saved data are
		// dropped.
		Hero.items.removeAllElements();
		// For example, {5, 2, 3, 2, 4} restores 5 moves, mode 2 with hammerItem and slotValues[1]
		// = 3, ammo 3, and then a bombItem with count 4. Kinds 1, 4 and 8-12 ignore their count
		// byte, and kind 3 is skipped.
		for (int i = 3; i < array.length; i += 2) {
			switch (array[i]) {
			case 0:
				Hero.items.addElement(Item.firstWeapon);
				Item.firstWeapon.ammo = array[i + 1];
				Assets.slotValues[0] = array[i + 1];
				// slotTable[0][2] becomes (6 - ammo) * 3, so ammo 4 gives 6 and ammo 6 gives 0.
				Assets.slotTable[0][2] = (byte) ((6 - array[i + 1]) * 3);
				break;
			case 1:
				Hero.items.addElement(Item.keyItem);
				break;
			case 2:
				Item.bombItem.count = array[i + 1];
				Hero.items.addElement(Item.bombItem);
				break;
			case 5:
				Item.grenadeItem.count = array[i + 1];
				Hero.items.addElement(Item.grenadeItem);
				break;
			case 4:
				Hero.items.addElement(Item.shieldItem);
				break;
			case 7:
				Hero.turretReload.count = array[i + 1];
				Hero.items.addElement(Hero.turretReload);
				break;
			case 8:
				Hero.items.addElement(Item.bladeItem);
				break;
			case 9:
				Hero.items.addElement(Item.mineItem);
				break;
			case 10:
				Hero.items.addElement(Item.spearItem);
				break;
			case 11:
				Hero.items.addElement(Item.ropeItem);
				break;
			case 12:
				Hero.items.addElement(Item.wandItem);
				break;
			case 14:
				Hero.hammerReload.count = array[i + 1];
				Hero.items.addElement(Hero.hammerReload);
				break;
			case 13:
				Hero.items.addElement(Item.hammerItem);
				Item.hammerItem.ammo = array[i + 1];
				Assets.slotValues[1] = array[i + 1];
				break;
			case 6:
				Hero.items.addElement(Item.turretItem);
				Item.turretItem.ammo = array[i + 1];
				Assets.slotValues[2] = array[i + 1];
				break;
			}
		}
	}

	public final void addMoves(int moves) {
		// Only the upper end is capped: 4 + 3 gives 5, while a negative value can take health
		// below 0.
		this.health += moves;
		if (this.health >= 5) {
			this.health = 5;
		}
	}

	public final void resetMoves() {
		this.health = 5;
	}

	static {
		// Every direction uses the same seven source rows, 0 to 6. injuredFrames is indexed
		// [direction][mode], and legFrames by direction.
		frameSet = new byte[][] { { 0, 1, 2, 3, 4, 5, 6 }, { 0, 1, 2, 3, 4, 5, 6 }, { 0, 1, 2, 3, 4, 5, 6 },
				{ 0, 1, 2, 3, 4, 5, 6 } };
		injuredFrames = new byte[][] { { 2, 5, 5, 6 }, { 0, 3, 3, -1 }, { 1, 4, 7, -1 }, { 1, 4, 7, -1 } };
		legFrames = new byte[] { 2, 0, 1, 1 };
	}
}
