import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayTest {
	/**
	 * Play opens the mode list; a saved slot asks to continue (yes resumes its level, no
	 * wipes it and starts afresh); each mode starts its first level behind the loading screen, on
	 * its own board class, with the map's free cells as the percent base.
	 */
	@Test
	public void startEveryModeAndContinueASavedSlot() throws Exception {
		MainMenuTest.toMenu(false);
		InGame.openModes();
		// Easy was saved at its third level with 3 lives and 500 points
		GameState.slotLevels[0] = 2;
		GameState.slotLives[0] = 3;
		GameState.slotScores[0] = 500;
		Phone.tap(160, InGame.row(0));
		// Menu state 13 is the continue question; the main menu screen stays up.
		assertEquals(13, GameState.menuState);
		assertEquals(1, GameState.screenId);
		// yes (right soft key): on from the saved level
		Phone.tap(310, 230);
		started(0, EasyLevel.class);
		assertEquals(2, GameState.subLevel);
		assertEquals(3, GameState.lives);
		assertEquals(500, GameState.score);
		InGame.quit();

		InGame.openModes();
		Phone.tap(160, InGame.row(0));
		assertEquals(13, GameState.menuState);
		// no (left soft key): the slot is wiped and a new game starts
		Phone.tap(10, 230);
		started(0, EasyLevel.class);
		assertEquals(0, GameState.subLevel);
		// No clears the slot's level; a new game has 5 lives and 0 points.
		assertEquals(0, GameState.slotLevels[0]);
		assertEquals(5, GameState.lives);
		assertEquals(0, GameState.score);
		InGame.closePanels();
		InGame.quit();

		// a saved Easy game asks nothing when another mode is tapped
		GameState.slotLevels[0] = 2;
		Class[] boards = {MediumLevel.class, HardLevel.class, MixedLevel.class};
		for (int mode = 1; mode < 4; mode++) {
			InGame.openModes();
			Phone.tap(160, InGame.row(mode));
			started(mode, boards[mode - 1]);
			assertEquals(0, GameState.subLevel);
			InGame.closePanels();
			InGame.quit();
		}
	}

	/** The loading screen runs while the level of the mode is built, then play shows it. */
	static void started(int mode, Class board) throws Exception {
		Phone.waitFor("the loading screen", new Phone.Check() { public boolean ok() { return MainMIDlet.gameMode == 1; } });
		assertEquals(2, GameState.screenId);
		InGame.waitLoaded();
		assertEquals(mode, GameState.levelIndex);
		assertEquals(board, InGame.board().getClass());
		int free = 0;
		// The map is 34 x 34; cells holding 0 are the free ones that totalCells must count.
		for (int row = 0; row < 34; row++) {
			for (int col = 0; col < 34; col++) {
				free += GameState.mapData[row][col] == 0 ? 1 : 0;
			}
		}
		assertEquals(free, GameState.totalCells);
	}
}
