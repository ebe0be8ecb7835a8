import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntroTest {
	/** The dialogue, the sound and vibration prompts, the two splash screens, then the main menu. */
	@Test
	public void dialoguePromptsAndSplashLeadToTheMenu() throws Exception {
		Phone.start();
		Phone.frames(5);
		// The right soft key leaves the title for the language menu, state -1.
		Phone.tap(310, 230);
		Phone.waitFor("the language menu", new Phone.Check() { public boolean ok() { return TitleScreen.state == -1; } });
		// The row at y 65 picks the first language and starts the dialogue, state 4.
		Phone.tap(160, 65);
		assertEquals(4, TitleScreen.state);

		// the dialogue advances with a tap in the bottom 30 px
		Phone.tap(160, 225);
		assertEquals(5, TitleScreen.state);
		Phone.tap(160, 225);
		assertEquals(0, TitleScreen.state);

		// sound prompt: yes (bottom-right) turns sound on
		Phone.tap(310, 230);
		assertEquals(6, TitleScreen.state);
		assertTrue(GameState.soundOn);
		assertTrue(GameState.effectsOn);
		assertTrue(Sound.audioEnabled);
		assertEquals(100, MenuScreen.soundLevel);
		assertEquals(100, MenuScreen.effectsLevel);
		// the same prompt again, answered no (bottom-left), turns it all off
		TitleScreen.state = 0;
		Phone.tap(10, 230);
		assertEquals(6, TitleScreen.state);
		assertFalse(GameState.soundOn);
		assertFalse(GameState.effectsOn);
		assertFalse(Sound.audioEnabled);
		assertEquals(0, MenuScreen.soundLevel);
		assertEquals(0, MenuScreen.effectsLevel);

		// vibration prompt: yes
		long shown = System.currentTimeMillis();
		Phone.tap(310, 230);
		assertEquals(1, TitleScreen.state);
		assertEquals(100, MainMIDlet.vibrateDuration);
		assertEquals(100, MenuScreen.vibrationLevel);

		// splash 1 and 2, each for 2 s, then the main menu
		Phone.waitFor("the second splash", new Phone.Check() { public boolean ok() { return TitleScreen.state == 2; } });
		// Each splash lasts 2 s: at least 2000 ms to the second one, 4000 ms to the menu.
		assertTrue(System.currentTimeMillis() - shown >= 2000);
		Phone.waitFor("the main menu", new Phone.Check() { public boolean ok() { return GameState.screenId == 1; } });
		assertTrue(System.currentTimeMillis() - shown >= 4000);
		Phone.waitFor("the menu balls", new Phone.Check() { public boolean ok() { return MenuScreen.started; } });
		assertEquals(0, GameState.menuState);
	}
}
