import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Enemies, weapons, items and the HUD, played from saved games: chapter, area, moves, weapon mode,
 * its ammo, then (item kind, count) pairs. Chapter 2 area 1 holds the red enemy.
 */
@RunWith(MidletRunner.class)
public class EnemiesAndWeaponsTest {
	/** The HUD's row of numbers: the moves at x 8, the ammo at x 70. */
	private static final int HUD = GameCanvas.screenHeight - 31 + 12;

	@Before
	public void soundOff() {
		// The build machine has no audio line; the emulator would log each tone it cannot play.
		ResourceLoader.musicOn = false;
	}

	@Test
	public void aNewGameStartsWithTheFirstWeaponAndTheHudShowsItWithTheMoves() throws Exception {
		// The game before had the second weapon in hand, the first one down to 2 shots, a grenade.
		final Play play = new Play().load(new byte[] { 2, 2, 3, 2, 50, 13, 50, 0, 2, 5, 1 });
		play.tap(GameCanvas.LEFT_SOFT_KEY).newGame();
		assertSame(Item.firstWeapon, Hero.weapon);
		assertEquals(1, Hero.mode);
		assertEquals(1, Hero.items.size());
		assertTrue(Hero.items.contains(Item.firstWeapon));
		assertTrue(play.drew(GameScene.handshotImage, 40, HUD - 4));
		assertEquals("5", play.digits(GameScene.daojvshuImage, 8, HUD));
		assertEquals("6", play.digits(GameScene.shotNumImage, 70, HUD));
	}

	@Test
	public void theRedEnemyStandsAndStrikesTheHeroInFrontOfItTillTheLastMoveEndsTheGame() throws Exception {
		final Play play = new Play().load(new byte[] { 2, 1, 2, 1, 6, 0, 6 });
		final Sprite red = (Sprite) GameCanvas.sprites.elementAt(0);
		assertEquals(4, red.kind);
		// It starts facing down; the hero steps right below it.
		GameCanvas.hero.place(red.x + 1, red.y + 8, (byte) 1, (byte) 0);
		final int x = red.x;
		final int y = red.y;
		for (int i = 0; i < 40 && GameCanvas.hero.health == 2; ++i) {
			play.ticks(1);
		}
		assertEquals(1, GameCanvas.hero.health);
		assertEquals("1", play.digits(GameScene.daojvshuImage, 8, HUD));
		for (int i = 0; i < 40 && GameCanvas.gameState == GameCanvas.PLAY; ++i) {
			play.ticks(1);
		}
		assertEquals(GameCanvas.GAME_OVER, GameCanvas.gameState);
		assertEquals(0, GameCanvas.hero.health);
		assertEquals(x, red.x);
		assertEquals(y, red.y);
		play.tap(Canvas.FIRE);
		assertEquals(GameCanvas.TITLE, GameCanvas.gameState);
	}

	@Test
	public void theFourthChaptersEnemyWalksToTheHeroStrikesAndTakesShots() throws Exception {
		// Area 5's entry event 9 enters it, with a cartoon.
		final Play play = new Play().load(new byte[] { 4, 5, 5, 1, 6, 0, 6 }).ticks(40);
		assertEquals(GameCanvas.PLAY, GameCanvas.gameState);
		final Sprite enemy = (Sprite) GameCanvas.sprites.elementAt(0);
		assertEquals(4, enemy.kind);
		final int far = distance(enemy);
		for (int i = 0; i < 300 && GameCanvas.hero.health == 5; ++i) {
			play.ticks(1);
		}
		assertEquals(4, GameCanvas.hero.health);
		assertTrue(distance(enemy) < far / 4);
		// Walking is a phase of its own, not the error of an unknown one.
		assertFalse(GameCanvas.cleared);
		play.shoot();
		assertEquals(31, enemy.health);
	}

