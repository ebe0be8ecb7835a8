import java.lang.reflect.Field;

/** Test helper: the user's way from the title into a game, and a look at the board being played. */
final class InGame {
	/** Waits for the main menu to show again, its balls in place. */
	static void toMainMenu() throws Exception {
		// hitBoxes[2] is ball 0's right edge; while it is 0 the boxes are not laid out and ball()
		// would give points of an empty box.
		Phone.waitFor("the main menu", new Phone.Check() {
			public boolean ok() { return GameState.screenId == 1 && MenuScreen.started && MenuScreen.hitBoxes[2] > 0; }
		});
		Phone.frames(3);
	}

	/** Taps ball 0 (Play) and waits for the mode list. */
	static void openModes() throws Exception {
		int[] ball = MainMenuTest.ball(0);
		// a tap lost on a busy machine is tapped again, as a user would
		for (int i = 0; i < 3 && GameState.menuState != 5; i++) {
			Phone.tap(ball[0], ball[1]);
			Phone.frames(10);
		}
		Phone.waitFor("the mode list", new Phone.Check() { public boolean ok() { return GameState.menuState == 5; } });
	}

	/** The y of mode row i on the mode list (rows 97, 127, 157 and 187 on a 240 high buffer). */
	static int row(int mode) {
		int h = GameState.screenHeight;
		// For h = 240: 120 - 30 + 7 = 97, and each mode row is 30 lower; the shifts round down for
		// other heights.
		return (h >> 1) - (h >> 3) + (h >> 5) + mode * (h >> 3);
	}

	/** From the title into the first Easy level, its tutorial panels closed. */
	static void playEasy() throws Exception {
		MainMenuTest.toMenu(false);
		openModes();
		Phone.tap(160, row(0));
		waitLoaded();
		closePanels();
	}

	/** The soft keys: the in-game menu, its quit question, and yes. Back in the main menu. */
	static void quit() throws Exception {
		Phone.tap(10, 230);
		Phone.tap(310, 230);
		Phone.tap(310, 230);
		toMainMenu();
	}

	static void waitLoaded() throws Exception {
		// Mode 0 with screen 2: the loading is over and the game screen is up.
		Phone.waitFor("the level to load", new Phone.Check() { public boolean ok() { return MainMIDlet.gameMode == 0 && GameState.screenId == 2; } });
		Phone.frames(3);
	}

	/** Taps the continue bar of each tutorial panel until play shows. */
	static void closePanels() throws Exception {
		// At most three panels; the loop ends as soon as tutorialOpen is false.
		for (int i = 0; i < 3 && GameState.tutorialOpen; i++) {
			Phone.tap(160, 225);
		}
	}

	static GameScreen screen() throws Exception {
		// Throws ClassCastException while another screen is current.
		return (GameScreen) field(MainCanvas.class, "currentScreen").get(null);
	}

	static MazeBall board() throws Exception {
		return (MazeBall) field(GameScreen.class, "board").get(screen());
	}

	static Field field(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Makes the board predictable for a test: peg i stands still at pegAt[i] (x, z) and the
	 * bonuses are kept on the board's corner, where the ball does not go, so none drops on its way.
	 */
	static void calm(final MazeBall board, final float[][] pegAt) throws Exception {
		// Six bonuses are assumed: bonusActive and GameState.bonuses must each hold at least six.
		boolean[] active = (boolean[]) field(MazeBall.class, "bonusActive").get(board);
		for (int i = 0; i < 6; i++) {
			active[i] = true;
			GameState.bonuses[i].setPosition(-16.5f, 3.0f, -16.5f);
		}
		// the game thread may write a peg's old place or speed back once, so set them until they stay
		Phone.waitFor("the pegs to stand still", new Phone.Check() {
			public boolean ok() {
				boolean placed = true;
				for (int i = 0; i < board.pegCount; i++) {
					Ball peg = board.pegs[i];
					// Exact float compares hold because the same values are written back.
					if (peg.speedX != 0 || peg.speedZ != 0 || peg.getX() != pegAt[i][0] || peg.getZ() != pegAt[i][1]) {
						peg.speedX = peg.speedZ = 0;
						peg.setPosition(pegAt[i][0], 2.0f, pegAt[i][1]);
						placed = false;
					}
				}
				return placed;
			}
		});
	}

	/** The ball's place on the board: the player's matrix, which the board moves. */
	static float x() {
		return GameState.characterNode.matrix[3];
	}

	static float z() {
		return GameState.characterNode.matrix[11];
	}

	/** Waits for the ball to be lifted off the board after a lost life, then for it to land again. */
	static void waitRespawn() throws Exception {
		Phone.waitFor("the new life", new Phone.Check() {
			public boolean ok() {
				try {
					// Any failure, such as another screen being current, counts as not yet.
					return !screen().landed;
				} catch (Exception e) {
					return false;
				}
			}
		});
		waitLanded();
	}

	/** Waits until the ball has dropped onto the board. */
	static void waitLanded() throws Exception {
		Phone.waitFor("the landing", new Phone.Check() {
			public boolean ok() {
				try {
					// Landing alone is not enough; the board's dirty flag must also be clear.
					return screen().landed && !board().dirty;
				} catch (Exception e) {
					return false;
				}
			}
		});
	}
}
