/*
 * Runs a per-tick weapon state machine in updateState. The tower idles until the aim key finds a
 * target, then aims with the hero turned toward it. It fires on the action key and holds for the
 * hero's frameCount. Once empty, it recharges by spending a hero reload. Targets are indexes into
 * the shared GameCanvas.sprites vector, held in one static index that findBestTarget reorders by
 * distance. onSelect makes this tower the hero's weapon.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Item with ammunition that lets the hero aim at and fire on targets, and
 * recharges once it runs empty.
 */
public final class Tower extends Item {

    public byte ammo;
    static Image image = null;
    private int targetX;
    private int targetY;
    /**
     * Static, so every tower shares one current target. A value of -1 means none, and resetTarget
     * restores it.
     */
    private static int targetIndex = -1;
	private byte delayCounter;
	public byte damage;
	private byte chargeTime;
	private byte chargeTimer;
	private final byte maxAmmo;
	private int towerKind;

    Tower(int imageX, int imageY, int imageWidth, int imageHeight, int type, int munitionType) {
		super(imageX, imageY, imageWidth, imageHeight, type);
		this.ammo = 0;
		this.targetX = 88;
		this.targetY = 101;
		this.delayCounter = 0;
		this.damage = 0;
		this.chargeTime = 0;
		this.chargeTimer = 0;
		// State 4 is idle, where the aim key starts targeting. State 3 recharges, state 2 aims and
		// state 1 fires.
		this.state = 4;
		towerKind = munitionType;
		// Type 1 holds 6 shots and recharges over 24 ticks. Type 2 holds 50 and refills at once.
		// Type 3 holds 10 over 90 ticks. Other types get no ammo.
		switch (munitionType) {
		case 1:
			this.ammo = 6;
			this.maxAmmo = 6;
			this.chargeTime = 24;
			break;
		case 2:
			this.ammo = 50;
			this.maxAmmo = 50;
			this.chargeTime = 0;
			break;
		case 3:
			this.maxAmmo = 10;
			this.ammo = this.maxAmmo;
			this.chargeTime = 90;
			break;
		default:
			this.maxAmmo = 0;
			break;
		}
	}

	public final boolean hasAmmo() {
		if (this.ammo <= 0) {
			return false;
		}
		return true;
	}