	@Test
	public void theFirstWeaponFromTheItemListKillsTheRedEnemyAndItsDeathShowsDialog10() throws Exception {
		// No weapon in hand, and moves enough to outlast the children's blows.
		final Play play = new Play().load(new byte[] { 2, 1, 60, 0, 0, 0, 6 });
		final Sprite red = (Sprite) GameCanvas.sprites.elementAt(0);
		play.tap(Canvas.KEY_POUND);
		assertEquals(GameCanvas.ITEMS, GameCanvas.gameState);
		// The list shows the weapon with its ammo as its count.
		assertEquals("6", play.digits(GameScene.daojvshuImage, 33, 31));
		play.tap(Canvas.FIRE);
		assertEquals(GameCanvas.PLAY, GameCanvas.gameState);
		final Tower weapon = Item.firstWeapon;
		assertSame(weapon, Hero.weapon);
		assertEquals(1, Hero.mode);
		play.shoot();
		assertEquals(7, red.health);
		assertEquals("5", play.digits(GameScene.shotNumImage, 70, HUD));
		boolean recharging = false;
		boolean recharged = false;
		boolean childActed = false;
		for (int i = 0; i < 3000 && !GameCanvas.bonusReady; ++i) {
			play.tap(weapon.state == 2 ? Canvas.FIRE : Canvas.KEY_STAR);
			if (Assets.charging) {
				assertEquals("0", play.digits(GameCanvas.digitsImage, 70, HUD));
				recharging = true;
			}
			recharged |= recharging && "6".equals(play.digits(GameScene.shotNumImage, 70, HUD));
			for (int j = 0; j < GameCanvas.sprites.size(); ++j) {
				final Sprite sprite = (Sprite) GameCanvas.sprites.elementAt(j);
				childActed |= sprite.kind == 0 && sprite.state == 2;
			}
		}
		assertTrue(recharged);
		assertTrue(childActed);
		assertTrue(GameCanvas.bonusReady);
		assertFalse(GameCanvas.sprites.contains(red));
		// A dialog waits for fire, showing its id.
		play.ticks(40);
		assertEquals(GameCanvas.SHOW, GameCanvas.gameState);
		assertEquals("10", play.digits(GameScene.daojvshuImage, 16, 82));
		play.tap(Canvas.FIRE);
		assertEquals(GameCanvas.PLAY, GameCanvas.gameState);
	}

	@Test
	public void eachWeaponModeWoundsByItsOwnDamage() throws Exception {
		// The game before is left aiming: the weapon is put down by the next load, whose fire shoots.
		final Play play = new Play().load(new byte[] { 2, 1, 5, 1, 6, 0, 6 }).tap(Canvas.KEY_STAR);
		assertEquals(2, Hero.weapon.state);
		// Mode, ammo, the weapon's item kind, and the damage of a shot.
		final int[][] weapons = { { 1, 6, 0, 1 }, { 2, 50, 13, 2 }, { 3, 10, 6, 4 } };
		for (int i = 0; i < weapons.length; ++i) {
			final int[] w = weapons[i];
			play.load(new byte[] { 2, 1, 5, (byte) w[0], (byte) w[1], (byte) w[2], (byte) w[1] });
			final Sprite red = (Sprite) GameCanvas.sprites.elementAt(0);
			play.shoot();
			assertEquals("mode " + w[0], 8 - w[3], red.health);
		}
	}

	@Test
	public void aimingTakesTheNearestTargetOnTheScreen() throws Exception {
		final Play play = new Play().load(new byte[] { 2, 1, 60, 1, 6, 0, 6 });
		final Sprite red = (Sprite) GameCanvas.sprites.elementAt(0);
		final Tower weapon = Hero.weapon;
		// From the bottom of the area the red enemy is off the screen: nothing to aim at.
		play.placeHero(18, 5, 0).ticks(1).tap(Canvas.KEY_STAR);
		assertEquals(4, weapon.state);
		play.placeHero(12, 5, 0).ticks(1).tap(Canvas.KEY_STAR);
		assertEquals(2, weapon.state);
		assertSame(weapon, red.tower);
		assertTrue(play.drew(Tower.image, red.x - GameCanvas.cameraX, red.y - GameCanvas.cameraY));
		play.tap(Canvas.FIRE).ticks(1);
		assertEquals(7, red.health);
		// Wounded, it calls its two children to the hero's side.
		for (int i = 0; i < 40 && GameCanvas.sprites.size() < 3; ++i) {
			play.ticks(1);
		}
		assertEquals(3, GameCanvas.sprites.size());
		// An arrow puts the weapon down; '*' then sorts the enemies nearest first and takes the first.
		play.tap(Canvas.LEFT).tap(Canvas.KEY_STAR);
		for (int i = 1; i < GameCanvas.sprites.size(); ++i) {
			assertTrue(distance((Sprite) GameCanvas.sprites.elementAt(i - 1)) <= distance((Sprite) GameCanvas.sprites.elementAt(i)));
		}
		final Sprite nearest = (Sprite) GameCanvas.sprites.elementAt(0);
		assertEquals(0, nearest.kind);
		// A child takes no shot while it strikes; keep firing till one lands.
		for (int i = 0; i < 10 && nearest.health == 4; ++i) {
			play.shoot();
		}
		assertEquals(3, nearest.health);
		assertEquals(7, red.health);
	}

