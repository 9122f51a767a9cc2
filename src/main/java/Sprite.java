/*
 * Drives grid-based enemies: the kind field picks the behaviour and the inherited state field the
 * phase, and nearly every method switches on both. enterState sets a kind up and marks its cell in
 * TileMap.tileMap. Each game tick, tick runs the kind's decision step through dispatchTick and
 * then its per-phase update. paint draws the current cell and advances frame, and the updates wait
 * on that counter. checkTarget sets hasTarget from a rectangle or the hero's cell, checkAttackHit
 * reports canHit, and takeDamage lowers health. Boss kinds place and recycle two child sprites
 * through GameCanvas.sprites.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Fields not declared here (direction, health, boundsWidth, boundsHeight, x, y, bounds) take
 * fixed roles in this class. direction is 0–3 (up, down, left, right). boundsWidth and
 * boundsHeight are the width and height used in overlap and edge tests.
 */
public final class Sprite extends Sprite2 {

	/**
	 * Public link that releaseTower resets and then drops when this sprite enters phase 4, so
	 * resetTarget is called at most once per link.
	 */
	public Tower tower = null;

	/**
	 * For kind 1 this gates the looping of the standing animation in animateStand. enterState and
	 * phase 4 clear it; the end of the first attack and reset set it again.
	 */
	public boolean running = true;

	/**
	 * Scratch grid filled by the GameCanvas collision calls for the current direction and read
	 * only by isStepClear. Rows 0–1 belong to up, 2–3 to down, 4–5 to left and 6–7 to right, each
	 * row holding two entries. It is kept per instance, so a move step allocates nothing.
	 */
	private boolean[][] collisionFlags = new boolean[8][2];

	/**
	 * Rows of cell indices into vertical image strips for kind 4; drawFrame turns a cell into
	 * source y = cell × height, so with 30-pixel cells an entry of 5 is read from y 150.
	 * renderNormal uses rows 0–2 for idle, 3–5 for walk and 6–8 for attack, each group ordered
	 * down, side, up. Rows 9–11 are hurt (side, up, down) and 12–13 summon; right reuses the side
	 * row drawn flipped.
	 */
	private static final byte[][] frameTable = new byte[][]{
    new byte[]{0},
    new byte[]{6},
    new byte[]{12},
    new byte[]{0, 1, 2, 3, 4, 5},
    new byte[]{6, 7, 8, 9, 10, 11},
    new byte[]{12, 13, 14, 15, 16, 17},
    new byte[]{1, 3, 3, 0, 0},
    new byte[]{6, 7, 1, 1, 6},
    new byte[]{12, 14, 14, 2, 2},
    new byte[]{4, 4, 6},
    new byte[]{5, 5, 12},
    new byte[]{3, 3, 0},
    new byte[]{0, 1, 2, 3, 4, 5},
    new byte[]{6, 7, 8, 9, 10, 11}
		};

	/**
	 * Only the length of row 8 is read, by renderNormal's attack branch, to wrap frame after five
	 * cells; this matches frameTable rows 6–8, which also hold five entries each.
	 */
	private static final byte[][] loopTable = new byte[][]{
    new byte[]{0},
    new byte[]{5},
    new byte[]{10},
    new byte[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4},
    new byte[]{5, 5, 6, 6, 7, 7, 8, 8, 9, 9},
    new byte[]{10, 10, 11, 11, 12, 12, 13, 13, 14, 14},
    new byte[]{1, 1, 15, 15, 15},
    new byte[]{6, 6, 16, 16, 16},
    new byte[]{11, 11, 17, 17, 17},
    new byte[]{8},
    new byte[]{12},
    new byte[]{2}
		};

	/**
	 * Read by checkTarget for kind 4 as the depth in pixels of the probe strip laid in front of
	 * the bounds; kind 4 gets 9 from its table row.
	 */
	public byte probeDepth;

	/**
	 * Kind selector set by enterState; every per-kind switch reads it, and a kind without a branch
	 * falls through them all doing nothing.
	 */
	public byte kind;

	/**
	 * Per-sprite cycle counter seeded by enterState from ResourceLoader.randomBelow(25), so
	 * sprites of one kind reach their modulo checks on different ticks. Most kinds wrap it at
	 * cycleLength; kind 0 wraps it after 20.
	 */
	private int cycleTick = 0;

	/**
	 * Wrap point for cycleTick; kind 3 uses 70, so its counter runs 0 to 69.
	 */
	private int cycleLength;

	/**
	 * Cell last looked up for drawing; renderNormal's attack branch compares it to decide which
	 * image strip holds the cell.
	 */
	private byte frameCell;

	/**
	 * Index into the current animation row. Only the paint-side methods advance it, while the
	 * tick-side methods compare it with fixed positions or row lengths to end a phase. Phase
	 * timing therefore counts painted frames and expects tick and paint to alternate.
	 */
	private byte frame;

	// Per kind: boundsOffsetX, boundsOffsetY, boundsWidth, boundsHeight, stepSize, probeDepth, cycleLength,
	// health, offsetX, offsetY
	private static final byte[][] kindTable = new byte[][]{
		new byte[]{8, 8, 0, 0, 0, 16, 40, 4, 0, 0},
		new byte[]{1, 22, 13, 7, 4, 0, 30, 8, 8, 27},
		new byte[]{1, 22, 13, 7, 2, 4, 100, 6, 8, 27},
		new byte[]{1, 22, 13, 2, 4, 0, 70, 3, 6, 22},
		new byte[]{1, 22, 13, 7, 2, 9, 100, 8, 6, 27},
		new byte[]{1, 22, 13, 7, 4, 4, 30, 10, 8, 27},
	};

	/**
	 * No field is set here beyond the declared initial values; a new Sprite is inert until
	 * enterState gives it a kind, position and phase, which placeChild does right after
	 * construction.
	 */
	public Sprite(final byte kind) {
	}

	/**
	 * Sets up or respawns the sprite as a kind. It stores the position, clears the animation state
	 * and copies per-kind values: kindTable rows 0, 3 and 4, or literals for kinds 1 and 5. It
	 * then recomputes the grid cells, seeds cycleTick, pushes the bounds to GameCanvas.setCorners
	 * and clears hasTarget. newDirection always ends up in direction.
	 */
	public final void enterState(final byte newKind, final int newX, final int newY,
		final byte newDirection, final byte stage) {
		this.kind = newKind;
		x = newX;
		y = newY;

		// Restarting frame, frameCell and busy keeps a respawned sprite from resuming the previous
		// kind's animation index or spawn-strip flag.
		frameCell = 0;
		frame = 0;
		busy = 0;

		switch (kind) {
		case 0:
			boundsOffsetX = kindTable[0][0];
			boundsOffsetY = kindTable[0][1];
			boundsWidth = 0;
			boundsHeight = 0;
			stepSize = kindTable[0][4];
			probeDepth = kindTable[0][5];
			cycleLength = kindTable[0][6];
			health = kindTable[0][7];
			offsetX = kindTable[0][8];
			offsetY = kindTable[0][9];
			direction = newDirection;

			// A respawned kind-0 sprite first frees the cell it held; spawnX and spawnY both zero
			// means no cell is held, which is what animateDirectional leaves after a death. Cells
			// are pixels divided by 16 with y giving the first tileMap index, e.g. spawn (48, 80)
			// is tileMap[5][3].
			if (spawnX != 0 || spawnY != 0) {
				TileMap.tileMap[spawnY / 16][spawnX / 16] = 0;
			}
			// The spawn point is remembered so the death animation can free the same cell later.
			x = newX;
			spawnX = newX;
			y = newY;
			spawnY = newY;
			// tile value 2 marks a cell taken by a sprite
			TileMap.tileMap[spawnY / 16][spawnX / 16] = 2;

			running = true;
			// Kind 0 starts in phase 1, which animateDirectional plays once through bigMap row 0
			// before dropping to phase 0.
			setPhase((byte) 1);
			break;
		case 1:
			// Kind-1 animation data is static and shared: the first kind-1 sprite loads all three
			// palette, index and map sets, and later ones find glassPalette already set and skip
			// loading.
			if (glassPalette == null) {
				glassPalette = ResourceLoader.readPdat("/glass.pdat");
				glassIndex = ResourceLoader.readFdat("/glass.fdat");
				glassMap = ResourceLoader.readMdat("/glass.mdat");

				attackPalette = ResourceLoader.readPdat("/btAttack.pdat");
				attackIndex = ResourceLoader.readFdat("/btAttack.fdat");
				attackMap = ResourceLoader.readMdat("/btAttack.mdat");

				standPalette = ResourceLoader.readPdat("/btStand.pdat");
				standIndex = ResourceLoader.readFdat("/btStand.fdat");
				standMap = ResourceLoader.readMdat("/btStand.mdat");
			}
			// Phase -1 is set directly, bypassing setPhase; tickTentacle's default branch starts an
			// attack from it as soon as hasTarget is set.
			state = -1;
			// hitMode 1 makes the first attack also probe swingBox and draw the glass overlay;
			// animateStand switches to hitMode 2 when that attack ends.
			hitMode = 1;
			// Health for kind 1; takeDamage subtracts from it and the death phase begins at zero
			// or below.
			health = 8;
			direction = newDirection;
			// The standing loop stays frozen until the first attack finishes and animateStand sets
			// running again.
			running = false;

			// The boxes are built once from the spawn point and mirrored by direction; only
			// directions 2 and 3 build them.
			switch (newDirection) {
			case 2: // left
				// rectCorners is called with left, top, width and height, and checkAttackHit reads
				// corners 0 and 2 as opposite corners. Facing left, the 4×30 hit box starts 4
				// pixels left of the anchor. The 70×10 body box spans the 70 pixels to the left
				// starting 5 below, and the 40×20 swing box sits 20 above at its far end.
				hitBox = ResourceLoader.rectCorners(newX - 4, newY - 5, 4, 30);
				bodyBox = ResourceLoader.rectCorners(newX - 70, newY + 5, 70, 10);
				swingBox = ResourceLoader.rectCorners(newX - 70, newY - 20, 40, 20);
				break;
			case 3: // right
				// Facing right, the same boxes start at the anchor and extend to its right, with
				// the swing box beginning 40 pixels out.
				hitBox = ResourceLoader.rectCorners(newX, newY - 5, 4, 30);
				bodyBox = ResourceLoader.rectCorners(newX, newY + 5, 70, 10);
				swingBox = ResourceLoader.rectCorners(newX + 40, newY - 20, 40, 20);
				break;
			default:
				break;
			}
			break;
		case 3:
			// Kind 3 takes kindTable row 3: 3 health, a 4-pixel step (stepSize), a 70-tick cycle and
			// a 13×2 overlap size. With damage 1 it passes through the hurt phase twice and enters
			// phase 4 on the third hit.
			boundsOffsetX = kindTable[3][0];
			boundsOffsetY = kindTable[3][1];
			boundsWidth = kindTable[3][2];
			boundsHeight = kindTable[3][3];
			stepSize = kindTable[3][4];
			probeDepth = kindTable[3][5];
			cycleLength = kindTable[3][6];
			health = kindTable[3][7];
			offsetX = kindTable[3][8];
			offsetY = kindTable[3][9];
			direction = newDirection;
			running = true;
			setPhase((byte) 0);
			// busy is raised after setPhase so renderMinion draws the five-cell spawn strip first;
			// updateAI clears busy once frame reaches 4, and tickBehavior makes no decisions until
			// then.
			busy = 1;
			break;
		case 4:
			// Kind 4 takes kindTable row 4: 8 health, a 2-pixel step, a 9-pixel probe depth and a
			// 100-tick cycle.
			boundsOffsetX = kindTable[4][0];
			boundsOffsetY = kindTable[4][1];
			boundsWidth = kindTable[4][2];
			boundsHeight = kindTable[4][3];
			stepSize = kindTable[4][4];
			probeDepth = kindTable[4][5];
			cycleLength = kindTable[4][6];
			health = kindTable[4][7];
			offsetX = kindTable[4][8];
			offsetY = kindTable[4][9];
			direction = newDirection;
			running = true;
			// The game phase picks the start: game phase 2 starts idle with 8 health, while game
			// phase 4 raises health to 32 and starts walking. Any other game phase leaves state as
			// it was.
			switch (GameCanvas.getPhase()) {
			case 2:
				setPhase((byte) 0);
				break;
			case 4:
				health = 32;
				setPhase((byte) 1);
				break;
			default:
				break;
			}
			break;
		case 5:
			// Kind 5 uses literal values rather than a table row, including 40 health and a
			// 100-tick cycle.
			x = newX;
			spawnX = newX;
			y = newY;
			spawnY = newY;
			boundsOffsetX = 0;
			boundsOffsetY = 22;
			boundsWidth = 0;
			boundsHeight = 0;
			stepSize = 0;
			probeDepth = 4;
			cycleLength = 100;
			health = 40;
			offsetX = 9;
			offsetY = 27;
			direction = newDirection;
			// The home cell is the one above the spawn point. Spawn (160, 320) gives tileRow 19
			// and tileCol 10, and setPhase(0) then places the sprite at y = 19 × 16 − 10 = 294, x
			// = 160.
			tileRow = spawnY / 16 - 1;
			tileCol = spawnX / 16;
			running = true;
			TileMap.tileMap[tileRow][tileCol] = 2;
			setPhase((byte) 0);
			break;
		default:
			break;
		}
		// Every kind ends with cells derived from the new position, a fresh cycleTick and its bounds
		// pushed to GameCanvas, so collision and hit tests see the sprite from its first tick.
		updateTileCoords();
		cycleTick = ResourceLoader.randomBelow(25);
		GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
			boundsHeight);
		// A target left over from a previous life is dropped.
		hasTarget = false;

