import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpTest {
	@BeforeClass
	public static void start() throws Exception {
		MainMenuTest.toMenu(true);
	}

	/** A field of the menu screen that its help pages are drawn from. */
	static Object menu(String name) throws Exception {
		// currentScreen is read as a static field (get with null); it must hold a MenuScreen here,
		// or the second get throws.
		Field current = MainCanvas.class.getDeclaredField("currentScreen");
		current.setAccessible(true);
		Field field = MenuScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(current.get(null));
	}

	/**
	 * Polls until the named menu field equals value; value must be boxed in the field's own type,
	 * since a Byte never equals an Integer.
	 */
	static void waitForMenu(final String name, final Object value) throws Exception {
		Phone.waitFor(name + " " + value, new Phone.Check() {
			public boolean ok() {
				try {
					return value.equals(menu(name));
				} catch (Exception e) {
					// Check.ok cannot throw checked exceptions, so reflection failures leave
					// unchecked and end the test.
					throw new RuntimeException(e);
				}
			}
		});
	}

	static void tapRow(int y, final int state) throws Exception {
		Phone.tap(160, y);
		MainMenuTest.waitForMenuState(state);
	}

	/** The three rows open pages 10, 11 and 12; page 10 turns; the left soft key goes back. */
	@Test
	public void rowsOpenPagesThatTurn() throws Exception {
		// Ball 3 opens menu state 8 (5 + 3), the list of help rows.
		MainMenuTest.open(3);
		tapRow(100, 10);
		assertEquals(Byte.valueOf((byte) 1), menu("page"));
		// the down arrow at the bottom turns the item pages 1 -> 2 -> 3, the up arrow turns back
		Phone.tap(140, 220);
		waitForMenu("page", Byte.valueOf((byte) 2));
		Phone.tap(140, 220);
		waitForMenu("page", Byte.valueOf((byte) 3));
		Phone.tap(170, 220);
		waitForMenu("page", Byte.valueOf((byte) 2));
		// the edge arrows switch between the item pages and the text page
		Phone.tap(310, 120);
		waitForMenu("toggled", Boolean.TRUE);
		Phone.tap(10, 120);
		waitForMenu("toggled", Boolean.FALSE);

		// The left soft key takes each page back to state 8, and from state 8 back to the menu
		// with ball 3 highlighted.
		Phone.tap(10, 230);
		MainMenuTest.waitForMenuState(8);
		tapRow(130, 11);
		Phone.tap(10, 230);
		MainMenuTest.waitForMenuState(8);
		tapRow(160, 12);
		Phone.tap(10, 230);
		MainMenuTest.waitForMenuState(8);
		Phone.tap(10, 230);
		MainMenuTest.waitForMenuState(3);
		assertTrue(MenuScreen.started);
	}
}