	public final void updateState(final Hero hero) {
		switch (this.state) {
		case 1:
			// The shot lands on the first tick only. Later ticks count delayCounter up to
			// frameCount - 1, then the tower returns to aiming if ammo remains, otherwise to
			// recharge or idle.
			if (this.delayCounter == 0) {
				if (targetIndex != -1 && GameCanvas.sprites.size() > targetIndex) {
					((Sprite) GameCanvas.sprites.elementAt(targetIndex)).takeDamage(this.damage);
				}
				--this.ammo;
				switch (GameCanvas.hero.getMode()) {
				case 1:
					Assets.playShot();
					break;
				case 2:
					// This mode spends two extra rounds, three per trigger.
					--this.ammo;
					--this.ammo;
					Assets.playBurst();
					Assets.playBurst();
					Assets.playBurst();
					break;
				case 3:
					Assets.playSpark();
					break;
				}
			} else if (this.delayCounter >= hero.frameCount - 1) {
				this.delayCounter = 0;
				if (this.ammo > 0) {
					hero.setState((byte)100);
					this.state = 2;
				} else {
					if (hero.hasReload()) {
						this.state = 3;
						Assets.charging = true;
						Assets.flags[0][0] = 0;
					} else {
						this.state = 4;
					}
					hero.setState((byte)1);
				}
				return;
			}
			++this.delayCounter;
			return;
		case 2:
			// Any direction key abandons aiming and returns to idle.
			if (GameCanvas.isKeyPressed(GameCanvas.KEY_RIGHT) || GameCanvas.isKeyPressed(GameCanvas.KEY_DOWN)
					|| GameCanvas.isKeyPressed(GameCanvas.KEY_LEFT) || GameCanvas.isKeyPressed(GameCanvas.KEY_UP)) {
				hero.setState((byte)1);
				this.state = 4;
				GameCanvas.clearKeys();
				return;
			}
			if (targetIndex == -1) {
				targetIndex = this.findBestTarget(hero);
			} else if (GameCanvas.isKeyPressed(GameCanvas.KEY_AIM)) {
				// The aim key steps to the next sprite and wraps to index 0 after the last.
				// advanceTarget then skips stopped or out-of-window entries.
				if (targetIndex >= GameCanvas.sprites.size() - 1) {
					targetIndex = 0;
				} else {
					++targetIndex;
				}
				GameCanvas.clearKeys();
			}
			this.advanceTarget();
			if (targetIndex != -1 && GameCanvas.sprites.size() > targetIndex && this.isValidTarget(targetIndex)
					&& ((Sprite) GameCanvas.sprites.elementAt(targetIndex)).running) {
				this.targetX = ((Sprite) GameCanvas.sprites.elementAt(targetIndex)).x;
				this.targetY = ((Sprite) GameCanvas.sprites.elementAt(targetIndex)).y;
				((Sprite) GameCanvas.sprites.elementAt(targetIndex)).tower = this;
				this.aimAt(hero);
				if (GameCanvas.isActionPressed()) {
					hero.setState((byte)2);
					this.state = 1;
					this.delayCounter = 0;
				}
			} else {
				hero.setState((byte)1);
				this.state = 4;
				targetIndex = 0;
			}
			break;
		case 3:
			// Refills once chargeTimer reaches chargeTime, and a sound plays every chargeTime /
			// maxAmmo ticks. For example, type 1 uses 24 / 6 = 4 and plays at ticks 0, 4, ..., 20,
			// six in all. Type 2 has chargeTime 0, so it refills on its first tick.
			if (this.chargeTimer >= this.chargeTime) {
				this.ammo = this.maxAmmo;
				this.chargeTimer = 0;
				this.state = 4;
				hero.useReload();
				Assets.charging = false;
				return;
			}
			if (this.chargeTimer < this.chargeTime) {
				switch (towerKind) {
				case 1:
					if (this.chargeTimer % (this.chargeTime / this.maxAmmo) == 0) {
						Assets.playCharge();
					}
					break;
				case 3:
					if (this.chargeTimer % (this.chargeTime / this.maxAmmo) == 0) {
						Assets.playReady();
					}
					break;
				}
				++this.chargeTimer;
				break;
			}
			break;
		case 4:
			// Enters aiming only when some sprite is running and inside the window, then picks the
			// nearest valid one. With no index, the reticle falls back to the constructor's point
			// (88, 101), offset by the camera.
			if (this.hasAmmo()) {
				if (GameCanvas.isKeyPressed(GameCanvas.KEY_AIM)) {
					for (int i = 0; i < GameCanvas.sprites.size(); ++i) {
						if (((Sprite) GameCanvas.sprites.elementAt(i)).running
								&& this.isValidTarget(i)) {
							hero.setState((byte)100);
							this.state = 2;
							targetIndex = this.findBestTarget(hero);
							this.advanceTarget();
							if (targetIndex == -1) {
								this.targetX = 88 + GameCanvas.cameraX;
								this.targetY = 101 + GameCanvas.cameraY;
								this.aimAt(hero);
							} else {
								this.targetX = ((Sprite) GameCanvas.sprites.elementAt(targetIndex)).x;
								this.targetY = ((Sprite) GameCanvas.sprites.elementAt(targetIndex)).y;
								((Sprite) GameCanvas.sprites.elementAt(targetIndex)).tower = this;
								this.aimAt(hero);
							}
							GameCanvas.clearKeys();
						}
					}
					return;
				}
				break;
			}
			// An empty tower starts recharging only if the hero has a reload; otherwise it stays
			// idle and empty.
			if (hero.hasReload()) {
				this.state = 3;
				Assets.charging = true;
				Assets.flags[0][0] = 0;
				break;
			}
			break;
		}
	}

