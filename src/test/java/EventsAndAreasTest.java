import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/** What the event tables set out happens in play, and the hero goes from area to area. */
@RunWith(MidletRunner.class)
public class EventsAndAreasTest {
	private static final int COMMAND = GameCanvas.COMMAND;
	private static final int DIALOG = GameCanvas.DIALOG;
	private static final int CARTOON = GameCanvas.CARTOON;

	private static int state(int event) {
		return GameCanvas.eventManager.getState(event);
	}

	/** Stands the hero on the cell above (row, column), facing it, presses fire and runs the event. */
	private static Play face(Play play, int row, int column) {
		return play.placeHero(row - 1, column, 1).tap(Canvas.FIRE).ticks(1);
	}

	/** n steps, right and left in turn. */
	private static Play steps(Play play, int n) {
		for (int i = 0; i < n; ++i) {
			play.tap(i % 2 == 0 ? Canvas.RIGHT : Canvas.LEFT);
		}
		return play;
	}

	/** Holds the arrow for at most n ticks, until the chapter or the area changes. */
	private static Play walk(Play play, int action, int n) {
		final int phase = GameCanvas.phase;
		final int stage = GameCanvas.stage;
		final int code = play.canvas.getKeyCode(action);
		play.canvas.keyPressed(code);
		for (int i = 0; i < n && GameCanvas.phase == phase && GameCanvas.stage == stage; ++i) {
			play.ticks(1);
		}
		play.canvas.keyReleased(code);
		return play;
	}

	private static void assertPopup(int mode, int id) throws Exception {
		assertEquals(GameCanvas.SHOW, GameCanvas.gameState);
		assertArrayEquals(new int[] { mode, id }, new int[] { GameCanvas.showMode, GameCanvas.showStep });
	}

	/** Events 17 and 22 done, the player clears chapter 1 with event 13. */
	private static Play toChapterTwo(Play play) {
		GameCanvas.eventManager.setState(17, (byte) 3);
		GameCanvas.eventManager.setState(22, (byte) 3);
		GameCanvas.eventManager.setState(13, (byte) 2);
		face(play, 20, 6);
		assertEquals(GameCanvas.CHAPTER_CLEARED, GameCanvas.gameState);
		return play.ticks(2);
	}

	@Test
	public void facingEventOneAndPressingFireShowsItsCommandUntilFire() throws Exception {
		// Only the hero's right corner stands under the event's cell (columns 2 and 3 of row 9).
		final Play play = new Play().newGame();
		GameCanvas.hero.place(2 * 16 + 8, 9 * 16 - 20, (byte) 1, (byte) 0);
		play.tap(Canvas.FIRE);
		assertEquals(GameCanvas.EVENT, GameCanvas.gameState);
		play.ticks(1);
		assertPopup(COMMAND, 9);
		assertEquals(3, state(1));
		final int x = GameCanvas.hero.x;
		play.tap(Canvas.RIGHT).ticks(5);
		assertEquals(GameCanvas.SHOW, GameCanvas.gameState);
		assertEquals(x, GameCanvas.hero.x);
		play.tap(Canvas.FIRE).tap(Canvas.RIGHT);
		assertEquals(GameCanvas.PLAY, GameCanvas.gameState);
		assertEquals(x + 4, GameCanvas.hero.x);
		// The map table's placeholder row 0 names cell (1, 1) but no event: fire there does nothing.
		play.placeHero(2, 1, 0).tap(Canvas.FIRE).ticks(1);
		assertEquals(GameCanvas.PLAY, GameCanvas.gameState);
	}

	@Test
	public void eventTwentyThreeHintsUntilEventsOneAndTwoAreDoneThenUnlocksFive() throws Exception {
		final Play play = face(new Play().newGame(), 12, 6);
		assertPopup(COMMAND, 5);
		face(play.tap(Canvas.FIRE), 8, 3).tap(Canvas.FIRE);
		face(play, 12, 6);
		assertPopup(COMMAND, 5);
		assertEquals(2, state(23));
		face(play.tap(Canvas.FIRE), 9, 3).tap(Canvas.FIRE);
		face(play, 12, 6);
		assertEquals(GameCanvas.PLAY, GameCanvas.gameState);
		assertEquals(3, state(23));
		assertEquals(2, state(5));
	}

