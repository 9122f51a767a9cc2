/*
 * Drives the game's MIDlet through a Play harness by tapping keys, choosing menu items and running
 * ticks. It checks the title menu and its screens (settings, help, about, exit), pausing and
 * resuming, and the saved-game and settings records. The tests share static state in GameCanvas,
 * ResourceLoader, Hero and Item, as well as the JVM-wide record stores. The method run before and
 * after each test wipes the stores and resets the settings fields, so no test depends on another's
 * leftovers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

@RunWith(MidletRunner.class)
public class MenusAndSavedGameTest {

	/** The record stores are shared by the JVM: each test starts and ends without them. */
	@Before
	@After
	public void forgetStoresAndSettings() {
		// Both the game record and the "setup" settings store are deleted; deleting a store that
		// does not exist throws, and that is ignored so a clean start stays quiet.
		final String[] names = { GameCanvas.RECORD_NAME, "setup" };
		for (int i = 0; i < names.length; ++i) {
			try {
				RecordStore.deleteRecordStore(names[i]);
			} catch (Exception e) {
			}
		}
		// Settings live in static fields that outlast a test, so they go back to the defaults the
		// last test expects: sound on, first language.
		ResourceLoader.musicOn = true;
		ResourceLoader.language = 0;
	}

	@Test
	public void theTitleListsItsSevenItemsAndNewGameShowsPleaseWaitWhileTheChapterLoads() throws Exception {
		final Play play = new Play();
		// The title's seven items are strings 0 to 6 in order; fire on the first, new game, shows
		// string 18 alone until one tick reaches play.
		assertEquals(strings(0, 1, 2, 3, 4, 5, 6), play.texts());
		assertNotNull(ResourceLoader.bgImage);
		assertNotNull(ResourceLoader.mainImages[0]);
		play.tap(Canvas.FIRE);
		assertEquals(GameCanvas.LOADING, GameCanvas.gameState);
		assertEquals(strings(18), play.texts());
		play.ticks(1);
		assertEquals(GameCanvas.PLAY, GameCanvas.gameState);
		// Play releases the title art.
		assertNull(ResourceLoader.mainImages[0]);
		assertNull(ResourceLoader.mainImages[1]);
	}

	@Test
	public void soundOffStopsTheMusicIsSavedAndIsStillOffAfterARestart() throws Exception {
		final Play play = new Play().choose(3);
		assertEquals(strings(17, 28, 16, 25, 19, 27), play.texts());
		// Starting music by hand gives the emulator a player to watch: sound off must close it,
		// and a later playMusic call must open none.
		GameCanvas.playMusic((byte) 1, -1, true);
		final Player music = (Player) openPlayers().get(0);
		play.tap(Canvas.FIRE);
		assertFalse(ResourceLoader.musicOn);
		assertEquals(ResourceLoader.getString(26), play.texts().elementAt(3));
		assertEquals(Player.CLOSED, music.getState());
		GameCanvas.playMusic((byte) 1, -1, true);
		assertTrue(openPlayers().isEmpty());
		// The settings record is two bytes, sound first and language second; here sound off writes
		// 0, 0, and below language 1 with sound on gives 1, 1.
		assertArrayEquals(new byte[] { 0, 0 }, ResourceLoader.readWriteRecord(true, null, "setup"));
		ResourceLoader.musicOn = true;
		// A new Play stands for a restart: it reads "setup" back, so music is off again even
		// though musicOn was set true just above.
		new Play();
		assertFalse(ResourceLoader.musicOn);
	}

	@Test
	public void theFiveKeyCyclesTheSixLanguagesAndSavesEach() throws Exception {
		// The settings screen says "press 5 to change" (27).
		final Play play = new Play().choose(3).tap(Canvas.DOWN).tap(Canvas.KEY_NUM5);
		assertEquals(1, ResourceLoader.language);
		assertEquals(ResourceLoader.getString(20), play.texts().elementAt(4));
		assertArrayEquals(new byte[] { 1, 1 }, ResourceLoader.readWriteRecord(true, null, "setup"));
		for (int i = 0; i < 5; ++i) {
			play.tap(Canvas.KEY_NUM5);
		}
		assertEquals(0, ResourceLoader.language);
		assertArrayEquals(new byte[] { 1, 0 }, ResourceLoader.readWriteRecord(true, null, "setup"));
		// Back (16) leads to the title.
		play.tap(Canvas.DOWN).tap(Canvas.FIRE);
		assertEquals(GameCanvas.TITLE, GameCanvas.gameState);
	}

	@Test
	public void helpListsItsTopicsAndShowsTheChosenTextWrappedToTheScreen() throws Exception {
		final Play play = new Play().choose(4);
		assertEquals(strings(8, 9, 10, 11, 16), play.texts());
		// Joining the first topic's lines must give string 12 exactly, so wrapping only splits the
		// text; each line must fit the screen width less 8 pixels.
		final Vector lines = play.choose(0).texts();
		assertEquals(ResourceLoader.getString(12), joined(lines));
		assertTrue(lines.size() > 1);
		for (int i = 0; i < lines.size(); ++i) {
			assertTrue(Font.getDefaultFont().stringWidth((String) lines.elementAt(i)) <= GameCanvas.screenWidth - 8);
		}
		// Down scrolls the text a line; fire goes back to the topics, and back (16) to the title.
		assertEquals(lines.elementAt(1), play.tap(Canvas.DOWN).texts().elementAt(0));
		play.tap(Canvas.FIRE);
		assertEquals(strings(8, 9, 10, 11, 16), play.texts());
		play.choose(4);
		assertEquals(GameCanvas.TITLE, GameCanvas.gameState);
	}

	@Test
	public void aboutShowsItsText() throws Exception {
		final Play play = new Play().choose(5);
		// The about text is compared with its newlines removed, since the shown lines joined back
		// together carry none.
		assertEquals(ResourceLoader.getString(7).replace("\n", ""), joined(play.texts()));
		play.tap(Canvas.FIRE);
		assertEquals(GameCanvas.TITLE, GameCanvas.gameState);
	}

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		final Play play = new Play();
		assertNotNull(MIDletBridge.getMIDletContext(play.midlet));
		// Up from the first item reaches the last one.
		play.tap(Canvas.UP).tap(Canvas.FIRE);
		assertNull(MIDletBridge.getMIDletContext(play.midlet));
	}

	@Test
	public void pauseStopsTheGameThreadAndStartResumesTheSameGame() throws Exception {
		final Play play = new Play().newGame();
		final Hero hero = GameCanvas.hero;
		final MIDletAccess access = MIDletBridge.getMIDletAccess(play.midlet);
		// startApp runs the game's own thread, and walked only sleeps; so after pauseApp and a
		// three-tick wait, holding left must move nothing until startApp resumes the same canvas
		// and hero.
		access.startApp();
		play.canvas.keyPressed(play.canvas.getKeyCode(Canvas.RIGHT));
		assertTrue(walked(hero, hero.x) > 0);
		access.pauseApp();
		Thread.sleep(3 * GameCanvas.TICK_TIME);
		play.canvas.keyReleased(play.canvas.getKeyCode(Canvas.RIGHT));
		play.canvas.keyPressed(play.canvas.getKeyCode(Canvas.LEFT));
		final int x = hero.x;
		assertEquals(0, walked(hero, x));
		access.startApp();
		assertSame(play.canvas, Display.getDisplay(play.midlet).getCurrent());
		assertTrue(walked(hero, x) < 0);
		access.pauseApp();
		assertSame(hero, GameCanvas.hero);
	}

	@Test
	public void theLeftSoftKeySavesTheGameAndContinueReturnsToIt() throws Exception {
		// Continue does nothing while there is no game.
		final Play play = new Play().choose(1);
		assertEquals(GameCanvas.TITLE, GameCanvas.gameState);
		// Continue leaves the title unchanged with no game; up goes back to the first item to
		// start one, and right moves the hero before saving.
		play.tap(Canvas.UP).newGame().tap(Canvas.RIGHT);
		final Hero hero = GameCanvas.hero;
		final int x = hero.x;
		// The left soft key writes the record and returns to the title, which loads the title art
		// again.
		play.tap(GameCanvas.LEFT_SOFT_KEY);
		assertEquals(GameCanvas.TITLE, GameCanvas.gameState);
		assertNotNull(ResourceLoader.mainImages[0]);
		// Chapter 1, area 0, then the hero: 5 moves, weapon 1 with 6 shots, one item (kind 0, 6).
		assertArrayEquals(new byte[] { 1, 0, 5, 1, 6, 0, 6 },
				ResourceLoader.readWriteRecord(true, null, GameCanvas.RECORD_NAME));
		play.choose(1);
		assertEquals(GameCanvas.PLAY, GameCanvas.gameState);
		assertSame(hero, GameCanvas.hero);
		assertEquals(x, hero.x);
	}

	@Test
	public void loadRecordAfterARestartRestoresChapterAreaMovesWeaponAndItems() throws Exception {
		// Out through chapter 1's bottom exit into chapter 2 (area 4), then up into area 3.
		final Play play = new Play().newGame();
		// Placed on the last row, the hero leaves chapter 1 for chapter 2's area 4 within two
		// ticks; placed on row 0, one tick takes it up into area 3.
		play.placeHero(TileMap.tileMap.length - 1, 5, 1).ticks(2).placeHero(0, 5, 0).ticks(1);
		assertEquals(2, GameCanvas.phase);
		assertEquals(3, GameCanvas.stage);
		Hero.addItem(Item.bombItem);
		Hero.addItem(Item.bombItem);
		Hero.addItem(Item.keyItem);
		Hero.addItem(Item.turretItem);
		Hero.setMode((byte) 3);
		Item.turretItem.ammo = 7;
		GameCanvas.hero.health = 3;
		play.tap(GameCanvas.LEFT_SOFT_KEY);
		// As after closing the game: what it held is gone, and the MIDlet starts again.
		GameCanvas.phase = 1;
		GameCanvas.stage = 0;
		Hero.items.removeAllElements();
		Hero.setMode((byte) 1);
		Item.bombItem.count = 0;
		Item.turretItem.ammo = 0;
		// Item 2 loads the record, and one tick later play resumes with everything that was
		// cleared above restored.
		new Play().choose(2).ticks(1);
		assertEquals(GameCanvas.PLAY, GameCanvas.gameState);
		assertEquals(2, GameCanvas.phase);
		assertEquals(3, GameCanvas.stage);
		assertEquals(3, GameCanvas.hero.health);
		assertEquals(3, Hero.mode);
		assertSame(Item.turretItem, Hero.weapon);
		assertEquals(7, Item.turretItem.ammo);
		// The list holds the first weapon before the three added items, and two bomb additions
		// make one entry with count 2.
		assertEquals(Arrays.asList(new Item[] { Item.firstWeapon, Item.bombItem, Item.keyItem, Item.turretItem }),
				Hero.items);
		assertEquals(2, Item.bombItem.count);
	}

	@Test
	public void withoutASavedGameLoadDoesNothingAndWithoutSettingsTheDefaultsStay() throws Exception {
		// With both stores deleted, load stays on the title and the settings keep their defaults.
		new Play().choose(2).ticks(1);
		assertEquals(GameCanvas.TITLE, GameCanvas.gameState);
		assertTrue(ResourceLoader.musicOn);
		assertEquals(0, ResourceLoader.language);
	}

	/** The game's strings of those numbers. */
	private static Vector strings(int... numbers) {
		final Vector strings = new Vector();
		for (int i = 0; i < numbers.length; ++i) {
			strings.addElement(ResourceLoader.getString(numbers[i]));
		}
		return strings;
	}

	private static String joined(Vector lines) {
		final StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.size(); ++i) {
			text.append(lines.elementAt(i));
		}
		return text.toString();
	}

	/** The hero's walk in x while the game thread runs by itself for up to 10 ticks. */
	private static int walked(Hero hero, int x) throws InterruptedException {
		// Polls for at most ten ticks and stops at the first move, so 0 means the hero did not
		// move within ten ticks.
		for (int i = 0; i < 10 && hero.x == x; ++i) {
			Thread.sleep(GameCanvas.TICK_TIME);
		}
		return hero.x - x;
	}

	/** The media players the emulator has open. */
	private static List openPlayers() throws Exception {
		// Reads the emulator bridge's static players list by reflection to see which media players
		// are open.
		final Field players = MIDletBridge.class.getDeclaredField("players");
		players.setAccessible(true);
		return (List) players.get(null);
	}
}