	@Test
	public void aimingPassesOverTheNearestEnemyWhenItIsOutsideTheAimingWindow() throws Exception {
		final Play play = new Play().load(new byte[] { 2, 1, 60, 1, 6, 0, 6 });
		// At the bottom of the area the last row lies below the window: the enemy beside the hero
		// there is the nearest, the one six rows up the next.
		play.placeHero(18, 5, 0).ticks(1);
		enter(4, 18, 8);
		final Sprite above = enter(4, 12, 5);
		play.tap(Canvas.KEY_STAR).ticks(1);
		assertEquals(2, Hero.weapon.state);
		assertSame(Hero.weapon, above.tower);
	}

	@Test
	public void aChargeOfTheThirdKindStopsAtAnEnemyInItsWay() throws Exception {
		final Play play = new Play().load(new byte[] { 4, 4, 100, 1, 6, 0, 6 });
		// The hero, an enemy and a charger of the third kind, { row, column } each: on one row,
		// then on one column.
		final int[][][] lines = { { { 10, 2 }, { 10, 8 }, { 10, 14 } }, { { 4, 8 }, { 10, 8 }, { 16, 8 } } };
		final Field cycleTick = Sprite.class.getDeclaredField("cycleTick");
		cycleTick.setAccessible(true);
		for (int l = 0; l < lines.length; ++l) {
			GameCanvas.sprites.removeAllElements();
			play.placeHero(lines[l][0][0], lines[l][0][1], 1);
			final Sprite between = enter(4, lines[l][1][0], lines[l][1][1]);
			final Sprite charger = enter(3, lines[l][2][0], lines[l][2][1]);
			// Its cycle starts at 1, so that no turn to wander (each 15th tick) cuts the charge short.
			cycleTick.setInt(charger, 1);
			for (int i = 0; i < 40 && charger.state != 2; ++i) {
				play.ticks(1);
			}
			assertEquals(2, charger.state);
			for (int i = 0; i < 20 && charger.state == 2; ++i) {
				play.ticks(1);
			}
			// It ends beside the enemy on its own side, not through it at the hero.
			assertTrue("line " + l, l == 0 ? charger.x > between.x : charger.y > between.y);
		}
	}

	@Test
	public void theTentacleAndTheFifthChaptersEnemyTakeShots() throws Exception {
		final Play play = new Play().load(new byte[] { 2, 2, 100, 1, 6, 0, 6 });
		// Event 25 enters the tentacle once event 23 has unlocked it.
		GameCanvas.eventManager.setState(25, (byte) 2);
		GameCanvas.eventManager.setCurrentNo(25);
		play.ticks(40);
		final Sprite tentacle = (Sprite) GameCanvas.sprites.elementAt(0);
		assertEquals(1, tentacle.kind);
		play.shoot();
		assertEquals(7, tentacle.health);
		// Chapter 5's entry event 14 enters its enemy, with a dialog.
		play.load(new byte[] { 5, 1, 100, 1, 6, 0, 6 }).ticks(5).tap(Canvas.FIRE);
		final Sprite enemy = (Sprite) GameCanvas.sprites.elementAt(0);
		assertEquals(5, enemy.kind);
		// It takes no shot while it jumps or strikes.
		for (int i = 0; i < 20 && enemy.health == 40; ++i) {
			play.shoot();
		}
		assertEquals(39, enemy.health);
	}

	@Test
	public void aGrenadeFromTheItemListAddsMovesUpToFiveAndItsCountFalls() throws Exception {
		final Play play = new Play().load(new byte[] { 2, 2, 1, 1, 6, 0, 6, 5, 3 });
		play.tap(Canvas.KEY_POUND).tap(Canvas.RIGHT);
		// The second item's count, at the lower right of its icon.
		assertEquals("3", play.digits(GameScene.daojvshuImage, 73, 31));
		play.tap(Canvas.FIRE);
		assertEquals(GameCanvas.PLAY, GameCanvas.gameState);
		assertEquals(5, GameCanvas.hero.health);
		assertEquals(2, Item.grenadeItem.count);
		assertEquals("5", play.digits(GameScene.daojvshuImage, 8, HUD));
		play.tap(Canvas.KEY_POUND).tap(Canvas.RIGHT).tap(Canvas.FIRE);
		assertEquals(5, GameCanvas.hero.health);
		assertEquals(1, Item.grenadeItem.count);
	}

	/** Enters an enemy of the kind on the cell (row, column), as the areas enter theirs. */
	private static Sprite enter(int kind, int row, int column) {
		final Sprite sprite = new Sprite((byte) kind);
		sprite.enterState((byte) kind, column * 16, row * 16 - 20, (byte) 1, (byte) GameCanvas.stage);
		GameCanvas.sprites.addElement(sprite);
		return sprite;
	}

	/** The square of the sprite's distance from the hero, as the weapons measure it. */
	private static int distance(Sprite sprite) {
		return ResourceLoader.squaredDistance(sprite.x, sprite.y, GameCanvas.hero.x, GameCanvas.hero.y);
	}
}