	public final void drawTarget(final Graphics graphics) {
		switch (this.state) {
		case 1:
		case 2:
			// Anchor 20 is Graphics.TOP | LEFT, so the reticle's corner sits at the target's world
			// position minus the camera.
			graphics.drawImage(image, this.targetX - GameCanvas.cameraX,
					this.targetY - GameCanvas.cameraY, 20);
			break;
		}
	}

	/**
	 * Sorts the shared sprite list in place by distance from the hero, nearest first, then returns
	 * the first index inside the aiming window, or -1. This reorders the list that other code
	 * indexes into.
	 */
	public final int findBestTarget(final Hero hero) {
		// The exchange sort compares squared distances, so no square root is needed. Only the
		// window is checked afterwards, not whether the sprite is running.
		int spriteIndex = 0;
		for (int i = 0; i < GameCanvas.sprites.size(); ++i) {
			for (int j = i + 1; j < GameCanvas.sprites.size(); ++j) {
				if (ResourceLoader.squaredDistance(((Sprite) GameCanvas.sprites
						.elementAt(i)).x,
						((Sprite) GameCanvas.sprites.elementAt(i)).y,
						hero.x, hero.y) > ResourceLoader
						.squaredDistance(((Sprite) GameCanvas.sprites
								.elementAt(j)).x,
								((Sprite) GameCanvas.sprites.elementAt(j)).y,
								hero.x, hero.y)) {
					final Object element = GameCanvas.sprites.elementAt(i);
					GameCanvas.sprites.setElementAt(
							GameCanvas.sprites.elementAt(j), i);
					GameCanvas.sprites.setElementAt(element, j);
				}
			}
		}
		// On an empty list, isValidTarget is false for index 0, so the scan ends with -1.
		while (spriteIndex != -1 && !this.isValidTarget(spriteIndex)) {
			spriteIndex = spriteIndex + 1 < GameCanvas.sprites.size() ? spriteIndex + 1 : -1;
		}
		return spriteIndex;
	}

	private void advanceTarget() {
		// A target that stopped running or left the window is replaced by the next qualifying
		// sprite after it, then by one from index 0 up, or by -1 when none qualifies.
		if (targetIndex != -1 && GameCanvas.sprites.size() > targetIndex) {
			if (!((Sprite) GameCanvas.sprites.elementAt(targetIndex)).running
					|| !this.isValidTarget(targetIndex)) {
				boolean notFound = true;
				boolean wrapAround = true;
				for (int i = targetIndex + 1; i < GameCanvas.sprites.size(); ++i) {
					if (((Sprite) GameCanvas.sprites.elementAt(i)).running
							&& this.isValidTarget(i)) {
						notFound = false;
						wrapAround = false;
						targetIndex = i;
						break;
					}
				}
				if (wrapAround) {
					for (int i = 0; i < targetIndex; ++i) {
						if (((Sprite) GameCanvas.sprites.elementAt(i)).running
								&& this.isValidTarget(i)) {
							notFound = false;
							targetIndex = i;
							break;
						}
					}
				}
				if (notFound) {
					targetIndex = -1;
				}
			}
		}
	}

    private void aimAt(final Hero hero) {
		// With integer division, |dy| / |dx| < 1 means |dy| < |dx|, so the horizontal facings win.
		// For example, hero (10, 10) and target (30, 15) give 5 / 20 = 0 with the target to the
		// right, so direction 3. Ties fall to the vertical facings.
		if (Math.abs(hero.x - this.targetX) == 0) {
			if (hero.y >= this.targetY) {
				hero.setDirection((byte)0);
			} else {
				hero.setDirection((byte)1);
			}
		} else if (Math.abs(hero.y - this.targetY)
				/ Math.abs(hero.x - this.targetX) < 1) {
			if (hero.x >= this.targetX) {
				hero.setDirection((byte)2);
			} else {
				hero.setDirection((byte)3);
			}
		} else if (hero.y >= this.targetY) {
			hero.setDirection((byte)0);
		} else {
			hero.setDirection((byte)1);
		}
	}