	@Test
	public void onceEventFiveHasRunEventSixFiresAfterTenSteps() throws Exception {
		final Play play = steps(new Play().newGame(), 10);
		assertEquals(GameCanvas.PLAY, GameCanvas.gameState);
		GameCanvas.eventManager.setState(5, (byte) 2);
		face(play, 16, 4);
		assertPopup(CARTOON, 1);
		steps(play.tap(Canvas.FIRE), 9);
		assertEquals(GameCanvas.PLAY, GameCanvas.gameState);
		assertEquals(2, state(6));
		steps(play, 1).ticks(1);
		assertEquals(3, state(6));
		assertEquals(2, state(14));
		// Event 6 starts the music, sound being on.
		assertNotNull(GameCanvas.player);
	}

	@Test
	public void theTimerShowsEventTwentySixFifteenSecondsAfterTheChapterStarts() throws Exception {
		final Play play = new Play().newGame();
		final long start = System.currentTimeMillis();
		// A cartoon that has run out before: the timer's cartoon counts its own ticks.
		GameCanvas.eventManager.setState(5, (byte) 2);
		face(play, 16, 4).ticks(GameCanvas.CARTOON_TICKS);
		assertEquals(GameCanvas.PLAY, GameCanvas.gameState);
		// No tick runs while the test waits: only the timer's thread can show the popup.
		while (GameCanvas.gameState == GameCanvas.PLAY && System.currentTimeMillis() - start < 16500) {
			Thread.sleep(20);
		}
		assertTrue(System.currentTimeMillis() - start > 14500);
		Thread.sleep(100);
		assertPopup(CARTOON, 6);
		assertEquals(3, state(26));
		play.ticks(GameCanvas.CARTOON_TICKS - 1);
		assertEquals(GameCanvas.SHOW, GameCanvas.gameState);
		play.ticks(1);
		assertEquals(GameCanvas.PLAY, GameCanvas.gameState);
	}

	@Test
	public void eventThirteenClearsTheChapterAndChapterTwoStartsInAreaFour() throws Exception {
		final Play play = new Play().newGame();
		final Timer chapterOne = GameCanvas.eventManager.tmAlert;
		toChapterTwo(play);
		assertEquals(GameCanvas.PLAY, GameCanvas.gameState);
		assertEquals(2, GameCanvas.phase);
		assertEquals(4, GameCanvas.stage);
		assertEquals(1, state(33));
		assertEquals(0, TileMap.tileMap[GameCanvas.hero.mapRow][GameCanvas.hero.mapColumn]);
		// Chapter 1's timed events end with it: its timer runs no task now.
		final boolean[] ran = { false };
		chapterOne.schedule(new TimerTask() {
			public void run() {
				ran[0] = true;
			}
		}, 0);
		Thread.sleep(200);
		assertFalse(ran[0]);
	}

	@Test
	public void aGameLoadedInTheChurchDrawsItWithTheChurchsTiles() throws Exception {
		new Play().load(new byte[] { 3, 8, 5, 1, 6, 0, 6 });
		assertEquals(308, GameCanvas.phase * 100 + GameCanvas.stage);
		final Field tileSheet = TileMap.class.getDeclaredField("tileSheet");
		tileSheet.setAccessible(true);
		assertSame(ResourceLoader.pkgImages[13], tileSheet.get(null));
	}

	@Test
	public void walkingOutOfAnAreasTopExitLoadsTheAreaBeforeIt() throws Exception {
		final Play play = toChapterTwo(new Play().newGame());
		// Area 4's exit has two doors, in rows 3 and 1: events 4 and 3 open them.
		play.placeHero(4, 5, 0).tap(Canvas.FIRE).ticks(1).tap(Canvas.FIRE);
		walk(play, Canvas.UP, 12).tap(Canvas.FIRE).ticks(1).tap(Canvas.FIRE);
		assertEquals(3, state(3));
		walk(play, Canvas.UP, 12);
		assertEquals(2, GameCanvas.phase);
		assertEquals(3, GameCanvas.stage);
		// Area 3's own map (event 2 keeps its cell shut), the hero at its bottom exit.
		assertEquals(2, TileMap.tileMap[11][7]);
		assertEquals(TileMap.tileMap.length - 2, GameCanvas.hero.mapRow);
		assertEquals(0, TileMap.tileMap[TileMap.tileMap.length - 1][GameCanvas.hero.mapColumn]);
	}

