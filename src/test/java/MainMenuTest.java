import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {
	@BeforeClass
	public static void start() throws Exception {
		toMenu(true);
	}

	/** The user's walk from the title to the main menu: English, sound on or off, vibration on. */
	static void toMenu(boolean sound) throws Exception {
		Phone.start();
		Phone.frames(5);
		Phone.tap(310, 230);
		titleState(-1);
		Phone.tap(160, 65);
		titleState(4);
		Phone.tap(160, 225);
		titleState(5);
		Phone.tap(160, 225);
		titleState(0);
		// Sound yes is the right soft key, no is the left one.
		Phone.tap(sound ? 310 : 10, 230);
		titleState(6);
		Phone.tap(310, 230);
		Phone.waitFor("the main menu", new Phone.Check() {
			public boolean ok() { return GameState.screenId == 1 && MenuScreen.started && MenuScreen.hitBoxes[2] > 0; }
		});
		Phone.frames(3);
	}

	static void titleState(final int state) throws Exception {
		Phone.waitFor("title state " + state, new Phone.Check() { public boolean ok() { return TitleScreen.state == state; } });
	}

	/** A point inside ball i's hit box and below the box of the ball above it (earlier boxes win). */
	static int[] ball(int i) {
		int[] box = MenuScreen.hitBoxes;
		// Boxes are four ints per ball: left, top, right, bottom. For i > 0 the top moves down to
		// the previous ball's bottom; a top of 100 under a box ending at 110 gives 110.
		int top = i == 0 ? box[1] : Math.max(box[4 * i + 1], box[4 * i - 1]);
		// The bottom is cut at the buffer height, for a box that runs off the screen.
		int bottom = Math.min(box[4 * i + 3], GameState.screenHeight);
		return new int[] {(box[4 * i] + box[4 * i + 2]) / 2, (top + bottom) / 2};
	}

	/** Opens the page of ball i with a tap, as the user does. */
	static void open(final int i) throws Exception {
		int[] p = ball(i);
		Phone.tap(p[0], p[1]);
		// Ball i opens menu state 5 + i.
		Phone.waitFor("page " + (5 + i), new Phone.Check() { public boolean ok() { return GameState.menuState == 5 + i; } });
	}

	static void waitForMenuState(final int state) throws Exception {
		Phone.waitFor("menu state " + state, new Phone.Check() { public boolean ok() { return GameState.menuState == state; } });
	}

	/** Pressing a ball highlights it, the release opens its page, the left soft key comes back. */
	@Test
	public void eachBallOpensItsPage() throws Exception {
		for (int i = 4; i >= 0; i--) {
			final int ball = i;
			int[] p = ball(i);
			// The press only highlights, menu state i; the release opens the page.
			Phone.press(p[0], p[1]);
			waitForMenuState(i);
			assertTrue(MenuScreen.started);
			Phone.release(p[0], p[1]);
			waitForMenuState(5 + i);
			assertFalse(MenuScreen.started);
			Phone.tap(10, 230);
			Phone.waitFor("the menu with ball " + i + " highlighted", new Phone.Check() {
				public boolean ok() { return GameState.menuState == ball && MenuScreen.started; }
			});
		}
	}

	/** A press on a ball that is dragged off before the release opens nothing. */
	@Test
	public void dragOffABallOpensNothing() throws Exception {
		int[] p = ball(1);
		Phone.press(p[0], p[1]);
		waitForMenuState(1);
		// A short move on the ball first, then off it to (20, 20).
		Phone.drag(p[0] + 5, p[1]);
		Phone.drag(20, 20);
		Phone.release(20, 20);
		Phone.frames(5);
		assertEquals(1, GameState.menuState);
		assertTrue(MenuScreen.started);
	}
}
