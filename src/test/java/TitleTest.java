import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.Test;

public class TitleTest {
	/** The corner tap skips the title animation; the chosen language row loads that language's text. */
	@Test
	public void cornerTapSkipsTitleAndRowPicksLanguage() throws Exception {
		Phone.start();
		Phone.frames(5);
		assertEquals(-2, TitleScreen.state);
		long tapped = System.currentTimeMillis();
		// This is the bottom-right corner of the 320x240 screen, which skips the title animation.
		Phone.tap(310, 230);
		Phone.waitFor("the language menu", new Phone.Check() { public boolean ok() { return TitleScreen.state == -1; } });
		long took = System.currentTimeMillis() - tapped;
		// the 2 s hold still runs, but not the 7 s of animation before it
		assertTrue("language menu after " + took + " ms", took >= 2000 && took < 6000);
		assertEquals(0, GameState.language);
		short[][] english = rows();
		assertArrayEquals(string("/Languages/7s_En.dat", 39), english[39]);

		// row 3 (7s_Ge.dat): rows start at height/4 and are height/8 - height/64 apart
		Phone.tap(160, 60 + 3 * 27 + 5);
		assertEquals(4, TitleScreen.state);
		assertEquals(3, GameState.language);
		short[][] german = rows();
		// the six language files are alike for now, so a reload shows as new string arrays
		for (int i = 0; i < german.length; i++) {
			// Only the identity of each row is compared, because the file contents alone cannot
			// tell a reload apart.
			assertNotSame(english[i], german[i]);
		}
		assertArrayEquals(string("/Languages/7s_Ge.dat", 39), german[39]);
		assertArrayEquals(string("/Languages/7s_Ge.dat", 81), german[81]);
	}

	private static short[][] rows() throws Exception {
		Field field = ImageFont.class.getDeclaredField("glyphRows");
		field.setAccessible(true);
		short[][] rows = (short[][]) field.get(GameState.font);
		// The clone keeps the old row arrays, so they can be compared after the font reloads its
		// rows.
		return (short[][]) rows.clone();
	}

	/** The glyph codes of string n of a language file (strings end with -1). */
	private static short[] string(String file, int n) throws Exception {
		DataInputStream in = new DataInputStream(TitleTest.class.getResourceAsStream(file));
		// A string longer than 950 codes would overflow this buffer.
		short[] codes = new short[950];
		int length = 0;
		// Strings 0 to n are read in turn, and only the last one is kept.
		for (int i = 0; i <= n; i++) {
			length = 0;
			short code;
			// If the file holds fewer than n + 1 strings, this throws EOFException.
			while ((code = in.readShort()) != -1) {
				codes[length++] = code;
			}
		}
		in.close();
		short[] result = new short[length];
		System.arraycopy(codes, 0, result, 0, length);
		return result;
	}
}