	@Test
	public void theChapterOneChainRunsThroughToEventThirteen() throws Exception {
		final Play play = new Play().newGame();
		// {event, row and column of its cell (row 0: ten steps), popup mode and id (mode 0: none)}
		final int[][] chain = { { 1, 8, 3, COMMAND, 9 }, { 2, 9, 3, COMMAND, 9 }, { 23, 12, 6, 0, 0 },
				{ 5, 16, 4, CARTOON, 1 }, { 6, 0, 0, 0, 0 }, { 14, 5, 7, DIALOG, 1 }, { 7, 0, 0, 0, 0 },
				{ 15, 5, 7, CARTOON, 2 }, { 24, 14, 1, COMMAND, 10 }, { 8, 9, 12, COMMAND, 17 },
				{ 9, 7, 23, COMMAND, 11 }, { 10, 7, 24, CARTOON, 4 }, { 11, 0, 0, COMMAND, 12 },
				{ 3, 9, 12, COMMAND, 8 }, { 16, 5, 7, DIALOG, 3 }, { 19, 5, 10, COMMAND, 13 },
				{ 17, 5, 7, DIALOG, 2 }, { 22, 4, 25, GameCanvas.GAME_SCREEN, 2 }, { 13, 20, 6, 0, 0 } };
		for (int i = 0; i < chain.length; ++i) {
			final int[] link = chain[i];
			if (link[1] == 0) {
				steps(play, 10).ticks(1);
			} else {
				face(play, link[1], link[2]);
			}
			if (link[3] != 0) {
				assertPopup(link[3], link[4]);
				play.tap(Canvas.FIRE);
			}
			assertEquals("event " + link[0], 3, state(link[0]));
		}
		assertEquals(GameCanvas.CHAPTER_CLEARED, GameCanvas.gameState);
		play.ticks(2);
		assertEquals(204, GameCanvas.phase * 100 + GameCanvas.stage);
	}

	@Test
	public void thePendingEventsMarkersStepThroughTheirThreeRowsInPlay() throws Exception {
		final Play play = new Play().newGame();
		final int first = TileMap.pickupVariant;
		for (int i = 1; i <= 6; ++i) {
			play.ticks(1);
			assertEquals((first + i) % 3, TileMap.pickupVariant);
		}
	}

	@Test
	public void bottomExitsLeadAreaByAreaThroughTheChaptersToTheEnd() throws Exception {
		final Play play = toChapterTwo(new Play().newGame());
		// Chapter * 100 + area, in the order the bottom exits lead.
		final int[] route = { 204, 205, 301, 302, 303, 304, 305, 306, 307, 308, 402, 403, 404, 405, 406, 407,
				408, 409, 410, 501 };
		for (int i = 1; i < route.length; ++i) {
			// The area's entry event, if any, runs first.
			play.ticks(2);
			if (GameCanvas.gameState == GameCanvas.SHOW) {
				play.tap(Canvas.FIRE);
			}
			play.placeHero(TileMap.tileMap.length - 2, (TileMap.tileMap[0].length - 1) / 2, 1);
			walk(play, Canvas.DOWN, 10);
			assertEquals(route[i], GameCanvas.phase * 100 + GameCanvas.stage);
			final int row = GameCanvas.hero.mapRow;
			final int column = GameCanvas.hero.mapColumn;
			if (route[i] / 100 == route[i - 1] / 100) {
				// At the top exit, under its opening.
				assertEquals(1, row);
				assertEquals(0, TileMap.tileMap[0][column]);
			} else {
				assertEquals(0, TileMap.tileMap[row][column]);
			}
			// TileMap.drawActor reads the cells beside and below the hero's.
			assertTrue(column >= 1 && column + 1 < TileMap.tileMap[0].length && row + 1 < TileMap.tileMap.length);
		}
		// The end of chapter 5 leads back to the title.
		GameCanvas.setGameState(GameCanvas.CHAPTER_CLEARED);
		play.ticks(1);
		assertEquals(GameCanvas.TITLE, GameCanvas.gameState);
	}

	@Test
	public void anAreasEntryEventRunsOnlyTheFirstTimeTheAreaLoads() throws Exception {
		final Play play = toChapterTwo(new Play().newGame()).placeHero(18, 5, 1);
		walk(play, Canvas.DOWN, 10).ticks(2);
		assertEquals(5, GameCanvas.stage);
		assertPopup(CARTOON, 7);
		assertEquals(3, state(30));
		walk(play.tap(Canvas.FIRE), Canvas.UP, 10).placeHero(18, 5, 1);
		assertEquals(4, GameCanvas.stage);
		walk(play, Canvas.DOWN, 10).ticks(1);
		assertEquals(5, GameCanvas.stage);
		assertEquals(GameCanvas.PLAY, GameCanvas.gameState);
	}
}
