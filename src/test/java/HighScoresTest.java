import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoresTest {
	/**
	 * Rows 8 and 9 both lie on score page 1 (row / 6); each test writes its own row.
	 */
	static final int ROW = 8;

	@BeforeClass
	public static void start() throws Exception {
		MainMenuTest.toMenu(true);
	}

	static void scorePage(final int page) throws Exception {
		Phone.waitFor("score page " + page, new Phone.Check() { public boolean ok() { return GameState.scorePage == page; } });
	}

	/** Key k of the on-screen keyboard (NameEntryPanel's hit zones: 26 x 27 px, 11 px below each key position). */
	static void key(int k) throws Exception {
		// Example: key 12 is in row 1, at x = 23 + (12 - 10) * 30 = 83, so the tap lands at (96,
		// 199), the middle of its zone.
		int[] rows = {145, 175, 206};
		int[] firstX = {7, 23, 34};
		int[] firstKey = {0, 10, 19};
		// Keys 0 to 9 are on the first row, 10 to 18 on the second, 19 on up on the third.
		int row = k >= 19 ? 2 : k >= 10 ? 1 : 0;
		int x = firstX[row] + (k - firstKey[row]) * 30;
		touch(x + 13, rows[row] + 24);
	}

	static void delete() throws Exception {
		touch(100, 100);
	}

	static void confirm() throws Exception {
		touch(213, 100);
	}

	/** A tap that the name entry takes in on the press (it then clears the press point). */
	static void touch(int x, int y) throws Exception {
		Phone.press(x, y);
		// Without this wait the release could arrive before any frame has taken the press.
		Phone.waitFor("the press to be taken", new Phone.Check() { public boolean ok() { return GameState.pointerX == -1; } });
		Phone.release(x, y);
		Phone.frames(2);
	}

	/** After a new record GameScreen opens the scores with the name entry; done here from the loop's side. */
	static void newRecord(int row) throws Exception {
		MainMenuTest.open(2);
		// gameMode 1 is held while the entry's fields are set below, and mode 0 then lets the menu
		// loop take them up.
		MainMIDlet.gameMode = 1;
		Phone.frames(3);
		GameState.nameEntryOpen = true;
		GameState.insertIndex = row;
		MainCanvas.setScreen(1);
		// Six rows per page: row 8 is on page 1.
		GameState.scorePage = row / 6;
		GameState.menuState = 7;
		MainMIDlet.gameMode = 0;
		Phone.frames(3);
	}

	static byte[] savedName(int row) throws Exception {
		// Record ids start at 1, so row r is record r + 1; the name is the record less its last 4
		// bytes.
		RecordStore store = RecordStore.openRecordStore(RecordStore.listRecordStores()[0], false);
		byte[] record = store.getRecord(row + 1);
		store.closeRecordStore();
		byte[] name = new byte[record.length - 4];
		System.arraycopy(record, 0, name, 0, name.length);
		return name;
	}

	/** The edge arrows turn the four pages with wrap; the left soft key goes back. */
	@Test
	public void arrowsTurnThePages() throws Exception {
		MainMenuTest.open(2);
		// Page 0 first; left from page 0 wraps to page 3.
		assertEquals(0, GameState.scorePage);
		Phone.tap(10, 120);
		scorePage(3);
		Phone.tap(310, 120);
		scorePage(0);
		Phone.tap(310, 120);
		scorePage(1);
		Phone.tap(10, 230);
		MainMenuTest.waitForMenuState(2);
		assertTrue(MenuScreen.started);
		// Leaving the scores puts the page back to 0.
		assertEquals(0, GameState.scorePage);
	}

	/** Name entry types, deletes and stores the name in the new record's row, and saves it. */
	@Test
	public void nameEntryStoresTheName() throws Exception {
		newRecord(ROW);
		// Kept to show that an empty confirm leaves the row's name unchanged.
		byte[] before = GameState.saveStore.names[ROW];
		// an empty name is not stored, and the left soft key cannot leave the entry
		confirm();
		Phone.tap(10, 230);
		Phone.waitFor("the soft key to be taken", new Phone.Check() { public boolean ok() { return GameState.pointerX == -1; } });
		assertArrayEquals(before, GameState.saveStore.names[ROW]);
		assertTrue(GameState.nameEntryOpen);
		assertEquals(7, GameState.menuState);

		key(0);
		key(1);
		key(12);
		// Delete drops the code of key 12, so the name ends up with the codes of keys 0, 1 and 2.
		delete();
		key(2);
		confirm();
		Phone.waitFor("the entry to close", new Phone.Check() { public boolean ok() { return !GameState.nameEntryOpen; } });
		byte[] name = {49, 55, 37};
		assertArrayEquals(name, GameState.saveStore.names[ROW]);
		assertArrayEquals(name, savedName(ROW));
		// Saving the name ends the insert: the index goes back to -1.
		assertEquals(-1, GameState.insertIndex);
		Phone.tap(10, 230);
		MainMenuTest.waitForMenuState(2);
	}

	/** A name holds at most 11 codes; later keys are ignored. */
	@Test
	public void nameStopsAtElevenCodes() throws Exception {
		newRecord(ROW + 1);
		// Twelve keys are typed; the twelfth is dropped.
		for (int k = 0; k < 12; k++) {
			key(k);
		}
		confirm();
		Phone.waitFor("the entry to close", new Phone.Check() { public boolean ok() { return !GameState.nameEntryOpen; } });
		assertEquals(11, GameState.saveStore.names[ROW + 1].length);
		assertEquals(11, savedName(ROW + 1).length);
		Phone.tap(10, 230);
		MainMenuTest.waitForMenuState(2);
	}
}
