import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SaveTest {
	/** The first run seeds the store; names, slot values and the language outlive a restart of the store. */
	@Test
	public void firstRunSeedsAndSavesOutliveARestart() throws Exception {
		Phone.start();
		SaveStore store = GameState.saveStore;
		assertSame(store, GameState.saveStore);
		assertSame(store, GameState.saveStore);
		// seeded: 24 blank names of six codes, flags 0, language -1 (not chosen)
		assertEquals(24, store.names.length);
		for (int i = 0; i < 24; i++) {
			assertArrayEquals(new byte[] {13, 13, 13, 13, 13, 13}, store.names[i]);
			assertEquals(0, store.scores[i]);
		}
		// A new SaveStore loads from the store: lives 5 and language -1 come back over these
		// values.
		GameState.slotLives[1] = 0;
		GameState.language = 2;
		new SaveStore();
		assertEquals(5, GameState.slotLives[1]);
		assertEquals(-1, GameState.language);

		// a name of the full 11 codes, a score flag, slot 2's level/lives/score and the language
		byte[] name = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
		store.names[5] = name;
		store.scores[5] = 4321;
		store.saveRecords();
		GameState.slotLevels[2] = 7;
		GameState.slotLives[2] = 3;
		GameState.slotScores[2] = 9876;
		store.saveSlots();
		GameState.language = 4;
		store.saveLanguage();

		// Cleared so the values below can only come from the store.
		GameState.slotLevels[2] = GameState.slotLives[2] = GameState.slotScores[2] = 0;
		GameState.language = -1;
		// a restart, as MainMIDlet does it: load, then seed only if nothing was loaded
		SaveStore restarted = new SaveStore();
		restarted.createStore();
		// Row 5 holds the saved name; row 4 stays as seeded.
		assertArrayEquals(name, restarted.names[5]);
		assertEquals(4321, restarted.scores[5]);
		assertArrayEquals(new byte[] {13, 13, 13, 13, 13, 13}, restarted.names[4]);
		assertEquals(7, GameState.slotLevels[2]);
		assertEquals(3, GameState.slotLives[2]);
		assertEquals(9876, GameState.slotScores[2]);
		assertEquals(5, GameState.slotLives[1]);
		assertEquals(4, GameState.language);
	}
}
