import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	/** The exit ball asks, the yes corner ends the loop, releases the game and destroys the MIDlet. */
	@Test
	public void exitBallAndYesEndTheMidlet() throws Exception {
		MainMenuTest.toMenu(true);

		// "no" (bottom-left) goes back to the menu with the exit ball highlighted
		tapExitBall();
		Phone.tap(10, 230);
		// After the no, the menu is back in state 4 and MenuScreen.started is true again.
		assertEquals(4, GameState.menuState);
		assertTrue(MenuScreen.started);
		Phone.frames(5);
		tapExitBall();
		assertNotNull(GameState.sound);

		// Held in a final local so the anonymous check can still read it after the exit.
		final MIDlet midlet = MainCanvas.midlet;
		assertNotNull(MIDletBridge.getMIDletContext(midlet));
		Phone.tap(310, 230);
		// waitFor polls until the MIDlet context is gone, which happens only once the MIDlet is
		// destroyed.
		Phone.waitFor("the end of the MIDlet", new Phone.Check() { public boolean ok() { return MIDletBridge.getMIDletContext(midlet) == null; } });
		assertNull(GameState.sound);
		assertNull(GameState.loadingScreen);
		assertTrue(MainMIDlet.isEndInstanceRunning);
		// the loop has stopped: no more frames
		long clock = GameState.lastTime;
		Phone.frames(5);
		assertEquals(clock, GameState.lastTime);
	}

	private static void tapExitBall() throws Exception {
		int[] p = MainMenuTest.ball(4);
		Phone.tap(p[0], p[1]);
		// The exit question is state 9, and the menu stops running while it is shown.
		assertEquals(9, GameState.menuState);
		assertFalse(MenuScreen.started);
	}
}
