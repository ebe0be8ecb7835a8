import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tests share one running MIDlet and run in name order: options, rulesLanguage, rulesSliders,
 * settings; the first three end with back() on the menu for the next.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {
	// Rows of the options page (buffer y): sound, vibration and effects sliders, language.
	static final int SOUND = 86, VIBRATION = 116, EFFECTS = 150, LANGUAGE = 172;

	@BeforeClass
	public static void start() throws Exception {
		// sound off at the title: sound and effects levels 0, vibration 100
		MainMenuTest.toMenu(false);
	}

	/** A horizontal drag along a row, 10 px per step, a few frames apart. */
	static void slide(int row, int x, int dx) throws Exception {
		Phone.press(x, row);
		Phone.frames(2);
		int step = dx > 0 ? 10 : -10;
		// Drags go to x + 10, x + 20 and on while within |dx|; x 200 with dx 50 drags to 210
		// through 250. A dx that is not a multiple of 10 jumps to the release point.
		for (int moved = step; Math.abs(moved) <= Math.abs(dx); moved += step) {
			Phone.drag(x + moved, row);
			Phone.frames(2);
		}
		Phone.release(x + dx, row);
		moved();
	}

	/** A quick drag: the whole move arrives in one frame. */
	static void flick(int row, int x, int dx) throws Exception {
		Phone.press(x, row);
		Phone.frames(2);
		Phone.drag(x + dx, row);
		Phone.frames(2);
		Phone.release(x + dx, row);
		moved();
	}

	/** Waits for the frame that takes in the last drag step. */
	static void moved() throws Exception {
		// The drag is taken once a frame has copied touchX into pointerX.
		Phone.waitFor("the drag", new Phone.Check() { public boolean ok() { return GameState.pointerX == MainCanvas.touchX; } });
	}

	static void tapLanguage(final int language) throws Exception {
		Phone.tap(60, LANGUAGE);
		Phone.waitFor("language " + language, new Phone.Check() { public boolean ok() { return GameState.language == language; } });
	}

	static short[][] textRows() throws Exception {
		Field field = ImageFont.class.getDeclaredField("glyphRows");
		field.setAccessible(true);
		// The outer array is copied, its rows are not; so before[32] keeps the row the font held
		// before the language change.
		return (short[][]) ((short[][]) field.get(GameState.font)).clone();
	}

	static int savedLanguage() throws Exception {
		RecordStore store = RecordStore.openRecordStore(RecordStore.listRecordStores()[0], false);
		// Record 29 holds the language as an int.
		byte[] record = store.getRecord(29);
		store.closeRecordStore();
		return new DataInputStream(new ByteArrayInputStream(record)).readInt();
	}

	/** A soft key tap in the game, which takes it in on the press. */
	static void softKey(int x) throws Exception {
		Phone.tap(x, 230);
		Phone.waitFor("the soft key to be taken", new Phone.Check() { public boolean ok() { return GameState.pointerX == -1; } });
	}

	static void back() throws Exception {
		Phone.tap(10, 230);
		Phone.waitFor("the main menu", new Phone.Check() {
			public boolean ok() { return GameState.menuState == 1 && MenuScreen.started; }
		});
	}

	/** The sliders set the sound, vibration and effects levels; the language row changes the text. */
	@Test
	public void optionsSetLevelsAndLanguage() throws Exception {
		MainMenuTest.open(1);
		// One level per pixel: sound 0 + 50 = 50, vibration 100 - 30 = 70, effects 0 + 40 = 40,
		// sound 50 - 20 = 30.
		slide(SOUND, 200, 50);
		assertEquals(50, MenuScreen.soundLevel);
		assertEquals(50, Sound.soundVolume);
		assertTrue(GameState.soundOn);
		slide(VIBRATION, 250, -30);
		assertEquals(70, MenuScreen.vibrationLevel);
		slide(EFFECTS, 200, 40);
		assertEquals(40, MenuScreen.effectsLevel);
		assertEquals(40, Sound.effectsVolume);
		assertTrue(GameState.effectsOn);
		slide(SOUND, 250, -20);
		assertEquals(30, MenuScreen.soundLevel);
		assertEquals(30, Sound.soundVolume);

		short[][] before = textRows();
		tapLanguage(1);
		// Row 32 of the font is replaced when the language changes.
		assertNotSame(before[32], textRows()[32]);
		assertEquals(1, savedLanguage());
		back();
	}

	/** The levels stay within the 101 px bars, and the vibration length follows the bar, 0 = off. */
	@Test
	public void rulesSlidersStopAtTheEnds() throws Exception {
		MainMenuTest.open(1);
		// 150 px past the end stops at 100, and -150 px stops at 0.
		flick(VIBRATION, 100, 150);
		assertEquals(100, MenuScreen.vibrationLevel);
		assertEquals(100, MainMIDlet.vibrateDuration);
		flick(VIBRATION, 300, -150);
		assertEquals(0, MenuScreen.vibrationLevel);
		assertEquals(0, MainMIDlet.vibrateDuration);
		flick(SOUND, 300, -150);
		assertEquals(0, MenuScreen.soundLevel);
		assertEquals(0, Sound.soundVolume);
		back();
	}

	/** Six taps on the language row come back to the first language, which is saved each time. */
	@Test
	public void rulesLanguageWrapsAround() throws Exception {
		MainMenuTest.open(1);
		int first = GameState.language;
		for (int i = 1; i <= 6; i++) {
			// Six languages: (first + 6) % 6 is the first again.
			tapLanguage((first + i) % 6);
			assertEquals(GameState.language, savedLanguage());
		}
		back();
	}

	/** The menu built again after a game keeps the volumes the sliders set (sound was off at the title). */
	@Test
	public void settingsSurviveAGame() throws Exception {
		MainMenuTest.open(1);
		// Down to 0 first, then 60 px up from 200, so sound ends at 60 whatever it was before.
		slide(SOUND, 300, -150);
		slide(SOUND, 200, 60);
		slide(EFFECTS, 300, -150);
		assertEquals(60, Sound.soundVolume);
		assertEquals(0, Sound.effectsVolume);
		back();
		// play the mixed mode (no tutorial), then quit the game through its menu
		MainMenuTest.open(0);
		// y 187 is the row of mode 3 on the mode list.
		Phone.tap(160, 187);
		Phone.waitFor("the game", new Phone.Check() {
			public boolean ok() { return GameState.screenId == 2 && MainMIDlet.gameMode == 0; }
		});
		Phone.frames(10);
		// Menu, quit question, yes; each tap is waited for until pointerX is cleared.
		softKey(10);
		softKey(310);
		softKey(310);
		Phone.waitFor("the menu again", new Phone.Check() { public boolean ok() { return GameState.screenId == 1; } });
		Phone.frames(3);
		assertEquals(60, MenuScreen.soundLevel);
		assertEquals(60, Sound.soundVolume);
		assertEquals(0, Sound.effectsVolume);
	}
}
