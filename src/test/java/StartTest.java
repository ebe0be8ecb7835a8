import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	/** The ad stand-in starts the game, MainCanvas is shown and the title animation runs. */
	@Test
	public void adStandInStartsTheTitle() throws Exception {
		Phone.start();
		assertTrue(VservManager.startMainApp);
		assertEquals(0, GameState.screenId);
		assertEquals(320, GameState.screenWidth);
		assertEquals(240, GameState.screenHeight);
		// A positive frame time shows at least one frame of the title loop has run.
		Phone.waitFor("the title animation", new Phone.Check() { public boolean ok() { return GameState.frameTime > 0; } });
	}
}