		ResourceLoader.randomBelow(2);
	}

	/**
	 * dispatchTick first chooses the next phase from timers, health and hasTarget, then the kind's
	 * update method acts on that phase. Neither advances frame; the paint methods do, so an
	 * animation only progresses when paint runs between ticks.
	 */
	public final void tick() {
		dispatchTick();
		switch (kind) {
		case 0:
			animateDirectional();
			return;
		case 1:
			animateStand();
			return;
		case 3:
			updateAI();
			return;
		case 4:
			updateMove();
			return;
		case 5:
			updateBoss();
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the current phase for the sprite's kind and, in most branches, advances frame as a
	 * side effect, which is what the tick methods wait on.
	 */
	public final void paint(final Graphics graphics) {
		switch (kind) {
		case 0:
			renderWalk(graphics);
			return;
		case 1:
			// Kind 1 takes its mirroring from direction: directions 1 and 3 draw flipped, 0 and 2
			// unflipped, and other values draw nothing.
			switch (direction) {
			case 0:
			case 2:
				renderTentacle(graphics, false);
				break;
			case 1:
			case 3:
				renderTentacle(graphics, true);
				break;
			default:
				break;
			}
			return;
		case 3:
			renderMinion(graphics);
			return;
		case 4:
			renderNormal(graphics);
			return;
		case 5:
			renderBoss(graphics);
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the new phase and does the kind's entry work: most phases restart frame at 0, and
	 * phase 4 calls releaseTower. Nothing checks whether the change is allowed, so callers own
	 * the order of phases.
	 */
	public final void setPhase(final byte newPhase) {
		state = newPhase;
		switch (kind) {
		// Kind 0 drops hasTarget on every change; phase 0 also forgets the neighbour direction, so
		// a new attack needs checkTarget to find the hero again.
		case 0:
			hasTarget = false;
			frame = 0;
			switch (state) {
			case 0:
				targetDirection = 0;
				break;
			case 4:
				releaseTower();
				break;
			default:
				break;
			}
			return;
		// Kind 1 restarts frame for phases 0, 2, 3 and 40; phase 4 keeps the current frame and
		// stops the standing loop.
		case 1:
			switch (state) {
			case 0:
				frame = 0;
				return;
			case 2:
				frame = 0;
				return;
			case 3:
				frame = 0;
				return;
			case 4:
				running = false;
				releaseTower();
				return;
			case 40:
				frame = 0;
				return;
			default:
				return;
			}
		// Kind 3 forgets its target cell on every listed phase except 2, 5 and 40, so the cell
		// chosen by checkTarget survives into the charge that updateAI runs in phase 2.
		case 3:
			switch (state) {
			case 0:
				frame = 0;
				clearTarget();
				return;
			case 1:
				frame = 0;
				clearTarget();
				return;
			case 2:
				frame = 0;
				return;
			case 3:
				frame = 0;
				clearTarget();
				return;
			case 4:
				frame = 0;
				running = false;
				clearTarget();
				releaseTower();
				return;
			case 5:
				frame = 0;
				return;
			case 40:
				frame = 0;
				return;
			default:
				return;
			}
		// Kind 4 restarts frame for phases 0, 2, 3, 20 and 40; phase 4 stops running and releases
		// the tower link. Phase 1, the walk that chaseTarget enters again on every step, keeps its
		// frame.
		case 4:
			switch (state) {
			case 0:
				frame = 0;
				return;
			case 1:
				return;
			case 2:
				frame = 0;
				return;
			case 3:
				frame = 0;
				return;
			case 4:
				running = false;
				releaseTower();
				return;
			case 20:
				frame = 0;
				return;
			case 40:
				frame = 0;
				return;
			default:
				new StringBuffer().append("setState err when redFrail-")
				.append(state).toString();
				GameCanvas.cleared = true;
				return;
			}
		// Kind 5 restarts frame on every phase. Phase 0 is its return home: it frees the target
		// cell, snaps x and y back onto tileRow and tileCol and pushes the bounds at once. An
		// attack that moved the sprite onto the target cell therefore ends back where it started.
		case 5:
			frame = 0;
			switch (newPhase) {
			case 0:
				canHit = false;
				TileMap.tileMap[targetRow][targetCol] = 0;
				y = tileRow * 16 - 10;
				x = tileCol * 16;
				GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
					boundsHeight);
				break;
			case 4:
				releaseTower();
				break;
			default:
				break;
			}
			return;
		default:
			break;
		}
	}

	// Movement
	private void updateMove() {
		// Per-phase update for kind 4. Moves, the attack's hit window, the end of the hurt and
		// death animations and the summoning of children are all keyed to frame. renderNormal
		// advances that counter, so this method only reacts to what has been drawn.
		switch (state) {
		// Phase 1 steps stepSize pixels (2 for kind 4) in its direction. The bounds are pushed
		// before isStepClear because the collision flags are computed from them. When isStepClear
		// returns false the step is undone and the bounds pushed again, so x 100 moving left
		// either becomes 98 or stays 100.
		case 1:
			switch (direction) {
			case 0: // up
				y -= stepSize;
				GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
					boundsHeight);
				if (!isStepClear()) {
					y += stepSize;
					GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
						boundsHeight);
				}
				break;
			case 1: // down
				y += stepSize;
				GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
					boundsHeight);
				if (!isStepClear()) {
					y -= stepSize;
					GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
						boundsHeight);
				}
				break;
			case 2: // left
				x -= stepSize;
				GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
					boundsHeight);
				if (!isStepClear()) {
					x += stepSize;
					GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
						boundsHeight);
				}
				break;
			case 3: // right
				x += stepSize;
				GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
					boundsHeight);
				if (!isStepClear()) {
					x -= stepSize;
					GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
						boundsHeight);
				}
				break;
			default:
				break;
			}
			break;
		case 2: // attack
			// The attack hits on one frame only: canHit is true while frame is 2 and false
			// otherwise, and the attack ends when frame reaches 4.
			if (frame == 2) {
				canHit = true;
			} else {
				canHit = false;
			}
			if (frame == 4) {
				setPhase((byte) 0);
			}
			break;
		case 3:
			// Every completed hurt animation leads into phase 20, so each hit that does not kill
			// makes kind 4 summon.
			if (frame == 3) {
				setPhase((byte) 20);
			}
			break;
		case 4:
			// The death strip counts as done once frame passes the end of either deadMap row. The
			// game-phase branch and the per-direction check below can fire on the same tick, and
			// both set phase 40, so the stage result is applied once.
			if (frame > deadMap[0].length - 1 ||
				frame > deadMap[1].length - 1) {
				switch (GameCanvas.getPhase()) {
				case 2:
					GameCanvas.bonusReady = true;
					// In game phase 2, tileMap rows 17–18, columns 4–6 are set to 0 and cell
					// [4][4] to 2 before the mode and state changes are requested.
					for (int i = 17; i <= 18; i++) {
						for (int j = 4; j <= 6; j++) {
							TileMap.tileMap[i][j] = 0;
						}
					}
					TileMap.tileMap[4][4] = 2;
					GameCanvas.eventManager.setState(32, (byte) 2);
					GameCanvas.setModeStep(GameCanvas.DIALOG, 10);
					GameCanvas.setGameState(GameCanvas.SHOW);
					setPhase((byte) 40);
					break;
				case 4:
					// Game phase 4 sets GameCanvas.won instead of changing tiles.
					GameCanvas.won = true;
					GameCanvas.setModeStep(GameCanvas.CARTOON, 11);
					GameCanvas.setGameState(GameCanvas.SHOW);
					setPhase((byte) 40);
					break;
				default:
					break;
				}
			}
			// Each direction checks only the deadMap row it was drawn from (row 0 for up and
			// down, row 1 for left and right) and ends the animation when frame passes that row.
			switch (direction) {
			case 0:
				if (frame > deadMap[0].length - 1) {
					setPhase((byte) 40);
				}
				break;
			case 1:
				if (frame > deadMap[0].length - 1) {
					setPhase((byte) 40);
				}
				break;
			case 2:
				if (frame > deadMap[1].length - 1) {
					setPhase((byte) 40);
				}
				break;
			case 3:
				if (frame > deadMap[1].length - 1) {
					setPhase((byte) 40);
				}
				break;
			default:
				break;
			}
			break;
		case 20:
			// summon or respawn the two children
			switch (GameCanvas.getPhase()) {
			case 2:
				// Children appear at frame 5 of the summon animation. After each paint, frame goes
				// 1, 2, 3, 4, 5 and then wraps to 0 on the six-cell row, so this test is met on
				// exactly one tick.
				if (frame == 5) {
					// The first summon allocates two kind-0 children and adds them to
					// GameCanvas.sprites; placeChild picks mode 1 or 2 with equal odds and enters
					// each child into its kind.
					if (children == null) {
						children = new Sprite[2];
						for (int idx = 0; idx < children.length; idx++) {
							ResourceLoader.randomBelow(2);
							Sprite child = new Sprite((byte) 0);
							switch (ResourceLoader.randomBelow(2)) {
							case 0:
								placeChild(child, 0, (byte) 0, 1);
								break;
							case 1:
								placeChild(child, 0, (byte) 0, 2);
								break;
							default:
								break;
							}
							children[idx] = child;
							GameCanvas.sprites.addElement(child);
						}
					} else {
						// Later summons recycle the same two objects. A child no longer in
						// GameCanvas.sprites is placed again and re-added. A child still listed
						// whose kind is 0 is only placed again, which moves it and restarts it
						// through enterState.
						for (int idx = 0; idx < children.length; idx++) {
							if (!GameCanvas.sprites.contains(children[idx])) {
								ResourceLoader.randomBelow(2);
								switch (ResourceLoader.randomBelow(2)) {
								case 0:
									placeChild(children[idx], 0,
										(byte) 0, 1);
									break;
								case 1:
									placeChild(children[idx], 0,
										(byte) 0, 2);
									break;
								default:
									break;
								}
								GameCanvas.sprites
								.addElement(children[idx]);
							} else if (children[idx].kind == 0) {
								switch (ResourceLoader.randomBelow(2)) {
								case 0:
									placeChild(children[idx],
										0, (byte) 0, 1);
									break;
								case 1:
									placeChild(children[idx],
										0, (byte) 0, 2);
									break;
								default:
									break;
								}
							}
						}
					}
					setPhase((byte) 0);
				}
				break;
			case 4:
				if (frame == 5) {
					if (children == null) {
						children = new Sprite[2];
						for (int idx = 0; idx < children.length; idx++) {
							// In game phase 4 each new or re-added child is kind 0 or kind 3 with
							// equal odds, while children still listed are always re-entered as
							// kind 0.
							int kind = 0;
							switch (ResourceLoader.randomBelow(2)) {
							case 0:
								kind = 0;
								break;
							case 1:
								kind = 3;
								break;
							default:
								break;
							}
							Sprite child = new Sprite((byte) kind);
							switch (ResourceLoader.randomBelow(2)) {
							case 0:
								placeChild(child, kind, (byte) 0, 1);
								break;
							case 1:
								placeChild(child, kind, (byte) 0, 2);
								break;
							default:
								break;
							}
							children[idx] = child;
							GameCanvas.sprites.addElement(child);
						}
					} else {
						for (int idx = 0; idx < children.length; idx++) {
							if (!GameCanvas.sprites.contains(children[idx])) {
								int kind = 0;
								switch (ResourceLoader.randomBelow(2)) {
								case 0:
									kind = 0;
									break;
								case 1:
									kind = 3;
									break;
								default:
									break;
								}
								switch (ResourceLoader.randomBelow(2)) {
								case 0:
									placeChild(children[idx], kind,
										(byte) 0, 1);
									break;
								case 1:
									placeChild(children[idx], kind,
										(byte) 0, 2);
									break;
								default:
									break;
								}
								GameCanvas.sprites
								.addElement(children[idx]);
							} else if (children[idx].kind == 0) {
								switch (ResourceLoader.randomBelow(2)) {
								case 0:
									placeChild(children[idx],
										0, (byte) 0, 1);
									break;
								case 1:
									placeChild(children[idx],
										0, (byte) 0, 2);
									break;
								default:
									break;
								}
							}
						}
					}
					setPhase((byte) 0);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Every phase ends by recomputing the grid cells from x and y and pushing the bounds, even
		// when nothing moved.
		updateTileCoords();
		GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
			boundsHeight);
	}

	// BOSS AI
	private void updateBoss() {
		// Per-phase update for kind 5, which never walks: it jumps between tileMap cells, keeps
		// its own cell marked, and reacts to frame positions reached through renderBoss.
		switch (state) {
		case 1:
			// Teleport at frame 5, after the six-cell teleport row has been drawn five times.
			if (frame == 5) {
				// The old cell is freed before a new one is chosen, so the choice is not refused
				// because of the sprite's own mark.
				TileMap.tileMap[tileRow][tileCol] = 0;
				int idx = ResourceLoader.randomBelow(wanderTargets.length);
				tileRow = wanderTargets[idx][0];
				tileCol = wanderTargets[idx][1];
				// When the random pick fails isWalkable while isTileClear holds, every entry is
				// tested and the last one passing both is kept; otherwise the random pick stands.
				if (!isWalkable(tileRow, tileCol) && isTileClear(tileRow, tileCol, this)) {
					for (int i = 0; i < wanderTargets.length; i++) {
						if (isWalkable(wanderTargets[i][0], wanderTargets[i][1]) &&
							isTileClear(wanderTargets[i][0], wanderTargets[i][1], this)) {
							tileRow = wanderTargets[i][0];
							tileCol = wanderTargets[i][1];
						}
					}
				}
				TileMap.tileMap[tileRow][tileCol] = 2;
				// The first tileMap index drives y: entry {25, 22} puts the sprite at y = 25 × 16
				// − 10 = 390, x = 22 × 16 = 352.
				y = tileRow * 16 - 10;
				x = tileCol * 16;
				setPhase((byte) 0);
			}
			break;
		case 2:
			// The strike runs on bossFrames row 6, whose 14 cells bring frame to 3, 8 and 13 on
			// single ticks. At 3 the sprite jumps onto the target cell checkTarget chose. At 8 it
			// can hit if the hero is still one past that cell in the first index, or on it. At 13
			// it goes home.
			if (frame == 3) {
				TileMap.tileMap[targetRow][targetCol] = 2;
				y = targetRow * 16 - 10;
				x = targetCol * 16;
				GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
					boundsHeight);
			} else if (frame == 8) {
				if (targetRow + 1 == GameCanvas.hero.mapRow &&
					targetCol == GameCanvas.hero.mapColumn) {
					canHit = true;
				} else if (targetRow == GameCanvas.hero.mapRow &&
					targetCol == GameCanvas.hero.mapColumn) {
					canHit = true;
				}
			}
			// setPhase(0) frees the target cell and returns the sprite to its home cell; hasTarget
			// is cleared here because setPhase does not clear it for this kind.
			if (frame == 13) {
				setPhase((byte) 0);
				hasTarget = false;
			}
			break;
		case 3:
			// At frame 2 of the three-cell hurt row the sprite reacts. Half the time it teleports;
			// otherwise it strikes if it still has a target and teleports if not.
			if (frame == 2) {
				if (ResourceLoader.randomBelow(2) % 2 == 0) {
					setPhase((byte) 1);
					break;
				}
				if (hasTarget) {
					setPhase((byte) 2);
					break;
				}
				setPhase((byte) 1);
			}
			break;
		case 4:
			// Phase 4 applies these game-state changes on every tick it lasts; nothing here moves
			// the sprite out of phase 4.
			GameCanvas.setGameState(GameCanvas.CHAPTER_CLEARED);
			GameCanvas.viewport.setViewport(40, 60);
			GameCanvas.clearKeys();
			GameCanvas.stage = 0;
			GameCanvas.hero.setState((byte) 1);
			break;
		case 20:
			// Children appear at frame 14 of the 22-cell summon row. New children are kind 3 for
			// one of four random values and kind 0 otherwise. Replacements for children gone from
			// GameCanvas.sprites are kind 3 half the time, and children still listed as kind 0 are
			// re-entered as kind 0.
			if (frame == 14) {
				if (children == null) {
					children = new Sprite[2];
					for (int idx = 0; idx < children.length; idx++) {
						int kind;
						switch (ResourceLoader.randomBelow(4)) {
						case 0:
							kind = 0;
							break;
						case 1:
							kind = 3;
							break;
						default:
							kind = 0;
							break;
						}
						Sprite child = new Sprite((byte) kind);
						switch (ResourceLoader.randomBelow(2)) {
						case 0:
							placeChild(child, kind, (byte) 0, 1);
							break;
						case 1:
							placeChild(child, kind, (byte) 0, 2);
							break;
						default:
							break;
						}
						children[idx] = child;
						GameCanvas.sprites.addElement(child);
					}
				} else {
					for (int idx = 0; idx < children.length; idx++) {
						if (!GameCanvas.sprites.contains(children[idx])) {
							int kind;
							switch (ResourceLoader.randomBelow(2)) {
							case 0:
								kind = 0;
								break;
							case 1:
								kind = 3;
								break;
							default:
								kind = 0;
								break;
							}
							switch (ResourceLoader.randomBelow(2)) {
							case 0:
								placeChild(children[idx], kind,
									(byte) 0, 1);
								break;
							case 1:
								placeChild(children[idx], kind,
									(byte) 0, 2);
								break;
							default:
								break;
							}
							GameCanvas.sprites.addElement(children[idx]);
						} else if (children[idx].kind == 0) {
							switch (ResourceLoader.randomBelow(2)) {
							case 0:
								placeChild(children[idx],
									0, (byte) 0, 1);
								break;
							case 1:
								placeChild(children[idx],
									0, (byte) 0, 2);
								break;
							default:
								break;
							}
						}
					}
				}
				setPhase((byte) 0);
			}
			break;
		default:
			break;
		}
		// As in updateMove, cells and bounds are refreshed after every phase.
		updateTileCoords();
		GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
			boundsHeight);
	}

	// mode 1 places next to the hero, mode 2 on one of the hero's cells
	private Sprite placeChild(final Sprite child, final int kind, final byte direction,
		final int mode) {
		// pathAttempts counts calls across the recursion. From 0, mode 1 makes two random
		// neighbour tries, and the second call escalates to mode 2. Mode 2 makes two random picks
		// (counts 3 and 4) and then scans every Hero.cellCoords entry. Each success resets the
		// count; if the scan finds nothing, the child is returned without entering any state.
		pathAttempts++;

		// The hero's grid position is read once per call; its mapRow is the first tileMap
		// index.
		int heroCol = GameCanvas.hero.mapColumn;
		int heroRow = GameCanvas.hero.mapRow;

		// -1 means no cell has been found yet.
		int newRow = -1;
		int newCol = -1;

		if (mode == 1) {
			// One of the eight neighbours is chosen at random and tested once. Choice 0 is one
			// less in both indices and choice 7 one more in both; the hero at (10, 5) with choice 6
			// gives (11, 5).
			int choice = ResourceLoader.randomBelow(8);
			if (choice == 0) {
				if (isWalkable(heroRow - 1, heroCol - 1) &&
					isTileClear(heroRow - 1, heroCol - 1, child)) {
					newRow = heroRow - 1;
					newCol = heroCol - 1;
				}
			} else if (choice == 1) {
				if (isWalkable(heroRow - 1, heroCol) &&
					isTileClear(heroRow - 1, heroCol, child)) {
					newRow = heroRow - 1;
					newCol = heroCol;
				}
			} else if (choice == 2) {
				if (isWalkable(heroRow - 1, heroCol + 1) && isTileClear(heroRow - 1, heroCol + 1, child)) {
					newRow = heroRow - 1;
					newCol = heroCol + 1;
				}
			} else if (choice == 3) {
				if (isWalkable(heroRow, heroCol - 1) && isTileClear(heroRow, heroCol - 1, child)) {
					newRow = heroRow;
					newCol = heroCol - 1;
				}
			} else if (choice == 4) {
				if (isWalkable(heroRow, heroCol + 1) && isTileClear(heroRow, heroCol + 1, child)) {
					newRow = heroRow;
					newCol = heroCol + 1;
				}
			} else if (choice == 5) {
				if (isWalkable(heroRow + 1, heroCol - 1) && isTileClear(heroRow + 1, heroCol - 1, child)) {
					newRow = heroRow + 1;
					newCol = heroCol - 1;
				}
			} else if (choice == 6) {
				if (isWalkable(heroRow + 1, heroCol) && isTileClear(heroRow + 1, heroCol, child)) {
					newRow = heroRow + 1;
					newCol = heroCol;
				}
			} else if (choice == 7) {
				if (isWalkable(heroRow + 1, heroCol + 1) && isTileClear(heroRow + 1, heroCol + 1, child)) {
					newRow = heroRow + 1;
					newCol = heroCol + 1;
				}
			}

			if (newRow != -1 && newCol != -1) {
				pathAttempts = 0;
				// Grid indices go back to pixels with the second index as x: cell (11, 5) starts
				// the child at x = 80, y = 176.
				child
				.enterState((byte) kind, newCol * 16, newRow * 16, direction,
					(byte) GameCanvas.stage);
				return child;
			}
			if (pathAttempts >= 2) {
				placeChild(child, kind, direction, mode + 1);
			} else {
				placeChild(child, kind, direction, mode);
			}
		} else if (mode == 2) {
			// Mode 2 indexes Hero.cellCoords with a random value below 15, so that table needs at
			// least 15 entries.
			int pick = ResourceLoader.randomBelow(15);
			if (isWalkable(Hero.cellCoords[pick][0],
					Hero.cellCoords[pick][1]) && isTileClear(
					Hero.cellCoords[pick][0],
					Hero.cellCoords[pick][1], child)) {
				newRow = Hero.cellCoords[pick][0];
				newCol = Hero.cellCoords[pick][1];
			}
			if (newRow != -1 && newCol != -1) {
				pathAttempts = 0;
				child
				.enterState((byte) kind, newCol * 16, newRow * 16, direction,
					(byte) GameCanvas.stage);
				return child;
			}
			if (pathAttempts >= 4) {
				// After the random picks, the first entry in table order that is both walkable and
				// clear wins.
				for (int idx = 0; idx < Hero.cellCoords.length; idx++) {
					if (isWalkable(Hero.cellCoords[idx][0],
							Hero.cellCoords[idx][1]) &&
						isTileClear(Hero.cellCoords[idx][0],
							Hero.cellCoords[idx][1],
							child)) {
						newRow = Hero.cellCoords[idx][0];
						newCol = Hero.cellCoords[idx][1];
						pathAttempts = 0;
						child
						.enterState((byte) kind,
							newCol * 16,
							newRow * 16,
							direction,
							(byte) GameCanvas.stage);
						return child;
					}
				}
			} else {
				placeChild(child, kind, direction, mode);
			}
		}
		return child;
	}

	private boolean isTileClear(final int row, final int col, final Sprite self) {
		// The given cell is compared with each other sprite's mapRow and mapColumn: testing
		// (11, 5) fails when another sprite sits at mapRow 11, mapColumn 5. The sprite passed as
		// self is skipped, and every element of GameCanvas.sprites must be a Sprite for the cast.
		for (int idx = 0; idx < GameCanvas.sprites.size(); idx++) {
			Sprite other = (Sprite) GameCanvas.sprites.elementAt(idx);
			if (row == other.mapRow &&
				col == other.mapColumn &&
				self != other) {
				return false;
			}
		}
		return true;
	}

	static boolean isWalkable(final int row, final int col) {
		// Cells outside the grid are refused before indexing, so a neighbour such as column −1 of
		// an edge cell returns false instead of throwing.
		if (row < 0 || col < 0 || row >= TileMap.tileMap.length ||
			col >= TileMap.tileMap[row].length) {
			return false;
		}
		// A cell marked 2 is refused, and so is any cell whose value appears in
		// TileMap.blockingTiles; every other value is accepted.
		if (TileMap.tileMap[row][col] == 2) {
			return false;
		}
		for (int idx = 0; idx < TileMap.blockingTiles.length; idx++) {
			if (TileMap.tileMap[row][col] ==
				TileMap.blockingTiles[idx]) {
				return false;
			}
		}
		return true;
	}

	private void updateAI() {
		// Per-phase update for kind 3: it waits out the spawn strip, walks, charges at the target
		// cell in 12-pixel steps and handles the short hurt and death phases.
		switch (state) {
		case 0:
			switch (busy) {
			case 1:
				// During the spawn strip renderMinion stops frame at 4; reaching it ends busy and
				// restarts frame for the idle animation.
				if (frame >= 4) {
					frame = 0;
					busy = 0;
				}
				break;
			default:
				break;
			}
			break;
		case 1:
			// Same step-then-check pattern as kind 4, with kind 3's 4-pixel step.
			if (direction == 0) {
				y -= stepSize;
				GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY,
					boundsWidth, boundsHeight);
				if (!isStepClear()) {
					y += stepSize;
					GameCanvas.setCorners(bounds, x, y, boundsOffsetX,
						boundsOffsetY, boundsWidth, boundsHeight);
				}
			} else if (direction == 1) {
				y += stepSize;
				GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
					boundsHeight);
				if (!isStepClear()) {
					y -= stepSize;
					GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
						boundsHeight);
				}
			} else if (direction == 2) {
				x -= stepSize;
				GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
					boundsHeight);
				if (!isStepClear()) {
					x += stepSize;
					GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
						boundsHeight);
				}
			} else if (direction == 3) {
				x += stepSize;
				GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
					boundsHeight);
				if (!isStepClear()) {
					x -= stepSize;
					GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
						boundsHeight);
				}
			}
			break;
		case 2:
			// The charge ends when the grid cell equals the target cell that checkTarget recorded.
			if (mapRow == targetRow && mapColumn == targetCol) {
				setPhase((byte) 0);
				return;
			}
			// With the same first index as the target, the charge runs along x in the direction
			// checkTarget put in direction.
			if (mapRow == targetRow) {
				// The sprite in the way that is nearest along x blocks the charge.
				boolean blocked = false;
				int blocker = 0;
				for (int idx = 0; idx < GameCanvas.sprites.size(); idx++) {
					Sprite other = (Sprite) GameCanvas.sprites.elementAt(idx);
					if (this != other && !isClearOf(other, true) && (!blocked ||
						Math.abs(other.x - x) <
							Math.abs(((Sprite) GameCanvas.sprites
							.elementAt(blocker)).x - x))) {
						blocker = idx;
						blocked = true;
					}
				}

				if (blocked) {
					Sprite blocking = (Sprite) GameCanvas.sprites
						.elementAt(blocker);
					if (mapColumn > blocking.mapColumn) {
						x = blocking.x + blocking.boundsWidth + 4;
					} else if (mapColumn < blocking.mapColumn) {
						x = blocking.x - boundsWidth - 4;
					}
					if (cycleTick % 15 == 0) {
						randomFacing();
						setPhase((byte) 1);
					} else {
						randomFacing();
						setPhase((byte) 0);
					}
				} else {
					// Moving left, the sprite stops flush against hero.x + hero.boundsWidth and sets
					// canHit. With x 100, hero.x 80 and hero boundsWidth 13, the next step would
					// reach 88, which is past 93, so x becomes 93.
					if (direction == 2) {
						if (x - 12 < GameCanvas.hero.x +
							GameCanvas.hero.boundsWidth) {
							x = GameCanvas.hero.x + GameCanvas.hero.boundsWidth;
							canHit = true;
						} else {
							x -= 12;
						}
					} else if (direction == 3) {
						// Moving right, it stops when its own right edge would pass hero.x and is
						// placed at hero.x − boundsWidth.
						if (x + 12 + boundsWidth > GameCanvas.hero.x) {
							canHit = true;
							x = GameCanvas.hero.x - boundsWidth;
						} else {
							x += 12;
						}
					}
				}
			} else if (mapColumn == targetCol) {
				// Along y the nearest sprite in the way blocks it.
				boolean blocked = false;
				int blocker = 0;
				for (int idx = 0; idx < GameCanvas.sprites.size(); idx++) {
					Sprite other = (Sprite) GameCanvas.sprites.elementAt(idx);
					if (this != other && !isClearOf(other, false) && (!blocked ||
						Math.abs(other.y - y) <
							Math.abs(((Sprite) GameCanvas.sprites
							.elementAt(blocker)).y - y))) {
						blocker = idx;
						blocked = true;
					}
				}

				if (blocked) {
					Sprite blocking = (Sprite) GameCanvas.sprites
						.elementAt(blocker);
					if (direction == 1) {
						y = blocking.y - boundsHeight - 4;
						direction = 0;
					} else if (direction == 0) {
						y = blocking.y + blocking.boundsHeight + 4;
						direction = 1;
					}
					if (cycleTick % 15 == 0) {
						randomFacing();
						setPhase((byte) 1);
					} else {
						randomFacing();
						setPhase((byte) 0);
					}
				} else {
					// Along y the same stop rule applies with boundsHeight as the height. Moving up
					// also ends the charge at once, placing the sprite at hero.y + hero.boundsHeight +
					// stepSize.
					if (direction == 0) {
						if (y - 12 < GameCanvas.hero.y +
							GameCanvas.hero.boundsHeight) {
							canHit = true;
							y = GameCanvas.hero.y + GameCanvas.hero.boundsHeight +
								stepSize;
							setPhase((byte) 0);
						} else {
							y -= 12;
						}
					} else if (direction == 1) {
						// Moving down, the sprite stops at hero.y − boundsHeight − stepSize and sets
						// canHit without leaving phase 2.
						if (y + 12 + boundsHeight > GameCanvas.hero.y) {
							canHit = true;
							y = GameCanvas.hero.y - boundsHeight - stepSize;
						} else {
							y += 12;
						}
					}
				}
			}
			break;
		// Hurt lasts one tick for kind 3 and death goes straight to phase 40; phase 40 is
		// re-entered every tick, which keeps frame at 0.
		case 3:
			setPhase((byte) 0);
			break;
		case 4:
			setPhase((byte) 40);
			break;
		case 40:
			setPhase((byte) 40);
			break;
		default:
			break;
		}
		updateTileCoords();
		GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY, boundsWidth,
			boundsHeight);
	}

	private boolean isClearOf(final Sprite other, final boolean sameColumn) {
		// Tests whether other lies outside a 12-pixel step ahead in its direction. The two
		// must overlap on the cross axis (boundsWidth as width, boundsHeight as height), and other's
		// coordinate must fall within the step. Moving up from y 100, an x-overlapping sprite at y
		// 90 is in the way because 88 ≤ 90. Any other direction value returns true.
		switch (direction) {
		case 0: // up
			if (other.x +
				other.boundsWidth >= x &&
				x + boundsWidth >= other.x) {
				if (y - 12 <= other.y) {
					return false;
				}
			}
			break;
		case 1: // down
			if (other.x +
				other.boundsWidth >= x &&
				x + boundsWidth >= other.x) {
				if (y + 12 >= other.y) {
					return false;
				}
			}
			break;
		case 2: // left
			if (other.y +
				other.boundsHeight >= y &&
				y + boundsHeight >= other.y) {
				if (x - 12 <= other.x) {
					return false;
				}
			}
			break;
		case 3: // right
			if (other.y +
				other.boundsHeight >= y &&
				y + boundsHeight >= other.y) {
				if (x + 12 >= other.x) {
					return false;
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void drawFrame(final Graphics graphics, final byte[][] frames,
		final int width, final int height, final Image image, final int row, final boolean flip) {
		// Wraps first in case the previous phase left frame past the end of this row, then draws
		// and advances. Source x is always 0 and source y is cell × height; the camera is
		// subtracted from the position. For example, frameTable row 3 at frame 5 draws cell 5 from
		// y 150 with 30-pixel cells, and frame wraps from 6 back to 0.
		if (frame > frames[row].length - 1) {
			frame = 0;
		}
		frameCell = frames[row][frame];
		// flip selects drawClippedMirrored over drawClipped; every caller that sets it does so for
		// direction 3.
		if (flip) {
			ResourceLoader.drawClippedMirrored(0, frameCell * height,
				width, height, x - GameCanvas.cameraX,
				y - GameCanvas.cameraY, graphics, image);
		} else {
			ResourceLoader.drawClipped(0, frameCell * height, width,
				height, x - GameCanvas.cameraX, y - GameCanvas.cameraY,
				graphics, image);
		}
		frame++;
		if (frame > frames[row].length - 1) {
			frame = 0;
		}
	}

	private void renderNormal(final Graphics graphics) {
		// Draws kind 4. Idle, walk, summon and most hurt cells go through drawFrame. The attack
		// branch and the last hurt cell index frameTable directly and advance frame themselves.
		switch (state) {
		case 0:
		case 5:
			switch (direction) {
			case 0:
				drawFrame(graphics, frameTable, 11, 30,
					ResourceLoader.monsterImages[imageMain], 2,
					false);
				break;
			case 1:
				drawFrame(graphics, frameTable, 11, 30,
					ResourceLoader.monsterImages[imageMain], 0,
					false);
				break;
			case 2:
				drawFrame(graphics, frameTable, 11, 30,
					ResourceLoader.monsterImages[imageMain], 1,
					false);
				break;
			case 3:
				drawFrame(graphics, frameTable, 11, 30,
					ResourceLoader.monsterImages[imageMain], 1,
					true);
				break;
			default:
				break;
			}
			break;
		case 1:
			switch (direction) {
			case 0:
				drawFrame(graphics, frameTable, 11, 30,
					ResourceLoader.monsterImages[imageMain], 5,
					false);
				break;
			case 1:
				drawFrame(graphics, frameTable, 11, 30,
					ResourceLoader.monsterImages[imageMain], 3,
					false);
				break;
			case 2:
				drawFrame(graphics, frameTable, 11, 30,
					ResourceLoader.monsterImages[imageMain], 4,
					false);
				break;
			case 3:
				drawFrame(graphics, frameTable, 11, 30,
					ResourceLoader.monsterImages[imageMain], 4,
					true);
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (direction) {
			case 0:
				// Attack cells with the listed values come from the main strip; the rest come from
				// imageAttack at a fixed source y, 14×29 instead of 11×30. Facing down, row 6 {1, 3,
				// 3, 0, 0} draws three main-strip cells and then two imageAttack frames from y 0,
				// shifted 6 pixels down.
				frameCell = frameTable[8][frame];
				if (frameCell == 12) {
					ResourceLoader.drawClipped(0, frameCell * 30,
						11, 30, x - GameCanvas.cameraX,
						y - GameCanvas.cameraY,
						graphics,
						ResourceLoader.monsterImages[imageMain]);
				} else if (frameCell == 14) {
					ResourceLoader.drawClipped(0, frameCell * 30,
						11, 30, x - GameCanvas.cameraX,
						y - GameCanvas.cameraY,
						graphics,
						ResourceLoader.monsterImages[imageMain]);
				} else {
					ResourceLoader.drawClipped(0, 58,
						14, 29, x - GameCanvas.cameraX,
						y - GameCanvas.cameraY +
						0,
						graphics,
						ResourceLoader.monsterImages[imageAttack]);
				}
				break;
			case 1:
				frameCell = frameTable[6][frame];
				if (frameCell == 1) {
					ResourceLoader.drawClipped(0, frameCell * 30,
						11, 30,
						x - GameCanvas.cameraX,
						y - GameCanvas.cameraY,
						graphics,
						ResourceLoader.monsterImages[imageMain]);
				} else if (frameCell == 3) {
					ResourceLoader.drawClipped(0, frameCell * 30,
						11, 30,
						x - GameCanvas.cameraX,
						y - GameCanvas.cameraY,
						graphics,
						ResourceLoader.monsterImages[imageMain]);
				} else {
					ResourceLoader.drawClipped(0, 0,
						14, 29, x - GameCanvas.cameraX,
						y - GameCanvas.cameraY + 6,
						graphics,
						ResourceLoader.monsterImages[imageAttack]);
				}
				break;
			case 2:
				frameCell = frameTable[7][frame];
				if (frameCell == 6) {
					ResourceLoader.drawClipped(0, frameCell * 30,
						11, 30,
						x - GameCanvas.cameraX,
						y - GameCanvas.cameraY,
						graphics,
						ResourceLoader.monsterImages[imageMain]);
				} else if (frameCell == 7) {
					ResourceLoader.drawClipped(0, frameCell * 30,
						11, 30,
						x - GameCanvas.cameraX,
						y - GameCanvas.cameraY,
						graphics,
						ResourceLoader.monsterImages[imageMain]);
				} else {
					ResourceLoader.drawClipped(0, 29,
						14, 29,
						x - GameCanvas.cameraX,
						y - GameCanvas.cameraY,
						graphics,
						ResourceLoader.monsterImages[imageAttack]);
				}
				break;
			case 3:
				frameCell = frameTable[7][frame];
				if (frameCell == 6) {
					ResourceLoader.drawClippedMirrored(0,
						frameCell * 30, 11, 30,
						x - GameCanvas.cameraX,
						y - GameCanvas.cameraY,
						graphics,
						ResourceLoader.monsterImages[imageMain]);
				} else if (frameCell == 7) {
					ResourceLoader.drawClippedMirrored(0,
						frameCell * 30, 11, 30,
						x - GameCanvas.cameraX,
						y - GameCanvas.cameraY,
						graphics,
						ResourceLoader.monsterImages[imageMain]);
				} else {
					ResourceLoader.drawClippedMirrored(0, 29,
						14, 29,
						x - GameCanvas.cameraX,
						y - GameCanvas.cameraY + 4,
						graphics,
						ResourceLoader.monsterImages[imageAttack]);
				}
				break;
			default:
				break;
			}
			// frame wraps after five draws, so updateMove sees frame 2 (the hit window) and then 4
			// (the end of the attack).
			if (frame < (loopTable[8].length - 1)) {
				frame++;
			} else {
				frame = 0;
			}
			break;
		// Hurt rows hold three cells: the first two go through drawFrame on imageAttack with an
		// imageInjured overlay. The last comes from the main strip, e.g. cell 12 from y 360 facing
		// up, and frame is bumped by hand to 3. updateMove sees 3 and switches to phase 20, which
		// must happen before the next paint reads this three-cell row again.
		case 3:
			switch (direction) {
			case 0:
				if (frameTable[10][frame] == 5) {
					drawFrame(graphics, frameTable,
						14, 29,
						ResourceLoader.monsterImages[imageAttack], 10,
						false);
					ResourceLoader.drawClipped(0, 16,
						7, 8,
						x - GameCanvas.cameraX + 7,
						y - GameCanvas.cameraY + 2,
						graphics,
						ResourceLoader.monsterImages[imageInjured]);
				} else if (frameTable[10][frame] == 12) {
					ResourceLoader.drawClipped(0,
						frameTable[10][frame] * 30,
						11, 30,
						x - GameCanvas.cameraX,
						y - GameCanvas.cameraY,
						graphics,
						ResourceLoader.monsterImages[imageMain]);
					frame++;
				}
				break;
			case 1:
				if (frameTable[11][frame] == 3) {
					drawFrame(graphics, frameTable,
						14, 29,
						ResourceLoader.monsterImages[imageAttack], 11,
						false);
					ResourceLoader.drawClipped(0, 0,
						7, 8,
						x - GameCanvas.cameraX + 7,
						y - GameCanvas.cameraY + 2,
						graphics,
						ResourceLoader.monsterImages[imageInjured]);
				} else if (frameTable[11][frame] == 0) {
					ResourceLoader.drawClipped(0,
						frameTable[11][frame] * 30,
						11, 30,
						x - GameCanvas.cameraX,
						y - GameCanvas.cameraY,
						graphics,
						ResourceLoader.monsterImages[imageMain]);
					frame++;
				}
				break;
			case 2:
				if (frameTable[9][frame] == 4) {
					drawFrame(graphics, frameTable,
						14, 29,
						ResourceLoader.monsterImages[imageAttack], 9,
						false);
					ResourceLoader.drawClipped(0, 0,
						7, 8,
						x - GameCanvas.cameraX + 7,
						y - GameCanvas.cameraY + 2,
						graphics,
						ResourceLoader.monsterImages[imageInjured]);
				} else if (frameTable[9][frame] == 6) {
					ResourceLoader.drawClipped(0,
						frameTable[9][frame] * 30,
						11, 30,
						x - GameCanvas.cameraX,
						y - GameCanvas.cameraY,
						graphics,
						ResourceLoader.monsterImages[imageMain]);
					frame++;
				}
				break;
			case 3:
				if (frameTable[9][frame] == 4) {
					drawFrame(graphics, frameTable,
						14, 29,
						ResourceLoader.monsterImages[imageAttack], 9,
						true);
					ResourceLoader.drawClippedMirrored(0, 0,
						7, 8,
						x - GameCanvas.cameraX + 7,
						y - GameCanvas.cameraY + 2,
						graphics,
						ResourceLoader.monsterImages[imageInjured]);
				} else if (frameTable[9][frame] == 6) {
					ResourceLoader.drawClippedMirrored(0,
						frameTable[9][frame] * 30,
						11, 30,
						x - GameCanvas.cameraX,
						y - GameCanvas.cameraY,
						graphics,
						ResourceLoader.monsterImages[imageMain]);
					frame++;
				}
				break;
			default:
				break;
			}
			break;
		// Death draws deadMap row 0 for up and down and row 1 for left and right through
		// deadIndex and deadPalette, 19 pixels lower, advancing frame without wrapping;
		// updateMove ends the phase once frame passes the row.
		case 4:
			switch (direction) {
			case 0: case 1:
				ResourceLoader.drawSprite(
					ResourceLoader.monsterImages[imageDead],
					graphics,
					deadIndex[deadMap[0][frame]],
					deadPalette,
					x - GameCanvas.cameraX,
					y - GameCanvas.cameraY + 19, 0, false);
				break;
			case 2: case 3:
				ResourceLoader.drawSprite(
					ResourceLoader.monsterImages[imageDead],
					graphics,
					deadIndex[deadMap[1][frame]],
					deadPalette,
					x - GameCanvas.cameraX,
					y - GameCanvas.cameraY + 19, 0, false);
				break;
			default:
				break;
			}
			frame++;
			break;
		// Summon draws 18×29 cells from imageSummon, using row 13 for up and right and row 12 for
		// down and left.
		case 20:
			switch (direction) {
			case 0: case 3:
				drawFrame(graphics, frameTable, 18,
					29,
					ResourceLoader.monsterImages[imageSummon],
					13,
					false);
				break;
			case 1: case 2:
				drawFrame(graphics, frameTable, 18,
					29,
					ResourceLoader.monsterImages[imageSummon],
					12,
					false);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		// Phase 40 draws nothing here and also skips TileMap.drawActor.
		if (state != 40) {
			TileMap.drawActor(graphics, GameCanvas.getPhase(), this);
		}
	}

	private void renderMinion(final Graphics graphics) {
		// Draws kind 3 from imageMinion in 13×24 cells using minionFrames, except the busy spawn
		// strip, which reads its cell straight from frame.
		switch (state) {
		case 0:
		case 5:
			// Both inner branches return, so cases 0 and 5 never fall through into case 1. The
			// spawn strip draws from y = 24 × frame and stops advancing at 4, the value updateAI
			// waits for.
			switch (busy) {
			case 1:
				ResourceLoader.drawClipped(0, (24 * frame),
					13, 24, x - GameCanvas.cameraX,
					y - GameCanvas.cameraY, graphics,
					ResourceLoader.monsterImages[imageMinion]);
				if (frame < 4) {
					frame++;
				}
				return;
			default:
				switch (direction) {
				case 0:
					drawFrame(graphics, minionFrames, 13,
						24,
						ResourceLoader.monsterImages[imageMinion],
						2, false);
					break;
				case 1:
					drawFrame(graphics, minionFrames, 13,
						24,
						ResourceLoader.monsterImages[imageMinion],
						0, false);
					break;
				case 2:
					drawFrame(graphics, minionFrames, 13,
						24,
						ResourceLoader.monsterImages[imageMinion],
						1, false);
					break;
				case 3:
					drawFrame(graphics, minionFrames, 13,
						24,
						ResourceLoader.monsterImages[imageMinion],
						1, true);
					break;
				default:
					break;
				}
				return;
			}
		// Walk rows hold each cell for two paints, so one walk cycle spans eight paints.
		case 1:
			switch (direction) {
			case 0:
				drawFrame(graphics, minionFrames, 13, 24,
					ResourceLoader.monsterImages[imageMinion], 5,
					false);
				break;
			case 1:
				drawFrame(graphics, minionFrames, 13, 24,
					ResourceLoader.monsterImages[imageMinion], 3,
					false);
				break;
			case 2:
				drawFrame(graphics, minionFrames, 13, 24,
					ResourceLoader.monsterImages[imageMinion], 4,
					false);
				break;
			case 3:
				drawFrame(graphics, minionFrames, 13, 24,
					ResourceLoader.monsterImages[imageMinion], 4,
					true);
				break;
			default:
				break;
			}
			return;
		case 2:
			switch (direction) {
			case 0:
				drawFrame(graphics, minionFrames, 13, 24,
					ResourceLoader.monsterImages[imageMinion], 8,
					false);
				break;
			case 1:
				drawFrame(graphics, minionFrames, 13, 24,
					ResourceLoader.monsterImages[imageMinion], 6,
					false);
				break;
			case 2:
				drawFrame(graphics, minionFrames, 13, 24,
					ResourceLoader.monsterImages[imageMinion], 7,
					false);
				break;
			case 3:
				drawFrame(graphics, minionFrames, 13, 24,
					ResourceLoader.monsterImages[imageMinion], 7,
					true);
				break;
			default:
				break;
			}
			return;
		// Hurt draws the single-cell row for the direction plus a 6×7 piece of
		// ResourceLoader.e2InjuredImage, 9 pixels right and 2 down; the source piece differs by
		// direction, and right uses the offset draw.
		case 3:
			switch (direction) {
			case 0:
				drawFrame(graphics, minionFrames, 13, 24,
					ResourceLoader.monsterImages[imageMinion], 10,
					false);
				ResourceLoader.drawClipped(12, 0, 6,
					7, x - GameCanvas.cameraX + 9,
					y - GameCanvas.cameraY + 2, graphics,
					ResourceLoader.e2InjuredImage);
				break;
			case 1:
				drawFrame(graphics, minionFrames, 13, 24,
					ResourceLoader.monsterImages[imageMinion], 11,
					false);
				ResourceLoader.drawClipped(0, 0, 6, 7,
					x - GameCanvas.cameraX + 9,
					y - GameCanvas.cameraY + 2, graphics,
					ResourceLoader.e2InjuredImage);
				break;
			case 2:
				drawFrame(graphics, minionFrames, 13, 24,
					ResourceLoader.monsterImages[imageMinion], 9,
					false);
				ResourceLoader.drawClipped(0, 6, 6, 7,
					x - GameCanvas.cameraX + 9,
					y - GameCanvas.cameraY + 2, graphics,
					ResourceLoader.e2InjuredImage);
				break;
			case 3:
				drawFrame(graphics, minionFrames, 13, 24,
					ResourceLoader.monsterImages[imageMinion], 9,
					true);
				ResourceLoader.drawClippedMirrored(0, 6, 6,
					7, x - GameCanvas.cameraX + 9,
					y - GameCanvas.cameraY + 2, graphics,
					ResourceLoader.e2InjuredImage);
				break;
			default:
				break;
			}
			return;
		// Phase 4 draws nothing and only advances frame.
		case 4:
			frame++;
			break;
		default:
			break;
		}
	}

	private void renderBoss(final Graphics graphics) {
		// Draws kind 5 from imageLarge in 19×31 cells using bossFrames. Every end condition in
		// updateBoss is a frame value reached through these drawFrame calls.
		switch (state) {
		case 0:
		case 5:
			switch (direction) {
			case 0:
				drawFrame(graphics, bossFrames, 19, 31,
					ResourceLoader.monsterImages[imageLarge], 2,
					false);
				break;
			case 1:
				drawFrame(graphics, bossFrames, 19, 31,
					ResourceLoader.monsterImages[imageLarge], 0,
					false);
				break;
			case 2:
				drawFrame(graphics, bossFrames, 19, 31,
					ResourceLoader.monsterImages[imageLarge], 1,
					false);
				break;
			case 3:
				drawFrame(graphics, bossFrames, 19, 31,
					ResourceLoader.monsterImages[imageLarge], 1,
					true);
				break;
			default:
				break;
			}
			break;
		// Teleport uses row 3 {0, 1, 2, 3, 4, 0} for every direction; updateBoss moves the
		// sprite when frame reaches 5.
		case 1:
			switch (direction) {
			case 0:
				drawFrame(graphics, bossFrames, 19, 31,
					ResourceLoader.monsterImages[imageLarge], 3,
					false);
				break;
			case 1:
				drawFrame(graphics, bossFrames, 19, 31,
					ResourceLoader.monsterImages[imageLarge], 3,
					false);
				break;
			case 2:
				drawFrame(graphics, bossFrames, 19, 31,
					ResourceLoader.monsterImages[imageLarge], 3,
					false);
				break;
			case 3:
				drawFrame(graphics, bossFrames, 19, 31,
					ResourceLoader.monsterImages[imageLarge], 3,
					false);
				break;
			default:
				break;
			}
			break;
		case 2:
			drawFrame(graphics, bossFrames, 19, 31,
				ResourceLoader.monsterImages[imageLarge], 6, false);
			break;
		case 3:
			drawFrame(graphics, bossFrames, 19, 31,
				ResourceLoader.monsterImages[imageLarge], 9, false);
			// frame has already advanced inside drawFrame, so frame 1 here means the first of the
			// three hurt cells was just drawn.
			if (frame == 1) {
				ResourceLoader.drawClipped(0, 16, 7, 8,
					x - GameCanvas.cameraX + 2,
					y - GameCanvas.cameraY + 2, graphics,
					ResourceLoader.monsterImages[imageInjured]);
			}
			break;
		case 4:
			drawFrame(graphics, bossFrames, 19, 31,
				ResourceLoader.monsterImages[imageLarge], 12,
				false);
			break;
		case 20:
			// summon effect drawn beside the boss
			switch (frame) {
			// Each summon frame picks a source piece from imageFx, or from imageEffect on frames
			// 14 and 15, placed left of the sprite by the piece's width; frames 0, 1 and 17 onward
			// add no effect.
			case 2:
				ResourceLoader.drawClipped(44, 10, 8, 12,
					x - GameCanvas.cameraX - 8,
					y - GameCanvas.cameraY + 6, graphics,
					ResourceLoader.monsterImages[imageFx]);
				break;
			case 3:
				ResourceLoader.drawClipped(59, 12, 6, 12,
					x - GameCanvas.cameraX - 6,
					y - GameCanvas.cameraY + 3, graphics,
					ResourceLoader.monsterImages[imageFx]);
				break;
			case 4:
				ResourceLoader.drawClipped(72, 14, 6, 7,
					x - GameCanvas.cameraX - 6,
					y - GameCanvas.cameraY + 3, graphics,
					ResourceLoader.monsterImages[imageFx]);
				break;
			case 5:
				ResourceLoader.drawClipped(0, 0, 13, 23,
					x - GameCanvas.cameraX - 13,
					y - GameCanvas.cameraY - 11, graphics,
					ResourceLoader.monsterImages[imageFx]);
				break;
			case 6:
				ResourceLoader.drawClipped(0, 0, 13, 23,
					x - GameCanvas.cameraX - 13,
					y - GameCanvas.cameraY - 11, graphics,
					ResourceLoader.monsterImages[imageFx]);
				break;
			case 7:
				ResourceLoader.drawClipped(18, 7, 9, 15,
					x - GameCanvas.cameraX - 9,
					y - GameCanvas.cameraY - 4, graphics,
					ResourceLoader.monsterImages[imageFx]);
				break;
			case 8:
				ResourceLoader.drawClipped(31, 7, 9, 15,
					x - GameCanvas.cameraX - 9,
					y - GameCanvas.cameraY - 3, graphics,
					ResourceLoader.monsterImages[imageFx]);
				break;
			case 9:
				ResourceLoader.drawClipped(18, 7, 9, 15,
					x - GameCanvas.cameraX - 9,
					y - GameCanvas.cameraY - 4, graphics,
					ResourceLoader.monsterImages[imageFx]);
				break;
			case 10:
				ResourceLoader.drawClipped(31, 7, 9, 15,
					x - GameCanvas.cameraX - 9,
					y - GameCanvas.cameraY - 3, graphics,
					ResourceLoader.monsterImages[imageFx]);
				break;
			case 11:
				ResourceLoader.drawClipped(18, 7, 9, 15,
					x - GameCanvas.cameraX - 9,
					y - GameCanvas.cameraY - 4, graphics,
					ResourceLoader.monsterImages[imageFx]);
				break;
			case 12:
				ResourceLoader.drawClipped(31, 7, 9, 15,
					x - GameCanvas.cameraX - 9,
					y - GameCanvas.cameraY - 3, graphics,
					ResourceLoader.monsterImages[imageFx]);
				break;
			case 13:
				ResourceLoader.drawClipped(18, 7, 9, 15,
					x - GameCanvas.cameraX - 9,
					y - GameCanvas.cameraY - 4, graphics,
					ResourceLoader.monsterImages[imageFx]);
				break;
			case 14:
				ResourceLoader.drawClipped(0, 0, 12, 12,
					x - GameCanvas.cameraX - 12,
					y - GameCanvas.cameraY - 1, graphics,
					ResourceLoader.monsterImages[imageEffect]);
				break;
			case 15:
				ResourceLoader.drawClipped(31, 7, 9, 15,
					x - GameCanvas.cameraX - 9,
					y - GameCanvas.cameraY - 3, graphics,
					ResourceLoader.monsterImages[imageFx]);
				ResourceLoader.drawClipped(0, 12, 21, 21,
					x - GameCanvas.cameraX - 16,
					y - GameCanvas.cameraY - 7, graphics,
					ResourceLoader.monsterImages[imageEffect]);
				break;
			case 16:
				ResourceLoader.drawClipped(72, 14, 6, 7,
					x - GameCanvas.cameraX - 6,
					y - GameCanvas.cameraY + 3, graphics,
					ResourceLoader.monsterImages[imageFx]);
				break;
			default:
				break;
			}
			// The body is drawn after the effect, on row 13, whose 22 cells let updateBoss
			// spawn children at frame 14.
			drawFrame(graphics, bossFrames, 19, 31,
				ResourceLoader.monsterImages[imageLarge], 13,
				false);
			break;
		default:
			break;
		}

		if (state != 40) {
			TileMap.drawActor(graphics, GameCanvas.getPhase(), this);
		}
	}

	private void tickBehavior() {
		// Decision step for kind 3, skipped while dying, dead or spawning. The checks run in order
		// and the first match wins: death at zero health, then attack, then wandering.
		if (state != 4 && state != 40 && busy != 1) {
			cycleTick++;
			// energy regains one point per tick and attacks need all 50; checkAttackHit sets it to
			// 0 after a landed hit, so a kind-3 sprite waits 50 ticks between hits.
			energy++;

			if (energy >= 50) {
				energy = 50;
			}
			if (cycleTick >= cycleLength) {
				cycleTick = 0;
			}

			if (health <= 0) {
				setPhase((byte) 4);
				return;
			}
			if (stunned) {
				setPhase((byte) 3);
				return;
			}
			// An attack starts only from idle or walking, with a target, with full energy, and on
			// ticks where cycleTick is a multiple of aggroRate (every second tick at 2).
			if ((state == 0 || state == 1) && hasTarget &&
				cycleTick % aggroRate == 0 && energy == 50) {
				setPhase((byte) 2);
				return;
			}
			// Wandering goes idle on multiples of 40 and walks on other multiples of 15. At cycleTick
			// 45, 45 % 15 is 0, so the sprite draws a new direction and walks; at 40 it stops but
			// keeps its direction, since 40 % 15 is 10. cycleTick 0 matches both and idles.
			if (energy == 50) {
				if (cycleTick % 40 == 0) {
					randomFacing();
					setPhase((byte) 0);
					return;
				}
				if (cycleTick % 15 == 0) {
					randomFacing();
					setPhase((byte) 1);
				}
			}
		}
	}

	private void tickChase() {
		// Decision step for kind 4, acting only while idle or walking. Without a target, game
		// phase 2 occasionally summons and otherwise idles, while game phase 4 walks after the
		// hero.
		switch (GameCanvas.getPhase()) {
		case 2:
			if (state != 0 && state != 1) {
				break;
			}
			cycleTick++;
			if (cycleTick >= cycleLength) {
				cycleTick = 0;
			}
			if (health <= 0) {
				setPhase((byte) 4);
				return;
			}
			if (stunned) {
				setPhase((byte) 3);
				return;
			}
			// With a target it attacks when cycleTick is a multiple of 20 and idles in between, so an
			// adjacent hero is struck at most once per 20 ticks.
			if (hasTarget) {
				if (cycleTick % 20 == 0) {
					setPhase((byte) 2);
				} else {
					setPhase((byte) 0);
				}
				return;
			}
			// Summoning without a target needs cycleTick on a multiple of 40 and a random value
			// divisible by 10.
			if (cycleTick % 40 == 0 && ResourceLoader.nextPositive() % 10 == 0) {
				setPhase((byte) 20);
				return;
			}
			randomFacing();
			setPhase((byte) 0);
			return;
		case 4:
			if (state != 0 && state != 1) {
				break;
			}
			cycleTick++;
			if (cycleTick >= cycleLength) {
				cycleTick = 0;
			}
			if (health <= 0) {
				setPhase((byte) 4);
				return;
			}
			if (stunned) {
				setPhase((byte) 3);
				return;
			}
			if (hasTarget) {
				if (cycleTick % 20 == 0) {
					setPhase((byte) 2);
				} else {
					setPhase((byte) 0);
				}
				return;
			}
			// Game phase 4 replaces wandering with chasing the hero's cell.
			chaseTarget(
				GameCanvas.hero.mapRow,
				GameCanvas.hero.mapColumn);
			break;
		default:
			break;
		}
	}

	private void tickBoss() {
		// Decision step for kind 5. Outside phases 0, 1 and 3 it only reacts to phase 22 with a
		// target; in those three it counts cycleTick and checks health first.
		if (state != 0 && state != 1 && state != 3) {
			if (state == 22 && hasTarget) {
				setPhase((byte) 2);
			}
		} else {
			cycleTick++;
			if (cycleTick >= cycleLength) {
				cycleTick = 0;
			}
			if (health <= 0) {
				setPhase((byte) 4);
				return;
			}
			// In phase 3 it summons one time in three. If children exist, the summon happens only
			// when some child has reached phase 40 or is kind 0. Otherwise, on even cycleTick, it
			// teleports.
			if (state != 0 && state != 1) {
				if ((ResourceLoader.nextPositive() % 3) == 0) {
					if (children != null) {
						for (int idx = 0; idx < children.length;
							idx++) {
							if (children[idx].state == 40 ||
								children[idx].kind ==
								0) {
								setPhase((byte) 20);
							}
						}
						return;
					}
					setPhase((byte) 20);
					return;
				}
				if (cycleTick % 2 == 0) {
					setPhase((byte) 1);
					return;
				}
			} else {
				// From idle or teleporting, an attack starts when cycleTick is a multiple of 40 and
				// checkTarget has found a target cell; an idle sprite teleports on the multiples of
				// 20 between them.
				if (hasTarget && cycleTick % 40 == 0) {
					setPhase((byte) 2);
					return;
				}
				if (cycleTick % 20 == 0 && state == 0 && cycleTick % 40 != 0) {
					setPhase((byte) 1);
					return;
				}
			}
		}
	}

	private void randomFacing() {
		// frame always restarts, but the direction changes only when cycleTick is a multiple of 15:
		// at 30 a new direction 0–3 is drawn, while at 31 the old one is kept.
		frame = 0;
		if (cycleTick % 15 == 0) {
			direction = (byte) ResourceLoader.randomBelow(4);
		}
	}

	private void dispatchTick() {
		// Routes each kind to its decision step: 0 to tickCounter, 1 to tickTentacle, 3 to
		// tickBehavior, 4 to tickChase and 5 to tickBoss.
		switch (kind) {
		case 0:
			tickCounter();
			return;
		case 1:
			tickTentacle();
			return;
		case 3:
			tickBehavior();
			return;
		case 4:
			tickChase();
			return;
		case 5:
			tickBoss();
			break;
		default:
			break;
		}
	}

	// Collision
	private boolean isStepClear() {
		// Both GameCanvas calls get the direction, the bounds and the flag grid; the tests below
		// read whatever they leave in collisionFlags.
		GameCanvas.checkTilesHalfA(direction, bounds, collisionFlags);
		GameCanvas.checkTilesHalfB(direction, bounds, collisionFlags);
		boolean[][] f = collisionFlags;
		// For direction d the rows 2d and 2d+1 are examined, and a row counts when both of its
		// entries are true. The result is true exactly when both rows count and false for one row
		// or none. Callers keep a step only on true, and a direction outside 0–3 returns true.
		switch (direction) {
		case 0: // up
			if (f[0][0] && f[0][1] || f[1][0] && f[1][1]) {
				if (f[0][0] && f[0][1] && (!f[1][0] || !f[1][1])) {
					x -= 0;
					return false;
				}
				if (f[0][0] && f[0][1] || !f[1][0] || !f[1][1]) {
					if (f[0][0] && f[0][1] && f[1][0] && f[1][1]) {
						return true;
					}
					break;
				}
				x += 0;
				return false;
			}
			return false;
		case 1: // down
			if (f[2][0] && f[2][1] || f[3][0] && f[3][1]) {
				if (f[2][0] && f[2][1] && (!f[3][0] || !f[3][1])) {
					x += 0;
					return false;
				}
				if (f[2][0] && f[2][1] || !f[3][0] || !f[3][1]) {
					if (f[2][0] && f[2][1] && f[3][0] && f[3][1]) {
						return true;
					}
					break;
				}
				x -= 0;
				return false;
			}
			return false;
		case 2: // left
			if (f[4][0] && f[4][1] || f[5][0] && f[5][1]) {
				if (f[4][0] && f[4][1] && (!f[5][0] || !f[5][1])) {
					y -= 0;
					return false;
				}
				if (f[4][0] && f[4][1] || !f[5][0] || !f[5][1]) {
					if (f[4][0] && f[4][1] && f[5][0] && f[5][1]) {
						return true;
					}
					break;
				}
				y += 0;
				return false;
			}
			return false;
		case 3: // right
			if (f[6][0] && f[6][1] || f[7][0] && f[7][1]) {
				if (f[6][0] && f[6][1] && (!f[7][0] || !f[7][1])) {
					y += 0;
					return false;
				}
				if (f[6][0] && f[6][1] || !f[7][0] || !f[7][1]) {
					if (f[6][0] && f[6][1] && f[7][0] && f[7][1]) {
						return true;
					}
					break;
				}
				y -= 0;
				return false;
			}
			return false;
		default:
			break;
		}
		return true;
	}

	private void updateTileCoords() {
		// Cells come from a point inside the sprite shifted by offsetX and offsetY, with y giving
		// the first tileMap index. Kind 4 at x 100, y 200 with offsets 6 and 27 lands on mapRow
		// 227 / 16 = 14 and mapColumn 106 / 16 = 6.
		mapRow = (y + offsetY) / 16;
		mapColumn = (x + offsetX) / 16;
	}

	public final void checkTarget(final int otherX, final int otherY,
		final int otherWidth, final int otherHeight) {
		// Updates hasTarget, and for some kinds the direction or target cell, from either the
		// given rectangle or the hero's grid position, with a separate test per kind.
		switch (kind) {
		case 0:
			// Kind 0 scans the eight neighbour cells for the hero's cell and numbers a match 1–8
			// in scan order. One less in the first index gives 1–3, the same gives 4–5 and one
			// more gives 6–8, so the hero at (mapRow + 1, mapColumn) gives 7. tickCounter and
			// setPhase clear hasTarget for this kind.
			for (int i = -1; i < 2; i++) {
				for (int j = -1; j < 2; j++) {
					if (i == 0 && j == 0 ||
						mapRow + i != GameCanvas.hero.mapRow ||
						mapColumn + j != GameCanvas.hero.mapColumn) {
						continue;
					}
					hasTarget = true;
					if (i == -1 && j == -1) {
						targetDirection = 1;
					} else if (i == -1 && j == 0) {
						targetDirection = 2;
					} else if (i == -1 && j == 1) {
						targetDirection = 3;
					} else if (i == 0 && j == -1) {
						targetDirection = 4;
					} else if (i == 0 && j == 1) {
						targetDirection = 5;
					} else if (i == 1 && j == -1) {
						targetDirection = 6;
					} else if (i == 1 && j == 0) {
						targetDirection = 7;
					} else if (i == 1 && j == 1) {
						targetDirection = 8;
					}
					break;
				}
			}
			return;
		// Kind 1 tests the given rectangle against its fixed boxes: hitMode 1 tries the 40×20
		// swing box and then the 70×10 body box, while hitMode 2 tries only the body box. A main
		// hit clears secondHit.
		case 1:
			switch (hitMode) {
			case 1:
				hasTarget = ResourceLoader.rectsOverlap(
					swingBox[0][0], swingBox[0][1],
					40, 20, otherX, otherY, otherWidth, otherHeight);
				if (!hasTarget) {
					hasTarget = ResourceLoader.rectsOverlap(
						bodyBox[0][0],
						bodyBox[0][1], 70, 10,
						otherX, otherY, otherWidth,
						otherHeight);
				}
				if (hasTarget) {
					secondHit = false;
					return;
				}
				// Without a main hit, one extra 20×10 box starting 80 pixels right of the body
				// box's left edge is tried. Once it matches, secondHit stops further tries until a
				// main hit clears it.
				if (!secondHit) {
					secondHit = hasTarget = ResourceLoader
						.rectsOverlap(
							bodyBox[0][0] +
							70 + 10,
							bodyBox[0][1],
							20, 10,
							otherX,
							otherY,
							otherWidth,
							otherHeight);
				}
				return;
			case 2:
				hasTarget = ResourceLoader.rectsOverlap(
					bodyBox[0][0], bodyBox[0][1],
					70, 10, otherX, otherY, otherWidth, otherHeight);
				if (hasTarget) {
					secondHit = false;
					return;
				}
				if (!secondHit) {
					secondHit = hasTarget = ResourceLoader
						.rectsOverlap(
							bodyBox[0][0] +
							70 + 10,
							bodyBox[0][1],
							20, 10,
							otherX,
							otherY,
							otherWidth,
							otherHeight);
				}
				return;
			default:
				return;
			}
		// For kind 3, an overlap with the rectangle built from boundsOffsetX, boundsOffsetY,
		// boundsWidth and boundsHeight clears the target outright. Otherwise the hero must share one grid index with
		// the sprite, with no cell marked 2 between them, and energy must be full. Then direction is
		// aimed at the hero and its cell recorded.
		case 3:
			hasTarget = false;
			if (ResourceLoader.rectsOverlap(boundsOffsetX, boundsOffsetY, boundsWidth, boundsHeight,
					otherX, otherY, otherWidth, otherHeight)) {
				clearTarget();
				return;
			}
			// look along the row or column for a free line of sight to the hero
			if (GameCanvas.hero.mapColumn == mapColumn) {
				// A smaller first index means up (direction 0) and a larger one down (1); with equal
				// first indices, a smaller second index means left (2) and a larger one right (3).
				if (GameCanvas.hero.mapRow < mapRow) {
					boolean wall = false;
					// The scan leaves out the cell next to the sprite: the hero at 3 and a sprite
					// at 8 checks 4, 5 and 6 but not 7.
					for (int j = GameCanvas.hero.mapRow + 1; j <
						mapRow -
						1; j++) {
						if (TileMap.tileMap[j][mapColumn] ==
							2) {
							wall = true;
						}
					}
					if (!wall) {
						if (energy == 50) {
							direction = 0;
							hasTarget = true;
						}
					}
				} else if (GameCanvas.hero.mapRow > mapRow) {
					boolean wall = false;
					for (int j = mapRow + 1; j <
						GameCanvas.hero.mapRow -
						1; j++) {
						if (TileMap.tileMap[j][mapColumn] ==
							2) {
							wall = true;
						}
					}
					if (!wall) {
						if (energy == 50) {
							direction = 1;
							hasTarget = true;
						}
					}
				}
			} else if (GameCanvas.hero.mapRow == mapRow) {
				if (GameCanvas.hero.mapColumn < mapColumn) {
					boolean wall = false;
					for (int j = GameCanvas.hero.mapColumn + 1; j <
						mapColumn -
						1; j++) {
						if (TileMap.tileMap[mapRow][j] ==
							2) {
							wall = true;
						}
					}
					if (!wall) {
						if (energy == 50) {
							direction = 2;
							hasTarget = true;
						}
					}
				} else if (GameCanvas.hero.mapColumn > mapColumn) {
					boolean wall = false;
					for (int j = mapColumn + 1; j <
						GameCanvas.hero.mapColumn -
						1; j++) {
						if (TileMap.tileMap[mapRow][j] ==
							2) {
							wall = true;
						}
					}
					if (!wall) {
						if (energy == 50) {
							direction = 3;
							hasTarget = true;
						}
					}
				}
			}

			// Only a fully charged sighting records the hero's cell for updateAI's charge.
			if (hasTarget && energy == 50) {
				targetRow = GameCanvas.hero.mapRow;
				targetCol = GameCanvas.hero.mapColumn;
				return;
			}
			break;
		case 4:
			// Kind 4 probes a strip probeDepth pixels deep in front of its bounds. It starts from
			// bounds corner 0 for up and left, corner 3 for down and corner 1 for right, using
			// boundsWidth or boundsHeight for the other side. Facing up with probeDepth 9, it tests the facing
			// × 9 strip directly above corner 0.
			switch (direction) {
			case 0:
				hasTarget = ResourceLoader.rectsOverlap(
					bounds[0][0], bounds[0][1] - probeDepth,
					boundsWidth, probeDepth, otherX, otherY, otherWidth,
					otherHeight);
				return;
			case 1:
				hasTarget = ResourceLoader.rectsOverlap(
					bounds[3][0], bounds[3][1],
					boundsWidth, probeDepth, otherX, otherY, otherWidth,
					otherHeight);
				return;
			case 2:
				hasTarget = ResourceLoader.rectsOverlap(
					bounds[0][0] - probeDepth,
					bounds[0][1], probeDepth, boundsHeight,
					otherX, otherY, otherWidth, otherHeight);
				return;
			case 3:
				hasTarget = ResourceLoader.rectsOverlap(
					bounds[1][0], bounds[1][1],
					probeDepth, boundsHeight, otherX, otherY, otherWidth,
					otherHeight);
				return;
			default:
				return;
			}
		// Kind 5 targets the cell one less in the first index than the hero's, in the hero's
		// second index, when that cell is walkable and clear. During a strike (phase 2) no new
		// cell is taken, so the strike keeps the cell it jumped to.
		case 5:
			hasTarget = false;

			int row = GameCanvas.hero.mapRow - 1;
			int col = GameCanvas.hero.mapColumn;

			if (isWalkable(row, col) && isTileClear(row, col, this) && state != 2) {
				hasTarget = true;
				targetRow = row;
				targetCol = col;
			}
			break;
		default:
			break;
		}
	}

	private void tickTentacle() {
		// Decision step for kind 1, doing nothing while dying or dead. Health is checked first;
		// then an attack starts from idle or any unlisted phase as soon as checkTarget reports a
		// target. Attack and hurt phases are left to animateStand.
		if (state == 4 || state == 40) {
			return;
		}

		if (health <= 0) {
			setPhase((byte) 4);
			return;
		}
		if (stunned) {
			hitMode = 2;
			setPhase((byte) 3);
			return;
		}
		switch (state) {
		case 0:
			if (hasTarget) {
				setPhase((byte) 2);
				return;
			}
			break;
		case 2:
			return;
		case 3:
			return;
		case 4:
			return;
		default:
			if (hasTarget) {
				setPhase((byte) 2);
			}
			break;
		}
	}

	private void animateStand() {
		// Per-phase update for kind 1; each phase ends when frame passes the length of the strip
		// renderTentacle walks through.
		switch (state) {
		case 0:
			// The standing loop wraps here only while running; before the first attack, renderTentacle
			// does the wrapping itself.
			if (frame > standMap[0].length - 1 && running) {
				frame = 0;
				return;
			}
			break;
		case 2:
			switch (hitMode) {
			case 1:
				if (frame > attackMap[0].length - 1) {
					frame = 0;
					// state is set directly rather than through setPhase, so frame is restarted
					// here. The first attack (hitMode 1) also switches to hitMode 2 and starts the
					// standing loop.
					state = 0;
					hitMode = 2;
					running = true;
				}
				return;
			case 2:
				if (frame > attackMap[0].length - 1) {
					frame = 0;
					state = 0;
				}
				return;
			default:
				return;
			}
		// Hurt shows one pass of the standing strip with the slash effect, then returns to idle.
		case 3:
			if (frame > standMap[0].length - 1) {
				frame = 0;
				setPhase((byte) 0);
				return;
			}
			break;
		case 4:
			// Death ends once frame passes 4, after the blinking draws in renderTentacle.
			if (frame > 4) {
				setPhase((byte) 40);
			}
			break;
		default:
			break;
		}
	}

	private void renderTentacle(final Graphics graphics, final boolean flip) {
		// Draws kind 1 with ResourceLoader.drawSprite. Each map entry picks a frame from the
		// matching index table, drawn with that set's palette, and flip comes from paint.
		switch (state) {
		case 0:
			if (frame > standMap[0].length - 1) {
				frame = 0;
			}
			ResourceLoader.drawSprite(bodyImage, graphics,
				standIndex[standMap[0][frame]], standPalette,
				x - GameCanvas.cameraX, y - GameCanvas.cameraY,
				0, flip);
			frame++;
			return;
		case 2:
			switch (hitMode) {
			case 1:
				// The glass overlay appears only while frame is below glassMap[0].length − 1; the
				// attack body cell is drawn every time.
				if (frame < glassMap[0].length - 1) {
					ResourceLoader.drawSprite(glassImage, graphics,
						glassIndex[glassMap[0][frame]],
						glassPalette,
						x - GameCanvas.cameraX,
						y - GameCanvas.cameraY,
						0, flip);
				}
				ResourceLoader.
				drawSprite(bodyImage, graphics,
					attackIndex[attackMap[0][frame]],
					attackPalette, x - GameCanvas.cameraX,
					y - GameCanvas.cameraY, 0, flip);
				frame++;
				// The hit box is rebuilt after frame advances, so it is keyed to the incremented
				// frame.
				updateHitBox();
				return;
			case 2:
				ResourceLoader.
				drawSprite(bodyImage, graphics,
					attackIndex[attackMap[0][frame]],
					attackPalette, x - GameCanvas.cameraX,
					y - GameCanvas.cameraY, 0, flip);
				frame++;
				updateHitBox();
				return;
			default:
				return;
			}
		case 3:
			// Hurt reads standMap without a wrap of its own; animateStand resets frame once it
			// passes the strip, which needs tick to run between paints.
			ResourceLoader.drawSprite(bodyImage, graphics,
				standIndex[standMap[0][frame]], standPalette,
				x - GameCanvas.cameraX, y - GameCanvas.cameraY,
				0, flip);
			// Slash effect
			int column = frame % 2;
			if (flip) {
				ResourceLoader.drawClippedMirrored(column, 0, 20, 35,
					x - GameCanvas.cameraX,
					y - GameCanvas.cameraY - 17, graphics,
					effectImage);
			} else {
				ResourceLoader.drawClipped(column, 0, 20, 35,
					x - GameCanvas.cameraX,
					y - GameCanvas.cameraY - 17, graphics,
					effectImage);
			}
			frame++;
			return;
		case 4:
			// Death blinks: the first standing frame is drawn only on odd frame values, so over
			// frames 0–4 it shows at 1 and 3.
			if (frame % 2 == 1) {
				ResourceLoader.drawSprite(bodyImage, graphics,
					standIndex[standMap[0][0]], standPalette,
					x - GameCanvas.cameraX,
					y - GameCanvas.cameraY, 0, flip);
			}
			frame++;
			break;
		default:
			break;
		}
	}

	private void updateHitBox() {
		// Rebuilds hitBox per attack frame; the box stays 30 high, starting 5 above y. Across
		// frames 0–6 its width runs 4, 10, 80, 80, then 55 (left) or 70 (right), 20 and 4. Facing
		// left it extends left of x, so frame 4 covers x − 70 to x − 15; facing right it starts at
		// x. Other frames and directions 0 and 1 keep the previous box.
		switch (direction) {
		case 2:
			switch (frame) {
			case 0:
				hitBox = ResourceLoader.rectCorners(x - 4,
					y - 5, 4, 30);
				break;
			case 1:
				hitBox = ResourceLoader.rectCorners(x - 10,
					y - 5, 10, 30);
				break;
			case 2:
			case 3:
				hitBox = ResourceLoader.rectCorners(x - 80,
					y - 5, 80, 30);
				break;
			case 4:
				hitBox = ResourceLoader.rectCorners(x - 70,
					y - 5, 55, 30);
				break;
			case 5:
				hitBox = ResourceLoader.rectCorners(x - 20,
					y - 5, 20, 30);
				break;
			case 6:
				hitBox = ResourceLoader.rectCorners(x - 4,
					y - 5, 4, 30);
				break;
			default:
				break;
			}
			return;
		case 3:
			switch (frame) {
			case 0:
				hitBox = ResourceLoader.rectCorners(x,
					y - 5, 4, 30);
				return;
			case 1:
				hitBox = ResourceLoader.rectCorners(x,
					y - 5, 10, 30);
				return;
			case 2:
			case 3:
				hitBox = ResourceLoader.rectCorners(x,
					y - 5, 80, 30);
				return;
			case 4:
				hitBox = ResourceLoader.rectCorners(x,
					y - 5, 70, 30);
				return;
			case 5:
				hitBox = ResourceLoader.rectCorners(x,
					y - 5, 20, 30);
				return;
			case 6:
				hitBox = ResourceLoader.rectCorners(x,
					y - 5, 4, 30);
				return;
			default:
				return;
			}
		default:
			break;
		}
	}

	private void tickCounter() {
		// Decision step for kind 0, which has no movement. An attack starts only when a target is
		// seen on a tick where cycleTick is 0, and hasTarget is consumed either way. cycleTick runs 0–20
		// here, so attacks come at most once per 21 ticks.
		if (state == 4 || state == 40) {
			return;
		}

		if (health <= 0) {
			setPhase((byte) 4);
			return;
		}
		switch (state) {
		case 0:
			if (hasTarget) {
				if (cycleTick == 0) {
					setPhase((byte) 2);
				}
				hasTarget = false;
			}
			cycleTick++;
			if (cycleTick > 20) {
				cycleTick = 0;
			}
			break;
		default:
			break;
		}
	}

	private void animateDirectional() {
		// Per-phase update for kind 0; each one-shot animation ends when frame passes the length
		// of the bigMap row renderWalk used.
		switch (state) {
		case 0:
			// canHit is cleared while idle, so a finished attack's hit counts only until
			// checkAttackHit reads it or the sprite idles again.
			canHit = false;
			if (frame > bigMap[1].length - 1) {
				frame = 0;
				return;
			}
			break;
		case 1:
			if (frame > bigMap[0].length - 1) {
				frame = 0;
				setPhase((byte) 0);
				return;
			}
			break;
		// The attack row follows targetDirection as renderWalk chose it: 1 and 3 use row 3, 2 uses
		// row 2, 4 and 5 row 4, 6 and 8 row 5, and 7 row 6. The hit lands when the animation
		// completes, through canHit.
		case 2:
			if (targetDirection == 1) {
				if (frame > bigMap[3].length - 1) {
					canHit = true;
					frame = 0;
					setPhase((byte) 0);
					return;
				}
				break;
			}
			if (targetDirection == 2) {
				if (frame > bigMap[2].length - 1) {
					canHit = true;
					frame = 0;
					setPhase((byte) 0);
					return;
				}
				break;
			}
			if (targetDirection == 3) {
				if (frame > bigMap[3].length - 1) {
					canHit = true;
					frame = 0;
					setPhase((byte) 0);
					return;
				}
				break;
			}
			if (targetDirection == 4) {
				if (frame > bigMap[4].length - 1) {
					canHit = true;
					frame = 0;
					setPhase((byte) 0);
					return;
				}
				break;
			}
			if (targetDirection == 5) {
				if (frame > bigMap[4].length - 1) {
					canHit = true;
					frame = 0;
					setPhase((byte) 0);
					return;
				}
				break;
			}
			if (targetDirection == 6) {
				if (frame > bigMap[5].length - 1) {
					canHit = true;
					frame = 0;
					setPhase((byte) 0);
					return;
				}
				break;
			}
			if (targetDirection == 7) {
				if (frame > bigMap[6].length - 1) {
					canHit = true;
					frame = 0;
					setPhase((byte) 0);
					return;
				}
				break;
			}
			if (targetDirection == 8 && frame > bigMap[5].length - 1) {
				canHit = true;
				frame = 0;
				setPhase((byte) 0);
				return;
			}
			break;
		case 3:
			if (frame > bigMap[1].length - 1) {
				frame = 0;
				setPhase((byte) 0);
				return;
			}
			break;
		// Death plays row 7 once, then frees the held cell and zeroes spawnX and spawnY, which
		// tells enterState there is nothing to free on respawn.
		case 4:
			if (frame > bigMap[7].length - 1) {
				frame = 0;
				setPhase((byte) 40);
				TileMap.tileMap[(spawnY / 16)][(spawnX / 16)] = 0;
				spawnY = 0;
				spawnX = 0;
				ResourceLoader.nextPositive();
			}
			break;
		default:
			break;
		}
	}

	private void renderWalk(final Graphics graphics) {
		// Draws kind 0 through bigIndex and bigPalette, 8 pixels right and 16 down of the
		// position, with directions 3, 5 and 8 drawn as mirrors of 1, 4 and 6. Phase 0 wraps frame
		// after drawing; the other phases wrap before.
		switch (state) {
		case 0:
			ResourceLoader.
			drawSprite(ResourceLoader.monsterImages[imageBig],
				graphics, bigIndex[bigMap[1][frame]], bigPalette,
				x - GameCanvas.cameraX + 8,
				y - GameCanvas.cameraY + 16, 0, false);
			frame++;
			if (frame > bigMap[1].length - 1) {
				frame = 0;
			}
			break;
		case 1:
			if (frame > bigMap[0].length - 1) {
				frame = 0;
			}
			ResourceLoader.
			drawSprite(ResourceLoader.monsterImages[imageBig],
				graphics, bigIndex[bigMap[0][frame]], bigPalette,
				x - GameCanvas.cameraX + 8, y - GameCanvas.cameraY +
				16, 0, false);
			frame++;
			break;
		case 2:
			if (targetDirection == 1) {
				if (frame > bigMap[3].length - 1) {
					frame = 0;
				}
				ResourceLoader.
				drawSprite(ResourceLoader.monsterImages[imageBig],
					graphics, bigIndex[bigMap[3][frame]], bigPalette,
					x - GameCanvas.cameraX + 8,
					y - GameCanvas.cameraY + 16, 0, false);
			} else if (targetDirection == 2) {
				if (frame > bigMap[2].length - 1) {
					frame = 0;
				}
				ResourceLoader.
				drawSprite(ResourceLoader.monsterImages[imageBig],
					graphics, bigIndex[bigMap[2][frame]], bigPalette,
					x - GameCanvas.cameraX + 8, y - GameCanvas.cameraY +
					16, 0, false);

			} else if (targetDirection == 3) {
				if (frame > bigMap[3].length - 1) {
					frame = 0;
				}
				ResourceLoader.
				drawSprite(ResourceLoader.monsterImages[imageBig],
					graphics, bigIndex[bigMap[3][frame]], bigPalette,
					x - GameCanvas.cameraX + 8, y - GameCanvas.cameraY +
					16, 0, true);

			} else if (targetDirection == 4) {
				if (frame > bigMap[4].length - 1) {
					frame = 0;
				}
				ResourceLoader.
				drawSprite(ResourceLoader.monsterImages[imageBig],
					graphics, bigIndex[bigMap[4][frame]], bigPalette,
					x - GameCanvas.cameraX + 8, y - GameCanvas.cameraY +
					16, 0, false);

			} else if (targetDirection == 5) {
				if (frame > bigMap[4].length - 1) {
					frame = 0;
				}
				ResourceLoader.
				drawSprite(ResourceLoader.monsterImages[imageBig],
					graphics, bigIndex[bigMap[4][frame]], bigPalette,
					x - GameCanvas.cameraX + 8, y - GameCanvas.cameraY +
					16, 0, true);

			} else if (targetDirection == 6) {
				if (frame > bigMap[5].length - 1) {
					frame = 0;
				}
				ResourceLoader.
				drawSprite(ResourceLoader.monsterImages[imageBig],
					graphics, bigIndex[bigMap[5][frame]], bigPalette,
					x - GameCanvas.cameraX + 8, y - GameCanvas.cameraY +
					16, 0, false);

			} else if (targetDirection == 7) {
				if (frame > bigMap[6].length - 1) {
					frame = 0;
				}
				ResourceLoader.
				drawSprite(ResourceLoader.monsterImages[imageBig],
					graphics, bigIndex[bigMap[6][frame]], bigPalette,
					x - GameCanvas.cameraX + 8, y - GameCanvas.cameraY +
					16, 0, false);

			} else if (targetDirection == 8) {
				if (frame > bigMap[5].length - 1) {
					frame = 0;
				}
				ResourceLoader.
				drawSprite(ResourceLoader.monsterImages[imageBig],
					graphics, bigIndex[bigMap[5][frame]], bigPalette,
					x - GameCanvas.cameraX + 8, y - GameCanvas.cameraY +
					16, 0, true);

			}
			frame++;
			break;
		case 3:
			if (frame > bigMap[1].length - 1) {
				frame = 0;
			}
			ResourceLoader.
			drawSprite(ResourceLoader.monsterImages[imageBig],
				graphics, bigIndex[bigMap[1][frame]], bigPalette,
				x - GameCanvas.cameraX + 8,
				y - GameCanvas.cameraY + 16, 0, false);

			// Hurt adds a 7×8 imageInjured piece 20 pixels above the sprite.
			ResourceLoader.drawClipped(0, 0, 7, 8,
				x - GameCanvas.cameraX + 2,
				y - GameCanvas.cameraY - 20, graphics,
				ResourceLoader.monsterImages[imageInjured]);
			frame++;
			break;
		case 4:
			if (frame > bigMap[7].length - 1) {
				frame = 0;
			}
			ResourceLoader.
			drawSprite(ResourceLoader.monsterImages[imageBig],
				graphics, bigIndex[bigMap[7][frame]], bigPalette,
				x - GameCanvas.cameraX + 8, y - GameCanvas.cameraY +
				16, 0, false);
			frame++;
			break;
		default:
			break;
		}

		if (state != 40) {
			TileMap.drawActor(graphics, GameCanvas.getPhase(), this);
		}
	}

	public final boolean checkAttackHit(final Hero hero) {
		// Reports whether this sprite's attack connects; each kind has its own rule for consuming
		// the flag.
		boolean hit = false;
		switch (kind) {
		// Kind 0 reports canHit once and clears it.
		case 0:
			hit = canHit;
			canHit = false;
			break;
		case 1:
			// Kind 1 tests its current hitBox against the hero's bounds while attacking, unless
			// the hero's state is 3. Width and height come from corners 2 and 0, so a right-facing
			// box from x to x + 80 gives width 80. The hero's size is its boundsWidth by its boundsHeight.
			if (state == 2 && hero.state != 3) {
				canHit = ResourceLoader.rectsOverlap(
					hitBox[0][0], hitBox[0][1],
					hitBox[2][0] - hitBox[0][0],
					hitBox[2][1] - hitBox[0][1],
					hero.bounds[0][0],
					hero.bounds[0][1],
					hero.boundsWidth,
					hero.boundsHeight);
				hit = canHit;
			}
			break;
		// Kind 3 answers with canHit, and a landed hit makes it back off. Its direction flips, it
		// steps 4 pixels back along the same axis, and energy drops to 0 so tickBehavior and
		// checkTarget wait 50 ticks. Its cells and bounds are then refreshed.
		case 3:
			hit = canHit;
			if (canHit) {
				setPhase((byte) 1);
				switch (direction) {
				case 0:
					y += 4;
					direction = 1;
					break;
				case 1:
					direction = 0;
					y -= 4;
					break;
				case 2:
					direction = 3;
					x += 4;
					break;
				case 3:
					direction = 2;
					x -= 4;
					break;
				default:
					break;
				}
				System.out.println("attacking");
				canHit = false;
				energy = 0;
				updateTileCoords();
				GameCanvas.setCorners(bounds, x, y, boundsOffsetX, boundsOffsetY,
					boundsWidth, boundsHeight);
			}
			break;
		// Kinds 4 and 5 report canHit without clearing it; updateMove clears it for kind 4 and
		// setPhase(0) for kind 5.
		case 4:
			hit = canHit;
			break;
		case 5:
			hit = canHit;
			break;
		default:
			break;
		}

		return hit;
	}

	public final boolean isNear(final int row, final int col) {
		// True when the cell lies in the 5 × 5 block centred on the sprite; at mapRow 4, mapColumn
		// 10 that is first indices 2–6 and second indices 8–12.
		if (col >= mapColumn - 2 && col <= mapColumn + 2 &&
			row >= mapRow - 2 && row <= mapRow + 2) {
			return true;
		}
		return false;
	}

	public final void takeDamage(final byte damage) {
		// Hurt and dying sprites take no damage, so a sprite cannot be hit again until its hurt
		// phase ends.
		if (state == 3 || state == 4) {
			return;
		}
		switch (kind) {
		case 0:
			if (state == 2) {
				return;
			}

			// Kind 0 also ignores damage while attacking. Any health left after the hit gives the
			// hurt phase; zero or below gives the death phase.
			health -= damage;
			if (health <= 0) {
				setPhase((byte) 4);
			} else {
				setPhase((byte) 3);
			}
			break;
		case 1:
			health -= damage;
			if (health <= 0) {
				setPhase((byte) 4);
			} else {
				setPhase((byte) 3);
			}
			break;
		case 3:
			health -= damage;

			if (health <= 0) {
				setPhase((byte) 4);
			} else {
				setPhase((byte) 3);
			}
			break;
		case 4:
			// Kind 4 ignores damage while summoning, and a killing blow also sends both children,
			// if created, into phase 4. With game phase 4's health of 32, eight hits of 4 are
			// needed.
			if (state == 20) {
				return;
			}

			health -= damage;
			if (health <= 0) {
				if (children != null) {
					for (int idx = 0; idx < children.length; idx++) {
						children[idx].setPhase(
							(byte) 4);
					}
				}
				setPhase((byte) 4);
			} else {
				setPhase((byte) 3);
			}
			break;
		case 5:
			// Kind 5 takes damage only outside teleport (1), strike (2) and summon (20).
			if (state != 2 && state != 20 && state != 1) {
				health -= damage;
				if (health <= 0) {
					setPhase((byte) 4);
				} else {
					setPhase((byte) 3);
				}
			}
			break;
		default:
			break;
		}
	}

	public final boolean equals(final Object other) {
		return super.equals(other);
	}

	public final void reset() {
		// Returns to idle by setting state directly, without setPhase's entry work. The kind-1
		// fields go back to body-box-only checks and a running standing loop.
		state = 0;
		hitMode = 2;
		running = true;
	}

	/**
	 * Images used by kind 1's renderTentacle and by drawGlass; null until assigned.
	 */
	public static Image glassImage = null;
	public static Image bodyImage = null;
	public static Image effectImage = null;

	/**
	 * Kind-1 animation data shared by all instances and loaded by the first kind-1 enterState.
	 * Each map row lists positions in the index table, and each index entry is a frame passed to
	 * drawSprite with the palette.
	 */
	private static short[] glassPalette;
	private static short[][] glassIndex;
	private static short[][] glassMap;

	private static short[] attackPalette;
	private static short[][] attackIndex;
	private static short[][] attackMap;

	private static short[] standPalette;
	private static short[][] standIndex;
	private static short[][] standMap;

	/**
	 * Per-instance kind-1 boxes built in enterState; updateHitBox rebuilds hitBox frame by frame
	 * during attacks.
	 */
	private int[][] swingBox;
	private int[][] bodyBox;
	private int[][] hitBox;
	/**
	 * 1 during the opening attack (swing box and glass overlay), 2 afterwards.
	 */
	private byte hitMode;

	/**
	 * Static frame counter for drawGlass, shared by every caller and separate from any instance's
	 * frame.
	 */
	static int glassFrame = 0;
	static boolean glassCycled = false;

	/**
	 * Draws the kind-1 attack sequence flipped at a world position, apart from any sprite; the
	 * kind-1 data must already be loaded by enterState. The counter wraps on the attack strip
	 * length and sets glassCycled each time, and the overlay is drawn only while glassFrame is
	 * below the glass strip length minus one.
	 */
	public static final void drawGlass(final Graphics graphics, final int drawX, final int drawY) {
		if (glassFrame >= attackMap[0].length) {
			glassFrame = 0;
			glassCycled = true;
		}

		if (glassFrame < glassMap[0].length - 1) {
			ResourceLoader.drawSprite(glassImage, graphics,
				glassIndex[glassMap[0][glassFrame]], glassPalette,
				drawX - GameCanvas.cameraX, drawY - GameCanvas.cameraY, 0,
				true);
		}
		ResourceLoader.drawSprite(bodyImage, graphics,
			attackIndex[attackMap[0][glassFrame]], attackPalette,
			drawX - GameCanvas.cameraX, drawY - GameCanvas.cameraY, 0,
			true);
		glassFrame++;
	}

	/**
	 * Set once the extra probe box in checkTarget matches; a hit on a main box clears it.
	 */
	private boolean secondHit = false;

	/**
	 * Indices into ResourceLoader.monsterImages for kind 4's strips.
	 */
	public static byte imageMain = 6;
	public static byte imageAttack = 7;
	public static byte imageInjured = 8;
	public static byte imageDead = 9;
	public static byte imageSummon = 10;

	/**
	 * Kind 4 death data, read by renderNormal and updateMove in phase 4, so it must be assigned
	 * before any kind-4 sprite dies.
	 */
	public static short[] deadPalette;
	public static short[][] deadIndex;
	public static short[][] deadMap;

	/**
	 * The two summoned sprites, created on the first summon and recycled afterwards; until then
	 * the field is null, which takeDamage and tickBoss check.
	 */
	private Sprite[] children = null;

	public static byte imageBig = 11;

	/**
	 * Kind 0 draw data: bigMap rows list positions in bigIndex, whose entries are drawn with
	 * bigPalette.
	 */
	public static short[] bigPalette;
	public static short[][] bigIndex;
	public static short[][] bigMap;

	/**
	 * Which of the eight neighbours held the hero at checkTarget's last match (1–8), or 0; it
	 * picks kind 0's attack row.
	 */
	private byte targetDirection = 0;

	public static byte imageMinion = 12;
	public static byte imageNight = 99;

	/**
	 * Rows of 24-pixel cells in imageMinion for kind 3. Idle 0–2, walk 3–5 and attack 6–8 are each
	 * ordered down, side, up; hurt 9–11 is ordered side, up, down.
	 */
	private static final byte[][] minionFrames = new byte[][]{
    new byte[]{4},
    new byte[]{7},
    new byte[]{10},
    new byte[]{4, 4, 5, 5, 6, 6, 4, 4},
    new byte[]{7, 7, 8, 8, 9, 9, 7, 7},
    new byte[]{10, 10, 11, 11, 12, 12, 10, 10},
    new byte[]{4, 5, 6, 4},
    new byte[]{7, 8, 9, 7},
    new byte[]{10, 11, 12, 10},
    new byte[]{9},
    new byte[]{12},
    new byte[]{6}
		};

	/**
	 * Divisor in tickBehavior's attack check; at 2, attacks can start only on even cycleTick values.
	 */
	private int aggroRate = 2;
	/** tile to approach */
	private int targetRow = 0;
	private int targetCol = 0;
	/**
	 * Hit flag set by the kind's update or animation code and read through checkAttackHit.
	 */
	public boolean canHit;
	/** recovers by one per tick up to 50; attacks need it full */
	private int energy = 50;
	/**
	 * 1 while kind 3 plays its spawn strip; it blocks tickBehavior and switches renderMinion to
	 * the strip.
	 */
	private byte busy = 0;
	/**
	 * Pixel position of the cell a kind 0 or 5 sprite marked at spawn; kind 0 uses (0, 0) to mean
	 * no cell is held.
	 */
	private int spawnX = 0;
	private int spawnY = 0;
	/**
	 * Kind 5's home cell as first and second tileMap index; setPhase(0) snaps back to it, and
	 * teleports replace it.
	 */
	private int tileRow = 0;
	private int tileCol = 0;

	public static byte imageLarge = 13;
	public static byte imageFx = 14;
	public static byte imageEffect = 15;

	/**
	 * Rows of 31-pixel cells in imageLarge for kind 5: renderBoss uses rows 0–2 for idle, 3 for
	 * teleport, 6 for the strike, 9 for hurt, 12 for death and 13 for the summon.
	 */
	private static final byte[][] bossFrames = new byte[][]{
    new byte[]{0},
    new byte[]{0},
    new byte[]{0},
    new byte[]{0, 1, 2, 3, 4, 0},
    new byte[]{0},
    new byte[]{0},
    new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 1, 2, 3, 0},
    new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 1, 2, 3, 0},
    new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 1, 2, 3, 0},
    new byte[]{0, 0, 0},
    new byte[]{0, 0, 0},
    new byte[]{0, 0, 0},
    new byte[]{0, -1, },
    new byte[]{0, 20, 0, 20, 0, 11, 12, 12, 12, 13, 13, 13, 13, 13, 13, 13,
	13, 13, 13, 12, 11, 0}
		};

	public static boolean paused = false;

	/**
	 * Cells kind 5 teleports to, given as {first tileMap index, second index}.
	 */
	private static final int[][] wanderTargets = {
		{25, 22},
		{26, 32},
		{20, 15}
	};
	/**
	 * Counts placeChild calls across its recursion; each successful placement resets it.
	 */
	private int pathAttempts = 0;
	/**
	 * Set by checkTarget and read by the decision steps; each kind clears it in its own place
	 * (setPhase, tickCounter, updateBoss or checkTarget itself).
	 */
	private boolean hasTarget;
	private boolean stunned;

	/**
	 * Static counter for drawSmoke shared by all calls; it climbs to 4 and stays there, since
	 * nothing in this class resets it.
	 */
	private static int smokeFrame = 0;

	/**
	 * Draws one 13×24 cell of the imageMinion strip with drawX and drawY used as screen
	 * coordinates, with no camera offset, and advances the shared counter.
	 */
	public static final void drawSmoke(final Graphics graphics, final int drawX,
		final int drawY) {
		ResourceLoader.
		drawClipped(0, (24 * smokeFrame), 13, 24, drawX,
			drawY, graphics, ResourceLoader.monsterImages[imageMinion]);
		if (smokeFrame < 4) {
			smokeFrame++;
		}
	}

	/**
	 * Draws the first imageLarge cell at a world position, subtracting the camera.
	 */
	public static final void drawShadow(final Graphics graphics, final int drawX,
		final int drawY) {
		ResourceLoader.
		drawClipped(0, 0, 19, 31, drawX - GameCanvas.cameraX,
			drawY - GameCanvas.cameraY, graphics,
			ResourceLoader.monsterImages[imageLarge]);
	}

	/**
	 * Draws one 13×24 cell of the imageNight strip, from source y 120 (cell 5) when variant is 0
	 * and from 144 (cell 6) otherwise.
	 */
	public static final void drawNightFrame(final Graphics graphics, final int drawX, final int drawY) {
		if (variant == 0) {
			ResourceLoader.
			drawClipped(0, 120, 13, 24,
				drawX - GameCanvas.cameraX,
				drawY - GameCanvas.cameraY, graphics,
				ResourceLoader.monsterImages[imageNight]);
			return;
		}
		ResourceLoader.
		drawClipped(0, 144, 13, 24,
			drawX - GameCanvas.cameraX,
			drawY - GameCanvas.cameraY, graphics,
			ResourceLoader.monsterImages[imageNight]);
	}

	static byte variant = 0;

	/**
	 * Runs on entry to phase 4; because the link is dropped right after, resetTarget runs once per
	 * link.
	 */
	private void releaseTower() {
		if (tower != null) {
			tower.resetTarget();
			tower = null;
		}
	}

	/**
	 * Kind 4's chase step: on the hero's cell it idles and may pick a random facing; otherwise it
	 * turns toward the hero and starts walking, and updateMove then steps it.
	 */
	private void chaseTarget(final int row, final int col) {
		if (row == mapRow && col == mapColumn) {
			setPhase((byte) 0);
			randomFacing();
		} else {
			faceTarget();
			setPhase((byte) 1);
		}
		updateTileCoords();
	}

	/**
	 * The first index decides before the second. A sprite at (8, 3) with the hero at (12, 1) gets
	 * direction 1 because 8 < 12. Only with equal first indices does the second decide: 2 when the
	 * sprite's is larger, otherwise 3.
	 */
	private void faceTarget() {
		if (mapRow > GameCanvas.hero.mapRow) {
			direction = 0;
			return;
		}
		if (mapRow < GameCanvas.hero.mapRow) {
			direction = 1;
			return;
		}
		if (mapColumn > GameCanvas.hero.mapColumn) {
			direction = 2;
			return;
		}
		direction = 3;
	}

	/**
	 * Points the target back at cell (0, 0).
	 */
	private void clearTarget() {
		targetRow = 0;
		targetCol = 0;
	}
}
