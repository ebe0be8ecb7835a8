import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class GameplayTest {
	/**
	 * On the first Easy levels, a drag steers the ball and it draws a trail over the sea; a
	 * peg on the trail costs a life; closing a trail walls in the sea cut off from the pegs and
	 * raises the percent and the score; reaching 80 per cent completes the level and the next one
	 * loads; losing the last life ends the game and opens the name entry for the high score.
	 */
	@Test
	public void playTheFirstLevels() throws Exception {
		InGame.playEasy();
		// while the ball drops in, the camera turns toward it and its axes stay unit long
		Phone.frames(2);
		assertFalse(InGame.screen().landed);
		float[] eye = GameState.world.matrix;
		// Entries 0, 4, 8 and 1, 5, 9 form two axes of the camera matrix, and each squared length
		// must stay 1 within 0.001.
		assertEquals(1.0f, eye[0] * eye[0] + eye[4] * eye[4] + eye[8] * eye[8], 0.001f);
		assertEquals(1.0f, eye[1] * eye[1] + eye[5] * eye[5] + eye[9] * eye[9], 0.001f);
		final MazeBall first = InGame.board();
		// one peg stands at row 20 of column 17, the ball's way up from its start; one far away
		InGame.calm(first, new float[][] {{0.5f, 3.5f}, {13.5f, -13.5f}});
		InGame.waitLanded();
		assertEquals(5, GameState.lives);

		Phone.press(160, 100);
		Phone.drag(161, 80);
		assertEquals(1, MainCanvas.lastInputReport);
		waitUp(12.0f);
		Phone.release(161, 80);
		// x 0.5 is column (int) (0.5 + 16.5) = 17, the column of the first peg.
		assertEquals(0.5f, InGame.x(), 0.0f);
		// 2 marks a trail cell; it turns back to 0 when the life is lost.
		assertEquals(2, GameState.grid[30][17]);
		Phone.waitFor("a life to be lost", new Phone.Check() { public boolean ok() { return GameState.lives == 4; } });
		assertEquals(0, GameState.grid[30][17]);
		InGame.waitRespawn();
		assertEquals(15.8f, InGame.z(), 0.01f);

		// up to row 29, then left (key 4) to the wall: the sea below the trail is walled in
		Phone.press(160, 100);
		Phone.drag(161, 80);
		waitUp(12.8f);
		Phone.release(161, 80);
		Phone.canvas().keyPressed(52);
		Phone.waitFor("the capture", new Phone.Check() { public boolean ok() { return GameState.capturedPercent > 0; } });
		Phone.canvas().keyReleased(52);
		int row = (int) (InGame.z() + 17);
		assertEquals(1, GameState.grid[row][17]);
		// 1 marks a walled-in cell.
		assertEquals(1, GameState.grid[31][2]);
		assertEquals(0, GameState.grid[row - 1][10]);
		// 896 is the sea at the start. For example, 800 sea cells left gives 96 * 100 / 896 = 10
		// per cent after truncation.
		assertEquals((int) ((896 - seaCells()) * 100.0f / 896), GameState.capturedPercent);
		// Each captured per cent is worth at least 90 points.
		Phone.waitFor("the points", new Phone.Check() { public boolean ok() { return GameState.score >= GameState.capturedPercent * 90; } });

		// As if most of the sea were walled in already: the next capture, right along the wall and
		// on across the sea, reaches 80 per cent.
		GameState.filledCells = 700;
		// Key code 54 is the '6' key.
		Phone.canvas().keyPressed(54);
		Phone.waitFor("the goal", new Phone.Check() { public boolean ok() { return GameState.goalReached; } });
		Phone.canvas().keyReleased(54);
		assertTrue(GameState.capturedPercent >= 80);
		Phone.waitFor("the level to be done", new Phone.Check() { public boolean ok() { return GameState.levelDone; } });
		int score = GameState.score;
		Phone.tap(160, 225);
		Phone.waitFor("the next level", new Phone.Check() {
			public boolean ok() {
				try {
					// board() can throw while the next level is being built, and that counts as
					// not ready yet.
					return InGame.board() != first;
				} catch (Exception e) {
					return false;
				}
			}
		});
		InGame.waitLanded();
		assertEquals(1, GameState.subLevel);
		assertEquals(1, GameState.slotLevels[0]);
		assertEquals(0, GameState.capturedPercent);
		assertTrue(GameState.score > score);

		// the last life ends on a peg in column 17 again
		final MazeBall board = InGame.board();
		float[][] pegs = {{0.5f, 3.5f}, {13.5f, -13.5f}, {-13.5f, -13.5f}};
		InGame.calm(board, pegs);
		GameState.lives = 1;
		// With one life left bonus 5 and extra time drop onto the ball; while bonus 0 comes down
		// on the ball's cell they wait, and the game goes on.
		boolean[] active = (boolean[]) InGame.field(MazeBall.class, "bonusActive").get(board);
		// (int) (x + 16.5) - 16.5 snaps to the middle of the ball's cell; for example, x 0.5 stays
		// 0.5.
		GameState.bonuses[0].setPosition((int) (InGame.x() + 16.5f) - 16.5f, 25.0f, (int) (InGame.z() + 16.5f) - 16.5f);
		// These private fields can only be set through reflection.
		InGame.field(MazeBall.class, "overLimit").setBoolean(board, true);
		InGame.field(MazeBall.class, "timeDropTimer").setInt(board, 30001);
		// Both flags are cleared here and must still be clear after more than 100 ms of frames.
		active[4] = active[5] = false;
		final long now = GameState.lastTime;
		Phone.waitFor("the next frames", new Phone.Check() { public boolean ok() { return GameState.lastTime > now + 100; } });
		assertFalse(active[5]);
		assertFalse(active[4]);
		InGame.calm(board, pegs);

		Phone.press(160, 100);
		Phone.drag(161, 80);
		// as if the trail were 400 cells long already: it keeps each new cell
		final Field count = InGame.field(MazeBall.class, "pathCount");
		Phone.waitFor("the trail to pass 400 cells", new Phone.Check() {
			public boolean ok() {
				try {
					// The count is raised to 400 on each poll until the trail adds a cell of its
					// own and the count passes 400.
					if (count.getInt(board) < 400) {
						count.setInt(board, 400);
					}
					return count.getInt(board) > 400;
				} catch (Exception e) {
					return false;
				}
			}
		});
		waitUp(12.0f);
		Phone.release(161, 80);
		Phone.waitFor("the fall", new Phone.Check() {
			public boolean ok() {
				try {
					return InGame.screen().phase == 3;
				} catch (Exception e) {
					return false;
				}
			}
		});
		assertEquals(0, GameState.lives);
		// the soft keys are locked while the fall view runs
		Phone.tap(10, 230);
		assertFalse(InGame.screen().showMenu);
		score = GameState.score;
		// the fall view shows for more than 10 s
		Phone.frames(250);
		Phone.waitFor("the menu", new Phone.Check() { public boolean ok() { return GameState.screenId == 1; } });
		Phone.frames(3);
		assertTrue(GameState.nameEntryOpen);
		assertEquals(7, GameState.menuState);
		assertEquals(0, GameState.scorePage);
		// The final score is stored in the slot that the name entry will write the name to.
		assertEquals(score, GameState.saveStore.scores[GameState.insertIndex]);
	}

	static void waitUp(final float z) throws Exception {
		Phone.waitFor("the ball to go up", new Phone.Check() { public boolean ok() { return InGame.z() < z; } });
	}

	/**
	 * Counts the cells still 0 over the whole 34 by 34 grid.
	 */
	static int seaCells() {
		int sea = 0;
		for (int row = 0; row < 34; row++) {
			for (int col = 0; col < 34; col++) {
				sea += GameState.grid[row][col] == 0 ? 1 : 0;
			}
		}
		return sea;
	}
}