    private boolean isValidTarget(final int index) {
		if (GameCanvas.sprites.size() == 0) {
			return false;
		}
		if (Hero.aimHalfWidth == -1) {
			// Sprites of kind 1 get a window one tile larger on the row and column sides.
			if (((Sprite) GameCanvas.sprites.elementAt(index)).kind == 1) {
				// Rows must lie strictly between startRow and endRow - 2. For kind 1 only the
				// column limits widen, to startCol - 1 and endCol + 1.
				if (((Sprite) GameCanvas.sprites.elementAt(index)).mapRow < TileMap.endRow - 2
						&& ((Sprite) GameCanvas.sprites.elementAt(index)).mapRow > TileMap.startRow
						&& ((Sprite) GameCanvas.sprites.elementAt(index)).mapColumn < TileMap.endCol + 1
						&& ((Sprite) GameCanvas.sprites.elementAt(index)).mapColumn > TileMap.startCol - 1) {
					return true;
				}
			} else if (((Sprite) GameCanvas.sprites.elementAt(index)).mapRow < TileMap.endRow - 2
					&& ((Sprite) GameCanvas.sprites.elementAt(index)).mapRow > TileMap.startRow
					&& ((Sprite) GameCanvas.sprites.elementAt(index)).mapColumn < TileMap.endCol
					&& ((Sprite) GameCanvas.sprites.elementAt(index)).mapColumn > TileMap.startCol) {
				return true;
			}
		} else {
			// When Hero.aimHalfWidth is set, its value serves as a half-width around the hero position,
			// and the sprite's center must lie strictly inside that square.
			final int[][] area = new int[2][2];
			// Example: a hero point of (100, 100) with aimHalfWidth 40 accepts sprite centers from
			// 61 to 139 on each axis.
			area[0][0] = GameCanvas.hero.x + GameCanvas.hero.offsetX
					- Hero.aimHalfWidth;
			area[0][1] = GameCanvas.hero.y + GameCanvas.hero.offsetY
					- Hero.aimHalfWidth;
			area[1][0] = GameCanvas.hero.x + GameCanvas.hero.offsetX
					+ Hero.aimHalfWidth;
			area[1][1] = GameCanvas.hero.y + GameCanvas.hero.offsetY
					+ Hero.aimHalfWidth;
			final int centerX = ((Sprite) GameCanvas.sprites.elementAt(index)).offsetX
					+ ((Sprite) GameCanvas.sprites.elementAt(index)).x;
			final int centerY = ((Sprite) GameCanvas.sprites.elementAt(index)).offsetY
					+ ((Sprite) GameCanvas.sprites.elementAt(index)).y;
			if (centerX > area[0][0] && centerY > area[0][1] && centerX < area[1][0]
					&& centerY < area[1][1]) {
				return true;
			}
		}
		return false;
	}

    public final boolean canUse() {
		return true;
	}

	public final void onSelect() {
        // Hero.weapon is static, so selecting any tower replaces the previous weapon. The mode
        // number matches the munition type and drives the ammo cost and sound in updateState.
        Hero.weapon = this;
		switch (towerKind) {
		case 1:
			Hero.setMode((byte)1);
			break;
		case 2:
			Hero.setMode((byte)2);
		break;
		case 3:
			Hero.setMode((byte)3);
			break;
		}
	}

	/**
	 * Returning ammo makes Item.draw show the remaining rounds instead of count.
	 */
	public final byte getCount() {
		return this.ammo;
	}

    public final void resetTarget() {
		Tower.targetIndex = -1;
	}
}
