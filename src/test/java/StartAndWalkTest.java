import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class StartAndWalkTest {

	@Test
	public void startLeadsToChapterOneWithTheHeroOnAFreeCell() throws Exception {
		final Play play = new Play();
		assertEquals(GameCanvas.TITLE, GameCanvas.gameState);
		play.newGame();
		assertEquals(GameCanvas.PLAY, GameCanvas.gameState);
		assertEquals(1, GameCanvas.getPhase());
		assertEquals(22, TileMap.tileMap.length);
		assertEquals(0, TileMap.tileMap[GameCanvas.hero.mapRow][GameCanvas.hero.mapColumn]);
		play.ticks(1);
		// Floor, wall and hero are drawn in their own greys: the floor around the hero, and the
		// hero at its own place on the screen.
		final int heroX = GameCanvas.hero.x - GameCanvas.cameraX + 4;
		final int heroY = GameCanvas.hero.y - GameCanvas.cameraY + 8;
		assertEquals(0xC8C8C8, play.pixel(heroX - 30, heroY));
		assertEquals(0xF0F0F0, play.pixel(heroX, heroY));
	}

	@Test
	public void arrowsWalkTheHeroFourPixelsAStepAndTheCameraFollows() throws Exception {
		final Play play = new Play().newGame();
		final int x = GameCanvas.hero.x;
		final int y = GameCanvas.hero.y;
		final int cameraX = GameCanvas.cameraX;
		play.tap(Canvas.RIGHT).tap(Canvas.RIGHT);
		assertEquals(x + 8, GameCanvas.hero.x);
		assertEquals(cameraX + 8, GameCanvas.cameraX);
		play.tap(Canvas.DOWN);
		assertEquals(y + 4, GameCanvas.hero.y);
		// A held key keeps walking, one step a tick.
		play.canvas.keyPressed(play.canvas.getKeyCode(Canvas.LEFT));
		play.ticks(3);
		assertEquals(x - 4, GameCanvas.hero.x);
	}

	@Test
	public void aWallCellStopsTheHero() throws Exception {
		final Play play = new Play().newGame().placeHero(5, 1, 2);
		play.tap(Canvas.LEFT);
		assertEquals(17, GameCanvas.hero.x);
		// The first step up keeps the feet in row 1; the second would take them into the wall.
		play.placeHero(1, 5, 0).tap(Canvas.UP).tap(Canvas.UP);
		assertEquals(16 - 24, GameCanvas.hero.y);
	}

	@Test
	public void aStepThatMeetsAWallWithOneCornerSlidesTheHeroAside() throws Exception {
		final Play play = new Play().newGame();
		// The hero's feet span columns 4 and 5 of row 6; only the cell above-left is a wall.
		GameCanvas.hero.place(4 * 16 + 8, 6 * 16 - 24, (byte) 1, (byte) 0);
		TileMap.tileMap[5][4] = 2;
		final int y = GameCanvas.hero.y;
		play.tap(Canvas.UP);
		assertEquals(y, GameCanvas.hero.y);
		assertEquals(4 * 16 + 10, GameCanvas.hero.x);
		// With the other corner blocked it slides the other way.
		TileMap.tileMap[5][4] = 0;
		TileMap.tileMap[5][5] = 2;
		play.tap(Canvas.UP);
		assertEquals(4 * 16 + 8, GameCanvas.hero.x);
	}
}
