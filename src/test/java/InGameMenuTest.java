import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InGameMenuTest {
	/**
	 * In play the left soft key shows and hides the menu, the right one pauses and
	 * resumes; with the menu shown the right soft key asks to quit, the left one takes the
	 * question back, and a second right quits to the main menu.
	 */
	@Test
	public void menuPauseAndQuit() throws Exception {
		InGame.playEasy();
		InGame.waitLanded();
		GameScreen game = InGame.screen();
		Phone.tap(10, 230);
		assertTrue(game.showMenu);
		Phone.tap(10, 230);
		assertFalse(game.showMenu);

		Phone.tap(310, 230);
		assertTrue(game.paused);
		// paused, the ball does not answer the keys
		float z = InGame.z();
		// 50 is Canvas.KEY_NUM2; with the game paused the ball's z must stay exactly the same.
		Phone.canvas().keyPressed(50);
		Phone.frames(5);
		assertEquals(z, InGame.z(), 0.0f);
		Phone.canvas().keyReleased(50);
		Phone.tap(310, 230);
		assertFalse(game.paused);

		Phone.tap(10, 230);
		// With the menu shown the right soft key asks to quit rather than pausing.
		Phone.tap(310, 230);
		assertTrue(questionShown(game));
		assertFalse(game.paused);
		Phone.tap(10, 230);
		assertFalse(questionShown(game));
		assertEquals(2, GameState.screenId);

		InGame.quit();
		assertEquals(1, GameState.screenId);
		assertEquals(0, GameState.menuState);
	}

	static boolean questionShown(GameScreen game) throws Exception {
		// menuOpen is private, so it is read by reflection; it is true while the quit question
		// shows.
		return InGame.field(GameScreen.class, "menuOpen").getBoolean(game);
	}
}
