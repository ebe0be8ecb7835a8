import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class PauseTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.frames(5);
	}

	/** Hiding the canvas pauses the game and scrolls the message; a pointer release resumes it. */
	@Test
	public void hideScrollsMessageAndReleaseResumes() throws Exception {
		Player music = GameState.sound.player;
		// Hiding pauses: mode 2, with the mode it left, 0, kept in savedGameMode.
		Phone.canvas().hideNotify();
		assertEquals(2, MainMIDlet.gameMode);
		assertEquals(0, MainMIDlet.savedGameMode);
		Phone.frames(3);
		// no frames run: the frame clock stands still
		long clock = GameState.lastTime;
		Phone.frames(5);
		assertEquals(clock, GameState.lastTime);
		// the message is drawn on its own background and moves left
		assertEquals(0xFF123456, pixel(1, 1));
		int offset = scrollOffset();
		// Showing the canvas again redraws: the message moves but the game stays paused.
		Phone.canvas().showNotify();
		assertTrue(scrollOffset() != offset);
		assertEquals(2, MainMIDlet.gameMode);

		// a press is ignored, the release resumes and clears the touch
		Phone.press(310, 230);
		// A press does not resume, and the touch point stays -1.
		assertEquals(-1, GameState.pointerX);
		Phone.release(310, 230);
		assertEquals(0, MainMIDlet.gameMode);
		assertEquals(-1, GameState.pointerX);
		assertEquals(-1, GameState.pointerY);
		// the music released by the pause is loaded again
		assertNotSame(music, GameState.sound.player);
		Phone.frames(5);
		assertTrue(GameState.lastTime > clock);
		assertEquals(-2, TitleScreen.state);
	}

	/** A key release resumes as well, into the mode the game was in (here: loading, mode 1). */
	@Test
	public void keyReleaseResumesTheSavedMode() throws Exception {
		// Mode 1 before the hide, so 1 is the mode saved and resumed.
		MainMIDlet.gameMode = 1;
		Phone.canvas().hideNotify();
		assertEquals(2, MainMIDlet.gameMode);
		Player music = GameState.sound.player;
		Phone.canvas().keyPressed(-5);
		assertEquals(0, MainCanvas.lastInputReport);
		Phone.canvas().keyReleased(-5);
		assertEquals(1, MainMIDlet.gameMode);
		assertEquals(0, MainCanvas.lastInputReport);
		// the music is reloaded only when frames run again
		assertSame(music, GameState.sound.player);
		// Back to mode 0 so the MIDlet runs frames again.
		MainMIDlet.gameMode = 0;
	}

	private static int pixel(int x, int y) {
		int[] rgb = new int[1];
		MainCanvas.backBuffer.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	private static int scrollOffset() throws Exception {
		Field field = MainCanvas.class.getDeclaredField("scrollOffset");
		field.setAccessible(true);
		return field.getInt(Phone.canvas());
	}
}
