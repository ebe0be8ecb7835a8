import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	/** Job 13: the exit ball asks, the yes corner ends the loop, releases the game and destroys the MIDlet. */
	@Test
	public void exitBallAndYesEndTheMidlet() throws Exception {
		Phone.start();
		Phone.frames(5);
		// title, language, dialogue, sound and vibration prompts: the shortest way to the menu
		Phone.tap(310, 230);
		Phone.waitFor("the language menu", new Phone.Check() { public boolean ok() { return TitleScreen.state == -1; } });
		Phone.tap(160, 65);
		Phone.tap(160, 225);
		Phone.tap(160, 225);
		Phone.tap(310, 230);
		Phone.tap(310, 230);
		Phone.waitFor("the menu balls", new Phone.Check() { public boolean ok() { return GameScreen2.started; } });
		Phone.frames(5);

		// "no" (bottom-left) goes back to the menu with the exit ball highlighted
		tapExitBall();
		Phone.tap(10, 230);
		assertEquals(4, GameState.menuState);
		assertTrue(GameScreen2.started);
		Phone.frames(5);
		tapExitBall();
		assertNotNull(GameState.saveData);

		final MIDlet midlet = GameScreen3.midlet;
		assertNotNull(MIDletBridge.getMIDletContext(midlet));
		Phone.tap(310, 230);
		Phone.waitFor("the end of the MIDlet", new Phone.Check() { public boolean ok() { return MIDletBridge.getMIDletContext(midlet) == null; } });
		assertNull(GameState.saveData);
		assertNull(GameState.loadingScreen);
		assertTrue(MainMIDlet.isEndInstanceRunning);
		// the loop has stopped: no more frames
		long clock = GameState.lastTime;
		Phone.frames(5);
		assertEquals(clock, GameState.lastTime);
	}

	/** Taps ball 4: its box is hitBoxes[16..19]; its top edge lies at ball 0, so the tap goes below ball 3's box. */
	private static void tapExitBall() throws Exception {
		int[] box = GameScreen2.hitBoxes;
		int x = (box[16] + box[18]) / 2;
		int y = (box[15] + Math.min(box[19], GameState.screenHeight)) / 2;
		assertTrue(x > box[16] && x < box[18] && y > box[17] && y < box[19]);
		Phone.tap(x, y);
		assertEquals(9, GameState.menuState);
		assertFalse(GameScreen2.started);
	}
}
